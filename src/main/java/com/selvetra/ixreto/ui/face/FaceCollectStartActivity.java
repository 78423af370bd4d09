/*
 * Guides a member through capturing a face photo and sending it for checking. The button first
 * checks camera, phone-state and storage permissions, then opens a dialog to take a photo or pick
 * one from the album. The chosen picture is cropped to 400 by 400 by an external crop activity,
 * and checkIsFaceInput posts it as Base64 to the server. If the reply carries no message,
 * uploadImage opens FaceCollectUploadActivity. That screen's OK result is passed back to this
 * activity's caller, and the activity finishes. Request codes tie the steps together: 900 is
 * capture, 901 is album pick, 902 is crop and 904 is upload. The files and URIs of the current
 * photo are fields saved across recreation.
 */
package com.selvetra.ixreto.ui.face;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.PermissionUtil;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.MemberModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.ServerUrl;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.FileUtils;
import com.selvetra.ixreto.util.HttpUtils;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.PathUtil;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.util.TUriUtils;
import com.selvetra.ixreto.util.Utility;
import com.selvetra.ixreto.utils.ActivityControl;
import com.selvetra.ixreto.utils.FileProvider7;
import com.selvetra.ixreto.utils.Imagebase64;
import com.selvetra.ixreto.utils.PhotoUtils;
import com.selvetra.ixreto.widget.SSOperationDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸录入
 */
public class FaceCollectStartActivity extends HRBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_entry_info)
    private ImageView mEntryInfo;
    @ViewInject(R.id.btn_face_entry)
    private Button mEntryStart;
    @ViewInject(R.id.tv_back)
    private TextView tvBack;

    //    动态权限所列权限组
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    //    ActionCode，请求动态授权
    private static final int ACTION_REQUEST_PERMISSIONS = 0x01;
    /**
     * Declared next to the permission code but never tested in onActivityResult, which switches on
     * the literal codes 900 to 904.
     */
    private static final int ACTION_REQUEST_UPLOAD_IMG = 0x02;

    /**
     * Photo file returned by Utility.selectPicFromCamera on systems below API 30;
     * doCropPhotoByCamera crops from it.
     */
    private File cameraFile;

    private MemberModel memberModel = null;

    /**
     * Request code of the permission request sent when only the camera permission is missing;
     * onRequestPermissionsResult tests it to handle that request.
     */
    private static final int REQUEST_CODE_CAMERA = 0;

    /**
     * File that holds the cropped image. checkIsFaceInput reads it and uploadImage passes its path
     * on; each capture or crop path resets it.
     */
    private File thumbFile;

    /**
     * On API 30 and above, the provider URI of thumbFile that the camera writes into.
     */
    private Uri photoInputUri = null;
    /**
     * Crop destination. It is the same as photoInputUri for an API 30 capture, and a temporary URI
     * after an album crop; clicks on take photo or pick from album clear it.
     */
    private Uri photoOutputUri = null;

    public static void start(Activity from, MemberModel memberModel) {
        Intent intent = new Intent(from.getApplicationContext(), FaceCollectStartActivity.class);
        intent.putExtra("memberModel", memberModel);
        from.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_face_collect_start);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityControl.getInstance().add(this);
        // The extra is expected to be set by start(); faceId, biddingsId, infoId and
        // projectMemberId are read from it later.
        memberModel = getIntent().getParcelableExtra("memberModel");
        // The camera and crop apps run as other activities, so this one may be recreated while
        // they are in front; the restored files and URIs let onActivityResult continue the flow.
        if (savedInstanceState != null) {
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
            thumbFile = (File) savedInstanceState.getSerializable("thumbFile");
            photoInputUri = savedInstanceState.getParcelable("photoInputUri");
            photoOutputUri = savedInstanceState.getParcelable("photoOutputUri");
        }
        mEntryStart.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        SSOperationDialog.getInstance().showShowImageDialog(this, "face_capture_tips.jpg");
        ImageUtil.setImageMatchScreenWidth(mEntryInfo);
        // A non-empty faceId means a face was collected before: the button switches to the
        // re-collect text and the saved photo is shown at screen width.
        if (!TextUtils.isEmpty(memberModel.faceId)) {
            mEntryStart.setText(R.string.reset_collect);
            int screenWidth = ScreenUtils.getScreenWidth(this);
            GlideApp.with(this).load(ImageUtil.getFullUrl(memberModel.faceId + ".jpg")).override(screenWidth, screenWidth).into(mEntryInfo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityControl.getInstance().remove(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cameraFile", cameraFile);
        outState.putSerializable("thumbFile", thumbFile);
        outState.putParcelable("photoInputUri", photoInputUri);
        outState.putParcelable("photoOutputUri", photoOutputUri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answer to the camera-only request made from the take-photo click. It repeats that
        // click's capture steps once the camera permission is granted.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                thumbFile = new File(getExternalCacheDir(), "crop_image.jpg");
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // From API 30 the camera writes straight into thumbFile through a provider
                    // URI, and input and output are the same URI so the crop can later work in
                    // place.
                    if (Build.VERSION.SDK_INT >= 30) {
                        photoInputUri = FileProvider7.getUriForFile(this, thumbFile);
                        photoOutputUri = photoInputUri;

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        //设置图片的保存路径
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                photoInputUri);
                        startActivityForResult(intent, 900);
                    } else {
                        cameraFile = Utility.selectPicFromCamera(getApplication(), System.currentTimeMillis() + "", FaceCollectStartActivity.this, 900);
                    }
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                }
            } else {
                ToastManager.show(this, R.string.take_photo_failure);
            }
        } else if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            // Any single denied permission in grantResults is enough to refuse opening the photo
            // dialog.
            boolean isAllGranted = true;
            // 判断是否所有的权限都已经授予了
            for (int grantResult : grantResults) {
                isAllGranted = isAllGranted && (grantResult == PackageManager.PERMISSION_GRANTED);
            }

            if (isAllGranted) {
                //加入选择拍照框
                SSOperationDialog.getInstance().showOperationSelectPhotoGet(this, this);
                SSOperationDialog.getInstance().setCancelListener(this);
            } else {
                // 未全部授权，提示用户
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_face_entry:
                /**
                 * 人脸录制权限验证
                 */
                String[] permissions = NEEDED_PERMISSIONS;
                // Asks for all three permissions together, and the dialog opens from
                // onRequestPermissionsResult once they are all granted.
                if (PermissionUtil.lacksPermissions(this, permissions)) {
                    ActivityCompat.requestPermissions(this, permissions, ACTION_REQUEST_PERMISSIONS);
                } else {
                    //加入选择拍照框
                    SSOperationDialog.getInstance().showOperationSelectPhotoGet(this, this);
                    SSOperationDialog.getInstance().setCancelListener(this);
                }
                break;
            // These IDs belong to the select-photo dialog, which was given this activity as its
            // click and cancel listener.
            case R.id.wod_tv_cannel://取消
            case R.id.wod_rl_content://点击空白处
                dismissSelectDialog();
                break;
            case R.id.wod_tv_get_photo://从相册选择图片
                // Cleared so that a URI left from an earlier attempt is not copied in
                // checkIsFaceInput; cropByAlbum sets a new one.
                photoOutputUri = null;
                Utility.selectPicFromLocal(this, 901);
                dismissSelectDialog();
                break;

            case R.id.wod_tv_take_photo://拍摄
                photoOutputUri = null;
                // The capture target is a fixed name in the external cache dir, so each new photo
                // overwrites the last one.
                thumbFile = new File(getExternalCacheDir(), "crop_image.jpg");
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= 30) {
                        photoInputUri = FileProvider7.getUriForFile(this, thumbFile);
                        photoOutputUri = photoInputUri;

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        //设置图片的保存路径
                        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                photoInputUri);
                        startActivityForResult(intent, 900);
                    } else {
                        cameraFile = Utility.selectPicFromCamera(getApplication(), System.currentTimeMillis() + "", FaceCollectStartActivity.this, 900);
                    }
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                }
                dismissSelectDialog();
                break;
        }
    }

    /**
     * 关闭选择图片弹框
     */
    private void dismissSelectDialog() {
        // A failure to dismiss is only logged, so the click handling still finishes.
        try {
            SSOperationDialog.getInstance().dismissSelectPhotoDialog();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * 相册裁剪
     */
    private void cropByAlbum(Uri uri) {
        // Crops the album picture into the temporary photoOutputUri, not into thumbFile.
        // checkIsFaceInput then copies it into crop_image.jpg, because photoOutputUri differs from
        // photoInputUri here.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the crop app reads the picture only through the read grant on this
            // intent.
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
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        photoOutputUri = TUriUtils.getTempSchemeUri(this);
        thumbFile = new File(getExternalCacheDir(), "crop_image.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
        startActivityForResult(intent, 902);
    }

    //    选择图片回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or failure in any step ends the flow silently.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 900://选择拍照裁剪
                doCropPhotoByCamera();
                break;
            case 901://选择相册裁剪
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        cropByAlbum(selectedImage);
                        return;
                    }
                }
                ToastManager.show(this, R.string.v_commit_not_picture);
                break;
            // Crop finished, so the result is checked with the server.
            case 902:
                checkIsFaceInput();
                break;
            // The upload screen's OK result and data are passed on to whoever started this
            // activity.
            case 904:
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * 上传剪切图片
     */
    private void uploadImage() {
        // Does nothing when the crop produced no file.
        if (thumbFile != null && thumbFile.exists()) {
            //采集照片上传
            Intent intent = new Intent(this, FaceCollectUploadActivity.class);
            intent.putExtra("memberModel", memberModel);
            intent.putExtra("filePath", thumbFile.getAbsolutePath());
            startActivityForResult(intent, 904);
        }
    }

    //单独进行拍照裁剪
    protected void doCropPhotoByCamera() {
        try {
            Intent intent = null;
            // API 30 and above crops photoInputUri into photoOutputUri through PhotoUtils. Older
            // versions crop cameraFile with a new thumbFile path built by getCropImageIntent.
            if (Build.VERSION.SDK_INT >= 30) {
                intent = PhotoUtils.startPhotoZoom(photoInputUri, photoOutputUri, 400);
            } else {
                intent = getCropImageIntent(FileUtils.getUri(getApplication(), cameraFile));
            }
            startActivityForResult(intent, 902);
        } catch (ActivityNotFoundException e) {
            // No activity can handle the crop intent.
            ToastManager.show(this, R.string.v_commit_not_crop);
        }
    }

    /**
     * 照片裁剪Intent构造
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

        // Each crop target gets a timestamped name in PathUtil.DIR_IMG, and thumbFile is pointed
        // at it here, so checkIsFaceInput reads this file.
        String fileName = System.currentTimeMillis() + "_temp_pic" + ".png";
        thumbFile = new File(PathUtil.DIR_IMG, fileName);
        Uri url = Uri.fromFile(new File(thumbFile.getPath()));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, url);
        return intent;
    }

    private File getFileByUri(Uri selectedImage) {
        String path = null;
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            path = cursor.getString(columnIndex);
            cursor.close();
            if (path == null || path.equals("null")) {
                ToastManager.show(this, R.string.v_commit_not_picture);
                return null;
            }
            return new File(path);
        }

        File file = new File(selectedImage.getPath());
        if (!file.exists()) {
            ToastManager.show(this, R.string.v_commit_not_picture);
            return null;
        }
        return file;
    }

    /**
     * Decodes thumbFile and posts it as Base64 with the member's IDs, on an IO thread. The reply
     * is reduced to a string for the main-thread observer: a body containing "message" becomes
     * "message" plus the server's message text, and any other body leads to uploadImage.
     */
    public void checkIsFaceInput() {
        // With neither a crop URI nor a file, there is nothing to check.
        if (null == photoOutputUri && thumbFile == null) {
            return;
        }
        showCustomDialog();
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                if (photoOutputUri != null && !photoOutputUri.equals(photoInputUri)) {
                    //uri转文件
                    FileProvider7.copayFileFromUriToPath(FaceCollectStartActivity.this, photoOutputUri, thumbFile.getAbsolutePath());
                    // Only the copied content URI is deleted once thumbFile holds the image; a
                    // file URI is left as it is.
                    if (photoOutputUri.toString().startsWith("content://")) {
                        getContentResolver().delete(photoOutputUri, null, null);
                    }
                    photoOutputUri = null;
                }

                Bitmap bitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
                if (bitmap == null) {
                    emitter.onNext(null);
                    return;
                }
                String base64FromBitamp = Imagebase64.getBase64FromBitamp(bitmap);
                Map<String, Object> map = new NetParams.Builder().addParam("biddingsId", memberModel.biddingsId)
                        .addParam("userId", memberModel.infoId)
                        .addParam("id", memberModel.projectMemberId)
                        .addParam("imageBase", base64FromBitamp).create();
                String url = ServerUrl.of("https://hr-service.example/userinfo/takePhoto");
                okhttp3.Callback callback = new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        System.out.println(e);
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on OkHttp's callback thread; observeOn moves the result
                        // to the main thread before onNext runs.
                        String string = response.body().string();
                        try {
                            // If the body contains "message" but does not parse as JSON, the raw
                            // body is passed on unchanged. It still contains "message", so it is
                            // still treated as a rejection.
                            if (string != null && string.contains("message")) {
                                JSONObject jsonObject = new JSONObject(string);
                                string = "message" + jsonObject.optString("message");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        emitter.onNext(string);
                    }
                };
                HttpUtils.post(url, map, callback);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String data) {
                dismissCustomDialog();
                if (data == null) {
                    ToastManager.show(FaceCollectStartActivity.this, "上传失败，请重新拍照再试");
                    return;
                }
                // Any reply containing "message" is shown as an error instead of continuing to the
                // upload screen.
                if (data.contains("message")) {
                    try {
                        // substring(7) removes the seven-character "message" prefix added in
                        // onResponse. Example: the body {"message":"no face"} becomes "messageno
                        // face", and the toast shows "no face" followed by the retry text.
                        String text = data.substring(7) + "，请重新拍照再试";
                        ToastManager.show(FaceCollectStartActivity.this, text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    uploadImage();
                }
            }

            @Override
            public void onError(Throwable e) {
                // 空结果和请求失败都会走到这里
                dismissCustomDialog();
                ToastManager.show(FaceCollectStartActivity.this, "上传失败，请重新拍照再试");
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
