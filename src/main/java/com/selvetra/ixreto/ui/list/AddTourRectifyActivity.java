/*
 * Collects a rectification report for one patrol record: the reporter's name, the team, a remark,
 * a chosen time and up to nine photos, which are then sent to the server. The add tile in the
 * image grid checks permissions and opens a camera-or-album dialog, whose buttons come back to
 * onClick. The results arrive in onActivityResult, which either copies and compresses the picture
 * on a background thread (copyInput) or uses the camera file directly, and then uploadImage adds a
 * thumbnail tile. On submit, a Qiniu token is fetched and the files in imgList are uploaded one
 * after another. Each returned key is appended to images, and the joined string is posted with the
 * form fields. The fields thumbFile, photoOutputUri and cameraFile pass the current picture
 * between these steps, so each new capture or pick overwrites them.
 */
package com.selvetra.ixreto.ui.list;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.loper7.date_time_picker.dialog.CardDatePickerDialog;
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
import com.selvetra.ixreto.manager.PermissionUtil;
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
import com.selvetra.ixreto.util.DateUtil;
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
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * func:添加巡检整改
 */
public class AddTourRectifyActivity extends HRBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_btn_right)
    private TextView submitBtn;
    /**
     * Record id read from the launching intent and sent as the "id" parameter on submit; it may be
     * null if the extra was not supplied.
     */
    private String patrolId;

    @ViewInject(R.id.et_user_name)
    private EditText userNameInput;
    @ViewInject(R.id.et_team)
    private EditText teamInput;
    @ViewInject(R.id.et_notice)
    private EditText noticeInput;
    @ViewInject(R.id.et_time)
    private TextView timeBtn;
    @ViewInject(R.id.gl_image_container)
    private GridLayout imageContainer;

    /**
     * Picked time in epoch milliseconds; it stays 0 until a time is chosen, and a value above 0 is
     * reused as the picker's default.
     */
    private long rectifyTimeLong;
    /**
     * Formatted form of rectifyTimeLong; submitClick uses an empty value here to mean that no time
     * was chosen yet.
     */
    private String rectifyTime;
    private String chooseText = "确定";

    /**
     * Serves as both the request code for launching this screen and the request code for the
     * single CAMERA permission request handled in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_CAMERA = 0;
    private static final int REQUEST_SELECT_PROJECT = 1000;
    /**
     * Request code for the three-permission check made before the photo source dialog opens.
     */
    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;
    private static final int ACTION_REQUEST_UPLOAD_IMG = 0x002;

    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final int REQUEST_PERMISSION_CAMERA = 1002;
    private static final int REQUEST_PERMISSION_STORAGE = 1003;

    /**
     * Pixel side of each square grid cell, shared by the add tile and every image tile so that
     * they line up.
     */
    private int gridSize;
    /**
     * Camera output file for devices below API 30; it becomes thumbFile when request 900 returns
     * without a photoOutputUri.
     */
    private File cameraFile;
    /**
     * Absolute paths of the attached images in grid order; their count and order fix how many
     * uploads run and the order of keys in images.
     */
    private ArrayList<String> imgList = new ArrayList<>();
    /**
     * Cached filter data from getTourFilter2; it stays null until the first request succeeds, so
     * the project picker fetches it on demand.
     */
    private TourFilterModel filterModel = null;

    private File thumbFile;//最终生成的文件
    private String mImagePath = null;
    /**
     * Content Uri given to the camera as EXTRA_OUTPUT on API 30 and above.
     */
    private Uri photoInputUri = null;
    /**
     * Source Uri that copyInput reads from; a non-null value in the 900 result means the
     * FileProvider path was used, and copyInput sets it back to null after copying.
     */
    private Uri photoOutputUri = null;
    /**
     * Index of the image in imgList that is currently being uploaded, advanced once per successful
     * upload.
     */
    private int fileCur = 0;
    private String images = "";   //上传后返回的图片key，以;分隔

    /**
     * Launches the screen for a result with the patrol id attached, so the caller can tell from
     * RESULT_OK that a rectification was submitted.
     */
    public static void start(Activity activity, String patrolId) {
        Intent intent = new Intent(activity.getApplicationContext(), AddTourRectifyActivity.class);
        intent.putExtra("patrolId", patrolId);
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_add_tour_rectify);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any network call so that submitClick has the id ready.
        patrolId = getIntent().getStringExtra("patrolId");

        timeBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        // Splits the screen width, less 16dp of padding, into four columns; for example, 1080px
        // wide at 3x density gives (1080 - 48) / 4 = 258px per cell.
        gridSize = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 16)) / 4;
        @SuppressLint("InflateParams")
        RelativeLayout imageAddView = (RelativeLayout) View.inflate(this, R.layout.item_grid_add, null);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = gridSize;
        params.height = gridSize;
        // Tapping the add tile either asks for the missing permissions or opens the camera/album
        // dialog, whose buttons are routed to this activity's onClick.
        imageAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child count includes the add tile itself, so 10 children means 9 images are
                // already present and further additions are refused.
                if (imageContainer.getChildCount() > 9) {
                    ToastManager.show(AddTourRectifyActivity.this, "最多可添加9张图片");
                    return;
                }
                if (PermissionUtil.lacksPermissions(AddTourRectifyActivity.this, NEEDED_PERMISSIONS)) {
                    ActivityCompat.requestPermissions(AddTourRectifyActivity.this, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
                } else {
                    SSOperationDialog.getInstance().showOperationSelectPhotoGet(AddTourRectifyActivity.this, AddTourRectifyActivity.this);
                    SSOperationDialog.getInstance().setCancelListener(AddTourRectifyActivity.this);
                }
            }
        });
        // The add tile is added first, so image tiles are always inserted before it at index
        // childCount - 1.
        imageContainer.addView(imageAddView, params);

        // Preloads filter data with clickId 0, so a failure here is silent and no navigation
        // follows a success.
        getFilter(0);
    }

    //获取巡检筛选数据
    private void getFilter(int clickId) {
        Disposable disposable = RetrofitClient.getNetworkService().getTourFilter2(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<TourFilterModel>() {
                    @Override
                    public void accept(TourFilterModel tourFilterModel, String msg) {
                        filterModel = tourFilterModel;
                        // Only a tap on tv_select_project continues to the project picker once the
                        // data arrives; any other id, including 0, just caches the result.
                        switch (clickId) {
                            case R.id.tv_select_project:
                                AfProjectSelectActivity.start(AddTourRectifyActivity.this, REQUEST_SELECT_PROJECT, filterModel.projects);
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network errors are shown only for user-started requests (clickId above
                        // 0), which keeps the silent preload in onCreate quiet.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(AddTourRectifyActivity.this, throwable);
                        }
                    }
                });
        // Added to the base class's composite so that it can be disposed together with the
        // activity's other requests.
        getCompositeDisposable().add(disposable);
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
                // An empty selection leaves the list and the grid unchanged.
                if (photoList.isEmpty()) {
                    return;
                }
                // multiSelect is false, so only the first path is used.
                String path = photoList.get(0);
                imgList.add(path);
                @SuppressLint("InflateParams")
                RelativeLayout view = (RelativeLayout) View.inflate(AddTourRectifyActivity.this, R.layout.item_grid_image, null);
                ImageView img = view.findViewById(R.id.iv_image);
                ImageView del = view.findViewById(R.id.iv_delete);
                GlideApp.with(AddTourRectifyActivity.this)
                        .load(new File(path))
                        .into(img);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = gridSize;
                params.height = gridSize;
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the first entry equal to this path, which keeps imgList and the
                        // grid in step even when the same path was added twice.
                        imgList.remove(path);
                        imageContainer.removeView(view);
                    }
                });
                // Inserting at childCount - 1 places the new image just before the add tile; for
                // example, with 3 images plus the tile it goes in at index 3.
                imageContainer.addView(view, imageContainer.getChildCount() - 1, params);//插在添加按钮之前
            }

            @Override
            public void onError() {
                ToastManager.show(AddTourRectifyActivity.this, R.string.v_commit_not_picture);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
            }
        };

        GalleryConfig galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())   // ImageLoader 加载框架
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口
                .multiSelect(false)                      // 是否多选
                .provider(UpdateManager.getFileProviderAuthority())
                .isOpenCamera(openCamera)        // 是否开启相机
                .isShowCamera(openCamera)
                .pathList(new ArrayList<String>())   // 记录已选的图片
                .build();
        // The callback above runs once GalleryPick returns a selection, an error or a cancel.
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                // The fixed crop_image.jpg name means that each capture overwrites the previous
                // one; copyInput later copies it to a file with a unique name.
                thumbFile = new File(getExternalCacheDir(), "crop_image.jpg");
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    // On API 30 and above, the capture is written to a FileProvider Uri and marked
                    // for copying in copyInput; below that, the helper creates cameraFile and
                    // starts the camera itself.
                    if (Build.VERSION.SDK_INT >= 30) {
                        photoInputUri = FileProvider7.getUriForFile(this, thumbFile);
                        photoOutputUri = photoInputUri;
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoInputUri);
                        startActivityForResult(intent, 900);
                    } else {
                        cameraFile = Utility.selectPicFromCamera(getApplication(), System.currentTimeMillis() + "", this, 900);
                    }
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                }
            } else {
                ToastManager.show(this, R.string.take_photo_failure);
            }
        } else if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            // The dialog opens only if every requested permission was granted; a single denial
            // shows the denied message instead.
            boolean granted = true;
            for (int ret : grantResults) {
                granted &= ret == PackageManager.PERMISSION_GRANTED;
            }

            if (granted) {
                SSOperationDialog.getInstance().showOperationSelectPhotoGet(this, this);
                SSOperationDialog.getInstance().setCancelListener(this);
            } else {
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_select_project: {
                // Without cached filters, the data is fetched first and getFilter opens the picker
                // with this view's id when it arrives.
                if (filterModel == null) {
                    getFilter(v.getId());
                } else {
                    AfProjectSelectActivity.start(this, REQUEST_SELECT_PROJECT, filterModel.projects);
                }
            }
            break;
            case R.id.et_time: {
                // The chosen time is saved both as milliseconds and as yyyy-MM-dd HH:mm:ss text;
                // the text is what is sent as rectifyDate.
                CardDatePickerDialog.Builder dialogBuilder = new CardDatePickerDialog.Builder(this)
                        .setTitle("请选择整改时间")
                        .setOnChoose(chooseText, new Function1<Long, Unit>() {
                            @Override
                            public Unit invoke(Long aLong) {
                                rectifyTimeLong = aLong;
                                rectifyTime = DateUtil.timeFormat(aLong, "yyyy-MM-dd HH:mm:ss");
                                timeBtn.setText(rectifyTime);
                                return null;
                            }
                        });
                // Reopening the picker starts at the earlier choice, but only once a time has been
                // set.
                if (rectifyTimeLong > 0) {
                    dialogBuilder.setDefaultTime(rectifyTimeLong);
                }
                dialogBuilder.showBackNow(false).build().show();
            }
            break;
            case R.id.tv_btn_right:
                submitClick();
                break;
            case R.id.wod_tv_cannel://取消
                dismissSelectDialog();
                break;

            case R.id.wod_tv_get_photo://相册
                // Cleared so that a stale Uri from an earlier pick cannot be copied if this
                // request fails; result 901 sets it again from the returned data.
                photoOutputUri = null;
                Utility.selectPicFromLocal(this, 901);
                dismissSelectDialog();
                break;
            case R.id.wod_tv_take_photo://相机
                // Cleared so that, below API 30, the 900 result sees null and takes cameraFile
                // instead of copying.
                photoOutputUri = null;
                thumbFile = new File(getExternalCacheDir(), "crop_image.jpg");
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= 30) {
                        photoInputUri = FileProvider7.getUriForFile(this, thumbFile);
                        photoOutputUri = photoInputUri;
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoInputUri);
                        startActivityForResult(intent, 900);
                    } else {
                        cameraFile = Utility.selectPicFromCamera(getApplication(), System.currentTimeMillis() + "", this, 900);
                    }
                } else {
                    // Without CAMERA permission, the request goes out under REQUEST_CODE_CAMERA,
                    // and onRequestPermissionsResult repeats the capture steps once it is granted.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                }
                dismissSelectDialog();
                break;
            default:
                break;

        }
    }

    /**
     * dismiss选择图片dialog
     */
    private void dismissSelectDialog() {
        // IllegalArgumentException from dismissing is caught and logged so that closing the dialog
        // cannot crash the click handler.
        try {
            SSOperationDialog.getInstance().dismissSelectPhotoDialog();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    //复制文件
    public void copyInput(final boolean needDel) {
        // With neither a Uri nor a file, there is nothing to copy or show, so no progress dialog
        // is opened.
        if (photoOutputUri == null && thumbFile == null) {
            return;
        }
        showCustomDialog();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                if (photoOutputUri != null) {
                    // The millisecond timestamp gives each copy its own name, so later captures do
                    // not overwrite files already in imgList.
                    String path = getExternalCacheDir().getAbsolutePath() + File.separator + "crop_image_" + System.currentTimeMillis() + ".jpg";
                    thumbFile = new File(path);
                    FileProvider7.copayFileFromUriToPath(AddTourRectifyActivity.this, photoOutputUri, path);
                    // The JPEG is recompressed in place at quality 80, with the same path used as
                    // input and output.
                    ImageUtil.compress(path, path, Bitmap.CompressFormat.JPEG, 80);//压缩

                    String uriStr = photoOutputUri.toString();
                    // Only a camera capture passes needDel as true; album picks pass false, so the
                    // user's own picture is never deleted here.
                    if (needDel && uriStr.startsWith("content://")) {//删除拍照原图
                        getContentResolver().delete(photoOutputUri, null, null);
                    }
                    // Reset so that the next result does not reuse this Uri.
                    photoOutputUri = null;
                }
                // A single item is emitted whether or not a copy was made, so a thumbFile that is
                // already set is still shown; any exception thrown above goes to onError instead.
                emitter.onNext("");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull String s) {
                        dismissCustomDialog();
                        uploadImage();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        dismissCustomDialog();
                        ToastManager.show(AddTourRectifyActivity.this, R.string.take_photo_failure);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //将图片加入待上传列表并显示
    private void uploadImage() {
        // A null thumbFile leaves both the list and the grid unchanged.
        if (thumbFile != null) {
            String path = thumbFile.getAbsolutePath();
            thumbFile = new File(path);
            imgList.add(path);
            @SuppressLint("InflateParams")
            RelativeLayout view = (RelativeLayout) View.inflate(AddTourRectifyActivity.this, R.layout.item_grid_image, null);
            ImageView img = view.findViewById(R.id.iv_image);
            ImageView del = view.findViewById(R.id.iv_delete);
            GlideApp.with(AddTourRectifyActivity.this)
                    .load(thumbFile)
                    .into(img);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = gridSize;
            params.height = gridSize;
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgList.remove(path);
                    imageContainer.removeView(view);
                }
            });
            imageContainer.addView(view, imageContainer.getChildCount() - 1, params);//插在添加按钮之前
        }
    }


    /**
     * Starts a crop of the last capture with request code 902, using PhotoUtils with the
     * FileProvider Uris on API 30 and above, or the system crop intent on cameraFile below that.
     */
    protected void doCropPhotoByCamera() {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= 30) {
                intent = PhotoUtils.startPhotoZoom(photoInputUri, photoOutputUri, 400);
            } else {
                intent = getCropImageIntent(FileUtils.getUri(getApplication(), cameraFile));
            }
            startActivityForResult(intent, 902);
        } catch (ActivityNotFoundException anfe) {
            ToastManager.show(this, R.string.v_commit_not_crop);
        }
    }

    /**
     * 拍摄照片裁剪
     *
     * @param uri 原始图片标识
     */
    public Intent getCropImageIntent(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From API 24, the crop app needs read permission on the content Uri.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // 裁剪区域的宽高比
        intent.putExtra("aspectX", 9998);
        intent.putExtra("aspectY", 9999);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);

        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        // 不返回bitmap数据
        intent.putExtra("return-data", false);

        String timeStamp = String.valueOf(System.currentTimeMillis());
        String name = timeStamp + "_temp_pic.png";

        thumbFile = new File(PathUtil.DIR_IMG, name);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(thumbFile.getPath())));
        return intent;

    }

    /**
     * Starts a crop of an album Uri with the same extras, writing to a temporary Uri that is kept
     * in photoOutputUri so that copyInput can read it later.
     */
    private void cropByAlbum(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // 裁剪区域的宽高比
        intent.putExtra("aspectX", 9998);
        intent.putExtra("aspectY", 9999);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);

        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        // 不返回bitmap数据
        intent.putExtra("return-data", false);

        photoOutputUri = TUriUtils.getTempSchemeUri(this);
        thumbFile = new File(getExternalCacheDir(), "crop_image_" + System.currentTimeMillis() + ".jpg");

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);

        startActivityForResult(intent, 902);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_PROJECT:
                if (resultCode == RESULT_OK) {
                    StatusModel selectProject = data.getParcelableExtra("project");
                }
                break;
        }
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // A set photoOutputUri means the API 30+ FileProvider path was used and the
                    // capture must be copied. Otherwise the camera helper's file is used.
                    case 900://拍照
                        if (photoOutputUri != null) {
                            copyInput(true);
                        } else {
                            // Below API 30, the helper has already written the photo to
                            // cameraFile, so it is shown directly without copying.
                            thumbFile = cameraFile;
                            uploadImage();
                        }
                        break;
                    case 901://选择相册
                        // A cancelled or empty album result does nothing.
                        if (data != null) {
                            Uri uri = data.getData();
                            if (uri != null) {
                                photoOutputUri = uri;
                                copyInput(false);
                            }
                        }
                        break;
                    case 904:
                        // Passes the result data on to the launching screen and closes this one.
                        setResult(RESULT_OK, data);
                        finish();
                        break;
                }
                break;
            default:
                break;
        }
    }

    //提交整改
    private void submitClick() {
        String userName = userNameInput.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            ToastManager.show(this, "请输入整改人");
            return;
        }
        String team = teamInput.getText().toString();
        if (TextUtils.isEmpty(team)) {
            ToastManager.show(this, "请输入整改班组");
            return;
        }
        String remark = noticeInput.getText().toString();
        if (TextUtils.isEmpty(rectifyTime)) {
            ToastManager.show(this, "请选择整改时间");
            return;
        }
        // At least one image is required, which also guarantees that imgList.get(0) below is
        // valid.
        if (imgList.isEmpty()) {
            ToastManager.show(this, "请上传整改图片");
            return;
        }

        // Form fields without the images; qiNiuUploadImage adds the "images" key once every upload
        // has finished.
        Map<String, Object> params = new NetParams.Builder()
                .addParam("id", patrolId)
                .addParam("userName", userName)
                .addParam("rectifyTeam", team)
                .addParam("rectifyRemark", remark)
                .addParam("rectifyDate", rectifyTime)
                .create();


        //获取七牛上传token
        showCustomDialog(false);
        // The modal dialog stays up across the token call, every upload and the final submit; each
        // failure point and the success path dismiss it.
        Disposable disposable = RetrofitClient.getNetworkService().getQiNiuToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String t, String msg) {
                        // Resets the counters so that a second attempt after a failure starts from
                        // the first image, with no keys left over.
                        fileCur = 0;
                        images = "";
                        qiNiuUploadImage(new File(imgList.get(0)), t, params);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(AddTourRectifyActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);

    }

    /**
     * Uploads one file with the shared token and, on success, calls itself for the next index in
     * imgList; after the last file it calls submit. Any failure stops the chain and dismisses the
     * dialog.
     */
    private void qiNiuUploadImage(final File file, final String token, final Map<String, Object> params) {
        // Each file gets a new PrimaryKey value plus ".jpg" as its storage key, so uploads do not
        // collide.
        String key = PrimaryKey.get().toString();
        final File uploadFile = new File(file.getAbsolutePath());
        // AutoZone lets the SDK choose the upload region instead of a fixed one.
        AutoZone regionAuto = new AutoZone(true, null);
        Configuration config = new Configuration.Builder()
                .zone(regionAuto).build();
        UploadManager uploadManager = new UploadManager(config);
        uploadManager.put(uploadFile, key + ".jpg", token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                Log.d("zhuren", key + info + res);
                // Success is judged by a non-empty "key" in the response body; a null response is
                // treated as a failure.
                String fileKey = res != null ? res.optString("key") : null;
                if (fileKey != null && !fileKey.isEmpty()) {
                    // Keys are joined with ";", so uploading "a" and then "b" gives "a;b".
                    if (!images.isEmpty()) {
                        images += ";";
                    }
                    images += fileKey;
                    fileCur++;
                    // For example, with 3 images, fileCur goes 1 and then 2 to start the next
                    // uploads, and reaching 3 ends the chain and submits.
                    if (fileCur < imgList.size()) {
                        qiNiuUploadImage(new File(imgList.get(fileCur)), token, params);
                    } else {
                        params.put("images", images);
                        submit(params);
                    }
                } else {
                    // A failed image ends the chain; fileCur and images are not used again until
                    // the next submit resets them.
                    dismissCustomDialog();
                    ToastManager.show(AddTourRectifyActivity.this, R.string.img_upload_fail);
                }
            }
        }, null);
    }

    //执行提交
    private void submit(Map<String, Object> params) {
        Disposable disposable = RetrofitClient.getNetworkService().addInspectionRectify(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<>())
                .subscribe(new Consumer<Result<Object>>() {
                    @Override
                    public void accept(Result<Object> result) throws Exception {
                        dismissCustomDialog();
                        //删除本地文件
                        for (String path : imgList) {
                            new File(path).delete();
                        }
                        ToastManager.show(AddTourRectifyActivity.this, "提交成功");
                        // RESULT_OK tells the screen opened through start that a rectification was
                        // added.
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The dialog is closed and the error shown; imgList and the local files
                        // are kept, so the user can submit again.
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(AddTourRectifyActivity.this, throwable);
                    }
                });

        getCompositeDisposable().add(disposable);
    }
}
