/*
 * Collects a new inspection record (the project, an optional device, the inspection point, a
 * result, whether rectification is needed, a remark and up to nine photos) and posts it to the
 * server. Photos come from the camera or the gallery. Each one is copied into the external cache
 * and kept in imgList, and a thumbnail tile is placed before the trailing add tile in the
 * GridLayout. On submit, the code first fetches an upload token. It then uploads the photos one at
 * a time with the Qiniu UploadManager and joins the returned keys. It sends the form through
 * addInspection only after the last upload. mModel, the cur* selections, photoOutputUri and
 * mThumbFile are shared between the click handlers and onActivityResult, so their null or non-null
 * state decides which branch later code takes.
 */
package com.selvetra.ixreto.ui.list;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.PermissionUtil;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.TourFilterModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.network.ZrFunc;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.FileUtils;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.PathUtil;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.util.TUriUtils;
import com.selvetra.ixreto.util.Utility;
import com.selvetra.ixreto.utils.FileProvider7;
import com.selvetra.ixreto.utils.PhotoUtils;
import com.selvetra.ixreto.utils.PrimaryKey;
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
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class AddInspectionActivity extends HRBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_btn_right)
    private TextView submitBtn;
    @ViewInject(R.id.et_content)
    private EditText contentInput;
    @ViewInject(R.id.tv_select_project)
    private TextView projectBtn;
    @ViewInject(R.id.tv_select_device)
    private TextView deviceBtn;
    @ViewInject(R.id.tv_select_point)
    private TextView pointBtn;
    @ViewInject(R.id.rl_point_layout)
    private View pointContaienr;

    @ViewInject(R.id.rb_normal)
    private RadioButton normalRadio;
    @ViewInject(R.id.rb_error)
    private RadioButton errorRadio;
    @ViewInject(R.id.rb_warn)
    private RadioButton warnRadio;
    @ViewInject(R.id.rb_modify_yes)
    private RadioButton rbModifyYes;

    //GridLayout容器
    @ViewInject(R.id.gl_image_container)
    private GridLayout imageContainer;

    /**
     * Absolute paths of the local photos, in the order they were added. The same order is used for
     * uploading, and each entry is also the file deleted after a successful submit.
     */
    private ArrayList<String> imgList = new ArrayList<>();

    /**
     * Request codes for the three picker screens. The camera, the gallery and the crop screen use
     * the literals 900, 901 and 902 instead.
     */
    private static final int REQUEST_SELECT_PROJECT = 1000;
    private static final int REQUEST_SELECT_DEVICE = 1001;
    private static final int REQUEST_PERMISSION_CAMERA = 1002;
    private static final int REQUEST_PERMISSION_STORAGE = 1003;
    private static final int REQUEST_SELECT_POINT = 1004;
    /**
     * Used only when the add tile asks for every permission in NEEDED_PERMISSIONS at once.
     * onRequestPermissionsResult opens the photo-source dialog only if every result in that
     * request was granted.
     */
    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;
    private static final int ACTION_REQUEST_UPLOAD_IMG = 2;
    //定义要申请的权限
    private static final String[] NEEDED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Filter data from the last getFilter response. While it is non-null, the project and point
     * pickers open from it without another request.
     */
    private TourFilterModel mModel = null;
    /**
     * Current picks. Choosing a new project resets curDevice and curPoint to null, because their
     * options depend on the project.
     */
    private StatusModel curProject = null;
    private StatusModel curDevice = null;
    private StatusModel curPoint = null;

    /**
     * Has the value 0 and is shared. start() uses it as the activity request code, and
     * onRequestPermissionsResult uses it for the camera-only permission request made with code 0.
     */
    private static final int REQUEST_CODE_CAMERA = 0;

    private File mCurrentPhotoFile; // 照相机拍照得到的图片
    private String mImagePath = null;
    private File mThumbFile;//裁剪后图片
    private Uri photoInputUri = null;//拍照用的输入Uri
    /**
     * Whether this is null decides two things: whether request 900 goes through copyInput or uses
     * mCurrentPhotoFile directly, and whether copyInput copies anything at all.
     */
    private Uri photoOutputUri = null;//裁剪用的输出Uri

    private int gridSize; //每个Image的大小

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_add_inspection);
    }

    /**
     * Opens the form for a result. The caller gets RESULT_OK back only after a successful submit
     * or a passed-through 904 result.
     */
    public static void start(Activity from) {
        Intent to = new Intent(from.getApplicationContext(), AddInspectionActivity.class);
        from.startActivityForResult(to, REQUEST_CODE_CAMERA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        submitBtn.setOnClickListener(this);
        pointBtn.setOnClickListener(this);
        projectBtn.setOnClickListener(this);
        deviceBtn.setOnClickListener(this);
        // Example: on a 1080 px screen where dip2px gives 48 px for 16 dp, (1080 - 48) / 4 = 258
        // px per square tile, so four tiles fit in a row.
        int imageContainerWidth = ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 16);
        gridSize = imageContainerWidth / 4;
        // The add tile is the first child and stays last, because each photo tile is inserted at
        // index getChildCount() - 1.
        RelativeLayout layout = (RelativeLayout) View.inflate(this, R.layout.item_grid_add, null);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = gridSize;
        params.height = gridSize;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child count includes the add tile. With 8 photos the count is 9, so a ninth
                // photo is still allowed; with 9 photos the count is 10 and the toast is shown,
                // which caps the photos at nine.
                if (imageContainer.getChildCount() > 9) {
                    ToastManager.show(AddInspectionActivity.this, "最多可添加9张图片");
                    return;
                }
                // If any permission is missing, the request is made and the dialog opens later
                // from onRequestPermissionsResult. Otherwise the dialog, which is handed this
                // activity, opens at once.
                if (PermissionUtil.lacksPermissions(AddInspectionActivity.this, NEEDED_PERMISSIONS)) {
                    ActivityCompat.requestPermissions(AddInspectionActivity.this, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
                } else {
                    SSOperationDialog.getInstance().showOperationSelectPhotoGet(AddInspectionActivity.this, AddInspectionActivity.this);
                    SSOperationDialog.getInstance().setCancelListener(AddInspectionActivity.this);
                }
            }
        });
        imageContainer.addView(layout, params);

        // Silent prefetch with no project id. clickId 0 matches no picker, so nothing opens, and
        // network errors are not shown.
        getFilter(0, null);
    }

    /**
     * Loads the filter data, optionally for one project, and stores it in mModel. Then, according
     * to the view id that asked for it, it opens the matching picker; 0 only refreshes the cache.
     */
    private void getFilter(final int clickId, String projectId) {
        Disposable s = RetrofitClient.getNetworkService().getTourFilter2(projectId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<TourFilterModel>() {
                    @Override
                    public void accept(TourFilterModel tourFilterModel, String message) {
                        mModel = tourFilterModel;
                        if (clickId == R.id.tv_select_project) {
                            AfProjectSelectActivity.start(AddInspectionActivity.this, REQUEST_SELECT_PROJECT, mModel.projects);
                        } else if (clickId == R.id.tv_select_device) {
                            // The device picker gets tourFilterModel.deviceId from the fresh
                            // response, not from the cached mModel.
                            AfDeviceSelectActivity.start(AddInspectionActivity.this, REQUEST_SELECT_DEVICE, tourFilterModel.deviceId);
                        } else if (clickId == R.id.tv_select_point) {
                            AfPatrolPointSelectActivity.start(AddInspectionActivity.this, REQUEST_SELECT_POINT, mModel.patrolPoints);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are shown only for fetches started by a click. Background
                        // refreshes with clickId 0 fail quietly.
                        if (clickId > 0)
                            RetrofitClient.toastNetError(AddInspectionActivity.this, throwable);
                    }
                });
        // Added to the base activity's composite so the request can be disposed with the activity.
        getCompositeDisposable().add(s);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // Reached after the camera-only request in the take-photo branch, whose code 0 equals
            // this constant. If the permission was granted, the same capture steps run as in the
            // take-photo branch.
            case REQUEST_CODE_CAMERA:
                if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                    mThumbFile = new File(getExternalCacheDir(), "crop_image.jpg");
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                        // On Android 11 and up, the camera writes through a FileProvider URI to
                        // crop_image.jpg. Both URIs are set to it, so request 900 goes on to
                        // copyInput.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            photoOutputUri = photoInputUri = FileProvider7.getUriForFile(this, mThumbFile);
                            Intent captureIntent = new Intent();
                            captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoInputUri);
                            startActivityForResult(captureIntent, 900);
                        } else {
                            // Below Android 11, Utility creates the capture file and starts the
                            // camera itself. photoOutputUri is left as it was, so for a photo
                            // taken from the dialog it stays null and request 900 uses
                            // mCurrentPhotoFile.
                            mCurrentPhotoFile = Utility.selectPicFromCamera(getApplication(), (System.currentTimeMillis() + ""), AddInspectionActivity.this, 900);
                        }
                    } else {
                        ActivityCompat.requestPermissions(AddInspectionActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                0);
                    }
                } else {
                    ToastManager.show(this, R.string.take_photo_failure);
                }
                break;
            case ACTION_REQUEST_PERMISSIONS:
                boolean granted = true;
                // Combines the results with AND, so one denial blocks the dialog. An empty result
                // array leaves granted true.
                for (int grantResult : grantResults) {
                    granted &= grantResult == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    SSOperationDialog.getInstance().showOperationSelectPhotoGet(this, this);
                    SSOperationDialog.getInstance().setCancelListener(this);
                } else {
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Handles the form buttons and also the wod_tv_* buttons of the photo-source dialog, which is
     * given this activity in its SSOperationDialog calls.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_right:
                submitClick();
                break;
            case R.id.tv_select_project:
                // Uses the cached filter if there is one. Otherwise it fetches, and getFilter
                // opens the project picker when the data arrives.
                if (mModel == null) {
                    getFilter(v.getId(), null);
                } else {
                    AfProjectSelectActivity.start(AddInspectionActivity.this, REQUEST_SELECT_PROJECT, mModel.projects);
                }
                break;
            case R.id.tv_select_device:
                // A device choice needs a project. Unlike the point picker, this path always
                // refetches for curProject.id.
                if (curProject == null) {
                    ToastManager.show(AddInspectionActivity.this, "请选择工程");
                    return;
                }
                getFilter(v.getId(), curProject.id);
                break;
            case R.id.tv_select_point:
                if (curProject == null) {
                    ToastManager.show(AddInspectionActivity.this, "请选择工程");
                    return;
                }
                // The cache is normally already for this project, because choosing a project calls
                // getFilter(0, id), which replaces mModel.
                if (mModel == null) {
                    getFilter(v.getId(), curProject.id);
                } else {
                    AfPatrolPointSelectActivity.start(AddInspectionActivity.this, REQUEST_SELECT_POINT, mModel.patrolPoints);
                }
                break;
            //拍照BUTTON
            case R.id.wod_tv_take_photo:
                // Cleared first so that, below Android 11, request 900 sees null and takes the
                // mCurrentPhotoFile branch.
                photoOutputUri = null;
                // Every shot on Android 11+ writes to this same file. copyInput then copies it to
                // a timestamped name, so a later shot cannot overwrite a photo already in imgList.
                mThumbFile = new File(getExternalCacheDir(), "crop_image.jpg");
                if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        photoOutputUri = photoInputUri = FileProvider7.getUriForFile(this, mThumbFile);
                        Intent captureIntent = new Intent();
                        captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoInputUri);
                        startActivityForResult(captureIntent, 900);
                    } else {
                        mCurrentPhotoFile = Utility.selectPicFromCamera(getApplication(), (System.currentTimeMillis() + ""), AddInspectionActivity.this, 900);
                    }
                } else {
                    // Uses code 0 so that onRequestPermissionsResult starts the capture once the
                    // permission is granted.
                    ActivityCompat.requestPermissions(AddInspectionActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            0);
                }
                // The dialog is closed in every branch, including the one that asks for the
                // permission.
                dismissSelectDialog();
                break;
            //从本地选取BUTTON
            case R.id.wod_tv_get_photo:
                // Cleared so that a leftover URI from an earlier photo is never copied again;
                // request 901 sets it from the picked item.
                photoOutputUri = null;
                Utility.selectPicFromLocal(this, 901);
                dismissSelectDialog();
                break;
            //取消BUTTON
            case R.id.wod_tv_cannel:
                dismissSelectDialog();
                break;
            default:
                break;
        }
    }

    /**
     * An IllegalArgumentException thrown while dismissing is printed and swallowed, so the click
     * handling still finishes.
     */
    private void dismissSelectDialog() {
        try {
            SSOperationDialog.getInstance().dismissSelectPhotoDialog();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the photo behind photoOutputUri into a unique JPEG in the external cache and
     * recompresses it. This runs on an io thread while a progress dialog is shown. On the main
     * thread it then calls uploadImage to add the tile. needDel is true only for camera shots, so
     * an item picked from the gallery is never deleted.
     */
    public void copyInput(final boolean needDel) {
        // Nothing to add. Below Android 11, the camera result reaches uploadImage directly and
        // does not come here.
        if (photoOutputUri == null && mThumbFile == null) return;
        showCustomDialog();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                if (photoOutputUri != null) {
                    // The timestamp in the name keeps each copy separate from earlier ones and
                    // from the shared crop_image.jpg.
                    String path = getExternalCacheDir().getAbsolutePath() + File.separator + "crop_image_" + System.currentTimeMillis() + ".jpg";
                    mThumbFile = new File(path);
                    FileProvider7.copayFileFromUriToPath(AddInspectionActivity.this, photoOutputUri, path);
                    // Rewrites the copy in place as JPEG at quality 80. The path stored in imgList
                    // is this compressed file.
                    ImageUtil.compress(path, path, Bitmap.CompressFormat.JPEG, 80);
                    String uriStr = photoOutputUri.toString();
                    // Only content URIs are deleted through the ContentResolver. This removes the
                    // camera's FileProvider output once it has been copied.
                    if (needDel && uriStr.startsWith("content://")) {
                        getContentResolver().delete(photoOutputUri, null, null);
                    }
                    // Cleared so that a later call with mThumbFile still set does not copy the
                    // same source again.
                    photoOutputUri = null;
                }
                e.onNext("");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        // The empty string carries no data; it only signals that mThumbFile now
                        // points at the finished copy.
                        dismissCustomDialog();
                        uploadImage();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissCustomDialog();
                        ToastManager.show(AddInspectionActivity.this, R.string.take_photo_failure);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Index of the photo being uploaded in the current chain, counted over imgList.
     */
    private int fileCur = 0;
    /**
     * Uploaded keys collect here across the sequential uploads. Only submitClick's success path
     * resets fileCur and clears images before each submit attempt.
     */
    private String images = "";

    /**
     * Adds mThumbFile to imgList and shows it as a tile; no network call is made here. The upload
     * happens later in qiNiuUploadImage. If mThumbFile is null, nothing happens.
     */
    private void uploadImage() {
        if (mThumbFile != null) {
            final String path = mThumbFile.getAbsolutePath();
            mThumbFile = new File(path);
            imgList.add(path);
            final RelativeLayout item = (RelativeLayout) View.inflate(AddInspectionActivity.this, R.layout.item_grid_image, null);
            ImageView imageView = item.findViewById(R.id.iv_image);
            ImageView delView = item.findViewById(R.id.iv_delete);
            GlideApp.with(AddInspectionActivity.this).load(mThumbFile).into(imageView);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = gridSize;
            params.height = gridSize;
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the first equal path, which the timestamped names keep unique. The
                    // file on disk stays until a successful submit deletes the remaining entries.
                    imgList.remove(path);
                    imageContainer.removeView(item);
                }
            });
            // Inserting just before the last child keeps the add tile at the end of the grid.
            imageContainer.addView(item, imageContainer.getChildCount() - 1, params);
        }
    }

    /**
     * Starts the crop activity for the photo taken by the camera
     */
    protected void doCropPhotoByCamera() {
        // A missing crop activity only shows a toast. The crop result comes back with request code
        // 902.
        try {
            Intent intent = null;
            // On Android 11+ the crop reads and writes the same FileProvider URI. Below that, it
            // crops the file made by the camera step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                intent = PhotoUtils.startPhotoZoom(photoInputUri, photoOutputUri, 400);
            } else {
                Uri uri = FileUtils.getUri(getApplication(), mCurrentPhotoFile);
                intent = getCropImageIntent(uri);
            }
            startActivityForResult(intent, 902);
        } catch (ActivityNotFoundException ex) {
            ToastManager.show(this, R.string.v_commit_not_crop);
        }
    }

    /**
     * Builds a system crop intent for the given URI. As a side effect it sets mThumbFile to a new
     * timestamped file in PathUtil.DIR_IMG and asks the crop to write there through a file URI.
     */
    public Intent getCropImageIntent(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7, the receiving app needs read permission on the input URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 9998);
        intent.putExtra("aspectY", 9999);
        intent.putExtra("outputX", 9999);
        intent.putExtra("outputY", 9999);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        String fileName = String.valueOf(System.currentTimeMillis()) + "_temp_pic.png";
        // Overwrites mThumbFile, so whatever file it held before this call is dropped.
        mThumbFile = new File(PathUtil.DIR_IMG, fileName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mThumbFile.getPath())));

        return intent;
    }

    /**
     * Gallery counterpart of the crop. The output goes to a temporary URI from TUriUtils, and
     * mThumbFile is set to a fresh timestamped cache file.
     */
    private void cropByAlbum(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 9998);
        intent.putExtra("aspectY", 9999);
        intent.putExtra("outputX", 9999);
        intent.putExtra("outputY", 9999);
        intent.putExtra("scale", false);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        // Setting photoOutputUri here means a later copyInput reads the crop output from this URI.
        photoOutputUri = TUriUtils.getTempSchemeUri(AddInspectionActivity.this);
        mThumbFile = new File(getExternalCacheDir(), "crop_image_" + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);

        startActivityForResult(intent, 902);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are handled first. Their request codes match no case in the switch below,
        // so they end at default. The extras are read on the assumption that data is non-null
        // whenever the result is OK.
        if (requestCode == REQUEST_SELECT_PROJECT && resultCode == RESULT_OK) {
            StatusModel model = data.getParcelableExtra("project");
            if (model != null) {
                curProject = model;
                curDevice = null;
                curPoint = null;
                deviceBtn.setText("");
                pointBtn.setText("");
                projectBtn.setText(model.getName());
                // Refreshes mModel for the new project without opening a picker, so the point list
                // follows the project.
                getFilter(0, curProject.id);
            }
        } else if (requestCode == REQUEST_SELECT_DEVICE && resultCode == RESULT_OK) {
            StatusModel model = data.getParcelableExtra("device");
            if (model != null) {
                curDevice = model;
                deviceBtn.setText(model.name);
            }
        } else if (requestCode == REQUEST_SELECT_POINT && resultCode == RESULT_OK) {
            // The point picker returns its choice under the "project" extra key.
            StatusModel model = data.getParcelableExtra("project");
            if (model != null) {
                curPoint = model;
                pointBtn.setText(model.getName());
            }
        }
        // Cancelled camera, gallery or crop results stop here, and the state they left behind is
        // kept.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 900:
                // Non-null only on Android 11+, where the shot sits behind a FileProvider URI and
                // has to be copied. Otherwise the file from Utility is added as it is.
                if (photoOutputUri != null) {
                    copyInput(true);
                } else {
                    mThumbFile = mCurrentPhotoFile;
                    uploadImage();
                }
                break;
            case 901:
                // A gallery result without an intent or a URI is ignored.
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                photoOutputUri = uri;
                // false keeps the user's gallery item; only the cache copy is made.
                copyInput(false);
                break;
            // Passes the result of request 904 back to this activity's caller and closes the form.
            case 904:
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            default:
        }
    }

    /**
     * Checks the form in order: project, point, result, remark, at least one photo. The first
     * failed check shows a toast and returns. After that it fetches an upload token; the photo
     * chain and the final request run from the token callback.
     */
    private void submitClick() {
        if (curProject == null) {
            ToastManager.show(AddInspectionActivity.this, "请选择工程");
            return;
        }
        if (curPoint == null) {
            ToastManager.show(AddInspectionActivity.this, "请选择巡检点");
            return;
        }
        // Maps the radios to 1 for normal, 2 for error and 3 for warning. The later checks
        // overwrite earlier ones, and 0 means nothing was chosen.
        int result = 0;
        if (normalRadio.isChecked()) {
            result = 1;
        }
        if (errorRadio.isChecked()) {
            result = 2;
        }
        if (warnRadio.isChecked()) {
            result = 3;
        }
        if (result == 0) {
            ToastManager.show(AddInspectionActivity.this, "请选择随手拍结果");
            return;
        }
        int isModify = 0;
        if (rbModifyYes.isChecked()) {
            isModify = 1;
        }

        // Any non-empty remark passes this check, including one made only of spaces.
        String content = contentInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastManager.show(AddInspectionActivity.this, "请输入随手拍意见");
            return;
        }
        if (imgList.isEmpty()) {
            ToastManager.show(AddInspectionActivity.this, "请上传随手拍图片");
            return;
        }
        // The device is optional, so deviceId is sent as null when none is chosen. The "images"
        // key is added only after every upload has finished.
        NetParams.Builder builder = new NetParams.Builder()
                .addParam("type", 2)
                .addParam("projectId", curProject.id)
                .addParam("deviceId", (curDevice == null ? null : curDevice.id))
                .addParam("inspectionId", curPoint.id)
                .addParam("result", result)
                .addParam("remark", content)
                .addParam("isRectify", isModify);


        final Map<String, Object> params = builder.create();
        showCustomDialog(false);
        // The progress dialog stays open across the token request, all the uploads and the submit.
        // Each failure path closes it.
        Disposable s = RetrofitClient.getNetworkService().getQiNiuToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String s, String msg) {
                        // Resets the counters for this attempt, so a retry after a failed upload
                        // or submit uploads every photo again from the first one.
                        fileCur = 0;
                        images = "";
                        qiNiuUploadImage(new File(imgList.get(0)), s, params);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(AddInspectionActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(s);
    }

    /**
     * Uploads one file under a new key and appends the key that comes back to images. It then
     * calls itself for the next path, or sends the form once fileCur reaches imgList.size(). A new
     * UploadManager with an automatic zone is built for each file.
     */
    private void qiNiuUploadImage(final File file, final String qiNiuToken, final Map<String, Object> params) {
        // A fresh key for every file, stored as key + ".jpg", so re-uploads on a retry never reuse
        // an earlier name.
        String key = PrimaryKey.get().toString();
        File uploadFile = new File(file.getAbsolutePath());
        AutoZone z = new AutoZone(true, null);
        Configuration configuration = new Configuration.Builder().zone(z) .build();
        UploadManager uploadManager = new UploadManager(configuration);
        uploadManager.put(uploadFile, key + ".jpg", qiNiuToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                Log.d("zhuren",key + info + response);
                String netKey = response != null ? response.optString("key") : null;
                // An upload counts as done only if the response holds a non-empty "key". Otherwise
                // the chain stops, and imgList and the form stay as they are for another try.
                if (netKey == null || netKey.isEmpty()) {
                    dismissCustomDialog();
                    ToastManager.show(AddInspectionActivity.this, R.string.img_upload_fail);
                } else {
                    // The local files are removed only after the final submit succeeds. This
                    // includes the compressed cache copies that were added to imgList.
                    // Keys are joined with ";" and no separator comes before the first one, for
                    // example "k1;k2;k3".
                    if(!images.isEmpty()) {
                        images += ";";
                    }
                    images += netKey;
                    fileCur++;
                    // Example with two photos: fileCur becomes 1 after the first key, 1 < 2 starts
                    // the second upload, then fileCur becomes 2 and the form is submitted with
                    // "k1;k2".
                    if (fileCur < imgList.size()) {
                        qiNiuUploadImage(new File(imgList.get(fileCur)), qiNiuToken, params);
                    } else {
                        // The shared params map is changed in place, and the joined keys go out
                        // with the form.
                        params.put("images", images);
                        submit(params);
                    }
                }
            }
        }, null);
    }

    /**
     * Posts the finished form. The response goes through ZrFunc before the success consumer, and
     * any error reaches the error consumer.
     */
    private void submit(Map<String, Object> params) {
        Disposable disposable = RetrofitClient.getNetworkService().addInspection(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<>())
                .subscribe(new Consumer<Result<Object>>() {
                    @Override
                    public void accept(Result<Object> noDataResult) throws Exception {
                        dismissCustomDialog();
                        // Deletes each listed local copy before the activity finishes, since the
                        // server now holds the uploaded images.
                        for (String p : imgList) {
                            new File(p).delete();
                        }
                        ToastManager.show(AddInspectionActivity.this, "添加成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the files and the form are kept. A new submit fetches a new
                        // token and uploads every photo again.
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(AddInspectionActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }
}
