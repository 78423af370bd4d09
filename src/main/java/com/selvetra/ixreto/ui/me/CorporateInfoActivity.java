/*
 * Shows and edits a company's contact name, phone, profile summary and head icon. Text fields are
 * fetched on every resume and edited on separate screens started for a result, whose replies
 * update the model and views. The head icon is set by picking a gallery image or taking a photo
 * (asking for camera permission first if needed), then cropping it. The cropped file is uploaded
 * to Qiniu with a server-issued token, and the returned key is saved with modifyCompanyInfo. The
 * fields photoInputUri, photoOutputUri, thumbFile and cameraFile are set before each external
 * activity starts and read back in onActivityResult.
 */
package com.selvetra.ixreto.ui.me;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.CompanyUserModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.FileUtils;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.PathUtil;
import com.selvetra.ixreto.util.TUriUtils;
import com.selvetra.ixreto.util.Utility;
import com.selvetra.ixreto.utils.FileProvider7;
import com.selvetra.ixreto.utils.PhotoUtils;
import com.selvetra.ixreto.widget.SSOperationDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class CorporateInfoActivity extends HRBaseActivity implements View.OnClickListener {

    /**
     * Codes 2 to 4 are result codes for the text-editing screens. REQUEST_CODE_CAMERA is only used
     * as a permission request code. The photo flow uses the literal codes 900 (camera), 901
     * (gallery) and 902 (crop).
     */
    private static final int REQUEST_CODE_CAMERA = 0;
    @SuppressWarnings("unused")
    private static final int REQUEST_CODE_WRITE_E_STORAGE = 1;
    private static final int REQUEST_CODE_CONTACT_NAME = 2;
    private static final int REQUEST_CODE_CONTACT_PHONE = 3;
    private static final int REQUEST_CODE_PROFILE = 4;

    /**
     * Set only on the pre-R camera path by Utility.selectPicFromCamera; doCropPhotoByCamera later
     * turns it into the crop input URI.
     */
    private File cameraFile;

    @ViewInject(R.id.rl_head_icon)
    private View headContainer;
    @ViewInject(R.id.iv_head_icon)
    private ImageView headIcon;

    @ViewInject(R.id.rl_corporate_contact)
    private View nameContainer;
    @ViewInject(R.id.tv_corporate_contact)
    private TextView contactName;

    @ViewInject(R.id.rl_corporate_phone)
    private View phoneContainer;
    @ViewInject(R.id.tv_corporate_phone)
    private TextView contactPhone;

    @ViewInject(R.id.rl_corporate_profile)
    private View profileContainer;
    @ViewInject(R.id.tv_corporate_profile)
    private TextView profile;

    private CompanyUserModel companyUserModel;

    /**
     * On R and above, the FileProvider URI of thumbFile. The camera writes the photo there and the
     * crop both reads and writes it.
     */
    private Uri photoInputUri = null;
    /**
     * Crop result location; when it is set and not thumbFile's own URI (photoInputUri), uploadImage
     * copies it into thumbFile and then clears it.
     */
    private Uri photoOutputUri = null;
    /**
     * The file that is finally uploaded. Each path reassigns it: crop_image.jpg in the external
     * cache for the camera and album paths, or a timestamped png under PathUtil.DIR_IMG when
     * getCropImageIntent builds the crop.
     */
    private File thumbFile;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), CorporateInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_corporate_info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nameContainer.setOnClickListener(this);
        phoneContainer.setOnClickListener(this);
        profileContainer.setOnClickListener(this);
        headContainer.setOnClickListener(this);
        // The head icon comes from the shared AppManager user model, not from the fetched company
        // info, so it can load before getCorporateInfo returns.
        GlideApp.with(this)
                .load(ImageUtil.getFullUrl(AppManager.shared.getUserModel().picture))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .apply(new RequestOptions()
                        .placeholder(AppManager.shared.getDefaultHeadIconId()))
                .into(headIcon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so values set locally after an edit screen are
        // overwritten by the server's reply once this refetch succeeds.
        getCorporateInfo();
    }

    //处理请求权限
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // Reads the current permission state instead of grantResults. The branch below
                // repeats the take-photo branch of onClick, so granting permission starts the
                // camera right away.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {   //点击允许后的回调
                    //权限已经打开
                    photoOutputUri = null;
                    thumbFile = new File(getExternalCacheDir(), "crop_image.jpg");
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        // On R and above the camera writes straight into thumbFile. Because input
                        // and output are the same URI, uploadImage skips its copy step.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            this.photoInputUri = FileProvider7.getUriForFile(this, thumbFile);
                            this.photoOutputUri = photoInputUri;
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, this.photoOutputUri);
                            startActivityForResult(intent, 900);
                        }else {
                            // Older builds let Utility create the photo file and start the camera
                            // with code 900; the returned file is kept for the crop step.
                            cameraFile = Utility.selectPicFromCamera(getApplication(), System.currentTimeMillis() + "", this, 900);
                        }
                    } else {
                        //再次请求权限
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                    }
                } else {
                    // 权限被拒绝
                    ToastManager.show(this, R.string.take_photo_failure);
                }
                break;
            default:
                break;
        }
    }

    /**
     * On success the model is stored before setUserInfo runs. The subscription is added to the
     * base activity's composite disposable.
     */
    private void getCorporateInfo() {
        Disposable disposable = RetrofitClient.getNetworkService()
                .getCorporateInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<CompanyUserModel>() {
                    @Override
                    public void accept(CompanyUserModel companyUserModel, String s) {
                        CorporateInfoActivity.this.companyUserModel = companyUserModel;
                        setUserInfo();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RetrofitClient.toastNetError(CorporateInfoActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    /**
     * Requires companyUserModel to be non-null; it is only called from the success callback of
     * getCorporateInfo.
     */
    private void setUserInfo() {
        contactName.setText(companyUserModel.contacts);
        contactPhone.setText(companyUserModel.phone);
        profile.setText(companyUserModel.summary);
    }

    private void editHeadImage() {
        // The activity is passed as the dialog's click listener, so taps on the dialog's views
        // arrive in onClick below.
        SSOperationDialog.getInstance().showOperationSelectPhotoGet(this,this);
        SSOperationDialog.getInstance().setCancelListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles both this screen's rows and the photo dialog's views, which share this listener.
        int id = v.getId();
        switch (id) {
            case R.id.rl_head_icon:
                SSOperationDialog.getInstance().showOperationSelectPhotoGet(this,this);
                SSOperationDialog.getInstance().setCancelListener(this);
                break;
            case R.id.rl_corporate_contact:
                // Passes the current value, or an empty string while the info has not loaded, so
                // the edit screen can prefill it.
                SetContactNameActivity.startForResult(this, REQUEST_CODE_CONTACT_NAME,
                        companyUserModel != null ? companyUserModel.contacts : "");
                break;
            case R.id.rl_corporate_phone:
                SetContactPhoneActivity.startForResult(this, REQUEST_CODE_CONTACT_PHONE,
                        companyUserModel != null ? companyUserModel.phone : "");
                break;
            case R.id.rl_corporate_profile:
                SetCompanyProfileActivity.startForResult(this, REQUEST_CODE_PROFILE,
                        companyUserModel != null ? companyUserModel.summary : "");
                break;
            case R.id.wod_rl_content:
                dismissSelectDialog();
                break;
            case R.id.wod_tv_get_photo:
                // Clearing the output URI keeps a stale crop URI from an earlier attempt from
                // being copied in uploadImage; the picked image returns with code 901.
                photoOutputUri = null;
                Utility.selectPicFromLocal(this, 901);
                dismissSelectDialog();
                break;
            case R.id.wod_tv_take_photo:
                photoOutputUri = null;
                // Reset on every attempt; the camera or the crop writes into this fixed cache
                // file.
                thumbFile = new File(getExternalCacheDir(), "crop_image.jpg");
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    //通过FileProvider创建一个content类型的Uri
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        this.photoInputUri = FileProvider7.getUriForFile(this, thumbFile);
                        this.photoOutputUri = photoInputUri;
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.photoOutputUri);
                        startActivityForResult(intent, 900);
                    }else {
                        cameraFile = Utility.selectPicFromCamera(getApplication(),System.currentTimeMillis() + "",
                                this, 900);
                    }
                } else {
                    // Without permission, the camera is started from onRequestPermissionsResult
                    // instead. The dialog is dismissed in both cases.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                }

                dismissSelectDialog();
                break;
            case R.id.wod_tv_cannel:
                dismissSelectDialog();
                break;
            default:
                break;
        }
    }

    private void dismissSelectDialog() {
        // IllegalArgumentException from dismissing is caught and printed, so a dialog whose window
        // is already gone does not crash the click.
        try {
            SSOperationDialog.getInstance().dismissSelectPhotoDialog();
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    //================ Activity Result ===================
    private void cropByAlbum(Uri uri){
        // Relies on a device app that handles the unofficial CROP action. Like doCropPhoto, this
        // path shows a toast when no app handles it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Lets the crop app read a content URI handed back by the gallery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 9998);
        intent.putExtra("aspectY", 9999);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);

        // The crop writes to a temporary URI, not to thumbFile. Since this differs from
        // photoInputUri, uploadImage copies it into thumbFile and deletes it when it is a content
        // URI.
        photoOutputUri = TUriUtils.getTempSchemeUri(CorporateInfoActivity.this);
        thumbFile = new File(getExternalCacheDir(), "crop_image.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
        try {
            startActivityForResult(intent, 902);
        } catch (ActivityNotFoundException e) {
            ToastManager.show(this, R.string.v_commit_not_crop);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as a cancelled camera or crop, is ignored, so nothing is
        // uploaded and the flow just stops.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // Chain of the photo flow: 900 (camera done) leads to the crop, 901 (gallery pick)
            // leads to the crop, and 902 (crop done) leads to the upload.
            case 900:
                doCropPhotoByCamera();
                break;
            case 901:
                if (data == null) {
                    ToastManager.show(CorporateInfoActivity.this, R.string.v_commit_not_picture);
                    return;
                }
                Uri uri = data.getData();
                if (uri == null) {
                    ToastManager.show(CorporateInfoActivity.this, R.string.v_commit_not_picture);
                    return;
                }
                cropByAlbum(uri);
                break;
            case 902:
                uploadImage();
                break;
            // The contact name also updates realname in the shared user model, but only when the
            // company info has loaded. The label is updated either way.
            case REQUEST_CODE_CONTACT_NAME:
                if (data != null) {
                    String contacts = data.getStringExtra("contacts");
                    if (companyUserModel != null) {
                        companyUserModel.contacts = contacts;
                        AppManager.shared.getUserModel().realname = contacts;
                    }
                    contactName.setText(contacts);
                }
                break;
            case REQUEST_CODE_CONTACT_PHONE:
                if (data != null) {
                    String phone = data.getStringExtra("phone");
                    if (companyUserModel != null) {
                        companyUserModel.phone = phone;
                    }
                    contactPhone.setText(phone);
                }
                break;
            case REQUEST_CODE_PROFILE:
                if (data != null) {
                    String summary = data.getStringExtra("summary");
                    if (companyUserModel != null) {
                        companyUserModel.summary = summary;
                    }
                    profile.setText(summary);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新头像
     *
     * @param picture 七牛云服务器头像名称
     */
    private void updateHeadIcon(final String picture, String filename) {
        // Only the new Qiniu key is sent as picture; the local file is not part of the request.
        Map<String, Object> params = new NetParams.Builder()
                .addParam("picture", picture)
                .create();
        // A second progress dialog shown over the one from uploadImage; both success and failure
        // dismiss it.
        showCustomDialog();
        RetrofitClient.getNetworkService()
                .modifyCompanyInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object object, String s) {
                        dismissCustomDialog();
                        // The info model is only updated once getCorporateInfo has returned.
                        if (companyUserModel != null) {
                            companyUserModel.picture = picture;
                        }
                        // The shared user model is updated too, so onCreate shows the new icon the
                        // next time this screen opens. The view is then reloaded from the key's
                        // full URL with the same circle crop and placeholder.
                        AppManager.shared.getUserModel().picture = picture;
                        GlideApp.with(CorporateInfoActivity.this)
                                .load(ImageUtil.getFullUrl(picture))
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .apply(new RequestOptions()
                                        .placeholder(AppManager.shared.getDefaultHeadIconId()))
                                .into(headIcon);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(CorporateInfoActivity.this, throwable);
                    }
                });
    }

    /**
     * 七牛云上传头像
     *
     * @param file  本地图片文件
     * @param token 上传凭证
     */
    private void qiNiuUploadImage(final File file, String token) {
        // 本地文件的路径, 重设AutoZone
        File localFile = new File(file.getAbsolutePath());
        // AutoZone picks the upload region from the token instead of a fixed zone.
        AutoZone zone = new AutoZone(true, null);
        Configuration config = new Configuration.Builder().zone(zone).build();
        UploadManager uploadManager = new UploadManager(config);
        // key 为 null，使用默认的key
        uploadManager.put(localFile, null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                Log.d("zhuren", key + info + res);
                // A null response or a missing or empty key counts as failure. In that case the
                // dialog is closed and a toast shown; otherwise the flow goes on to
                // updateHeadIcon.
                String name = res != null ? res.optString("key") : null;
                if (name != null && !name.isEmpty()) {
                    updateHeadIcon(name, file.getName());
                } else {
                    dismissCustomDialog();
                    ToastManager.show(CorporateInfoActivity.this, R.string.img_upload_fail);
                }
            }
        }, null);
    }


    private void uploadImage() {
        // Returns early when no photo flow has set a target. It is reached only from a successful
        // crop result (902).
        if (photoOutputUri == null && thumbFile == null) {
            return;
        }
        // Stays open until the upload fails, the token request fails, or updateHeadIcon finishes.
        showCustomDialog(true);

        RetrofitClient.getNetworkService()
                .getQiNiuToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String token, String s) {
                        // Copies only when the crop wrote somewhere other than thumbFile, for
                        // example the album path's temporary URI. On the R and above camera path
                        // the URIs are equal and thumbFile already holds the crop. The URI is
                        // cleared so a later upload does not copy it again.
                        if (photoOutputUri != null && !photoOutputUri.equals(photoInputUri)) {
                            FileProvider7.copayFileFromUriToPath(CorporateInfoActivity.this, photoOutputUri,
                                    thumbFile.getAbsolutePath());
                            if (photoOutputUri.toString().startsWith("content://")) {
                                getContentResolver().delete(photoOutputUri, null, null);
                            }
                            photoOutputUri = null;
                        }
                        qiNiuUploadImage(thumbFile, token);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(CorporateInfoActivity.this, throwable);
                    }
                });
    }

    //对相机拍摄的图片进行裁剪
    protected void doCropPhotoByCamera() {
        try {
            // 启动裁剪
            Intent cropIntent;
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                cropIntent = PhotoUtils.startPhotoZoom(this.photoInputUri, this.photoOutputUri, 400);
            else
                cropIntent = getCropImageIntent(FileUtils.getUri(getApplication(), cameraFile));
            startActivityForResult(cropIntent, 902);
        } catch (ActivityNotFoundException e) {
            ToastManager.show(this, R.string.v_commit_not_crop);
        }
    }

    //对选中的图片文件进行裁剪
    protected void doCropPhoto(File file) {
        try {
            // 启动裁剪
            Intent intent = getCropImageIntent(FileUtils.getUri(getApplication(), file));
            startActivityForResult(intent, 902);
        } catch (ActivityNotFoundException e) {
            ToastManager.show(this, R.string.v_commit_not_crop);
        }
    }

    /**
     * Side effect: thumbFile is reassigned here and the crop writes straight into it through a
     * file URI. photoOutputUri is left alone, so uploadImage copies nothing when it is null.
     */
    public Intent getCropImageIntent(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 9998);
        intent.putExtra("aspectY", 9999);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        // Gives a name like <millis>_temp_pic.png, so each crop gets a new file instead of reusing
        // crop_image.jpg.
        String name = String.valueOf(System.currentTimeMillis()) + "_temp_pic.png";
        thumbFile = new File(PathUtil.DIR_IMG, name);
        Uri outputUri = Uri.fromFile(new File(thumbFile.getPath()));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        return intent;
    }

    /**
     * Resolves a URI to a File through the MediaStore DATA column. When the query gives no cursor,
     * the URI's path is used as a file path. Both failure branches show a toast and return null.
     */
    private File getFileByUri(Uri uri) {
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            cursor.close();
            // A literal "null" string in the column is treated the same as a missing path.
            if (path != null && !path.equals("null")) {
                return new File(path);
            } else {
                ToastManager.show(CorporateInfoActivity.this, R.string.v_commit_not_picture);
                return null;
            }
        } else {
            File file = new File(uri.getPath());
            if (file.exists()) {
                return file;
            } else {
                ToastManager.show(CorporateInfoActivity.this, R.string.v_commit_not_picture);
                return null;
            }
        }
    }
}
