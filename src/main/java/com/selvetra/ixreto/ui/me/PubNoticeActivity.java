/*
 * Screen for composing and publishing a notice with a title, body, audience checkboxes and up to
 * five images, aimed at one bidding group. The user's role picks how the group is chosen: role 0
 * drills down through three popup lists (sub-company, then project, then bidding), and other roles
 * pick from a two-level filter list fetched at startup. Submitting checks the form and builds a
 * permission string. When images are attached, it fetches an upload token and uploads the images
 * one at a time with Qiniu, joining the returned keys. It then posts everything through
 * publishNotice and finishes with RESULT_OK.
 */
package com.selvetra.ixreto.ui.me;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.glide.GlideImageLoader;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.manager.UpdateManager;
import com.selvetra.ixreto.model.BidModel;
import com.selvetra.ixreto.model.ClerkTeamFilterModel;
import com.selvetra.ixreto.model.NoticeFilterModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.ProjectZbfModel;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.SubCompanyModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.utils.FixUtils;
import com.selvetra.ixreto.widget.DoubleDeckFilterView;
import com.selvetra.ixreto.widget.StatusDownButton;
import com.selvetra.ixreto.widget.StatusFilterView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every picker ends by filling selectGroup, which is the only selection submitClick requires; the
 * popups share createFilterPop for their animated dismiss and one of the two showPop overloads for
 * placement.
 */
public class PubNoticeActivity extends HRBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.rl_select_group)
    private View groupBtn;
    @ViewInject(R.id.ll_container)
    private View listContainer;
    @ViewInject(R.id.tv_submit_btn)
    private View submitBtn;
    @ViewInject(R.id.et_title)
    private EditText titleInput;
    @ViewInject(R.id.tv_team_group)
    private TextView teamGroup;
    @ViewInject(R.id.et_content)
    private EditText contentInput;
    @ViewInject(R.id.gl_image_container)
    private GridLayout imageContainer;
    @ViewInject(R.id.cb_worker)
    private AppCompatCheckBox workerCheckBox;
    @ViewInject(R.id.cb_specialized_corporation)
    private AppCompatCheckBox laborCheckBox;
    @ViewInject(R.id.cb_contractor)
    private AppCompatCheckBox contractorCheckBox;

    @ViewInject(R.id.v_line1)
    private View line1;
    @ViewInject(R.id.v_line2)
    private View line2;
    @ViewInject(R.id.v_line3)
    private View line3;
    /**
     * Side length in pixels of each square cell in the image grid, computed once in onCreate and
     * reused for the add tile and for every picked image.
     */
    private int gridSize;
    private PopupWindow groupWindow;


    private static final int REQUEST_SELECT_PROJECT = 1000;
    private static final int REQUEST_SELECT_TEAM = 1001;
    private static final int REQUEST_SELECT_USER = 1002;

    /**
     * Opens the screen for a result, so the caller's onActivityResult gets RESULT_OK once a notice
     * is published; the Intent is built from the application context, while the launch still goes
     * through the given activity.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity.getApplicationContext(), PubNoticeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

@ViewInject(R.id.btn_tab_select_sub_company)
private StatusDownButton companyBtn;
    @ViewInject(R.id.btn_tab_select_project)
    private StatusDownButton projectBtn;
    @ViewInject(R.id.btn_tab_select_bidding)
    private StatusDownButton biddingBtn;

    private PopupWindow companyWindow;
    private PopupWindow projectWindow;
    private PopupWindow biddingsWindow;

    /**
     * Null until getSubCompayNames fills it; onClick uses that null to decide whether to fetch
     * first, and showCompanyWindow does nothing while it is null.
     */
    public ArrayList<StatusModel> companys;
    /**
     * Projects and biddingList act as gates as well as data: null means that level has not been
     * loaded for the current upper selection, and showProjectWindow and showBiddingsWindow refuse
     * to open while they are null.
     */
    public ArrayList<ProjectZbfModel> projects = null;
    public ArrayList<BidModel> biddingList = null;

    private StatusModel selectedCompany = null;//选中子公司
    private StatusModel selectedProject = null;//选中项目

    /**
     * Search keywords typed into the project and bidding popups; they are kept between requests,
     * so a later reload after a company or project change still sends the last keyword.
     */
    private String searchProjectName = "";
    private String searchBiddingName = "";

    @ViewInject(R.id.btn_cancel)
    private View cancelDone;
    @ViewInject(R.id.rl_select_bidding_container)
    private View selectBiddingContainer;


    /**
     * Local file paths of picked images, in the order they were picked; the upload chain walks
     * this list by index and deletion removes a path by value.
     */
    private ArrayList<String> imgList = new ArrayList<>();

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_notice_pub);
    }

    /**
     * Data for the two-level group popup used by non-zero roles; getFilter appends to it and puts
     * a synthetic "all" project in front, so an empty list means no successful fetch has happened
     * yet.
     */
    ArrayList<ClerkTeamFilterModel> filterProjects = new ArrayList<>();

    private ClerkTeamFilterModel selectProject = null;
    /**
     * The group the notice is sent to; only its id is submitted (as biddingsId), and it is set
     * either by the group popup or by the bidding popup.
     */
    private StatusModel selectGroup = null;
    /**
     * Role taken from the logged-in user: 0 enables the three-step company/project/bidding picker,
     * and any other value uses the group popup, with 2 also relabelling the contractor checkbox.
     */
    private int roleType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        // Read after super.onCreate, because the fields used below must already be bound by then.
        roleType = AppManager.shared.getUserModel().user.type;
        // Only role 0 wires up the drill-down buttons, so for other roles those buttons never
        // react to clicks.
        if(roleType == 0) {
            companyBtn.setOnClickListener(this);
            projectBtn.setOnClickListener(this);
            biddingBtn.setOnClickListener(this);
            cancelDone.setOnClickListener(this);
        } else if(roleType == 2){
            contractorCheckBox.setText(R.string.name_zbf);
        }
        // For example, a screen 1080 px wide with a 16dp margin that converts to 48 px gives (1080
        // − 48) / 3 = 344 px per cell, so three cells fill a row.
        gridSize = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 16f)) / 3;
        final RelativeLayout layout = (RelativeLayout) View.inflate(this, R.layout.item_grid_add, null);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = gridSize;
        params.height = gridSize;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add tile is itself a child of the grid, so four images plus the tile give a
                // count of 5 and one more pick is allowed, while five images give 6 and the limit
                // message is shown.
                if (imageContainer.getChildCount() > 5) {
                    ToastManager.show(PubNoticeActivity.this, "最多可添加5张图片");
                } else {
                    showPickDialog();
                }
            }
        });
        // The add tile goes in first; picked images are later inserted just before it, so it
        // always stays the last cell.
        imageContainer.addView(layout, params);
        // Prefetches the group filter with click id 0, so the result is stored but no popup opens;
        // a later tap on the group row can then show it at once.
        getFilter(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tab_select_sub_company:
                // The first tap only starts the fetch; getSubCompayNames opens the company popup
                // itself when the list arrives.
                if (companys == null) {//没值，先获取
                    getSubCompayNames();
                    return;
                }
                showCompanyWindow();
                break;

            case R.id.btn_tab_select_project:
                showProjectWindow();
                break;
            case R.id.btn_tab_select_bidding:
                showBiddingsWindow();
                break;
            case R.id.btn_cancel:
                selectBiddingContainer.setVisibility(View.GONE);
                break;

            // Role 0 shows the inline picker container instead of a popup; other roles fetch the
            // filter on demand when the startup prefetch left the list empty, passing the row id
            // so the popup opens once data arrives.
            case R.id.rl_select_group:
                if(roleType == 0) {
                    selectBiddingContainer.setVisibility(View.VISIBLE);
                } else {
                    if (filterProjects.isEmpty()) {
                        getFilter(R.id.rl_select_group);
                    } else {
                        showGroupWindow();
                    }
                }
                break;
            case R.id.tv_submit_btn:
                submitClick();
                break;
        }

    }

    /**
     * Loads the notice filter and builds the two-level list: each project gets an "all" child at
     * the top of its bidding list, and a synthetic "all" project, preselected and holding one
     * "all" child, is put at index 0. A positive clickId means a user tap is waiting, so the popup
     * opens after loading; 0 only caches the data.
     */
    private void getFilter(final int clickId) {
        Disposable disposable = RetrofitClient.getNetworkService().getNoticeFilter().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<NoticeFilterModel>() {
                    @Override
                    public void accept(NoticeFilterModel t, String msg) {
                        // Items are appended, so any data already in filterProjects stays and the
                        // new projects follow it.
                        filterProjects.addAll(t.projects);
                        for (ClerkTeamFilterModel item : filterProjects) {
                            StatusModel model = new StatusModel();
                            model.name = getString(R.string.all);
                            model.id = "all";
                            item.biddingsList.add(0,model);
                        }
                        //添加全部
                        ClerkTeamFilterModel first = new ClerkTeamFilterModel();
                        // The synthetic entry uses id "all" for both levels, so picking it sends
                        // "all" as biddingsId.
                        first.project = new StatusModel();
                        first.project.id = "all";
                        first.project.name = getString(R.string.all);
                        first.isSelected = true;
                        StatusModel model = new StatusModel();
                        model.name = getString(R.string.all);
                        model.id = "all";
                        first.biddingsList.add(model);
                        filterProjects.add(0,first);

                        // Resource ids are positive, so a real click id opens the popup and the 0
                        // from onCreate does not.
                        if(clickId > 0){
                            showGroupWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RetrofitClient.toastNetError(PubNoticeActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    /**
     * Builds the group popup once and reuses it on later taps; the filter list is passed by
     * reference, so the view works on the same list getFilter fills.
     */
    private void showGroupWindow() {
        if (groupWindow == null) {
            View v = new DoubleDeckFilterView<ClerkTeamFilterModel, StatusModel>(this);
            ((DoubleDeckFilterView) v).setParentList(filterProjects);
            ((DoubleDeckFilterView) v).setOnItemSelectListener(new DoubleDeckFilterView.OnItemSelectListener() {
                @Override
                public void onItemSelect(DoubleDeckFilterView parent, int groupPosition, int childPosition) {
                    ClerkTeamFilterModel pm = (ClerkTeamFilterModel) parent.getParentItem(groupPosition);
                    StatusModel cm = (StatusModel) parent.getChildItem(groupPosition, childPosition);
                    selectProject = pm;
                    selectGroup = cm;
                    // The listener captures the groupWindow field, which createFilterPop assigns
                    // below before any item can be tapped.
                    groupWindow.dismiss();
                    teamGroup.setText(cm.getItemName());
                }
            });
            groupWindow = createFilterPop(v);
            groupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    groupBtn.setSelected(false);
                }
            });
        }
        // The row's selected state is set while the popup is open and cleared by the dismiss
        // listener, so it tracks visibility.
        groupBtn.setSelected(true);
        showPop(groupWindow);
    }

    /**
     * Wraps a content view in a full-size focusable popup whose dismiss plays a 300 ms exit
     * (dimming fades out and the panel slides up) before closing for real. The content view must
     * contain a child with id ll_container, which both the exit and the entry animations move.
     */
    private PopupWindow createFilterPop(View v) {
        final PopupWindow pw = new PopupWindow(v, -1, -1, true) {
            // Set when the exit animation starts and cleared when the popup really closes, so
            // repeated dismiss calls during the 300 ms animation start no second animation.
            private boolean isDismiss = false;

            // Every outside caller, including taps on the dim area, goes through the animated
            // path; only the animation's end callback asks for the real close.
            @Override
            public void dismiss() {
                dismiss(true);
            }

            // With true, the first call starts hide and later calls are ignored until the close;
            // with false, the flag is reset and the platform dismiss runs, which fires the
            // OnDismissListener set by the callers.
            private void dismiss(boolean animation) {
                if (animation) {
                    if (!isDismiss) {
                        isDismiss = true;

                        hide();
                    }
                } else {
                    isDismiss = false;
                    super.dismiss();
                }
            }

            // Runs the entry animation of showPop in reverse: the background alpha goes from 152
            // down to 0 while ll_container slides up by its own height, and the real dismiss runs
            // when that slide ends.
            private void hide() {
                ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);
                va.setTarget(getContentView());
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // The animated value times 152 gives the black overlay's alpha; at the
                        // midpoint, 0.5 × 152 = 76.
                        getContentView().setBackgroundColor(Color.argb((int) ((Float) valueAnimator.getAnimatedValue() * 152f), 0, 0, 0));
                    }
                });
                va.setDuration(300).start();

                // The Y delta ends at −1 of the panel's own height, so the panel finishes just
                // above its top edge.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -1f);
                translateAnimation.setDuration(300);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
            }
        };
        // The transparent background drawable goes with outside touches and focus, so taps outside
        // the popup reach it and close it.
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        pw.setBackgroundDrawable(new ColorDrawable(0));
        // The content view fills the popup, so a tap on the dimmed area outside the inner panel
        // lands here and starts the animated dismiss.
        pw.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
            }
        });
        // Style 0 turns off the window's own transition, so only the view animations here and in
        // showPop play.
        pw.setAnimationStyle(0);
        return pw;
    }

    /**
     * Places the group popup under the group row: older versions drop it down from the row; from
     * API 24 it is shown at an absolute position 48.5dp below the row's top and sized to the list
     * container's height, then the dim fades in and the panel slides down.
     */
    private void showPop(PopupWindow pw) {
        if (Build.VERSION.SDK_INT < 24) {
            pw.showAsDropDown(groupBtn);
        } else {
            Rect visibleFrame = new Rect();
            groupBtn.getGlobalVisibleRect(visibleFrame);
            // Sets the height before showAtLocation so the popup covers the list container instead
            // of the whole screen below the offset.
            pw.setHeight(listContainer.getHeight());
            pw.showAtLocation(listContainer, 0, 0, visibleFrame.top + ScreenUtils.dip2px(this, 48.5f));
        }

        // Entry animation: the overlay alpha rises from 0 to 152 over 300 ms, matching the exit in
        // createFilterPop.
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.setTarget(pw.getContentView());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                pw.getContentView().setBackgroundColor(Color.argb((int) ((Float) valueAnimator.getAnimatedValue() * 152f), 0, 0, 0));
            }
        });
        va.setDuration(300).start();

        // The panel starts one of its own heights above its place and slides down to rest, the
        // mirror of the exit slide.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(300);
        pw.getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
    }


    /**
     * Bottom sheet offering camera or gallery. With the needed permission already granted it opens
     * the picker and closes; otherwise it shows mCardView and asks for the permission, leaving the
     * dialog open until onRequestPermissionsResult.
     */
    private void showPickDialog() {
        Window window;
        Dialog mDialog = new Dialog(this);
        // The dialog is shown before its window is styled and given content.
        mDialog.show();
        mDialog.setTitle(null);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Kept in a field so onRequestPermissionsResult, which has no other handle on it, can pass
        // it to FixUtils.fixDialogDismiss after the permission answer.
        fixDialog = mDialog;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.dialog_portrait_change);
        final View view = window.getDecorView();
        view.findViewById(R.id.perfectinfo_dialog_takefhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera path checks CAMERA only; the gallery path checks
                // WRITE_EXTERNAL_STORAGE instead.
                if (ActivityCompat.checkSelfPermission(PubNoticeActivity.this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openSelectorPic(true);
                    mDialog.dismiss();
                } else {

                    // Reveals mCardView in the sheet while the permission prompt is pending.
                    view.findViewById(R.id.mCardView).setVisibility(View.VISIBLE);
                    ActivityCompat.requestPermissions(PubNoticeActivity.this, new String[]{Manifest.permission.CAMERA},
                            REQUEST_PERMISSION_CAMERA);
                }
            }
        });
        view.findViewById(R.id.perfectinfo_dialog_selectfromphotograph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(PubNoticeActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openSelectorPic(false);
                    mDialog.dismiss();
                } else {
                    view.findViewById(R.id.mCardView).setVisibility(View.VISIBLE);
                    ActivityCompat.requestPermissions(PubNoticeActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
                }
            }
        });
        ((LinearLayout) view.findViewById(R.id.ll_cancle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    private static final int REQUEST_PERMISSION_CAMERA = 1003;
    private static final int REQUEST_PERMISSION_STORAGE = 1004;
    private Dialog fixDialog;

    /**
     * Handles the two request codes that showPickDialog uses. A granted first result opens the
     * matching picker and a denial shows a toast; in both cases fixDialog is then passed to
     * FixUtils.fixDialogDismiss.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // An empty result array is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openSelectorPic(true);
            } else {
                Toast.makeText(this, "未获取权限!", Toast.LENGTH_SHORT).show();
            }
            FixUtils.fixDialogDismiss(fixDialog);
        }
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openSelectorPic(false);
            } else {
                Toast.makeText(this, "未获取权限!", Toast.LENGTH_SHORT).show();
            }
            FixUtils.fixDialogDismiss(fixDialog);
        }
    }

    /**
     * Opens the gallery library in single-select mode, with or without the camera. Each successful
     * pick adds one path to imgList and one cell to the grid, and the cell's delete button removes
     * both again.
     */
    private void openSelectorPic(boolean openCamera) {
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> list) {
                // An empty result changes nothing.
                if (list.isEmpty()) {
                    return;
                }
                // Multi-select is off, so only the first returned path is used.
                final String path = list.get(0);
                imgList.add(path);
                final RelativeLayout item = (RelativeLayout) View.inflate(PubNoticeActivity.this, R.layout.item_grid_image, null);
                ImageView iv = item.findViewById(R.id.iv_image);
                ImageView deleteBtn = item.findViewById(R.id.iv_delete);
                GlideApp.with(PubNoticeActivity.this).load(new File(path)).into(iv);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = gridSize;
                params.height = gridSize;

                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the first equal path, so if the same file was picked twice, one
                        // delete removes one entry and one cell.
                        imgList.remove(path);
                        imageContainer.removeView(item);
                    }
                });

                // Inserting at childCount − 1 puts the image just before the add tile; with one
                // image already present the count is 2 and the new cell goes to index 1.
                imageContainer.addView(item, imageContainer.getChildCount() - 1, params);
            }

            @Override
            public void onError() {
                ToastManager.show(PubNoticeActivity.this, R.string.v_commit_not_picture);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {

            }
        };

        // The pathList starts empty every time, so the picker is not told about images already
        // attached.
        GalleryConfig galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader()) // ImageLoader 加载框架
                .iHandlerCallBack(iHandlerCallBack) // 监听接口
                .multiSelect(false) // 是否多选
                .provider(UpdateManager.getFileProviderAuthority()) // provider
                .isOpenCamera(openCamera) // 是否开启相机
                .isShowCamera(openCamera) // 是否在页面初始化显示相机
                .pathList(new ArrayList<String>()) // 记录已选的图片
                .build();
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    /**
     * State shared by the upload chain: images collects the uploaded keys joined by ";" and
     * fileCur is the index in imgList now being uploaded.
     */
    private String images  = "";
    private int fileCur = 0;
    /**
     * Checks the form in a fixed order (group, title, content, at least one audience box),
     * stopping at the first problem with its own toast. It then builds the permission string and
     * the request parameters, shows the progress dialog, and either submits at once or starts the
     * image uploads.
     */
    private void submitClick(){
        if(selectGroup == null){
            ToastManager.show(this, R.string.pls_project);
            return;
        }
        if(titleInput.getText().toString().isEmpty()){
            ToastManager.show(this, R.string.title_need);
            return;
        }

        if(contentInput.getText().toString().isEmpty()){
            ToastManager.show(this, R.string.notice_content_need);
            return;
        }
        if(!laborCheckBox.isChecked() && !contractorCheckBox.isChecked() && !workerCheckBox.isChecked()){
            ToastManager.show(this, R.string.send_object_need);
            return;
        }

        // The first letter depends only on the role; the contractor box adds the other of a and c.
        // For example, role 0 with labor and contractor checked gives "abc", and role 2 with only
        // worker checked gives "cd".
        String permission = roleType == 0?"a":"c";

        if(laborCheckBox.isChecked()){
            permission += "b";
        }

        if(workerCheckBox.isChecked()){
            permission += "d";
        }

        if(contractorCheckBox.isChecked()){
            permission += roleType == 0?"c":"a";
        }

        // Reset so a retry after a failed upload does not keep keys from the earlier attempt.
        images = "";
        final Map<String, Object> params = new NetParams.Builder()
                .addParam("biddingsId", selectGroup.id)
                .addParam("permission", permission)
                .addParam("title", titleInput.getText().toString())
                .addParam("content", contentInput.getText().toString())
                .create();

        // The progress dialog stays up until submit finishes or a token or upload step fails.
        showCustomDialog(false);

        // With no images the "images" parameter is never added to the request.
        if(imgList.isEmpty()){//无图片
            submit(params);
            return;
        }
        Disposable disposable = RetrofitClient.getNetworkService().getQiNiuToken().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String t, String msg) {
                        // A new token restarts the chain at the first image.
                        fileCur = 0;
                        qiNiuUploadImage(new File(imgList.get(0)), t, params);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(PubNoticeActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }


    /**
     * Uploads one image and, in its completion callback, either uploads the next one or submits.
     * Each file is first compressed to JPEG quality 80 in the external cache's "image" folder; if
     * no compressed file appears, or there is no external cache, the original file is sent.
     */
    private void qiNiuUploadImage(File file, final String token, final Map<String, Object> params) {
        File userFile = new File(file.getAbsolutePath());
        File cacheDir = getExternalCacheDir();
        File imgDir = null;
        // A file named "image" that is not a directory is deleted so that mkdir can then create
        // the folder.
        if (cacheDir != null && cacheDir.exists()) {
            imgDir = new File(cacheDir.getAbsolutePath() + File.separator + "image");
            if (!imgDir.isDirectory()) {
                imgDir.delete();
            }
            if (!imgDir.exists()) {
                imgDir.mkdir();
            }
            // 压缩到缓存目录，失败时上传原图
            userFile = new File(imgDir.getAbsolutePath() + File.separator + file.getName());
            // Output keeps the source file name, so an earlier output with the same name in the
            // cache folder is the target.
            ImageUtil.compress(file, userFile, Bitmap.CompressFormat.JPEG, 80);
            if (!userFile.exists()) {
                userFile = new File(file.getAbsolutePath());
            }
        }
        // AutoZone picks the upload region; each call builds a new UploadManager.
        Configuration config = new Configuration.Builder()
                .zone(new AutoZone(true, null))
                .build();
        UploadManager uploadManager = new UploadManager(config);
        // A null key is passed; the key read back from the response is what gets stored.
        uploadManager.put(userFile, null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                String data = null;
                Log.d("zhuren", key + info + response);
                if (response != null) {
                    data = response.optString("key");
                }
                // An upload counts as successful only when the response has a non-empty "key";
                // anything else ends the chain, closes the progress dialog and shows the failure
                // toast.
                if (data != null && !data.isEmpty()) {
                    // Keys are joined with ";" in upload order; two uploads returning k1 and k2
                    // give "k1;k2".
                    if (!images.isEmpty()) {
                        images = images + ";";
                    }
                    images += data;

                    // With three images, completions at fileCur 1 and 2 start the next upload, and
                    // the completion that brings it to 3 submits.
                    fileCur ++;
                    if(fileCur < imgList.size()) {
                        qiNiuUploadImage(new File(imgList.get(fileCur)), token, params);
                    }
                    else{
                        // Added only after the last upload, so the request always carries the full
                        // joined list.
                        params.put("images",images);
                        submit(params);
                    }
                } else {
                    dismissCustomDialog();
                    ToastManager.show(PubNoticeActivity.this, R.string.img_upload_fail);
                    return;
                }

            }
        }, null);
    }

    /**
     * Sends the final parameters to publishNotice. On success it shows the server's returned text,
     * sets RESULT_OK and closes the screen; on error it closes the progress dialog and shows the
     * network error, leaving the form as it was.
     */
    private void submit(Map<String, Object> params){
        RetrofitClient.getNetworkService().publishNotice(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ZrConsumer<String>() {
            @Override
            public void accept(String t, String msg) {
                dismissCustomDialog();
                ToastManager.show(PubNoticeActivity.this, t);
                setResult(RESULT_OK);
                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissCustomDialog();
                RetrofitClient.toastNetError(PubNoticeActivity.this, throwable);
            }
        });

    }


    /**
     * Fetches sub-company names and turns each into a StatusModel that uses the name as both id
     * and label, then opens the company popup; on failure companys stays null, so the next tap
     * fetches again.
     */
    private void getSubCompayNames(){
        showCustomDialog();
        RetrofitClient.getNetworkService().getFilialeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SubCompanyModel>() {
                    @Override
                    public void accept(SubCompanyModel subCompanyModel) {
                        dismissCustomDialog();
                        // A fresh list is made here, while the popup built by showCompanyWindow
                        // keeps the list it was first given.
                        companys = new ArrayList<>();
                        for (String name:subCompanyModel.list) {
                            StatusModel item = new StatusModel();
                            item.id = name;
                            item.name = name;
                            companys.add(item);
                        }
                        showCompanyWindow();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable)  {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(PubNoticeActivity.this,throwable);
                    }
                });
    }

    //获取项目列表
    private void getProjectListByFilialeName(){
        // Project request for the selected company's name and the last search keyword; a null
        // company sends a null filialeName.
        showCustomDialog();
        final Map<String , Object> params = new NetParams.Builder()
                .addParam("filialeName", selectedCompany == null?null:selectedCompany.name)
                .addParam("projectKey", searchProjectName != null?searchProjectName:null).create();

        RetrofitClient.getNetworkService().getProjectListZbf(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<ProjectZbfModel>>() {
                    @Override
                    public void accept(Page<ProjectZbfModel> t, String msg) {
                        // Re-enables the project button's look that a company change set to
                        // disabled.
                        projectBtn.setBackgroundResource(R.drawable.shape_border_rect_cccccc_4);
                        dismissCustomDialog();
                        // The list is replaced before showProjectWindow, which on a later load
                        // refreshes the open popup with it or pushes it into the existing one
                        // after a delay.
                        projects = t.content;
                        showProjectWindow();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(PubNoticeActivity.this, throwable);
                        // On failure the company popup is shown again so the user can pick once
                        // more.
                        showCompanyWindow();
                    }
                });
    }

    /**
     * Bidding request for the selected project, with up to 1000 results and the last bidding
     * search keyword; on failure it goes back to the project popup.
     */
    private void getBiddingsList(){
        showCustomDialog();
        final Map<String , Object> params = new NetParams.Builder().addParam("size",1000)
                .addParam("projectId", selectedProject == null?null:selectedProject.id)
                .addParam("name", searchBiddingName != null?searchBiddingName:null).create();

        RetrofitClient.getNetworkService().getZbfBidList(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<BidModel>>() {
                    @Override
                    public void accept(Page<BidModel> t, String msg) {
                        // Re-enables the bidding button look that a company change set to
                        // disabled.
                        biddingBtn.setBackgroundResource(R.drawable.shape_border_rect_cccccc_4);
                        dismissCustomDialog();
                        biddingList = t.content;
                        showBiddingsWindow();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable)  {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(PubNoticeActivity.this, throwable);
                        showProjectWindow();
                    }
                });
    }

    /**
     * Builds the company popup on first use. Picking a company resets everything below it: both
     * lower buttons get their prompt text and disabled look, projects and biddingList become null
     * so their popups refuse to open, and a project fetch starts for the new company.
     */
    private void showCompanyWindow() {
        if(companys == null) return;
        if (companyWindow == null) {
            @SuppressWarnings("unchecked") View v = new StatusFilterView<StatusModel>(this);
            ((StatusFilterView)v).setList(companys);
            ((StatusFilterView)v).setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView parent, int position, StatusModel item) {
                    companyBtn.setText(item.name);
                    selectedCompany = item;

                    // Dismiss only starts the exit animation; the project fetch below runs at the
                    // same time.
                    companyWindow.dismiss();
                    projectBtn.setText(R.string.select_project_please);
                    biddingBtn.setText(R.string.select_bidding_please);
                    projectBtn.setBackgroundResource(R.drawable.shape_border_rect_cccccc_4_disable);
                    biddingBtn.setBackgroundResource(R.drawable.shape_border_rect_cccccc_4_disable);
                    // Clearing these is what makes showProjectWindow and showBiddingsWindow reject
                    // taps until the new data arrives.
                    projects = null;
                    biddingList = null;

                    getProjectListByFilialeName();
                }
            });
            companyWindow = createFilterPop(v);
            companyWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    companyBtn.setSelected(false);
                }
            });

        }
        companyBtn.setSelected(true);
        showPop(companyWindow, line1);
    }

    private void showProjectWindow() {
        if(projects == null){
            Toast.makeText(this,R.string.select_sub_company_please,Toast.LENGTH_SHORT).show();
            return;
        }
        // The first call builds the popup with a search box that reloads projects for the current
        // company. Later calls reuse it: if it is open (a search result), the list is swapped in
        // place and no new show happens; if it is closed, the new list is set 200 ms later and the
        // popup is shown.
        if (projectWindow == null) {
            StatusFilterView<ProjectZbfModel> view = new StatusFilterView<>(this, true);
            view.setList(projects);
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<ProjectZbfModel>() {
                @Override
                public void onItemClick(StatusFilterView parent, int position, ProjectZbfModel item) {
                    // Only id and name are copied into a StatusModel; the request in
                    // getBiddingsList uses just the id.
                    projectBtn.setText(item.name);
                    selectedProject = new StatusModel();
                    selectedProject.id = item.id;
                    selectedProject.name = item.name;
                    projectWindow.dismiss();
                    // A new project clears the bidding list, so the bidding popup is blocked until
                    // getBiddingsList succeeds.
                    biddingList = null;
                    biddingBtn.setText(R.string.select_bidding_please);
                    projectBtn.setBackgroundResource(R.drawable.shape_border_rect_cccccc_4);
                    getBiddingsList();
                }
            });
            projectWindow = createFilterPop(view);
            projectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    projectBtn.setSelected(false);
                }
            });
            view.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String content) {
                    searchProjectName = content;
                    getProjectListByFilialeName();
                }
            });
        }else {
            final StatusFilterView delayFilterView = (StatusFilterView) (projectWindow.getContentView());
            if (projectWindow.isShowing()) {
                delayFilterView.setList(projects);
                return;
            } else {
                // line2 is used only as a handler for posting; the list update runs 200 ms after
                // showPop starts here.
                line2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        delayFilterView.setList(projects);
                    }
                },200);
            }
        }
        projectBtn.setSelected(true);
        showPop(projectWindow, line2);
    }


    /**
     * Needs both levels above to be loaded and shows a toast naming the missing step. It reuses
     * its popup the same way as showProjectWindow. Picking a bidding sets selectGroup from the
     * bid's biddingsId and name, shows the name in the group row, and hides the inline picker
     * container.
     */
    private void showBiddingsWindow() {
        if(projects == null){
            Toast.makeText(this,R.string.select_sub_company_please,Toast.LENGTH_SHORT).show();
            return;
        }
        if(biddingList == null){
            Toast.makeText(this,R.string.select_project_please,Toast.LENGTH_SHORT).show();
            return;
        }
        if (biddingsWindow == null) {
            StatusFilterView<BidModel> view = new StatusFilterView<>(this, true);
            view.setList(biddingList);
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<BidModel>() {
                @Override
                public void onItemClick(StatusFilterView parent, int position, BidModel item) {
                    biddingBtn.setText(item.name);
                    biddingsWindow.dismiss();
                    // The item is read back from biddingList by position, so the popup's list and
                    // biddingList must hold the same order.
                    BidModel bid = biddingList.get(position);
                    selectGroup = new StatusModel();
                    selectGroup.id = bid.biddingsId;
                    selectGroup.name = bid.name;
                    teamGroup.setText(bid.name);
                    // Closing the container finishes the role 0 selection and returns to the form.
                    selectBiddingContainer.setVisibility(View.GONE);
                }
            });
            biddingsWindow = createFilterPop(view);
            biddingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    biddingBtn.setSelected(false);
                }
            });
            view.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String content) {
                    searchBiddingName = content;
                    getBiddingsList();
                }
            });
        }else {
            final StatusFilterView delayFilterView = (StatusFilterView) (biddingsWindow.getContentView());
            if (biddingsWindow.isShowing()) {
                delayFilterView.setList(biddingList);
                return;
            } else {
                line3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        delayFilterView.setList(biddingList);
                    }
                },200);
            }
        }
        biddingBtn.setSelected(true);
        showPop(biddingsWindow, line3);
    }

    /**
     * Places a drill-down popup under the given divider line: dropped down from it below API 24,
     * otherwise shown at the line's bottom edge, then animated in the same way as the group popup.
     */
    private void showPop(PopupWindow pw, View parent) {
        if (Build.VERSION.SDK_INT < 24) {
            pw.showAsDropDown(parent);
        } else {
            Rect visibleFrame = new Rect();
            parent.getGlobalVisibleRect(visibleFrame);
            // From API 24 the popup height equals the anchor view's own height, here one of the
            // divider lines.
            pw.setHeight(parent.getHeight());
            pw.showAtLocation(parent, 0, 0, visibleFrame.bottom);
        }

        // Entry animation matching createFilterPop's exit: the overlay alpha goes from 0 to 152
        // while ll_container slides down by its own height over 300 ms.
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.setTarget(pw.getContentView());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                pw.getContentView().setBackgroundColor(Color.argb((int) ((Float) valueAnimator.getAnimatedValue() * 152f), 0, 0, 0));
            }
        });
        va.setDuration(300).start();

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(300);
        pw.getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
    }

}
