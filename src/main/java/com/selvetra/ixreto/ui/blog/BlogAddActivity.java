/*
 * Screen for composing a blog post. The user picks a topic from a list fetched from the server,
 * enters a title, and edits HTML content in a rich editor. Images are picked or shot and cropped
 * through the gallery library, compressed, uploaded to Qiniu with a token fetched from the server,
 * and inserted into the editor as img tags. Submitting checks the topic, title and content, posts
 * them, sends a refresh broadcast and closes the screen. The fields typeList, selectTopicId and
 * fixDialog carry state between the network callbacks, the selection result and the permission
 * callbacks.
 */
package com.selvetra.ixreto.ui.blog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.selvetra.ixreto.glide.GlideImageLoader;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.manager.UpdateManager;
import com.selvetra.ixreto.model.BlogTypeModel;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.network.ZrFunc;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.list.AfProjectSelectActivity;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.utils.FixUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONObject;

public class BlogAddActivity extends HRBaseActivity implements View.OnClickListener {


    @ViewInject(R.id.et_title)
    private EditText titleInput;

    @ViewInject(R.id.re_content_input)
    private RichEditor contentInput;

    @ViewInject(R.id.tv_btn_right)
    private View submitBtn;

    @ViewInject(R.id.iv_pic_add)
    private View pidAddBtn;

    @ViewInject(R.id.rl_topic_container)
    private View topicSelectBtn;

    @ViewInject(R.id.tv_select_topic)
    private TextView topicTv;

    /**
     * Stays null until a topic comes back in onActivityResult, and submitClick refuses to post
     * while it is null.
     */
    private Long selectTopicId = null;
    /**
     * Filled by getTypeList. A null or empty list makes the topic button fetch again before it
     * opens the selector.
     */
    ArrayList<BlogTypeModel> typeList = null;

    /**
     * Request code that onActivityResult matches to read the chosen topic back.
     */
    private static final int REQUEST_SELECT_PROJECT = 1000;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity.getApplicationContext(), BlogAddActivity.class));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_blog_add);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected views are used right after this call, so it must stay first.
        super.onCreate(savedInstanceState);
        contentInput.setPlaceholder("请输入内容");
        submitBtn.setOnClickListener(this);
        pidAddBtn.setOnClickListener(this);
        topicSelectBtn.setOnClickListener(this);
        // Silent prefetch with isClick false, so the selector does not open now but the first
        // topic tap can open it without waiting.
        getTypeList(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_btn_right:
                submitClick();
                break;
            case R.id.iv_pic_add:
                showPickDialog();
                break;
            case R.id.rl_topic_container:
                // A failed or empty prefetch is retried here with isClick true, so the selector
                // opens as soon as the data arrives.
                if(typeList == null || typeList.isEmpty()){
                    getTypeList(true);
                }else{
                    selectProject();
                }
                break;
        }
    }
    private void getTypeList(boolean isClick){
        // The progress dialog is shown for both the prefetch and the tap, and each callback
        // dismisses it.
        showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService().getBlogTypeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<ArrayList<BlogTypeModel>>())
                .subscribe(new Consumer<Result<ArrayList<BlogTypeModel>>>() {
                    @Override
                    public void accept(Result<ArrayList<BlogTypeModel>> arrayListResult) throws Exception {
                        dismissCustomDialog();
                        // Overwritten on every call and may be null. The selector opens only for a
                        // tap and a non-null list, so an empty list still opens it with no rows.
                        typeList = arrayListResult.data;
                        if(isClick && typeList != null){
                            selectProject();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(BlogAddActivity.this, throwable);
                    }
                });
        // Added to the base activity's composite so this request is tracked with the others.
        getCompositeDisposable().add(disposable);
    }
    /**
     * Turns the types into StatusModel rows for the selection screen and skips any type with a
     * negative id. For example, ids -1, 3 and 7 give two rows with pId 3 and 7. Needs a non-null
     * typeList, which both callers check first.
     */
    private void selectProject(){
        ArrayList<StatusModel> statusModels = new ArrayList<>();
        for(BlogTypeModel item : typeList){
            if(item.id >= 0){
                StatusModel model = new StatusModel();
                model.name = item.name;
                model.pId = item.id;
                statusModels.add(model);
            }
        }
        AfProjectSelectActivity.start(this, REQUEST_SELECT_PROJECT, statusModels);
    }

    private void submitClick() {
        // Checks run in the order topic, title, content, and only the first failure shows a toast.
        if(selectTopicId == null){
            ToastManager.show(this,"请选择话题");
            return;
        }
        if (titleInput.getText().toString().isEmpty()) {
            ToastManager.show(this, "请输入标题");
            return;
        }
        String mContent = contentInput.getHtml();
        // A lone "<br>" from the editor counts as empty, the same as null or whitespace-only HTML.
        if (mContent == null || mContent.trim().isEmpty() || mContent.equals("<br>")) {
            ToastManager.show(this, "请输入内容");
            return;
        }
        Map<String, Object> params = new NetParams.Builder()
                .addParam("topicTypeId",selectTopicId)
                .addParam("title", titleInput.getText().toString())
                .addParam("content", contentInput.getHtml())
                .create();
        showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService()
                .publishBlog(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<>())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        dismissCustomDialog();
                        // Sent only on success so the blog list can reload. On error the screen
                        // stays open with its input kept for a retry.
                        sendBroadcast(new Intent(BlogFragment.ACT_REFRESH_BLOG));
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(BlogAddActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    /**
     * Request codes that onRequestPermissionsResult uses to tell the camera request from the
     * storage request.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 1002;
    private static final int REQUEST_PERMISSION_STORAGE = 1003;
    /**
     * Holds the most recent pick dialog so the permission callback can close it after the system
     * prompt.
     */
    private Dialog fixDialog;

    /**
     * Bottom dialog with take-photo, pick-from-gallery and cancel actions. When the needed
     * permission is already granted, the picker opens and the dialog closes at once. Otherwise
     * mCardView is shown and the permission is requested, and onRequestPermissionsResult then
     * opens the picker and closes the dialog.
     */
    private void showPickDialog() {
        final Dialog mDialog = new Dialog(this);
        mDialog.show();
        mDialog.setTitle(null);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        final Window window = mDialog.getWindow();
        // The window is styled after show(), so the dialog fills the screen with a transparent
        // background and its content sits at the bottom.
        window.setGravity(Gravity.BOTTOM);
        fixDialog = mDialog;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The layout is set on the window itself, so its views are found through the decor view
        // below.
        window.setContentView(R.layout.dialog_portrait_change);
        final View view = window.getDecorView();
        view.findViewById(R.id.perfectinfo_dialog_takefhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taking a photo checks only the CAMERA permission.
                if (ActivityCompat.checkSelfPermission(BlogAddActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openSelectorPic(true);
                    mDialog.dismiss();
                } else {
                    view.findViewById(R.id.mCardView).setVisibility(View.VISIBLE);
                    ActivityCompat.requestPermissions(BlogAddActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
                }
            }
        });
        view.findViewById(R.id.perfectinfo_dialog_selectfromphotograph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //文件写入
                if (ActivityCompat.checkSelfPermission(BlogAddActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openSelectorPic(false);
                    mDialog.dismiss();
                } else {
                    view.findViewById(R.id.mCardView).setVisibility(View.VISIBLE);
                    ActivityCompat.requestPermissions(BlogAddActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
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

    //打开相册选择图片
    private void openSelectorPic(boolean isTake) {
        // Only onSuccess and onError act, and the other callbacks are left empty.
        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                // An empty result list does nothing and shows no progress dialog.
                if (photoList.isEmpty()) {
                    return;
                }
                // multiSelect is false, so only the first path is used.
                final String path = photoList.get(0);
                // This dialog stays up until the upload completion handler or the token error
                // callback dismisses it.
                showCustomDialog(false);
                Disposable disposable = RetrofitClient.getNetworkService().getQiNiuToken()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ZrConsumer<String>() {
                            @Override
                            public void accept(String key, String message) {
                                // The first value from ZrConsumer is passed on as the upload
                                // token, along with the uncropped original path, since compression
                                // happens in qiNiuUploadImage.
                                qiNiuUploadImage(new File(path), key);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                dismissCustomDialog();
                                RetrofitClient.toastNetError(BlogAddActivity.this, throwable);
                            }
                        });
                getCompositeDisposable().add(disposable);
            }


            @Override
            public void onError() {
                ToastManager.show(BlogAddActivity.this, R.string.v_commit_not_picture);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
            }
        };

        // Crops to an 800 by 800 output. The camera is opened and shown only on the take-photo
        // path, and the empty pathList means nothing is preselected.
        GalleryConfig config = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .multiSelect(false)
                .crop(true, 0, 0, 800, 800)
                .provider(UpdateManager.getFileProviderAuthority())
                .isOpenCamera(isTake)
                .isShowCamera(isTake)
                .pathList(new ArrayList<String>())
                .build();
        GalleryPick.getInstance().setGalleryConfig(config).open(this);
    }

    //七牛云上传文件
    private void qiNiuUploadImage(final File file, final String token) {
        // By default the original file is uploaded. It is replaced by a JPEG compressed at quality
        // 80 under the external cache "image" folder, but only when that cache dir exists and
        // compression actually produced the file.
        File realFile = new File(file.getAbsolutePath());
        File externalCacheDir = getExternalCacheDir();
        if (externalCacheDir != null && externalCacheDir.exists()) {
            File dir = new File(externalCacheDir.getAbsolutePath() + File.separator + "image");
            // A plain file that already occupies the "image" name is removed so that mkdir can
            // create the directory.
            if (!dir.isDirectory()) {
                dir.delete();
            }
            if (!dir.exists()) {
                dir.mkdir();
            }
            // The source file name is reused, so a later image with the same name overwrites the
            // earlier cached copy.
            File finalFile = new File(dir.getAbsolutePath() + File.separator + file.getName());
            ImageUtil.compress(file, finalFile, Bitmap.CompressFormat.JPEG, 80);
            if (finalFile.exists()) {
                realFile = finalFile;
            }
        }
        UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                Log.d("zhuren", key + info + response);
                dismissCustomDialog();
                // Success is judged only by a non-empty "key" in the response JSON. A null
                // response or an empty key leads to the failure toast.
                String fileKey = response != null ? response.optString("key") : null;
                if (fileKey != null && !fileKey.isEmpty()) {
                    final String fullUrl = ImageUtil.getFullUrl(fileKey);
                    // The second argument becomes the img alt text. The appended text closes the
                    // alt quote and adds a style attribute, giving for example alt="a.jpg"
                    // style="max-width:100%" so the image scales to the editor width. The original
                    // file name is used even when the compressed copy was uploaded.
                    contentInput.insertImage(fullUrl, file.getName() + "\" style=\"max-width:100%");
                    contentInput.focusEditor();
                } else {
                    dismissCustomDialog();
                    ToastManager.show(BlogAddActivity.this, R.string.img_upload_fail);
                }
            }
        };
        // AutoZone picks the storage region from the token. The null key passed to put leaves
        // naming to the storage service, and the final name is read back from the response.
        AutoZone zone = new AutoZone(true, null);
        Configuration config = new Configuration.Builder()
                .zone(zone)
                .build();
        // A new UploadManager is built for each upload.
        UploadManager uploadManager = new UploadManager(config);
        uploadManager.put(realFile, null, token, upCompletionHandler, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result data is read only on RESULT_OK. The "project" extra carries the chosen
        // StatusModel, whose pId becomes the topic id sent when posting.
        if (requestCode == REQUEST_SELECT_PROJECT && resultCode == RESULT_OK) {
            StatusModel projectModel = data.getParcelableExtra("project");
            if (projectModel != null) {
                selectTopicId = projectModel.pId;
                topicTv.setText(projectModel.getName());
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            //照相请求
            case REQUEST_PERMISSION_CAMERA:
                // An empty grantResults, as when the request is interrupted, counts as a denial.
                // In both cases the pick dialog is closed afterwards.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openSelectorPic(true);
                } else {
                    Toast.makeText(BlogAddActivity.this, "未获取权限!", Toast.LENGTH_SHORT).show();
                }
                FixUtils.fixDialogDismiss(fixDialog);
                break;
            //本地存储请求
            case REQUEST_PERMISSION_STORAGE:
                // Same handling as the camera case, but a grant opens the gallery picker without
                // the camera.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openSelectorPic(false);
                } else {
                    Toast.makeText(BlogAddActivity.this, "未获取权限!", Toast.LENGTH_SHORT).show();
                }
                FixUtils.fixDialogDismiss(fixDialog);
                break;
        }
    }
}
