/*
 * Shows the user's profile, fetched from the server on every resume, and lets each row be edited.
 * Most rows open a separate editor screen for a result, and the returned extras update the cached
 * model and the row's text. The head icon row runs a longer chain: a choose-photo dialog, then
 * camera capture (900) or album pick (901), then a system crop (902), a Qiniu token request, the
 * Qiniu upload, and finally a profile update that saves the returned key. The fields cameraFile,
 * thumbFile, photoInputUri and photoOutputUri carry the image between these asynchronous steps, so
 * each step relies on what the previous one left behind.
 */
package com.selvetra.ixreto.ui.me;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import com.selvetra.ixreto.model.CbrUserModel;
import com.selvetra.ixreto.model.StatusModel;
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
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for every profile row and for the photo dialog's buttons. All clicks
 * arrive in onClick and are dispatched by view id.
 */
public class PersonInfoCbrActivity extends HRBaseActivity implements View.OnClickListener {

    /**
     * Request codes for the editor screens. 0 is also passed as the literal permission request
     * code in requestPermissions, so its answer arrives in the REQUEST_CODE_CAMERA branch. The
     * image steps use the separate literals 900, 901 and 902.
     */
    private static final int REQUEST_CODE_CAMERA = 0;
    private static final int REQUEST_CODE_WRITE_E_STORAGE = 1;
    private static final int REQUEST_CODE_NAME = 2;
    private static final int REQUEST_CODE_MOMENT = 3;
    private static final int REQUEST_CODE_SEX = 4;
    private static final int REQUEST_CODE_BIRTHDAY = 5;
    private static final int REQUEST_CODE_SCOPE = 6;
    private static final int REQUEST_CODE_AREA = 7;
    private static final int REQUEST_CODE_PERSONAL_INFO = 8;
    private static final int REQUEST_CODE_WORK_ADDRESS = 9;
    private static int[] statusArray = new int[]{R.string.leave_office, R.string.will_leave_office, R.string.on_job};
    /**
     * Capture target created by Utility.selectPicFromCamera below Android R; doCropPhotoByCamera
     * crops from it on that path.
     */
    private File cameraFile;
    /**
     * The file that uploadImage finally uploads. It is reassigned by the take-photo step, by
     * cropByAlbum and by getCropImageIntent, so the latest of those assignments decides what is
     * uploaded.
     */
    private File thumbFile;
    /**
     * Where the crop writes its result. When this is non-null and not thumbFile's own URI
     * (photoInputUri), uploadImage copies it into thumbFile before uploading, then clears it.
     */
    private Uri photoOutputUri = null;
    /**
     * On Android R and later, the FileProvider URI of thumbFile: the camera writes there and the
     * crop reads from it. uploadImage compares photoOutputUri against it to decide whether a copy
     * is needed.
     */
    private Uri photoInputUri = null;
    /**
     * Null until the first successful fetch. While it is null, onClick falls back to empty or zero
     * defaults, and result handlers only update the visible text.
     */
    private CbrUserModel cbrUserModel = null;
    /**
     * Bound by ViewInject from act_person_info_cbr. The tv_ fields show values, and the rl_
     * containers further down are the tappable rows.
     */
    @ViewInject(R.id.iv_head_icon)
    private ImageView headIcon;
    @ViewInject(R.id.tv_name)
    private TextView nameText;
    @ViewInject(R.id.tv_sex)
    private TextView sexText;
    @ViewInject(R.id.tv_birthday)
    private TextView birthdayText;
    @ViewInject(R.id.tv_moment)
    private TextView momentText;

    @ViewInject(R.id.tv_service_scope)
    private TextView scopeText;
    @ViewInject(R.id.tv_service_area)
    private TextView areaText;

    @ViewInject(R.id.tv_personal_info)
    private TextView personalInfoText;
    @ViewInject(R.id.tv_work_address)
    private TextView workAddressText;

    @ViewInject(R.id.rl_head_icon)
    private View headContainer;
    @ViewInject(R.id.rl_name)
    private View nameContainer;
    @ViewInject(R.id.rl_sex)
    private View sexContainer;
    @ViewInject(R.id.rl_birthday)
    private View birthDayContainer;
    @ViewInject(R.id.rl_moment)
    private View momentContainer;
    @ViewInject(R.id.rl_service_scope)
    private View scopeContainer;
    @ViewInject(R.id.rl_service_area)
    private View areaContainer;
    @ViewInject(R.id.rl_personal_info)
    private View personalInfoContainer;
    @ViewInject(R.id.rl_work_address)
    private View workAddressContainer;

    /**
     * The Intent carries no extras because the screen loads its own data in onResume.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity.getApplicationContext(), PersonInfoCbrActivity.class));
    }

    /**
     * Supplies the layout whose ids the ViewInject fields refer to.
     */
    @Override
    protected void initLayout() {
        setContentView(R.layout.act_person_info_cbr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every row uses this activity as its listener, and onClick tells them apart by view id.
        headContainer.setOnClickListener(this);
        nameContainer.setOnClickListener(this);
        sexContainer.setOnClickListener(this);
        birthDayContainer.setOnClickListener(this);
        momentContainer.setOnClickListener(this);
        scopeContainer.setOnClickListener(this);
        areaContainer.setOnClickListener(this);
        personalInfoContainer.setOnClickListener(this);
        workAddressContainer.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume. After an editor screen returns, the server copy replaces
        // cbrUserModel and redraws every row, including values the result handler has just set.
        getJzcyzUserModel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles the answer to the camera permission request made with code 0. When permission is
        // granted it repeats the take-photo steps from onClick, so the capture starts without
        // another tap; when denied it shows take_photo_failure.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Same reset as in onClick: clears any album crop output and points thumbFile
                    // at the fixed cache file crop_image.jpg, which the Android R capture
                    // overwrites.
                    photoOutputUri = null;
                    thumbFile = new File(getExternalCacheDir(), "crop_image.jpg");

                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        // From Android R the camera writes straight into thumbFile through a
                        // FileProvider URI. Input and output URIs are made equal, so the later
                        // crop overwrites the same file and uploadImage skips its copy step.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            photoInputUri = FileProvider7.getUriForFile(this, thumbFile);
                            photoOutputUri = photoInputUri;
                            //打开系统相机
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Read permission lets the camera app open the FileProvider URI passed
                            // in EXTRA_OUTPUT.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoInputUri);
                            startActivityForResult(intent, 900);

                        } else {
                            //如果不是29以上，按照老方式正常打开系统相机拍照获取照片
                            cameraFile = Utility.selectPicFromCamera(
                                    getApplication(), System.currentTimeMillis() + "", PersonInfoCbrActivity.this, 900);

                        }
                    } else {
                        // Asks again with code 0, so the answer comes back to this same branch.
                        ActivityCompat
                                .requestPermissions(
                                        PersonInfoCbrActivity.this,
                                        new String[]{Manifest.permission.CAMERA}, 0);
                    }
                } else {
                    ToastManager.show(PersonInfoCbrActivity.this, R.string.take_photo_failure);
                }
                break;
        }
    }

    /**
     * 上传头像
     */
    private void editHeadImage() {
        // Opens the shared choose-photo dialog with this activity as listener. Its take-photo,
        // get-photo and cancel buttons come back through onClick as wod_ ids.
        SSOperationDialog.getInstance().showOperationSelectPhotoGet(PersonInfoCbrActivity.this, this);
        SSOperationDialog.getInstance().setCancelListener(PersonInfoCbrActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_head_icon:
                editHeadImage();
                break;
            case R.id.rl_name:
                // The name can be edited only after the profile has loaded and while verifyStatus
                // is false. A verified name, or a profile not yet loaded, falls through to the
                // no_edit toast.
                if (cbrUserModel != null && !cbrUserModel.verifyStatus) {
                    SetNameActivity.startForResult(this, REQUEST_CODE_NAME, cbrUserModel.realname);
                    return;
                }
                ToastManager.show(this, R.string.no_edit);
                break;
            case R.id.rl_sex:
                // Passes gender 0 when no profile is loaded; elsewhere 0 is shown as male.
                SexSelectActivity.startForResult(this, REQUEST_CODE_SEX, cbrUserModel != null ? cbrUserModel.gender : 0);
                break;
            case R.id.rl_birthday:
                SetBirthdayActivity.startForResult(this, REQUEST_CODE_BIRTHDAY, cbrUserModel != null ? cbrUserModel.birthday : "");
                break;
            case R.id.rl_moment:
                SetMomentActivity.startForResult(this, REQUEST_CODE_MOMENT, cbrUserModel != null ? cbrUserModel.teamname : "");
                break;
            case R.id.rl_service_scope:
                // Builds a new ArrayList, empty when nothing is loaded, to hand the current scopes
                // to the editor.
                ArrayList<StatusModel> scopes = new ArrayList<>();
                if (cbrUserModel != null) {
                    scopes.addAll(cbrUserModel.serviceScopeList);
                }
                SetScopeActivity.startForResult(this, REQUEST_CODE_SCOPE, scopes);
                break;
            case R.id.rl_service_area:
                // Same pattern for area ids: an empty list when no profile is loaded.
                ArrayList<String> areaIds = new ArrayList<>();
                if (cbrUserModel != null) {
                    areaIds.addAll(cbrUserModel.serviceAreaIds);
                }
                SetServiceAreaActivity.startForResult(this, REQUEST_CODE_AREA, areaIds);
                break;
            case R.id.rl_personal_info:
                SetPersonalInfoActivity.startForResult(this, REQUEST_CODE_PERSONAL_INFO,
                        cbrUserModel != null ? cbrUserModel.summary : "");
                break;
            case R.id.rl_work_address:
                // Empty strings replace each address part when no profile is loaded, so the editor
                // opens blank.
                String province = cbrUserModel == null ? "" : cbrUserModel.province;
                String city = cbrUserModel == null ? "" : cbrUserModel.city;
                String area = cbrUserModel == null ? "" : cbrUserModel.county;
                String address = cbrUserModel == null ? "" : cbrUserModel.address;
                SetAddressActivity.start(PersonInfoCbrActivity.this, REQUEST_CODE_WORK_ADDRESS, province, city, area, address);
                break;
            // Tapping outside the dialog content, or its cancel button, just closes the dialog.
            case R.id.wod_rl_content:
            case R.id.wod_tv_cannel:
                dismissSelectDialog();
                break;
            case R.id.wod_tv_take_photo:
                // Clears any album crop output so uploadImage treats the camera result as already
                // in thumbFile.
                photoOutputUri = null;
                thumbFile = new File(getExternalCacheDir(), "crop_image.jpg");

                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Android R and later capture into thumbFile through FileProvider. Earlier
                    // versions let Utility create cameraFile and launch the camera with code 900.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        photoInputUri = FileProvider7.getUriForFile(this, thumbFile);
                        photoOutputUri = photoInputUri;
                        //打开系统相机
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoInputUri);
                        startActivityForResult(intent, 900);

                    } else {
                        //如果不是29以上，按照老方式正常打开系统相机拍照获取照片
                        cameraFile = Utility.selectPicFromCamera(
                                getApplication(), System.currentTimeMillis() + "", PersonInfoCbrActivity.this, 900);

                    }
                } else {
                    // Without camera permission nothing is launched yet. The request uses code 0,
                    // and onRequestPermissionsResult starts the capture once permission is
                    // granted.
                    ActivityCompat
                            .requestPermissions(
                                    PersonInfoCbrActivity.this,
                                    new String[]{Manifest.permission.CAMERA}, 0);
                }
                // The dialog is closed in every branch, including while the permission prompt is
                // showing.
                dismissSelectDialog();
                break;
            case R.id.wod_tv_get_photo:
                // Clears the previous output URI; cropByAlbum sets a new one once a picture comes
                // back with code 901.
                photoOutputUri = null;
                Utility.selectPicFromLocal(PersonInfoCbrActivity.this, 901);
                dismissSelectDialog();
                break;
        }
    }

    /**
     * Dismisses the shared dialog. An IllegalArgumentException from the dismissal is printed and
     * otherwise ignored, so the caller carries on.
     */
    private void dismissSelectDialog() {
        try {
            SSOperationDialog.getInstance().dismissSelectPhotoDialog();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the system crop on an album picture. photoOutputUri becomes a fresh temporary output
     * URI and thumbFile the cache crop_image.jpg, so uploadImage later copies the crop result from
     * the URI into that file. If no app handles the crop action, a toast is shown and nothing is
     * uploaded.
     */
    private void cropByAlbum(Uri uri) {
        //兼容7.0
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The crop app needs read permission granted to open a content URI owned by another
            // app.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 9998);
        intent.putExtra("aspectY", 9999);
        // Requests a 400 by 400 pixel JPEG written to the output URI; return-data false keeps the
        // bitmap out of the result Intent.
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        photoOutputUri = TUriUtils.getTempSchemeUri(this);
        thumbFile = new File(getExternalCacheDir(), "crop_image.jpg");
        intent.putExtra("output", photoOutputUri);
        try {
            // Only a missing crop app is caught here; the toast ends the chain.
            startActivityForResult(intent, 902);
        } catch (ActivityNotFoundException e) {
            ToastManager.show(this, R.string.v_commit_not_crop);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled camera, album or crop, is dropped
        // here and the image chain stops. Codes 900, 901 and 902 drive the head icon chain. The
        // REQUEST_CODE_* branches copy editor results into cbrUserModel when it is loaded, and
        // into the row text.
        if (resultCode != RESULT_OK) return;
        String realName = null;
        switch (requestCode) {
            //拍照
            case 900:
                // Camera result: the photo is already in thumbFile or cameraFile, so the chain
                // goes straight to cropping.
                doCropPhotoByCamera();
                break;
            //相册
            case 901:
                // An album result with no data, or with no URI, is reported as no picture and ends
                // the chain.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        cropByAlbum(uri);
                    } else {
                        ToastManager.show(PersonInfoCbrActivity.this, R.string.v_commit_not_picture);
                    }
                } else {
                    ToastManager.show(PersonInfoCbrActivity.this, R.string.v_commit_not_picture);
                }
                break;
            case 902:
                // The crop has finished and its output is in photoOutputUri or thumbFile;
                // uploadImage takes it from there.
                uploadImage();
                break;
            case REQUEST_CODE_NAME:
                if (data != null) {
                    realName = data.getStringExtra("realname");
                    // The name is also written into the app-wide user model, but only when the
                    // profile had been loaded.
                    if (cbrUserModel != null) {
                        cbrUserModel.realname = realName;
                        //保存用户模型
                        AppManager.shared.getUserModel().realname = realName;
                    }
                    nameText.setText(realName);
                }
                break;
            case REQUEST_CODE_MOMENT:
                if (data != null) {
                    String teamname = data.getStringExtra("teamname");
                    if (cbrUserModel != null) {
                        cbrUserModel.teamname = teamname;
                    }
                    momentText.setText(teamname);
                }
                break;
            case REQUEST_CODE_SEX:
                if (data != null) {
                    // -1 marks a missing extra and leaves the row unchanged. 0 shows male and any
                    // other value shows female, so 1 shows female.
                    int gender = data.getIntExtra("gender", -1);
                    if (gender >= 0) {
                        if (cbrUserModel != null) {
                            cbrUserModel.gender = gender;
                        }
                        sexText.setText(gender == 0 ? R.string.male : R.string.female);
                    }
                }
                break;
            case REQUEST_CODE_BIRTHDAY:
                if (data != null) {
                    String birthday = data.getStringExtra("birthday");
                    if (cbrUserModel != null) {
                        cbrUserModel.birthday = birthday;
                    }
                    birthdayText.setText(birthday);
                }
                break;
            case REQUEST_CODE_AREA:
                if (data != null) {
                    ArrayList<String> serviceAreaIds = data.getStringArrayListExtra("serviceAreaIds");
                    if (cbrUserModel != null) {
                        cbrUserModel.serviceAreaIds = serviceAreaIds;
                    }
                    // Shows the raw ids with a space after each, so ["a", "b"] becomes "a b ".
                    // setCbrUserModel uses the same format.
                    StringBuilder areas = new StringBuilder("");
                    for (String serviceAreaId : serviceAreaIds) {
                        areas.append(serviceAreaId).append(" ");
                    }
                    areaText.setText(areas);
                }
                break;
            case REQUEST_CODE_PERSONAL_INFO:
                if (data != null) {
                    String summary = data.getStringExtra("summary");
                    if (cbrUserModel != null) {
                        cbrUserModel.summary = summary;
                    }
                    personalInfoText.setText(summary);
                }
                break;
            case REQUEST_CODE_WORK_ADDRESS:
                if (data != null) {
                    String provinceStr = data.getStringExtra("province");
                    String cityStr = data.getStringExtra("city");
                    String areaStr = data.getStringExtra("area");
                    String addressStr = data.getStringExtra("address");
                    // Parts are joined with no separator, so province P, city C, area A and
                    // address X show as PCAX. The area extra is stored in the model's county
                    // field.
                    String workAddress = provinceStr + cityStr + areaStr + addressStr;
                    if (cbrUserModel != null) {
                        cbrUserModel.province = provinceStr;
                        cbrUserModel.city = cityStr;
                        cbrUserModel.county = areaStr;
                        cbrUserModel.address = addressStr;
                    }
                    workAddressText.setText(workAddress);
                }
                break;
        }
    }

    /**
     * 更新头像
     *
     * @param key 文件id
     */
    private void updateHeadIcon(final String key, final String fileName) {
        // Sends only the picture field, carrying the new storage key, to the profile update.
        Map<String, Object> params = new NetParams.Builder().addParam("picture", key).create();
        // Opens the loading dialog for the profile update; each callback below closes it.
        showCustomDialog();
        RetrofitClient.getNetworkService().modifyUserInfoCbr(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object userModel, String code) {
                        dismissCustomDialog();
                        // On success the key, not a full URL, is stored in both the screen's model
                        // and the app-wide user model. ImageUtil.getFullUrl turns it into the
                        // address Glide loads, cropped to a circle with the default head icon as
                        // placeholder.
                        if (cbrUserModel != null) {
                            cbrUserModel.picture = key;
                        }
                        AppManager.shared.getUserModel().picture = key;
                        GlideApp.with(PersonInfoCbrActivity.this)
                                .load(ImageUtil.getFullUrl(key))
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .apply(new RequestOptions().placeholder(AppManager.shared.getDefaultHeadIconId()))
                                .into(headIcon);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(PersonInfoCbrActivity.this, throwable);
                    }
                });
    }

    /**
     * 七牛上传
     */
    private void qiNiuUploadImage(final File file, String token) {
        // Uploads the file to Qiniu with an AutoZone configuration and no explicit key. The stored
        // key is read from the response JSON's key field, not from the callback's key argument.
        File localFile = new File(file.getAbsolutePath());
        //自动七牛存储空间
        AutoZone autoZone = new AutoZone(true, null);
        Configuration config = new Configuration.Builder().zone(autoZone).build();
        UploadManager uploadManager = new UploadManager(config);
        uploadManager.put(localFile, null, token, new UpCompletionHandler() {

            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                Log.d("zhuren", key + info + response);
                String uploadKey = null;
                // A null response, or a missing or empty key, counts as failure: the loading
                // dialog from uploadImage is closed and img_upload_fail is shown. Otherwise the
                // key goes on to updateHeadIcon, whose callbacks close the dialog.
                if (response != null) {
                    uploadKey = response.optString("key");
                }
                if (uploadKey == null || uploadKey.isEmpty()) {
                    //关闭弹窗
                    dismissCustomDialog();
                    ToastManager.show(PersonInfoCbrActivity.this, R.string.img_upload_fail);
                } else {
                    //上传头像
                    updateHeadIcon(uploadKey, file.getName());

                }
            }

        }, null);
    }

    /**
     * 获取七牛token
     * 上传头像
     */
    private void uploadImage() {
        // Nothing is uploaded when there is neither a crop output URI nor a target file.
        if (photoOutputUri == null && thumbFile == null) {
            return;
        }
        // The loading dialog stays up across the token request, the Qiniu upload and the profile
        // update. Each failure path, and updateHeadIcon's callbacks, close it.
        showCustomDialog(true);
        RetrofitClient.getNetworkService().getQiNiuToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String token, String code) {
                        // Album crops write to a separate temporary URI, so its content is copied
                        // into thumbFile first. A content URI is deleted afterwards, and the URI
                        // is cleared so a later upload does not copy it again. When the URI equals
                        // photoInputUri, as on the Android R camera path, the crop has already
                        // written into thumbFile and no copy is made.
                        if (photoOutputUri != null && !photoOutputUri.equals(photoInputUri)) {
                            FileProvider7.copayFileFromUriToPath(PersonInfoCbrActivity.this,
                                    photoOutputUri,
                                    thumbFile.getAbsolutePath());
                            if (photoOutputUri.toString().startsWith("content://")) {
                                getContentResolver().delete(photoOutputUri, null, null);
                            }
                            photoOutputUri = null;
                        }

                        // thumbFile is read only now, after the token arrives, so the file chosen
                        // by the last crop step is the one uploaded.
                        qiNiuUploadImage(thumbFile, token);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //关闭弹窗
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(PersonInfoCbrActivity.this, throwable);
                    }
                });
    }

    /**
     * Crops the freshly taken photo with result code 902. On Android R and later, PhotoUtils
     * builds the intent with the same URI as input and output, at size 400. Earlier versions crop
     * cameraFile through getCropImageIntent, which also redirects thumbFile to a new file. A
     * missing crop app shows a toast.
     */
    protected void doCropPhotoByCamera() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Intent intent = PhotoUtils.startPhotoZoom(photoInputUri, photoOutputUri,
                        400);
                startActivityForResult(intent, 902);
            } else {
                Intent intent = getCropImageIntent(FileUtils.getUri(getApplication(), cameraFile));
                startActivityForResult(intent, 902);
            }
        } catch (ActivityNotFoundException anfe) {
            ToastManager.show(PersonInfoCbrActivity.this, R.string.v_commit_not_crop);
        }
    }

    /**
     * Crops any given file the same way as the pre-R camera path, replacing thumbFile with the
     * crop target.
     */
    protected void doCropPhoto(File f) {
        try {
            Intent intent = getCropImageIntent(FileUtils.getUri(getApplication(), f));
            startActivityForResult(intent, 902);
        } catch (ActivityNotFoundException anfe) {
            ToastManager.show(PersonInfoCbrActivity.this, R.string.v_commit_not_crop);
        }
    }

    /**
     * Constructs an intent for image cropping.
     *
     * @param photoUri 拍照返回的图片路径
     */
    public Intent getCropImageIntent(Uri photoUri) {
        // Builds the same crop request as cropByAlbum, but the output is a file URI in
        // PathUtil.DIR_IMG, named from the current milliseconds plus _temp_pic.png. That file
        // becomes thumbFile. On the pre-R camera path photoOutputUri stays null, so uploadImage
        // uploads thumbFile directly.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 9998);
        intent.putExtra("aspectY", 9999);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        String path = System.currentTimeMillis() + "_temp_pic.png";
        thumbFile = new File(PathUtil.DIR_IMG, path);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(thumbFile.getPath())));
        return intent;
    }

    private File getFileByUri(Uri uri) {
        // Resolves a URI to a file. It uses the media store's DATA column when the resolver
        // returns a cursor, and otherwise treats the URI path as a file path. A null path, the
        // literal text "null" or a nonexistent file shows the no-picture toast and returns null.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            String imgPath = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));
            //图片不在手机里与媒体库，防止找不到而崩溃
            cursor.close();
            if (imgPath == null || imgPath.equals("null")) {
                ToastManager.show(PersonInfoCbrActivity.this, R.string.v_commit_not_picture);
                return null;
            }
            return new File(imgPath);

        } else {
            File file = new File(uri.getPath());
            if (!file.exists()) {
                ToastManager.show(PersonInfoCbrActivity.this, R.string.v_commit_not_picture);
                return null;
            }
            return new File(uri.getPath());
        }
    }

    /**
     * Fetches the profile on the IO scheduler and handles the result on the main thread. Success
     * replaces cbrUserModel and redraws all rows; failure only shows the network error toast and
     * leaves the current rows as they are.
     */
    private void getJzcyzUserModel() {
        RetrofitClient.getNetworkService().getCbrUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<CbrUserModel>() {
                    @Override
                    public void accept(CbrUserModel userModel, String code) {
                        cbrUserModel = userModel;
                        setCbrUserModel();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RetrofitClient.toastNetError(PersonInfoCbrActivity.this, throwable);
                    }
                });
    }

    /**
     * Requires cbrUserModel to be non-null; it is called only right after a successful fetch has
     * assigned it.
     */
    private void setCbrUserModel() {
        //姓名
        nameText.setText(cbrUserModel.realname);
        //团队名称
        momentText.setText(cbrUserModel.teamname);
        //性别
        sexText.setText(cbrUserModel.gender == 0 ? R.string.male : R.string.female);
        //生日
        birthdayText.setText(cbrUserModel.birthday);
        //服务范围
        if (cbrUserModel.serviceScopeList.size() > 2) {
            // With more than two scopes, only the first two values are shown, followed by 等, so
            // [A, B, C] shows "A B 等". Two or fewer are joined with single spaces, so [A, B] shows
            // "A B" and an empty list shows nothing.
            String scoreStr = cbrUserModel.serviceScopeList.get(0).value + " " + cbrUserModel.serviceScopeList.get(1).value + " 等";
            scopeText.setText(scoreStr);
        } else {
            StringBuilder scopeStr = new StringBuilder();
            for (StatusModel s : cbrUserModel.serviceScopeList) {
                if (scopeStr.length() > 0) {
                    scopeStr.append(" ");
                }
                scopeStr.append(s.value);
            }
            scopeText.setText(scopeStr);
        }

        //服务区域
        StringBuilder areas = new StringBuilder("");
        // Same raw id display as the area result handler, with a trailing space after each id.
        for (String serviceAreaId : cbrUserModel.serviceAreaIds) {
            areas.append(serviceAreaId).append(" ");
        }
        areaText.setText(areas);
        //个人简介
        personalInfoText.setText(cbrUserModel.summary);
        //工作区域
        String workAddress = cbrUserModel.province + cbrUserModel.city + cbrUserModel.county + cbrUserModel.address;
        workAddressText.setText(workAddress);
        //头像
        GlideApp.with(PersonInfoCbrActivity.this)
                .load(ImageUtil.getFullUrl(cbrUserModel.picture))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .apply(new RequestOptions().placeholder(AppManager.shared.getDefaultHeadIconId()))
                .into(headIcon);
    }
}
