/*
 * Collects a patrol record for one project and submits it in three network steps. onCreate builds
 * a photo grid whose last tile adds photos, and it quietly prefetches the project filter. The
 * project comes back from AfProjectSelectActivity through onActivityResult. Photos come from
 * GalleryPick one at a time, after a camera or storage permission check, and their paths are kept
 * in imgList in grid order. submitClick validates the form and fetches a Qiniu upload token.
 * qiNiuUploadImage then uploads imgList in sequence and joins the returned keys into images, and
 * submit posts the form with those keys and finishes with RESULT_OK.
 */
package com.selvetra.ixreto.ui.list;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.RadioButton;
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
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.network.ZrFunc;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.utils.FixUtils;
import com.selvetra.ixreto.utils.PrimaryKey;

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
 * func:添加巡视
 * Saves a tour record (patrol type 1, the type TourListActivity lists) for a project area, with
 * its result, whether it needs rectifying, a remark and photos; the caller gets RESULT_OK.
 */
public class AddTourActivity extends HRBaseActivity implements View.OnClickListener {

    /**
     * Request code used by start. A successful save finishes with RESULT_OK, so the calling
     * activity receives that result under this code.
     */
    private static final int REQUEST_CODE_ADD = 0;
    /**
     * onActivityResult acts only on REQUEST_SELECT_PROJECT. The two permission codes tell
     * onRequestPermissionsResult whether to open the camera or the gallery.
     */
    private static final int REQUEST_SELECT_PROJECT = 1000;
    private static final int REQUEST_PERMISSION_CAMERA = 1001;
    private static final int REQUEST_PERMISSION_STORAGE = 1002;

    @ViewInject(R.id.tv_btn_right)
    private TextView submitBtn;
    @ViewInject(R.id.tv_select_project)
    private TextView projectBtn;
    @ViewInject(R.id.et_area)
    private EditText areaInput;
    @ViewInject(R.id.rb_normal)
    private RadioButton normalRadio;
    @ViewInject(R.id.rb_error)
    private RadioButton errorRadio;
    @ViewInject(R.id.rb_warn)
    private RadioButton warnRadio;
    @ViewInject(R.id.rb_modify_yes)
    private RadioButton rbModifyYes;
    @ViewInject(R.id.et_content)
    private EditText contentInput;
    @ViewInject(R.id.gl_image_container)
    private GridLayout imageContainer;

    /**
     * Side in pixels of every grid tile, the add tile and each photo tile alike. It is set once in
     * onCreate, before any tile is created.
     */
    private int gridSize;
    /**
     * Local file paths of the picked photos, in the order their tiles sit in the grid. This is the
     * upload order, and submitClick checks it for emptiness to require at least one photo.
     */
    private ArrayList<String> imgList = new ArrayList<>();
    /**
     * Cached project filter. It stays null until the first getFilter reply, and it decides whether
     * a project click fetches first or opens the selector at once.
     */
    private TourFilterModel filterModel = null;
    private StatusModel curProject = null;
    /**
     * The pick dialog shown last, kept so onRequestPermissionsResult can close it once the system
     * permission prompt answers.
     */
    private Dialog fixDialog;

    /**
     * fileCur indexes the next photo in imgList to upload, and images accumulates the keys
     * returned so far. submitClick resets both before each upload chain.
     */
    private int fileCur = 0;
    private String images = "";   //上传后返回的图片key，以;分隔

    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), AddTourActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_ADD);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_add_tour);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        submitBtn.setOnClickListener(this);
        projectBtn.setOnClickListener(this);

        // Four square tiles a row, as in AddInspectionActivity; the add tile stays last.
        gridSize = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 16)) / 4;
        RelativeLayout addView = (RelativeLayout) View.inflate(this, R.layout.item_grid_add, null);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = gridSize;
        params.height = gridSize;
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add tile is counted too, so more than 9 children means 9 photos.
                if (imageContainer.getChildCount() > 9) {
                    ToastManager.show(AddTourActivity.this, "最多可添加9张图片");
                    return;
                }
                showPickDialog();
            }
        });
        imageContainer.addView(addView, params);

        // Silent prefetch: clickId 0 opens no picker and toasts no error.
        getFilter(0);
    }

    //获取巡视筛选数据
    private void getFilter(final int clickId) {
        // A clickId of R.id.tv_select_project opens the selector once the filter arrives. Any
        // other value only caches the filter.
        Disposable disposable = RetrofitClient.getNetworkService().getTourFilter2(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<TourFilterModel>() {
                    @Override
                    public void accept(TourFilterModel tourFilterModel, String msg) {
                        filterModel = tourFilterModel;
                        if (clickId == R.id.tv_select_project) {
                            AfProjectSelectActivity.start(AddTourActivity.this, REQUEST_SELECT_PROJECT, filterModel.projects);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a real click, which passes a positive view id, toasts the network
                        // error. The silent prefetch fails quietly and leaves filterModel null, so
                        // the next project click retries the request.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(AddTourActivity.this, throwable);
                        }
                    }
                });
        // Registered with the base activity's composite disposable, like the other requests on
        // this screen.
        getCompositeDisposable().add(disposable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick is read. A cancelled selector, or a null "project" extra, leaves
        // curProject and the button label as they were.
        if (requestCode == REQUEST_SELECT_PROJECT && resultCode == RESULT_OK) {
            StatusModel model = data.getParcelableExtra("project");
            if (model != null) {
                curProject = model;
                projectBtn.setText(model.getName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_project:
                // With no filter yet, the click fetches it and getFilter opens the selector.
                // Otherwise the cached project list is used without a request.
                if (filterModel == null) {
                    getFilter(v.getId());
                } else {
                    AfProjectSelectActivity.start(this, REQUEST_SELECT_PROJECT, filterModel.projects);
                }
                break;
            case R.id.tv_btn_right:
                submitClick();
                break;
        }
    }

    private void showPickDialog() {
        // Each call builds a fresh dialog and overwrites fixDialog with it.
        final Dialog mDialog = new Dialog(this);
        fixDialog = mDialog;
        mDialog.show();
        mDialog.setTitle(null);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The window is transparent and fills the screen, with its content anchored at the bottom,
        // so the dialog_portrait_change layout draws its own sheet.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.dialog_portrait_change);
        View view = window.getDecorView();
        view.findViewById(R.id.perfectinfo_dialog_takefhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission granted, the picker opens and the dialog closes here.
                // Otherwise the permission result decides what happens next.
                if (ActivityCompat.checkSelfPermission(AddTourActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openSelectorPic(true);
                    mDialog.dismiss();
                } else {
                    // The dialog stays open until onRequestPermissionsResult closes it.
                    mDialog.findViewById(R.id.mCardView).setVisibility(View.VISIBLE);
                    ActivityCompat.requestPermissions(AddTourActivity.this,
                            new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
                }
            }
        });
        view.findViewById(R.id.perfectinfo_dialog_selectfromphotograph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow for the gallery, gated on WRITE_EXTERNAL_STORAGE and reported under
                // REQUEST_PERMISSION_STORAGE.
                if (ActivityCompat.checkSelfPermission(AddTourActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openSelectorPic(false);
                    mDialog.dismiss();
                } else {
                    mDialog.findViewById(R.id.mCardView).setVisibility(View.VISIBLE);
                    ActivityCompat.requestPermissions(AddTourActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
                }
            }
        });
        view.findViewById(R.id.ll_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permission codes share one path, and the request code picks camera or gallery. An
        // empty grantResults, as when the prompt is dismissed, counts as a denial, and the pick
        // dialog is closed through FixUtils in every case.
        if (requestCode == REQUEST_PERMISSION_CAMERA || requestCode == REQUEST_PERMISSION_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openSelectorPic(requestCode == REQUEST_PERMISSION_CAMERA);
            } else {
                Toast.makeText(this, "未获取权限!", Toast.LENGTH_SHORT).show();
            }
            FixUtils.fixDialogDismiss(fixDialog);
        }
    }

    /**
     * 打开图片选择控件
     */
    private void openSelectorPic(boolean openCamera) {
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                // multiSelect is false, so only the first path is used; an empty list adds
                // nothing.
                if (photoList.isEmpty()) {
                    return;
                }
                final String path = photoList.get(0);
                imgList.add(path);
                final RelativeLayout item = (RelativeLayout) View.inflate(AddTourActivity.this, R.layout.item_grid_image, null);
                ImageView img = item.findViewById(R.id.iv_image);
                ImageView del = item.findViewById(R.id.iv_delete);
                GlideApp.with(AddTourActivity.this).load(new File(path)).into(img);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = gridSize;
                params.height = gridSize;
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting removes the path from imgList and the tile from the grid
                        // together, keeping the two in step.
                        imgList.remove(path);
                        imageContainer.removeView(item);
                    }
                });
                // Example: with two photos the grid holds three children, so the new tile goes in
                // at index 2 and the add tile moves to index 3.
                imageContainer.addView(item, imageContainer.getChildCount() - 1, params);//插在添加按钮之前
            }

            @Override
            public void onError() {
                ToastManager.show(AddTourActivity.this, R.string.v_commit_not_picture);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
            }
        };

        // openCamera drives both isOpenCamera and isShowCamera. The empty pathList starts each
        // pick with nothing preselected, since imgList keeps the selections.
        GalleryConfig galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())   // ImageLoader 加载框架
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口
                .multiSelect(false)                      // 是否多选
                .provider(UpdateManager.getFileProviderAuthority())
                .isOpenCamera(openCamera)        // 是否开启相机
                .isShowCamera(openCamera)
                .pathList(new ArrayList<String>())   // 记录已选的图片
                .build();
        // The shared GalleryPick instance gets a new config, carrying this callback, on every
        // open.
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    /**
     * Checks project, area, result, remark and at least one photo, in that order; the first one
     * missing is toasted.
     */
    private void submitClick() {
        if (curProject == null) {
            ToastManager.show(this, "请选择工程");
            return;
        }
        String area = areaInput.getText().toString();
        if (TextUtils.isEmpty(area)) {
            ToastManager.show(this, "请输入巡视区域");
            return;
        }
        // Result codes as in AddInspectionActivity: normal 1, error 2, warn 3.
        int result = 0;
        if (normalRadio.isChecked()) {
            result = 1;
        } else if (errorRadio.isChecked()) {
            result = 2;
        } else if (warnRadio.isChecked()) {
            result = 3;
        }
        if (result == 0) {
            ToastManager.show(this, "请选择巡视结果");
            return;
        }
        String content = contentInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastManager.show(this, "请输入巡视意见");
            return;
        }
        if (imgList.isEmpty()) {
            ToastManager.show(this, "请上传巡视图片");
            return;
        }

        // type 1 marks a patrol record. isRectify is 1 only when rbModifyYes is checked and 0
        // otherwise.
        final Map<String, Object> params = new NetParams.Builder()
                .addParam("type", 1)
                .addParam("projectId", curProject.id)
                .addParam("areaName", area)
                .addParam("result", result)
                .addParam("remark", content)
                .addParam("isRectify", rbModifyYes.isChecked() ? 1 : 0)
                .create();

        // The progress dialog stays up through the token request, the uploads and the submit. Each
        // failure branch and the final reply dismiss it.
        showCustomDialog(false);
        Disposable disposable = RetrofitClient.getNetworkService().getQiNiuToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String token, String msg) {
                        // This reset matters when an earlier attempt failed midway: without it, a
                        // retry would start at a stale index and append to keys already collected.
                        // imgList.get(0) cannot fail here, because submitClick already returned on
                        // an empty list.
                        fileCur = 0;
                        images = "";
                        qiNiuUploadImage(new File(imgList.get(0)), token, params);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(AddTourActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    /**
     * Uploads one photo at a time in grid order; the last one submits. A reply without a key stops
     * the chain and nothing is saved.
     */
    private void qiNiuUploadImage(final File file, final String token, final Map<String, Object> params) {
        // Each upload gets a new key from PrimaryKey with a .jpg suffix, and a new UploadManager
        // configured with an automatic zone.
        String key = PrimaryKey.get().toString();
        Configuration config = new Configuration.Builder().zone(new AutoZone(true, null)).build();
        new UploadManager(config).put(file, key + ".jpg", token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                Log.d("zhuren", key + info + res);
                // A null response, or one whose "key" is missing (optString then gives an empty
                // string), takes the failure branch.
                String fileKey = res != null ? res.optString("key") : null;
                if (fileKey != null && !fileKey.isEmpty()) {
                    // Keys are joined with semicolons, so keys a and b give "a;b".
                    if (!images.isEmpty()) {
                        images += ";";
                    }
                    images += fileKey;
                    fileCur++;
                    // With three photos, fileCur goes 1, 2, 3. The first two values start the next
                    // upload with the same token and params. At 3 the joined keys are added to
                    // params and the form is submitted.
                    if (fileCur < imgList.size()) {
                        qiNiuUploadImage(new File(imgList.get(fileCur)), token, params);
                    } else {
                        params.put("images", images);
                        submit(params);
                    }
                } else {
                    dismissCustomDialog();
                    ToastManager.show(AddTourActivity.this, R.string.img_upload_fail);
                }
            }
        }, null);
    }

    /**
     * Posts the form through addInspection. Success toasts, sets RESULT_OK and finishes. Failure
     * keeps the screen open, so the next submit starts over with a fresh token and uploads every
     * photo again.
     */
    private void submit(Map<String, Object> params) {
        Disposable disposable = RetrofitClient.getNetworkService().addInspection(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<>())
                .subscribe(new Consumer<Result<Object>>() {
                    @Override
                    public void accept(Result<Object> result) throws Exception {
                        dismissCustomDialog();
                        ToastManager.show(AddTourActivity.this, "添加成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(AddTourActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }
}
