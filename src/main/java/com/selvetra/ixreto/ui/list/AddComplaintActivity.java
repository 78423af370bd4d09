/*
 * Lets the user file a complaint or a suggestion against a chosen project, with an optional team
 * group, an optional person and up to five pictures. Three pickers are chained in order: project,
 * then team group, then person. Each list is fetched from the network and chosen in a separate
 * activity, and the answer comes back through onActivityResult. Choosing a different project
 * clears the later choices, and choosing a different team group clears the person. On submit, each
 * picked image is compressed and uploaded to Qiniu one after another. The returned keys are joined
 * into one "images" parameter, and the feedback is then posted.
 */
package com.selvetra.ixreto.ui.list;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.manager.UpdateManager;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.TourFilterModel;
import com.selvetra.ixreto.model.UserFilterModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.network.ZrFunc;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.utils.FixUtils;
import com.selvetra.ixreto.widget.SegmentGroup;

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
 * Pickers, permission prompts and the upload chain all report back to this activity through
 * callbacks, so the fields below hold the state shared between those callbacks.
 */
public class AddComplaintActivity extends HRBaseActivity implements View.OnClickListener {

    /**
     * The five request codes are distinct, which lets onActivityResult and
     * onRequestPermissionsResult tell each reply apart by code alone.
     */
    private static final int REQUEST_SELECT_PROJECT = 1000;
    private static final int REQUEST_SELECT_TEAM = 1001;
    private static final int REQUEST_SELECT_USER = 1002;
    private static final int REQUEST_PERMISSION_CAMERA = 1003;
    private static final int REQUEST_PERMISSION_STORAGE = 1004;

    @ViewInject(R.id.tv_select_project)
    private TextView projectBtn;
    @ViewInject(R.id.sg_type)
    private SegmentGroup typeGroup;
    @ViewInject(R.id.sg_anonymous)
    private SegmentGroup anonymousGroup;
    @ViewInject(R.id.rl_team_group)
    private View teamGroupContainer;
    @ViewInject(R.id.rl_complaint_user)
    private View complaintUserContainer;
    @ViewInject(R.id.et_content)
    private EditText contentInput;
    @ViewInject(R.id.tv_btn_right)
    private View submitBtn;
    @ViewInject(R.id.gl_image_container)
    private GridLayout imageContainer;
    @ViewInject(R.id.tv_select_team_group)
    private TextView teamGroupBtn;
    @ViewInject(R.id.tv_select_complaint_user)
    private TextView userBtn;

    /**
     * Side length in pixels of every square grid cell, used for both the add button and each image
     * thumbnail.
     */
    private int gridSize;
    /**
     * Local paths of the picked images in the order they were added. This matches the grid's
     * order, not counting the add button, which always stays last.
     */
    private ArrayList<String> imgList = new ArrayList<>();

    /**
     * Cached result of the feedback filter request. Once it is set, the project picker opens
     * without a second request.
     */
    private TourFilterModel filterModel = null;
    private StatusModel curProject = null;
    private StatusModel curTeamGroup = null;
    private UserFilterModel curComplaintUser = null;
    /**
     * 1 means complaint and 2 means suggestion. Team group and person are only sent when this is
     * 1.
     */
    private int type = 1;
    private int isAnonymous = 0;
    /**
     * Holds the last pick dialog so the permission callback can close it once the system prompt
     * returns.
     */
    private Dialog fixDialog;

    /**
     * Built from the application context, but started from the caller, so the new screen opens on
     * the caller's task.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(),
                AddComplaintActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_add_complaint);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Picking the complaint segment shows the team group and person rows and sets type 1. Any
        // other segment hides them and sets type 2.
        typeGroup.setOnCheckedChangeListener(new SegmentGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SegmentGroup group, int checkedId) {
                teamGroupContainer.setVisibility(checkedId == R.id.sb_complaint ? View.VISIBLE : View.GONE);
                complaintUserContainer.setVisibility(checkedId == R.id.sb_complaint ? View.VISIBLE : View.GONE);
                type = checkedId == R.id.sb_complaint ? 1 : 2;
            }
        });

        // Starts as anonymous, overriding the field default of 0, until the user taps the other
        // segment.
        isAnonymous = 1;
        anonymousGroup.setOnCheckedChangeListener(new SegmentGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SegmentGroup group, int checkedId) {
                isAnonymous = (checkedId == R.id.sb_anonymous) ? 1 : 0;
            }
        });

        submitBtn.setOnClickListener(this);
        projectBtn.setOnClickListener(this);
        teamGroupBtn.setOnClickListener(this);
        userBtn.setOnClickListener(this);

        // Four cells fit in a row after a 16 dp margin. For example, a 1080 px screen with dip2px
        // returning 48 gives (1080 - 48) / 4 = 258 px per cell.
        int w = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 16)) / 4;
        gridSize = w;
        RelativeLayout addView = (RelativeLayout) View.inflate(this, R.layout.item_grid_add, null);
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = w;
        lp.height = w;
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child count includes the add button, so the limit is five images. With four
                // images the count is 5 and picking is allowed. With five images it is 6 and the
                // toast shows instead.
                if (imageContainer.getChildCount() > 5) {
                    ToastManager.show(AddComplaintActivity.this, "最多可添加5张图片");
                    return;
                }
                showPickDialog();
            }
        });
        imageContainer.addView(addView, lp);

        // Prefetches the filters with id 0. That id matches no button, so success only fills
        // filterModel and a failure shows no toast.
        getFilter(0);
    }

    /**
     * 获取基本数据
     */
    private void getFilter(final int clickId) {
        // When clickId is the project button's id, a success also opens the project picker. This
        // way a tap made before the prefetch finished still leads to the picker.
        Disposable disposable = RetrofitClient.getNetworkService()
                .getFeedbackFilter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<TourFilterModel>() {
                    @Override
                    public void accept(TourFilterModel response, String message) {
                        filterModel = response;
                        if (clickId == R.id.tv_select_project) {
                            AfProjectSelectActivity.start(AddComplaintActivity.this, REQUEST_SELECT_PROJECT,
                                    filterModel.projects);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only shown for user-triggered loads. The startup prefetch
                        // passes 0 and fails silently.
                        if (clickId > 0)
                            RetrofitClient.toastNetError(AddComplaintActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    /**
     * 获取班组类型数据
     */
    private void getTeamGroup(String project) {
        // Fetched again on every tap, with no cache. The result opens the same picker activity
        // used for projects, but under REQUEST_SELECT_TEAM.
        Disposable disposable = RetrofitClient.getNetworkService()
                .getFeedbackTeamGroup(project)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ArrayList<StatusModel>>() {
                    @Override
                    public void accept(ArrayList<StatusModel> response, String message) {
                        AfProjectSelectActivity.start(AddComplaintActivity.this, REQUEST_SELECT_TEAM,
                                response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RetrofitClient.toastNetError(AddComplaintActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    /**
     * 获取被投诉的人
     */
    private void getComplaintUser(String team) {
        // Fetched again on every tap for the given team id. The list is handed to
        // UserSelectActivity under REQUEST_SELECT_USER.
        Disposable disposable = RetrofitClient.getNetworkService()
                .getFeedbackUser(team)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ArrayList<UserFilterModel>>() {
                    @Override
                    public void accept(ArrayList<UserFilterModel> response, String message) {
                        UserSelectActivity.start(AddComplaintActivity.this, REQUEST_SELECT_USER,
                                response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RetrofitClient.toastNetError(AddComplaintActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers, or results without a model, leave the current choices as they are.
        if (requestCode == REQUEST_SELECT_PROJECT && resultCode == RESULT_OK) {
            final StatusModel model = data.getParcelableExtra("project");
            if (model != null) {
                // A different project id makes the old team group and person invalid, so both are
                // reset to the "please select" text. Picking the same project again keeps them,
                // and a first pick has nothing to clear.
                if (curProject != null) {
                    if (!model.id.equals(curProject.id)) {
                        curTeamGroup = null;
                        teamGroupBtn.setText(R.string.pls_select);
                        curComplaintUser = null;
                        userBtn.setText(R.string.pls_select);
                    }
                }
                curProject = model;
                projectBtn.setText(model.getName());
            }
        } else if (requestCode == REQUEST_SELECT_TEAM && resultCode == RESULT_OK) {
            // The team picker is the project picker activity, so its answer arrives under the same
            // "project" extra key.
            final StatusModel model = data.getParcelableExtra("project");
            if (model != null) {
                // Only a change of team group id clears the chosen person. The project choice is
                // not touched.
                if (curTeamGroup != null) {
                    if (!model.id.equals(curTeamGroup.id)) {
                        curComplaintUser = null;
                        userBtn.setText(R.string.pls_select);
                    }
                }
                curTeamGroup = model;
                teamGroupBtn.setText(model.name);
            }
        } else if (requestCode == REQUEST_SELECT_USER && resultCode == RESULT_OK) {
            final UserFilterModel model = data.getParcelableExtra("user");
            if (model != null) {
                curComplaintUser = model;
                userBtn.setText(model.realname);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_project:
                // Goes through getFilter when the prefetch has not arrived yet, or failed, so the
                // picker opens once the data is there.
                if (filterModel == null) {
                    getFilter(v.getId());
                } else {
                    AfProjectSelectActivity.start(AddComplaintActivity.this, REQUEST_SELECT_PROJECT,
                            filterModel.projects);
                }
                break;
            case R.id.tv_select_team_group:
                // Team groups depend on a project, and people depend on a team group. These guards
                // enforce that order before any request is sent.
                if (curProject == null) {
                    ToastManager.show(this, "请先选择工程");
                    return;
                }
                getTeamGroup(curProject.id);
                break;
            case R.id.tv_select_complaint_user:
                if (curTeamGroup == null) {
                    ToastManager.show(this, "请先选择班组");
                    return;
                }
                getComplaintUser(curTeamGroup.id);
                break;
            case R.id.tv_btn_right:
                submitClick();
                break;
        }
    }

    /**
     * A full-screen dialog with a transparent background and content at the bottom. It offers
     * camera, gallery or cancel.
     */
    private void showPickDialog() {
        final Dialog mDialog = new Dialog(this);
        fixDialog = mDialog;
        mDialog.show();
        mDialog.setTitle(null);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //监听窗口消失
            }
        });
        final Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.dialog_portrait_change);
        View view = window.getDecorView();
        view.findViewById(R.id.perfectinfo_dialog_takefhoto)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With permission, the picker opens and the dialog closes. Without it,
                        // mCardView is shown, the dialog stays open, and the request's result is
                        // handled in onRequestPermissionsResult, which opens the picker if
                        // granted.
                        if (ActivityCompat.checkSelfPermission(AddComplaintActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            openSelectorPic(true);
                            mDialog.dismiss();
                        } else {
                            mDialog.findViewById(R.id.mCardView).setVisibility(View.VISIBLE);
                            ActivityCompat.requestPermissions(AddComplaintActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    REQUEST_PERMISSION_CAMERA);
                        }
                    }
                });
        view.findViewById(R.id.perfectinfo_dialog_selectfromphotograph)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Gallery picking checks WRITE_EXTERNAL_STORAGE rather than a read
                        // permission. A denial ends in a toast from onRequestPermissionsResult.
                        if (ActivityCompat.checkSelfPermission(AddComplaintActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            openSelectorPic(false);
                            mDialog.dismiss();
                        } else {
                            mDialog.findViewById(R.id.mCardView).setVisibility(View.VISIBLE);
                            ActivityCompat.requestPermissions(AddComplaintActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_PERMISSION_STORAGE);
                        }
                    }
                });
        LinearLayout view_bottom = (LinearLayout) view
                .findViewById(R.id.ll_cancle);
        view_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * When show is true the gallery opens straight into the camera and shows a camera button. When
     * it is false, only the gallery appears. Selection is single, and the path list starts empty
     * on every call.
     */
    private void openSelectorPic(boolean show) {
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> list) {
                // Only the first returned path is used. An empty result adds nothing.
                if (list.isEmpty())
                    return;
                final String path = list.get(0);
                imgList.add(path);

                final RelativeLayout item = (RelativeLayout) View.inflate(AddComplaintActivity.this, R.layout.item_grid_image, null);
                ImageView imageView = (ImageView) item.findViewById(R.id.iv_image);
                ImageView close = (ImageView) item.findViewById(R.id.iv_delete);
                GlideApp.with(AddComplaintActivity.this).load(new File(path)).into(imageView);
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.width = gridSize;
                lp.height = gridSize;
                // Deleting removes the path from imgList and the thumbnail from the grid, so both
                // stay in step. If the same path was picked twice, the first matching entry goes,
                // which holds the same string.
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgList.remove(path);
                        imageContainer.removeView(item);
                    }
                });
                // Inserting at childCount - 1 puts the new thumbnail just before the add button,
                // so the button stays last in the grid.
                imageContainer.addView(item, imageContainer.getChildCount() - 1, lp);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError() {
                ToastManager.show(AddComplaintActivity.this, R.string.v_commit_not_picture);
            }

            @Override
            public void onFinish() {

            }
        };
        final GalleryConfig pick = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())// ImageLoader 加载框架
                .iHandlerCallBack(iHandlerCallBack)// 监听接口
                .multiSelect(false)// 是否多选
                .provider(UpdateManager.getFileProviderAuthority()) // provider
                .isOpenCamera(show)//是否打开相机
                .isShowCamera(show)//是否显示打开相机的按钮
                .pathList(new ArrayList<>())// 记录已选的图片
                .build();
        GalleryPick.getInstance().setGalleryConfig(pick).open(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // PERMISSION_GRANTED is 0, so this checks that the single requested permission was
            // granted.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                openSelectorPic(true);
            } else {
                Toast.makeText(this, "未获取权限!", Toast.LENGTH_SHORT).show();
            }
            // The stored pick dialog is passed on whether or not permission was granted.
            FixUtils.fixDialogDismiss(fixDialog);
        } else if (requestCode == REQUEST_PERMISSION_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == 0)
                openSelectorPic(false);
            else
                Toast.makeText(this, "未获取权限!", Toast.LENGTH_SHORT).show();
            FixUtils.fixDialogDismiss(fixDialog);
        }
    }

    /**
     * Checks run in this order: project, then non-empty content. Team group and person stay
     * optional and are sent as null when missing or when type is 2.
     */
    private void submitClick() {
        if (curProject == null) {
            ToastManager.show(this, "请选择工程");
            return;
        }
        final String content = contentInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastManager.show(this, type == 1 ? "请输入投诉内容" : "请输入建议内容");
            return;
        }
        String team = null, user = null;
        if (type == 1) {
            if (curTeamGroup != null) {
                team = curTeamGroup.id;
            }
            if (curComplaintUser != null) {
                user = curComplaintUser.userId;
            }
        }

        final Map<String, Object> params = new NetParams.Builder()
                .addParam("type", type)
                .addParam("projectId", curProject.id)
                .addParam("biddingsId", team)
                .addParam("objectId", user)
                .addParam("content", content)
                .addParam("isAnonymous", isAnonymous)
                .create();

        // The progress dialog is dismissed on every end of the chain: a failed token request, a
        // failed upload, or success or failure of the final submit.
        showCustomDialog(false);
        // Without images the feedback is posted at once. Otherwise one upload token is fetched,
        // and that same token is used for every image in turn.
        if (imgList.isEmpty()) {
            submit(params);
        } else {
            Disposable disposable = RetrofitClient.getNetworkService()
                    .getQiNiuToken()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ZrConsumer<String>() {
                        @Override
                        public void accept(String token, String response) {
                            // The upload counter and key string are reset before each chain.
                            // Without this, a second submit after a failed upload would start from
                            // a stale index and carry leftover keys.
                            fileCur = 0;
                            images = "";
                            qiNiuUploadImage(new File(imgList.get(0)), token, params);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dismissCustomDialog();
                            RetrofitClient.toastNetError(AddComplaintActivity.this, throwable);
                        }
                    });
            getCompositeDisposable().add(disposable);
        }
    }

    /**
     * Progress of the sequential upload. fileCur is the index into imgList of the image being
     * sent, and images gathers "name:key" pairs joined by ';'.
     */
    private int fileCur = 0;
    private String images = "";

    /**
     * Uploads one image, and from its completion handler either uploads the next one or submits.
     * Images are therefore sent strictly one at a time, in imgList order.
     */
    private void qiNiuUploadImage(final File file, final String token, final Map<String, Object> params) {
        final String fileName = file.getName();
        File cacheFile = new File(file.getAbsolutePath());
        // If there is no external cache directory, the original file is uploaded without
        // compression.
        File externalCacheDir = getExternalCacheDir();
        if (externalCacheDir != null && externalCacheDir.exists()) {
            File imgCache;
            imgCache = new File(externalCacheDir.getAbsolutePath() + File.separator + "image");
            // A plain file already using the "image" name is deleted so a directory can be made in
            // its place.
            if (!imgCache.isDirectory()) {
                imgCache.delete();
            }
            if (!imgCache.exists()) {
                imgCache.mkdir();
            }
            cacheFile = new File(imgCache.getAbsolutePath() + File.separator + file.getName());
            // The JPEG copy, at quality 80, keeps the original's file name inside the cache
            // directory. If the copy was not written, the original is uploaded instead.
            ImageUtil.compress(file, cacheFile, Bitmap.CompressFormat.JPEG, 80);
            if (!cacheFile.exists()) {
                cacheFile = new File(file.getAbsolutePath());
            }
        }
        AutoZone zone = new AutoZone(true, null);
        Configuration config = new Configuration.Builder().zone(zone).build();
        // The key argument is null, so the stored key is read from the response JSON.
        new UploadManager(config).put(cacheFile, null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                Log.d("zhuren", key + info + res);
                String returnKey = res != null ? res.optString("key") : null;
                // A missing or empty key counts as failure. The chain stops, and nothing is
                // submitted.
                if (returnKey != null && !returnKey.isEmpty()) {
                    // For example, a.jpg with key k1 and then b.jpg with key k2 give
                    // "a.jpg:k1;b.jpg:k2". The ';' is only added when images already holds a pair.
                    if (!images.isEmpty()) {
                        images += ";";
                    }
                    images += fileName + ":";
                    images += returnKey;
                    ++fileCur;
                    // fileCur is compared with the current size of imgList. Once the last index
                    // has been uploaded, the joined keys are added to the parameters and the
                    // feedback is posted.
                    if (fileCur < imgList.size()) {
                        qiNiuUploadImage(new File(imgList.get(fileCur)), token, params);
                    } else {
                        params.put("images", images);
                        submit(params);
                    }
                } else {
                    dismissCustomDialog();
                    ToastManager.show(AddComplaintActivity.this, R.string.img_upload_fail);
                }
            }
        }, null);
    }

    /**
     * Posts the feedback parameters, with results mapped through ZrFunc. On success it tells the
     * list screen to refresh with a broadcast and then closes this screen.
     */
    private void submit(Map<String, Object> params) {
        Disposable disposable = RetrofitClient.getNetworkService()
                .addFeedback(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<>())
                .subscribe(new Consumer<Result<Object>>() {
                    @Override
                    public void accept(Result<Object> result) throws Exception {
                        dismissCustomDialog();
                        ToastManager.show(AddComplaintActivity.this, "添加成功");
                        sendBroadcast(new Intent(ComplaintListActivity.ACTION_COMPLAINT_REFRESH));
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(AddComplaintActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }
}
