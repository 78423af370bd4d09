/*
 * Runs a photo face check for a sign-in: the caller passes a FaceAlignImageModel, and its name,
 * sign type, address and stored photo fill the screen. The verify button opens the camera, asking
 * for the camera permission first when needed. When the camera returns OK, the photo is decoded,
 * shown beside the stored one and sent to the iFlytek face request. If the parsed result holds at
 * least one face, a Qiniu upload token is fetched from the backend and the original file is
 * uploaded. One progress dialog spans detection, token and upload, and each failure path dismisses
 * it.
 */
package com.selvetra.ixreto.ui.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.iflytek.cloud.FaceRequest;
import com.iflytek.cloud.RequestListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.FaceAlignImageModel;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.FaceRect;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.ParseResult;
import com.selvetra.ixreto.util.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 人脸验证：显示要验证的人和留存照片，拍一张照片，讯飞人脸检测到人脸后上传七牛，
 * 上传得到的图片 key 以 "imgKey" 交回调用方(RESULT_OK)
 */
public class FaceAlignmentActivity extends HRBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_user_name)
    private TextView userNameTv;
    @ViewInject(R.id.tv_sign_type)
    private TextView signTypeTv;
    @ViewInject(R.id.tv_address)
    private TextView addressTv;
    @ViewInject(R.id.iv_face_origin)
    private ImageView originImg;
    @ViewInject(R.id.iv_face_image)
    private ImageView faceImg;
    @ViewInject(R.id.btn_face_verify)
    private Button verifyBtn;

    /**
     * 照相机权限请求码
     */
    private static final int REQUEST_CODE_CAMERA = 0;
    /**
     * 拍照回调
     */
    private static final int REQUEST_TAKE_PHOTO = 900;

    /**
     * Must be in the launching intent: onCreate reads its fields with no null check.
     */
    private FaceAlignImageModel faceAlignImageModel = null;

    /**
     * Set when the camera is launched and read again in onActivityResult; it is saved in
     * onSaveInstanceState so the path survives the activity being recreated while the camera app
     * is in front.
     */
    private File cameraFile;      // 拍照后原始文件

    private FaceRequest mFaceRequest;//人脸检测请求对象

    /**
     * The extra key matches the one onCreate reads, and the result reaches the caller's
     * onActivityResult under requestCode.
     */
    public static void startForResult(Activity activity, int requestCode, FaceAlignImageModel faceAlignImageModel) {
        Intent intent = new Intent(activity.getApplicationContext(), FaceAlignmentActivity.class);
        intent.putExtra("faceAlignImageModel", faceAlignImageModel);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_face_alignment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        faceAlignImageModel = getIntent().getParcelableExtra("faceAlignImageModel");
        // Restores the capture path written by onSaveInstanceState, so a photo taken before
        // recreation can still be found.
        if (savedInstanceState != null) {
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
        }
        userNameTv.setText(faceAlignImageModel.userName);
        signTypeTv.setText(faceAlignImageModel.signType);
        addressTv.setText(faceAlignImageModel.address);
        GlideApp.with(this).load(ImageUtil.getFullUrl(faceAlignImageModel.imageUrl)).into(originImg);
        verifyBtn.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cameraFile", cameraFile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_face_verify:
                takePhoto();
                break;
        }
    }

    private void takePhoto() {
        // With the permission granted, the camera is launched at once; the File it returns is kept
        // in cameraFile and checked only when the capture result arrives.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {//已授权
            cameraFile = Utility.selectPicFromCamera(getApplication(), System.currentTimeMillis() + "", this, REQUEST_TAKE_PHOTO);//开启相机
        } else {//没有授权，则申请照相机权限
            // The answer arrives in onRequestPermissionsResult under REQUEST_CODE_CAMERA (0).
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA) {
            // Re-checks the real permission state rather than reading grantResults; when granted,
            // takePhoto runs again and this time takes the camera branch.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                ToastManager.show(this, R.string.take_photo_failure);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, a null cameraFile or a file the camera never wrote all end here
        // with no toast.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK
                && cameraFile != null && cameraFile.exists()) {
            detectFace();
        }
    }

    /**
     * 讯飞人脸检测(sst=align)，结果在 onBufferReceived 里由 ParseResult 解析
     */
    private void detectFace() {
        // decodeFile gives null for a file it cannot decode, which is handled just below.
        Bitmap bmp = BitmapFactory.decodeFile(cameraFile.getAbsolutePath());
        if (bmp == null) {
            ToastManager.show(this, "验证失败，请重新拍照再试");
            return;
        }
        faceImg.setImageBitmap(bmp);

        // This dialog stays open until the listener reports no face or an error, or until the
        // Qiniu upload completes.
        showCustomDialog();
        SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
        mFaceRequest = new FaceRequest(this);
        mFaceRequest.setParameter("sst", "align");

        //bitmap数据转字节数组
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The decoded bitmap is re-encoded as JPEG at quality 80, so detection sees a recompressed
        // copy while the upload later sends the original file.
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        mFaceRequest.sendRequest(bos.toByteArray(), mRequestListener);
    }

    //科大讯飞人脸检测响应
    private RequestListener mRequestListener = new RequestListener() {
        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            try {
                String result = new String(buffer, "utf-8");
                // The response bytes are read as UTF-8 and parsed into face rectangles; null or an
                // empty array means no face was found.
                FaceRect[] faces = ParseResult.parseResult(result);
                if (faces == null || faces.length == 0) {
                    dismissCustomDialog();
                    ToastManager.show(FaceAlignmentActivity.this, "未检测到人脸，请重新拍照再试");
                    return;
                }
                // 检测到人脸，进度框留到上传结束
                uploadImage(cameraFile);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCompleted(SpeechError error) {
            // Only failures are handled here; success is handled in onBufferReceived, which leaves
            // the dialog open for the upload.
            if (error != null) {
                dismissCustomDialog();
                ToastManager.show(FaceAlignmentActivity.this, error.getPlainDescription(true));
            }
        }
    };

    private void uploadImage(final File file) {
        // The token request runs on the io scheduler and its callbacks run on the main thread, so
        // the dialog and the toasts run on the UI thread.
        Disposable disposable = RetrofitClient.getNetworkService().getQiNiuToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String token, String message) {
                        qiNiuUploadImage(file, token);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(FaceAlignmentActivity.this, throwable);
                    }
                });
        // Registered with the base activity's composite disposable along with its other requests.
        getCompositeDisposable().add(disposable);
    }

    //七牛云上传文件，key 由存储服务决定，从返回的 json 里读
    private void qiNiuUploadImage(File file, String token) {
        AutoZone zone = new AutoZone(true, null);
        Configuration config = new Configuration.Builder()
                .zone(zone)
                .build();
        UploadManager uploadManager = new UploadManager(config);
        // A null key lets the storage service name the object; that name is read from the
        // response's "key" field, and the key argument of complete() is not used.
        uploadManager.put(file, null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Dismissed first so that both outcomes below close the dialog.
                dismissCustomDialog();
                String imgKey = response != null ? response.optString("key") : null;
                // A null response or an empty key counts as a failed upload; the screen stays open
                // so the user can take another photo.
                if (imgKey == null || imgKey.isEmpty()) {
                    ToastManager.show(FaceAlignmentActivity.this, R.string.img_upload_fail);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("imgKey", imgKey);
                // The caller reads the uploaded object's key from the "imgKey" extra.
                setResult(RESULT_OK, intent);
                finish();
            }
        }, null);
    }
}
