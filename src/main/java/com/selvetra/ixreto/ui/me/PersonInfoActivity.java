/*
 * Shows and edits the signed-in user's profile. On each resume it fetches the profile from the
 * server into jzcyzUserModel and fills the text rows and the round avatar. Each row click opens an
 * editor screen for a result, and the returned extras are copied into the model and its row. The
 * avatar change is a chain of activity results: the photo dialog starts the camera (900) or the
 * gallery (901), either result goes to a crop screen (902), and the cropped image is uploaded to
 * Qiniu. The returned storage key is then posted as the new picture. thumbFile, photoInputUri and
 * photoOutputUri carry the image between these steps, so each step depends on the state the one
 * before it left.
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
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.selvetra.ixreto.model.JzcyzUserModel;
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

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * One onClick serves both the profile rows and the buttons of the photo-source dialog, because the
 * activity registers itself as the listener for both.
 */
public class PersonInfoActivity extends HRBaseActivity implements View.OnClickListener {
    /**
     * Each row pairs a clickable container, registered in onCreate, with a TextView that
     * setJzcyzUserModel and onActivityResult fill in.
     */
    @ViewInject(R.id.rl_head_icon)
    private View headContainer;

    @ViewInject(R.id.iv_head_icon)
    private ImageView headIcon;

    @ViewInject(R.id.rl_name)
    private View nameContainer;

    @ViewInject(R.id.tv_name)
    private TextView nameText;

    @ViewInject(R.id.rl_sex)
    private View sexContainer;

    @ViewInject(R.id.tv_sex)
    private TextView sexText;

    @ViewInject(R.id.rl_birthday)
    private View birthDayContainer;

    @ViewInject(R.id.tv_birthday)
    private TextView birthdayText;

    @ViewInject(R.id.rl_status)
    private View statusContainer;

    @ViewInject(R.id.tv_status)
    private TextView statusText;

    @ViewInject(R.id.rl_home_address)
    private View homeAddressContainer;

    @ViewInject(R.id.tv_home_address)
    private TextView homeAddressText;

    @ViewInject(R.id.rl_hometown)
    private View hometownContainer;

    @ViewInject(R.id.tv_hometown)
    private TextView hometownText;

    @ViewInject(R.id.rl_work_age)
    private View workAgeContainer;

    @ViewInject(R.id.tv_work_age)
    private TextView workAgeText;

    @ViewInject(R.id.rl_qualifications)
    private View qualificationsContainer;

    @ViewInject(R.id.tv_qualifications)
    private TextView qualificationsText;

    /**
     * Stays null until the first fetch in onResume succeeds. Until then, the click handlers pass
     * default values to the editors and onActivityResult only updates the visible text.
     */
    private JzcyzUserModel jzcyzUserModel = null;

    /**
     * Codes 0 and 1 are permission request codes, and 2 to 9 are editor codes matched in
     * onActivityResult. The photo chain uses the literal codes 900, 901 and 902, which keeps it
     * apart from these.
     */
    private static final int REQUEST_CODE_CAMERA = 0; // 相机
    private static final int REQUEST_CODE_WRITE_E_STORAGE = 1; // 文件写入
    private static final int REQUEST_CODE_NAME = 2; // 请求名字
    private static final int REQUEST_CODE_SEX = 3; // 请求性别
    private static final int REQUEST_CODE_BIRTHDAY = 4; // 请求生日
    private static final int REQUEST_CODE_STATUS = 5; // 工作状态
    private static final int REQUEST_CODE_HOME_ADDRESS = 6; // 居住地址
    private static final int REQUEST_CODE_HOMETOWN = 7; // 籍贯地址
    private static final int REQUEST_CODE_WORK_AGE = 8; // 工作年限
    private static final int REQUEST_CODE_EDU = 9; // 学历

    /**
     * Indexed by work status 0..2. onActivityResult rejects other values and setJzcyzUserModel
     * clamps them, so a status of 5 shows statusArray[2].
     */
    private static int[] statusArray = {R.string.leave_office, R.string.will_leave_office, R.string.on_job};

    /**
     * Set only on the camera path below API 30. doCropPhotoByCamera reads it to build the crop
     * input URI.
     */
    private File cameraFile; // 用于保存拍照图片的文件
    /**
     * After an API 30+ camera capture, both hold the same FileProvider URI for thumbFile.
     * cropByAlbum gives photoOutputUri a separate temp URI. The 902 result tells the two paths
     * apart by comparing them.
     */
    private Uri photoInputUri = null, photoOutputUri = null;
    /**
     * The file that is finally uploaded. The camera and album paths point it at crop_image.jpg in
     * the external cache, and getCropImageIntent points it at a new timestamped file under
     * PathUtil.DIR_IMG.
     */
    private File thumbFile;

    /**
     * The intent is built with the application context but started from the given activity, so the
     * screen opens from that activity.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), PersonInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        // Supplies the layout whose ids the injected view fields refer to.
        setContentView(R.layout.act_person_info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every row container routes to onClick. The dialog buttons are wired separately, through
        // editHeadImage.
        headContainer.setOnClickListener(this);
        nameContainer.setOnClickListener(this);
        sexContainer.setOnClickListener(this);
        birthDayContainer.setOnClickListener(this);
        statusContainer.setOnClickListener(this);
        homeAddressContainer.setOnClickListener(this);
        hometownContainer.setOnClickListener(this);
        workAgeContainer.setOnClickListener(this);
        qualificationsContainer.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so the local edit shown after an
        // editor returns is followed at once by a fresh fetch from the server.
        getJzcyzUserModel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs after the camera permission prompt started from the take-photo button. grantResults
        // is not read; the permission is checked again instead, and when it is granted the same
        // capture steps as the take-photo case in onClick follow.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                photoOutputUri = null;
                // The same crop_image.jpg in the external cache is reused for every capture, so
                // each new photo replaces the previous one.
                thumbFile = new File(getExternalCacheDir(), "crop_image.jpg");
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // On API 30+ the camera writes straight into thumbFile through a FileProvider
                    // URI with a read grant. Both URIs are set equal so the 902 result uploads
                    // without a copy step.
                    if (Build.VERSION.SDK_INT >= 30) {
                        photoOutputUri = photoInputUri = FileProvider7.getUriForFile(this, thumbFile);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoInputUri);
                        startActivityForResult(intent, 900);
                    } else {
                        // Below API 30 the capture target is the file returned by
                        // Utility.selectPicFromCamera, named after the current millisecond time
                        // and kept in cameraFile for the crop step.
                        cameraFile = Utility.selectPicFromCamera(getApplication(), "" + System.currentTimeMillis(), this, 900);
                    }
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                }
            } else {
                // On denial only a toast is shown and nothing is retried.
                ToastManager.show(this, R.string.take_photo_failure);
            }
        }
    }

    private void editHeadImage() {
        // The activity is both the click listener and the cancel listener of the dialog, so its
        // buttons arrive in onClick under the wod_ ids.
        SSOperationDialog.getInstance().showOperationSelectPhotoGet(this, this);
        SSOperationDialog.getInstance().setCancelListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_head_icon:
                editHeadImage();
                break;
            case R.id.rl_name:
                // The name cannot be edited once verifyStatus is true, nor while the profile has
                // not loaded yet.
                if (jzcyzUserModel == null || jzcyzUserModel.verifyStatus) {
                    ToastManager.show(this, R.string.no_edit);
                } else {
                    SetNameActivity.startForResult(this, REQUEST_CODE_NAME, jzcyzUserModel.realname);
                }
                break;
            case R.id.rl_sex:
                // Unlike the name, the other editors open without a loaded profile, using these
                // defaults: gender 0, empty birthday, status 0, empty address parts, work time 0
                // and edu -1.
                SexSelectActivity.startForResult(this, REQUEST_CODE_SEX,
                        jzcyzUserModel != null ? jzcyzUserModel.gender : 0);
                break;
            case R.id.rl_birthday:
                SetBirthdayActivity.startForResult(this, REQUEST_CODE_BIRTHDAY,
                        jzcyzUserModel != null ? jzcyzUserModel.birthday : "");
                break;
            case R.id.rl_status:
                WorkStatusSetActivity.startForResult(this, REQUEST_CODE_STATUS,
                        jzcyzUserModel != null ? jzcyzUserModel.status : 0);
                break;
            case R.id.rl_home_address:
                SetAddressActivity.start(this, REQUEST_CODE_HOME_ADDRESS,
                        jzcyzUserModel == null ? "" : jzcyzUserModel.addressProvince,
                        jzcyzUserModel == null ? "" : jzcyzUserModel.addressCity,
                        jzcyzUserModel == null ? "" : jzcyzUserModel.addressCounty,
                        jzcyzUserModel != null ? jzcyzUserModel.addressInfo : ""
                );
                break;
            case R.id.rl_hometown:
                // The result comes back with province, city and area extras, which
                // onActivityResult joins into the hometown row.
                SetProvinceActivity.start(this, REQUEST_CODE_HOMETOWN, true,
                        jzcyzUserModel == null ? "" : jzcyzUserModel.birthplaceProvince,
                        jzcyzUserModel == null ? "" : jzcyzUserModel.birthplaceCity,
                        jzcyzUserModel != null ? jzcyzUserModel.birthplaceCounty : ""
                );
                break;
            case R.id.rl_work_age:
                SetWorkAgeActivity.startForResult(this, REQUEST_CODE_WORK_AGE, jzcyzUserModel != null ? jzcyzUserModel.workTime : 0);
                break;
            case R.id.rl_qualifications:
                EduSelectActivity.startForResult(this, REQUEST_CODE_EDU, jzcyzUserModel == null ? -1 : jzcyzUserModel.edu);
                break;
            // Tapping the dialog background or its cancel button closes it without choosing a
            // source.
            case R.id.wod_rl_content:
                dismissSelectDialog();
                break;
            case R.id.wod_tv_cannel:
                dismissSelectDialog();
                break;
            case R.id.wod_tv_get_photo:
                // Clearing photoOutputUri before the gallery pick lets cropByAlbum set a fresh
                // temp URI for this crop.
                photoOutputUri = null;
                Utility.selectPicFromLocal(this, 901);
                dismissSelectDialog();
                break;
            case R.id.wod_tv_take_photo:
                // Clearing photoOutputUri first means the API 30+ branch sets both URIs anew.
                // Below API 30 it stays null, so the 902 result uploads thumbFile directly.
                photoOutputUri = null;
                thumbFile = new File(getExternalCacheDir(), "crop_image.jpg");
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        photoOutputUri = photoInputUri = FileProvider7.getUriForFile(this, thumbFile);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoInputUri);
                        startActivityForResult(intent, 900);
                    } else {
                        cameraFile = Utility.selectPicFromCamera(getApplication(), "" + System.currentTimeMillis(), this, 900);
                    }
                    // The dialog is closed only once the camera has started. While the permission
                    // prompt is up, it stays open.
                    dismissSelectDialog();
                } else {
                    // The answer to this request arrives in onRequestPermissionsResult under
                    // REQUEST_CODE_CAMERA.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                }

                break;
            default:
                break;
        }

    }

    /**
     * Any IllegalArgumentException thrown while dismissing is only printed, so closing the dialog
     * never aborts the click handling.
     */
    private void dismissSelectDialog() {
        try {
            SSOperationDialog.getInstance().dismissSelectPhotoDialog();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * On API 30+ the crop reads photoInputUri and writes photoOutputUri, and both are the
     * thumbFile URI. Below API 30 it crops cameraFile through getCropImageIntent, which also moves
     * thumbFile to a new output file. Either way the result arrives as 902. If no crop activity
     * exists, only a toast is shown.
     */
    protected void doCropPhotoByCamera() {
        try {
            Intent intent = Build.VERSION.SDK_INT >= 30 ? PhotoUtils.startPhotoZoom(photoInputUri, photoOutputUri, 400) : getCropImageIntent(FileUtils.getUri(getApplication(), cameraFile));
            startActivityForResult(intent, 902);
        } catch (ActivityNotFoundException e) {
            ToastManager.show(this, R.string.v_commit_not_crop);
        }
    }

    /**
     * Asks the crop screen for a 400 by 400 JPEG written to an output URI rather than returned as
     * data, with scaling up allowed for small pictures.
     */
    private void cropByAlbum(Uri contentUri) {//截图
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 on, the crop app needs a read grant to open the picked content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(contentUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 9998);
        intent.putExtra("aspectY", 9999);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);

        // Giving photoOutputUri a temp URI that differs from photoInputUri is what marks this as
        // the album path in the 902 result. thumbFile is the cache file the crop output is later
        // copied into.
        photoOutputUri = TUriUtils.getTempSchemeUri(this);
        thumbFile = new File(getExternalCacheDir(), "crop_image.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
        startActivityForResult(intent, 902);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results from any request, including the camera and crop steps, end
        // here without a message.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_NAME:
                if (data != null) {
                    // Of all the fields, only the name here and the picture in updateHeadIcon are
                    // also written to the shared user model in AppManager.
                    String name = data.getStringExtra("realname");
                    if (jzcyzUserModel != null) {
                        jzcyzUserModel.realname = name;
                        AppManager.shared.getUserModel().realname = name;
                    }
                    nameText.setText(name);
                }
                break;
            case REQUEST_CODE_SEX:
                if (data != null) {
                    int sex = data.getIntExtra("gender", -1);
                    // A missing gender extra reads as -1 and is ignored. 0 shows male and any
                    // other value shows female.
                    if (sex >= 0) {
                        if (jzcyzUserModel != null) {
                            jzcyzUserModel.gender = sex;
                        }
                        sexText.setText(sex == 0 ? R.string.male : R.string.female);
                    }
                }
                break;
            case REQUEST_CODE_BIRTHDAY:
                if (data != null) {
                    String birthday = data.getStringExtra("birthday");
                    if (jzcyzUserModel != null) {
                        jzcyzUserModel.birthday = birthday;
                    }
                    birthdayText.setText(birthday);
                }
                break;
            case REQUEST_CODE_STATUS:
                if (data != null) {
                    int status = data.getIntExtra("status", -1);
                    // Only 0, 1 and 2 are accepted, matching the length of statusArray. Anything
                    // else leaves the row unchanged.
                    if (status >= 0 && status < 3) {
                        if (jzcyzUserModel != null) {
                            jzcyzUserModel.status = status;
                        }
                        statusText.setText(statusArray[status]);
                    }
                }
                break;
            case REQUEST_CODE_HOME_ADDRESS:
                if (data != null) {
                    String province = data.getStringExtra("province");
                    String city = data.getStringExtra("city");
                    String area = data.getStringExtra("area");
                    String addressInfo = data.getStringExtra("addressInfo");

                    // The parts are joined with no separator, the same way setJzcyzUserModel
                    // builds this row. For example, parts A, B, C and D show as ABCD.
                    String home_address = province + city + area + addressInfo;

                    if (jzcyzUserModel != null) {
                        jzcyzUserModel.addressProvince = province;
                        jzcyzUserModel.addressCity = city;
                        jzcyzUserModel.addressCounty = area;
                        jzcyzUserModel.addressInfo = addressInfo;
                    }
                    homeAddressText.setText(home_address);
                }
                break;
            case REQUEST_CODE_HOMETOWN:
                if (data != null) {
                    String province = data.getStringExtra("province");
                    String city = data.getStringExtra("city");
                    String area = data.getStringExtra("area");

                    // Built the same way as the home address, but without the detail part.
                    String hometown = province + city + area;

                    if (jzcyzUserModel != null) {
                        jzcyzUserModel.birthplaceProvince = province;
                        jzcyzUserModel.birthplaceCity = city;
                        jzcyzUserModel.birthplaceCounty = area;
                    }
                    hometownText.setText(hometown);
                }
                break;
            case REQUEST_CODE_WORK_AGE:
                if (data != null) {
                    int workTime = data.getIntExtra("workTime", -1);
                    // A missing extra gives -1 and is ignored. A value of 0 years is valid and
                    // shows as 0.
                    if (workTime >= 0) {
                        if (jzcyzUserModel != null) {
                            jzcyzUserModel.workTime = workTime;
                        }
                        workAgeText.setText(String.valueOf(workTime));
                    }
                }
                break;
            case REQUEST_CODE_EDU:
                if (data != null) {
                    // edu is stored even when the extra is missing (-1), and getEduMap turns -1
                    // into an empty label. A key outside -1..8 would look up null.
                    int edu = data.getIntExtra("edu", -1);
                    if (jzcyzUserModel != null) {
                        jzcyzUserModel.edu = edu;
                    }
                    qualificationsText.setText(getEduMap().get(edu));
                }
                break;



            case 900://通过相机
                // The camera sends back no data to read. The photo is already in its output file,
                // so the flow goes straight to cropping.
                doCropPhotoByCamera();
                break;
            case 901://通过相册
                // The gallery result's data URI becomes the crop source. Without it, the step
                // stops with a toast.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        cropByAlbum(uri);
                    } else {
                        ToastManager.show(this, R.string.v_commit_not_picture);
                    }
                } else {
                    ToastManager.show(this, R.string.v_commit_not_picture);
                }
                break;
            case 902://截取照片后
                // Only the album path's photoOutputUri is a separate crop output that must first be
                // copied into thumbFile; the camera crops write straight to thumbFile (on API 30+
                // through its own URI, photoInputUri), so the upload can start at once.
                if (photoOutputUri != null && !photoOutputUri.equals(photoInputUri)) {
                    checkFaceInput();
                } else {
                    uploadImage();
                }
                break;


        }
    }

    /**
     * Second stage of the avatar upload: posts the storage key as the picture field. On success it
     * updates both models and reloads headIcon from the full URL for that key, cropped to a
     * circle.
     */
    private void updateHeadIcon(String key, String fileName) {
        // 在数据更新后才会更新UI
        Map<String, Object> params = new NetParams.Builder()
                .addParam("picture", key)
                .create();
        // 网络连接,修改头像路径
        showCustomDialog();
        // The request runs on the io scheduler and its callbacks run on the main thread, so the
        // callbacks may touch views.
        RetrofitClient.getNetworkService().modifyUserInfoJzcyz(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String message) {
                        dismissCustomDialog();
                        // jzcyzUserModel is updated only once onResume's fetch has finished. The
                        // shared user model is updated as well so other screens show the new
                        // picture.
                        if (jzcyzUserModel != null) {
                            jzcyzUserModel.picture = key;
                        }
                        AppManager.shared.getUserModel().picture = key;
                        GlideApp.with(PersonInfoActivity.this)
                                .load(ImageUtil.getFullUrl(key))
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .apply(new RequestOptions().placeholder(AppManager.shared.getDefaultHeadIconId()))
                                .into(headIcon);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        // On failure the picture fields and the avatar keep their old values.
                        RetrofitClient.toastNetError(PersonInfoActivity.this, throwable);
                    }
                });
    }

    /**
     * Passes a null key to UploadManager.put and takes the stored key from the response's key
     * field. That key, not the local file name, is what gets saved as the picture.
     */
    private void qiNiuUploadImage(final File file, String token) {
        File realFile = new File(file.getAbsolutePath());
        String key = null;

        //自动认别上传服务器地址
        AutoZone autoZone = new AutoZone(true, null);
        // A new UploadManager, configured with the automatically detected zone, is built for each
        // upload.
        Configuration config = new Configuration.Builder()
                .zone(autoZone).build();
        UploadManager uploadManager = new UploadManager(config);
        uploadManager.put(realFile, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                Log.d("zhuren", key + info + res);
                String imgResult = null;
                // res can be null when the upload fails, and optString returns an empty string for
                // a missing key, so both cases end up in the failure branch below.
                if (res != null) {
                    imgResult = res.optString("key");
                }

                // On failure, the dialog opened by uploadImage is closed here. On success it stays
                // open while updateHeadIcon shows its own dialog and closes it in its callbacks.
                if (imgResult == null || imgResult.isEmpty()) {
                    // 图片上传失败
                    dismissCustomDialog();
                    ToastManager.show(PersonInfoActivity.this, R.string.img_upload_fail);
                } else {
                    // 图片上传成功,更新用户头像地址
                    updateHeadIcon(imgResult, file.getName());
                }
            }
        }, null);
    }

    public void checkFaceInput() {//裁剪完成后回调
        // Proceeds when either field is set. If photoOutputUri is already null, the copy is
        // skipped and thumbFile is uploaded as it is.
        if ((photoOutputUri != null || thumbFile != null)) {
            showCustomDialog();
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    if (photoOutputUri != null) {
                        FileProvider7.copayFileFromUriToPath(PersonInfoActivity.this, photoOutputUri, thumbFile.getAbsolutePath());
                        if (photoOutputUri.toString().startsWith("content://")) {
                            getContentResolver().delete(photoOutputUri, null, null);
                        }
                        // With it cleared, a later 902 result fails the comparison in
                        // onActivityResult and goes straight to uploadImage instead of copying
                        // again.
                        photoOutputUri = null;
                    }
                    e.onNext("");
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String value) {
                            dismissCustomDialog();
                            uploadImage();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
    }

    /**
     * Does nothing, and shows no message, unless thumbFile exists. It fetches an upload token
     * first and hands the token to qiNiuUploadImage. The dialog opened here is closed either by
     * the upload callback or, on a token error, in the error consumer below.
     */
    private void uploadImage() {
        if (thumbFile != null && thumbFile.exists()) {
            showCustomDialog(true);
            RetrofitClient.getNetworkService()
                    .getQiNiuToken()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ZrConsumer<String>() {
                        @Override
                        public void accept(String s, String message) {
                            qiNiuUploadImage(thumbFile, s);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            dismissCustomDialog();
                            RetrofitClient.toastNetError(PersonInfoActivity.this, e);
                        }
                    });
        }
    }

    /**
     * Crops any file through getCropImageIntent and reports back under 902, like the other crop
     * paths.
     */
    protected void doCropPhoto(File f) {
        try {
            Intent intent = getCropImageIntent(FileUtils.getUri(getApplication(), f));
            startActivityForResult(intent, 902);
        } catch (ActivityNotFoundException e) {
            ToastManager.show(this, R.string.v_commit_not_crop);
        }
    }

    public Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        String filename = String.valueOf(System.currentTimeMillis()) + "_temp_pic.png";
        thumbFile = new File(PathUtil.DIR_IMG, filename);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(thumbFile.getPath())));
        return intent;
    }

    /**
     * Turns a URI into a File. For a URI the resolver can query, it reads the path from the DATA
     * column of the first row. Otherwise it treats the URI's path as a file path. A null path, the
     * text "null" or a missing file each produce a toast and a null result.
     */
    private File getFileByUri(Uri uri) {
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            cursor.close();
            if (path == null || path.equals("null")) {
                ToastManager.show(this, R.string.v_commit_not_picture);
                return null;
            }
            return new File(path);
        }
        File file = new File(uri.getPath());
        if (file.exists()) {
            return file;
        }
        ToastManager.show(this, R.string.v_commit_not_picture);
        return null;
    }

    /**
     * On success it replaces the model and refreshes every row. On failure the previous model and
     * views stay as they were and an error toast is shown.
     */
    private void getJzcyzUserModel() {
        RetrofitClient.getNetworkService().getJzcyzUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<JzcyzUserModel>() {
                    @Override
                    public void accept(JzcyzUserModel jzcyzUserModel, String message) {
                        PersonInfoActivity.this.jzcyzUserModel = jzcyzUserModel;
                        setJzcyzUserModel();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RetrofitClient.toastNetError(PersonInfoActivity.this, throwable);
                    }
                });
    }

    private void setJzcyzUserModel() {
        // Status is clamped into 0..2 so statusArray is never indexed out of range: -1 shows index
        // 0 and 7 shows index 2.
        int status_index = jzcyzUserModel.status;
        if (status_index < 0) {
            status_index = 0;
        }
        if (status_index > 2) {
            status_index = 2;
        }
        nameText.setText(jzcyzUserModel.realname);
        // Gender 0 shows male; any other value, including -1, shows female.
        sexText.setText(jzcyzUserModel.gender == 0 ? R.string.male : R.string.female);
        birthdayText.setText(jzcyzUserModel.birthday);
        statusText.setText(statusArray[status_index]);
        // 居住地址拼接
        String home_address = jzcyzUserModel.addressProvince + jzcyzUserModel.addressCity + jzcyzUserModel.addressCounty + jzcyzUserModel.addressInfo;
        homeAddressText.setText(home_address);
        String hometown = jzcyzUserModel.birthplaceProvince + jzcyzUserModel.birthplaceCity + jzcyzUserModel.birthplaceCounty;
        hometownText.setText(hometown);
        workAgeText.setText(String.valueOf(jzcyzUserModel.workTime));
        // edu -1 means unset and clears the row. Other values are looked up in getEduMap.
        if (jzcyzUserModel.edu == -1) {
            qualificationsText.setText("");
        } else {
            qualificationsText.setText(getEduMap().get(jzcyzUserModel.edu));
        }

        // The default head icon is shown as a placeholder while the picture loads.
        GlideApp.with(this)
                .load(ImageUtil.getFullUrl(jzcyzUserModel.picture))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .apply(new RequestOptions().placeholder(AppManager.shared.getDefaultHeadIconId()))
                .into(headIcon);
    }

    /**
     * Built anew from string resources on each call, so the labels follow the current locale. Keys
     * -1..8 map to an empty label, eight education levels and "other".
     */
    private SparseArray<String> getEduMap() {
        SparseArray<String> eduMap = new SparseArray<>();
        eduMap.put(-1, "");
        eduMap.put(0, getString(R.string.edu_level_1));
        eduMap.put(1, getString(R.string.edu_level_2));
        eduMap.put(2, getString(R.string.edu_level_3));
        eduMap.put(3, getString(R.string.edu_level_4));
        eduMap.put(4, getString(R.string.edu_level_5));
        eduMap.put(5, getString(R.string.edu_level_6));
        eduMap.put(6, getString(R.string.edu_level_7));
        eduMap.put(7, getString(R.string.edu_level_8));
        eduMap.put(8, getString(R.string.other));
        return eduMap;
    }
}
