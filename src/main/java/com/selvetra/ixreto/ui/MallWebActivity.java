/*
 * Shows the mall page in a WebView whose address ends with the user's encry value, and exposes an
 * AppJs bridge through which page script can store login data and go back to the main screen, open
 * a share panel, copy text, start a system download, or take or pick a photo for upload. A photo
 * request is parsed into uploadModel. onActivityResult then sends the camera (900), gallery (901)
 * and crop (902) results, through an optional crop, into uploadImage. That method fetches an
 * upload token with Volley, sends the file with UploadManager and passes the stored key back to
 * the page's uploadImageClick function. File inputs on the page take a separate path, where a
 * pending ValueCallback is kept until the system picker returns. A handler-driven progress bar
 * follows the page load in steps of 5.
 */
package com.selvetra.ixreto.ui;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.iflytek.cloud.FaceRequest;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.tordanix.okamilib.network.VolleyNetManager;
import com.tordanix.okamilib.utils.KmLog;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.baidu.LocationController;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.HRNetManager;
import com.selvetra.ixreto.manager.SpManage;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.DownloadModel;
import com.selvetra.ixreto.model.QiniuTokenModel;
import com.selvetra.ixreto.model.ShareData;
import com.selvetra.ixreto.model.UploadModel;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.FileUtils;
import com.selvetra.ixreto.util.GsonUtil;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.PathUtil;
import com.selvetra.ixreto.util.Utility;
import com.selvetra.ixreto.widget.SSOperationDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Hosts the mall web page, with a JS bridge for login, share, download and photo upload.
 */
public class MallWebActivity extends HRBaseActivity implements View.OnClickListener {

    private static final String TAG = "MallWebActivity";

    // 文件上传
    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    /**
     * Fields tagged ViewInject get their views by annotation from these layout ids; nothing in
     * this class assigns them.
     */
    @ViewInject(R.id.btn_back)
    private View backBtn;
    @ViewInject(R.id.btn_close)
    private View closeBtn;
    @ViewInject(R.id.tv_title)
    private TextView title;
    @ViewInject(R.id.wv_main)
    private WebView webView;
    @ViewInject(R.id.pb_web_loading)
    private ProgressBar mProgressBar;
    /**
     * Search row made visible from onClick when the right icon button is pressed, which also wires
     * its cancel button and search icon to onClick.
     */
    @ViewInject(R.id.rv_search_container)
    private View searchContainer;
    @ViewInject(R.id.iv_btn_right)
    private ImageView rightBtn;
    @ViewInject(R.id.btn_cancel)
    private View cancelBtn;
    @ViewInject(R.id.tv_btn_right)
    private TextView rightTextBtn;
    @ViewInject(R.id.iv_search)
    private View searchIcon;
    @ViewInject(R.id.et_search)
    private EditText searchInput;
    private static final String EXTRA_REDIRECT_INFO = MallWebActivity.class.getSimpleName() + ".Extra.Redirect.Info";
    /**
     * Shared LocationController, taken only after location permission is granted; onResume and
     * onPause start and stop it only when it is non-null.
     */
    private LocationController locationController;
    private static final int MSG_LOCATION_RESULT = 0;
    private static final int MSG_RELOAD_WEB = 1;
    private static final int WHAT_MSG_UPDATE_PROGRESS = 10000;
    /**
     * Used by onActivityResult as the chosen Uri when the file chooser returns OK with no Intent
     * data.
     */
    private String mCameraPhotoPath;
    private FaceRequest mFaceRequest;
    private static final String EXTRA_URL = MallWebActivity.class.getSimpleName() + ".Extra.Url";
    /**
     * Photo to upload: set when the camera is launched or by sendPicByUri for gallery picks, and
     * uploadImage does nothing unless it exists.
     */
    private File cameraFile;
    /**
     * Crop output file, chosen in getCropImageIntent before the crop starts and passed to
     * uploadImage when request 902 returns.
     */
    private File thumbFile;
    private String url = null;
    /**
     * Last photo request from page script: clipping 1 means crop first and send the cropped file,
     * tokenUrl is where the upload token is fetched, and navId is echoed back to the page with the
     * stored key.
     */
    private UploadModel uploadModel = null;
    /**
     * Download held while storage permission is being asked for; onRequestPermissionsResult runs
     * it on grant and then clears it.
     */
    private DownloadModel downloadModel = null;
    /**
     * Permission request codes matched in onRequestPermissionsResult; they reuse numbers of
     * activity request codes such as FILE_CHOOSER_RESULT_CODE, but the two arrive in separate
     * callbacks.
     */
    private static final int REQUEST_CODE_CAMERA = 0;
    private static final int REQUEST_CODE_WRITE_E_STORAGE = 1;
    private static final int REQUEST_PER_LOCATION = 2;
    private static final int REQUEST_VERIFY_FACE = 3;
    /**
     * One-shot timer that checks a download's status one second after it is enqueued; replaced by
     * each new download and cancelled once the status is final.
     */
    private Timer downloadTimer = null;
    private int locTimes = 0;
    private boolean isWebInit = false;
    /**
     * Pending page file-chooser callbacks: the single-Uri one serves the legacy openFileChooser
     * path, the array one serves onShowFileChooser; onActivityResult answers each and sets it back
     * to null.
     */
    private ValueCallback<Uri> mFilePathCallback;
    private ValueCallback<Uri[]> mFilePathCallbackArray;
    /**
     * Latest load percent reported by the page; handleMessage eases the progress bar toward it.
     */
    private int mProgress;
    /**
     * Writes the app session into the WebView cookie store for url: session cookies are removed
     * first, then SESSION is set from AppManager.shared.sessionId, ZrappToken is added only when
     * the token is non-empty, and a sync pushes the cookies to the WebView.
     */
    public static void synCookies(Context context, String url) {
        //这里是同步cookie方法
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        String sessionId = AppManager.shared.sessionId;
        cookieManager.setCookie(url, "SESSION=" + sessionId);
        String zrappToken = AppManager.shared.tokenId;
        if (!TextUtils.isEmpty(zrappToken)) {
            cookieManager.setCookie(url, "ZrappToken=" + zrappToken);
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Launches the activity with the application context and no extras, so the page address always
     * comes from onCreate.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), MallWebActivity.class);

        activity.startActivity(intent);
    }

    /**
     * Supplies the layout that holds the views bound by ViewInject.
     */
    @Override
    protected void initLayout() {
        setContentView(R.layout.act_web_mall);
    }

    private static HashMap<String, WebResourceResponse> cache = new HashMap<>();
    /**
     * Enables JavaScript, DOM storage and databases, lets script open windows, turns on zoom with
     * a wide viewport fitted to the screen, and uses LOAD_NO_CACHE so each load goes to the
     * network rather than the HTTP cache.
     */
    private void initWebViewSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowUniversalAccessFromFileURLs(true);
    }

    /**
     * Builds the page address, configures the WebView and its two clients, registers the bridge as
     * AppJs and only then loads the page, because an added JavaScript interface becomes visible to
     * script only from the next page load on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView.setWebContentsDebuggingEnabled(true);
        if (Build.VERSION.SDK_INT >= 19) {
            android.webkit.WebView.setWebContentsDebuggingEnabled(true);
        }

        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        // Address is a fixed base followed by the user's encry value, so a user model is expected
        // to be present here.
        url = "http://mall.example/phone/Index/singleCheck/encryptedString/"+ AppManager.shared.getUserModel().encry;
        title.setText("示例商店");
        getHandle();
        initWebViewSettings();
        WebView.setWebContentsDebuggingEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KmLog.e(TAG, "shouldOverrideUrlLoading url:" + url);
                // Links that WebActivity.opensElsewhere claims, given this activity, the link and
                // the mall address, are consumed here; any other link is loaded in the same view.
                if (WebActivity.opensElsewhere(MallWebActivity.this, url, MallWebActivity.this.url)) {
                    return true;
                }
                view.loadUrl(url);
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
                
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            // Records the new percent and posts an update message only if none is queued, so
            // bursts of callbacks do not stack messages; handleMessage then steps the bar and
            // re-posts itself.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgress = newProgress;
                if(!getHandle().hasMessages(WHAT_MSG_UPDATE_PROGRESS)) {
                    getHandle().sendEmptyMessage(WHAT_MSG_UPDATE_PROGRESS);
                }
            }

            // Legacy chooser overloads used by older WebViews all collapse into the two-argument
            // form; acceptType is ignored and only images are offered.
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                openFileChooser(uploadFile, acceptType);
            }

            public void openFileChooser(ValueCallback<Uri> callback) {
                openFileChooser(callback, "");
            }

            public void openFileChooser(ValueCallback<Uri> callback, String acceptType) {
                // While a legacy chooser is waiting for a result, the first request is kept and
                // this one is dropped.
                if (mFilePathCallback != null){
                    return;
                }
                mFilePathCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                MallWebActivity.this.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), FILE_CHOOSER_RESULT_CODE);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Unlike the legacy path, a still-pending array callback is answered with null
                // before it is replaced, which releases the page's earlier chooser.
                if (mFilePathCallbackArray != null) {
                    mFilePathCallbackArray.onReceiveValue(null);
                }
                mFilePathCallbackArray = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                MallWebActivity.this.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), FILE_CHOOSER_RESULT_CODE);
                // Returning true tells the WebView that the app will answer filePathCallback
                // itself, which happens later in onActivityResult.
                return true;
            }
        });

        webView.addJavascriptInterface(new JavaScriptInterface(this), "AppJs");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        // Bar starts empty each time the activity is created; handleMessage raises it from 0.
        mProgress = 0;
        mProgressBar.setProgress(0);
    }



    @Override
    public void onClick(View v) {
        // One listener serves the title bar, the search row and the photo dialog's buttons,
        // dispatched by view id.
        switch (v.getId()) {
            case R.id.btn_back:
                // Back walks the WebView history first and closes the screen only when there is
                // nothing to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.btn_close:
                finish();
                break;
            case R.id.iv_btn_right:
                searchContainer.setVisibility(View.VISIBLE);
                cancelBtn.setOnClickListener(this);
                searchIcon.setOnClickListener(this);
                break;
            // The dialog's cancel button and its background area both just close the photo dialog.
            case R.id.wod_tv_cannel:
                dismissSelectDialog();
                break;

            case R.id.wod_rl_content:
                dismissSelectDialog();
                break;

            // Same camera path as the bridge's camera method: the camera opens with request 900 if
            // permission is held; otherwise permission is asked with REQUEST_CODE_CAMERA and the
            // launch is retried in onRequestPermissionsResult.
            case R.id.wod_tv_take_photo:
                //拍照
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED) {
                    //调用系统相机
                    cameraFile = Utility.selectPicFromCamera(getApplication(),
                            System.currentTimeMillis() + "", this, 900);
                } else {
                    //申请访问摄像头
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                }

                break;

            // Gallery pick comes back as request 901 in onActivityResult.
            case R.id.wod_tv_get_photo:
                //选取本地照片
                Utility.selectPicFromLocal(this, 901);
                break;
            default:
                break;
        }
    }

    /**
     * Rechecks each permission with checkSelfPermission instead of reading grantResults, then
     * resumes the action that asked for it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED) {
                    //调用系统相机
                    cameraFile = Utility.selectPicFromCamera(getApplication(),
                            System.currentTimeMillis() + "", this, 900);
                } else {
                    ToastManager.show(this, R.string.take_photo_failure);
                }
                break;
            case REQUEST_CODE_WRITE_E_STORAGE:
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                    // Resumes the download saved by the bridge's download method, then clears it
                    // so a later grant does not start it again.
                    if (downloadModel != null){
                        downloadFile(downloadModel);
                        downloadModel = null;
                    }
                } else {
                    ToastManager.show(this, R.string.noStoragePermission);
                }
                break;
            case REQUEST_PER_LOCATION:
                if(ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED){
                    // The shared controller is taken once and its earlier fix is cleared, so an
                    // old location is not read as this request's result.
                    if (locationController == null) {
                        locationController = LocationController.shared;
                        locationController.locationModel = null;
                    }
                    showCustomDialog();
                    locationController.start();
                    // Removes any earlier timeout message before posting a new one 1500 ms out, so
                    // only one is pending.
                    getHandle().removeMessages(MSG_LOCATION_RESULT);
                    getHandle().sendEmptyMessageDelayed(MSG_LOCATION_RESULT, 1500);
                } else {
                    ToastManager.show(this, R.string.noLocationPermission);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes the shared photo dialog; an IllegalArgumentException thrown while dismissing is
     * printed and swallowed so result handling can go on.
     */
    private void dismissSelectDialog() {
        try {
            SSOperationDialog.getInstance().dismissSelectPhotoDialog();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a web link card from the page's ShareData (url, title, thumbnail from images,
     * description from text) and opens a share panel limited to four platforms. Only errors are
     * reported, as a toast of the throwable's message. The bridge posts this call to the UI
     * thread.
     */
    private void shareContent(ShareData data) {
        UMWeb web = new UMWeb(data.url);
        web.setTitle(data.title);
        web.setThumb(new UMImage(this, data.images));
        web.setDescription(data.text);
        new ShareAction(this).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web).setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        ToastManager.show(MallWebActivity.this, throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                }).open();
    }

    /**
     * Reads the status row of download id once: only FAILED and SUCCESSFUL build a message and
     * cancel the timer, while pending or running states show nothing. It runs on the Timer thread,
     * so the toast is posted with runOnUiThread.
     */
    private void queryStatus(long id, final DownloadManager downloadManager) {
        String message = null;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        // An empty cursor means DownloadManager does not know the id, and nothing is shown.
        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(index);
            if (status == DownloadManager.STATUS_FAILED){
                message = getString(R.string.downloadFail);
                if (downloadTimer != null){
                    downloadTimer.cancel();
                }
            }
            else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                // Success text ends with the name of the public Downloads folder the file was
                // saved in.
                message = getString(R.string.downloadSuccess) + Environment.DIRECTORY_DOWNLOADS;
                if (downloadTimer != null){
                    downloadTimer.cancel();
                }
            }
            if (message != null){
                final String thisMessage = message;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastManager.show(MallWebActivity.this, thisMessage);
                    }
                });
            }
        }
    }

    /**
     * Resolves model.url with ImageUtil.getFullUrl and enqueues a download that is visible in the
     * notifications and the Downloads UI, saved in the public Downloads folder under a name taken
     * from the title. It then arms a one-shot timer that reports the status after 1000 ms. Callers
     * check storage permission before calling.
     */
    private void downloadFile(DownloadModel model){
        String url = ImageUtil.getFullUrl(model.url);
        final DownloadManager downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request r = new DownloadManager.Request(uri);
        r.setTitle(model.title);
        r.setVisibleInDownloadsUi(true);
        r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName(model.title, url));
        final long id = downloadManager.enqueue(r);
        // Any earlier timer is cancelled, so only the newest download is checked.
        if (downloadTimer != null){
            downloadTimer.cancel();
        }
        downloadTimer = new Timer("s");
        downloadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                queryStatus(id, downloadManager);
            }
        }, 1000);
    }

    /**
     * Keeps only the last path segment of the title, so separators in it never add folders under
     * Downloads: a title of ../x/report.pdf gives report.pdf. An empty result, . or .. falls back
     * to URLUtil.guessFileName on the url, and a null title returns null.
     */
    private static String downloadFileName(String title, String url) {
        if (title == null) {
            return null;
        }
        String name = new File(title).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return URLUtil.guessFileName(url, null, null);
        }
        return name;
    }

    /**
     * Builds a request for the system crop action: 1:1 aspect, 400x400 JPEG output, no bitmap
     * returned in the Intent, written to a new timestamped file under PathUtil.DIR_IMG that
     * becomes thumbFile. Each call replaces thumbFile, so it must run just before the crop starts.
     */
    public Intent getCropImageIntent(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", false);
        // On API 24 and up the crop app, which runs in another process, is granted read access to
        // the source uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        String fileName = (String.valueOf(System.currentTimeMillis())) + "_temp_pic.png";
        thumbFile = new File(PathUtil.DIR_IMG, fileName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(thumbFile.getPath())));
        return intent;
    }
    /**
     * 启动图片裁剪
     *
     * @param file
     */
    protected void doCropPhoto(File file) {
        // Request code 902 brings the crop result back to onActivityResult; when no crop activity
        // exists a toast is shown, and no upload follows.
        try {

            // 启动intentd对图片裁剪
            Intent intent = getCropImageIntent(FileUtils.getUri(getApplication(), file));
            startActivityForResult(intent, 902);
        } catch (ActivityNotFoundException e) {
            ToastManager.show(this,
                    R.string.v_commit_not_crop);
        }
    }

    /**
     * Turns a gallery Uri into a File: it queries the provider's DATA column for a filesystem
     * path, and when the query returns no cursor it uses the Uri's own path as the file. A null
     * path, the literal text null or a missing fallback file shows a toast and returns null, and
     * that null is then stored in cameraFile.
     */
    private File sendPicByUri(Uri selectedImage) {
        File file = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // 查询选中图片
        Cursor cursor = getContentResolver().query(
                selectedImage, null, null, null, null);
        //返回 没找到选择图片
        if (null != cursor) {
            // 光标移动至开头 获取图片路径
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            if (picturePath == null || picturePath.equals("null")) {
                ToastManager.show(this,
                        R.string.v_commit_not_picture);
                return null;
            }
            file = new File(picturePath);
        } else {
            file = new File(selectedImage.getPath());
            if (!file.exists()) {
                ToastManager.show(this,
                        R.string.v_commit_not_picture);
                return null;
            }
        }
        return file;
    }

    /**
     * Runs only when cameraFile exists and thumbImage is null or an existing file; otherwise it
     * returns without any message. First a GET to uploadModel.tokenUrl fetches the upload token,
     * with the default app headers, no caching and the shared retry policy. Then UploadManager
     * sends the file, and the page's uploadImageClick is called with navId and the stored key.
     */
    public void uploadImage(final File thumbImage){
        // thumbImage is null when no crop was done; the camera file is uploaded then
        if ((thumbImage == null || thumbImage.exists()) && cameraFile != null && cameraFile.exists()) {
            showCustomDialog(true);
            RequestQueue queue = Volley.newRequestQueue(this);
            StringRequest request = new StringRequest(StringRequest.Method.GET, uploadModel.tokenUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("zhuren", response);
                    QiniuTokenModel model = GsonUtil.getString2Cls(response, QiniuTokenModel.class);
                    if (model == null || model.data.isEmpty()){
                        dismissCustomDialog();
                        ToastManager.show(MallWebActivity.this, R.string.img_upload_fail);
                        return;
                    }
                    // clipping 1 sends the cropped thumbImage, any other value sends the original
                    // cameraFile; with clipping 1 the caller passes thumbFile from request 902.
                    File file = uploadModel.clipping == 1 ? thumbImage : cameraFile;
                    final File fileData = new File(file.getAbsolutePath());
                    // AutoZone picks the storage region. The file is sent with a null key, so the
                    // key that was actually stored is read from the response.
                    final Configuration config = new Configuration.Builder().zone(new AutoZone(true, null)).build();
                    UploadManager uploadManager = new UploadManager(config);
                    uploadManager.put(fileData, null, model.data, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                Log.d("zhuren", key + info + response);
                                //res包含hash、key等信息，具体字段取决于上传策略的设置
                                if (response != null) {
                                    // A key in the response JSON replaces the callback's key
                                    // argument; a null or empty key counts as a failed upload.
                                    key = response.optString("key");
                                }
                                if (key == null || key.isEmpty()) {
                                    dismissCustomDialog();
                                    ToastManager.show(MallWebActivity.this, R.string.img_upload_fail);
                                    return;
                                }
                                // Builds the script call with navId and key in single quotes:
                                // navId 3 and key abc give uploadImageClick('3','abc').
                                String url = "uploadImageClick('" + uploadModel.navId + "','" + key + "')";
                                Log.d("zhuren", url);

                                dismissCustomDialog();
                                webView.evaluateJavascript(url, null);
                            }
                    }, null);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    dismissCustomDialog();
                    ToastManager.show(MallWebActivity.this, R.string.img_upload_fail);
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return HRNetManager.getDefaultRequestHeaders();
                }
            };
            // Cache off so every call asks for a fresh token.
            request.setRetryPolicy(VolleyNetManager.newRetryPolicy());
            request.setShouldCache(false);
            queue.add(request);
        }
    }

    /**
     * Request codes other than 900, 901 and 902 are treated as replies to the page's file chooser;
     * they are answered in the first branch, which then returns. The three photo codes drive the
     * upload flow below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 900: take photo, 901: local photo, 902: crop
        if(requestCode != 900
                && requestCode != 901
                && requestCode != 902
                ){
            // Below API 21 the legacy single-Uri callback is answered, from 21 on the array one.
            // Any reply, including a cancel, answers the pending callback, with null when nothing
            // was picked, and clears it so the next chooser can open.
            Uri[] results = null;
            Uri result = null;
            // Check that the response is a good one
            if (Build.VERSION.SDK_INT < 21){
                if (resultCode == Activity.RESULT_OK) {
                    if(requestCode == FILE_CHOOSER_RESULT_CODE) {
                        if (null == mFilePathCallback) {
                            return;
                        }
                        result = data.getData();
                    }
                }
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(result);
                    mFilePathCallback = null;
                }
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    if(requestCode == FILE_CHOOSER_RESULT_CODE) {
                        if (null == mFilePathCallbackArray) {
                            return;
                        }
                        // An OK result with no Intent data falls back to mCameraPhotoPath when it
                        // is set; otherwise results stays null.
                        if (data == null) {
                            //If there is not data, then we may have taken a photo
                            if(mCameraPhotoPath != null){
                                results = new Uri[]{Uri.parse((mCameraPhotoPath))};
                            }
                        } else {
                            String dataString = data.getDataString();
                            if (dataString != null) {
                                results = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                    }
                }
                if (mFilePathCallbackArray != null) {
                    mFilePathCallbackArray.onReceiveValue(results);
                    mFilePathCallbackArray = null;
                }
            }
            return;
        }

        // A photo result other than OK goes straight to closing the dialog, so a cancelled camera
        // or crop uploads nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 900) {//拍摄图片
                if (cameraFile != null && cameraFile.exists()) {
                    // clipping 1 sends the photo through the crop, which returns as 902; any other
                    // value uploads cameraFile at once through uploadImage(null).
                    if (uploadModel.clipping == 1){
                        doCropPhoto(cameraFile);
                    } else {
                        uploadImage(null);
                    }
                }
            } else if (requestCode == 901) {// 本地选取
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (null != selectedImage) {
                        // The picked image becomes cameraFile, so both the crop and the direct
                        // upload read it from one field.
                        cameraFile = sendPicByUri(selectedImage);
                        if (uploadModel.clipping == 1){
                            doCropPhoto(cameraFile);
                        } else {
                            uploadImage(null);
                        }
                    }
                }
            } else if (requestCode == 902) {
                uploadImage(thumbFile);
            }
        }

        // The photo dialog is closed after every photo result, whether it succeeded or not.
        dismissSelectDialog();

    }

    /**
     * Methods exposed to page script as AppJs. The WebView calls them off the UI thread, so UI
     * work such as sharing, dialogs and permission requests is posted with runOnUiThread.
     */
    private final class JavaScriptInterface {
        private Activity mActivity;

        JavaScriptInterface(Activity activity) {
            mActivity = activity;
        }

        /**
         * Saves the page's login JSON as UserInfo and returns to MainActivity with the stack
         * cleared. It then broadcasts a page refresh and a tab switch to the me tab.
         */
        @JavascriptInterface
        public void login(String textJson) {
            Log.d("zhuren", "login" + textJson);
            SpManage.getInstance().put("UserInfo", textJson);
            MainActivity.startClearTop(mActivity);
            Intent intent = new Intent("hr.page.refresh");
            sendBroadcast(intent);
            Intent tabIntent = new Intent("hr.tab.main.change");
            tabIntent.putExtra("hr.e.tab.id", R.id.home_tab_me);
            MallWebActivity.this.sendBroadcast(tabIntent);
        }

        /**
         * JSON that cannot be parsed is ignored; otherwise the share panel opens on the UI thread.
         */
        @JavascriptInterface
        public void share(String shareJson) {
            Log.d("zhuren", "share" + shareJson);
            final ShareData shareData = GsonUtil.getString2Cls(shareJson, ShareData.class);
            if (shareData == null) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareContent(shareData);
                }
            });
        }

        /**
         * Copies text from the page to the system clipboard as plain text.
         */
        @JavascriptInterface
        public void duplicate(String text) {
            ClipboardManager cmb = (ClipboardManager)MallWebActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("text", text);
            cmb.setPrimaryClip(clipData);
        }

        /**
         * A body that cannot be parsed, or an empty url, shows an error toast. Otherwise the model
         * is stored in downloadModel before the permission check, so a later grant can resume it.
         */
        @JavascriptInterface
        public void download(String downloadJson){
            final DownloadModel model = GsonUtil.getString2Cls(downloadJson, DownloadModel.class);
            if (model == null || model.url.isEmpty()) {
                ToastManager.show(MallWebActivity.this, R.string.filePathError);
                return;
            }
            downloadModel = model;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                        downloadFile(model);
                    } else {
                        ActivityCompat.requestPermissions(MallWebActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_E_STORAGE);
                    }
                }
            });
        }

        /**
         * Stores the request as uploadModel, then shows the take-or-pick photo dialog with this
         * activity as click and cancel listener, so the dialog buttons land in onClick.
         */
        @JavascriptInterface
        public void uploadImage(String uploadJson){
            Log.d("zhuren", "uploadImage" + uploadJson);
            uploadModel = GsonUtil.getString2Cls(uploadJson, UploadModel.class);
            if (uploadModel == null) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SSOperationDialog.getInstance().showOperationSelectPhotoGet(MallWebActivity.this, MallWebActivity.this);
                    SSOperationDialog.getInstance().setCancelListener(MallWebActivity.this);
                }
            });
        }

        /**
         * Same model handling as uploadImage, but it goes straight to the camera and asks for
         * permission first when needed.
         */
        @JavascriptInterface
        public void camera(String cameraJson){
            uploadModel = GsonUtil.getString2Cls(cameraJson, UploadModel.class);
            if (uploadModel == null) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED) {
                        cameraFile = Utility.selectPicFromCamera(getApplication(),
                                System.currentTimeMillis() + "", MallWebActivity.this, 900);
                    } else {
                        ActivityCompat.requestPermissions(MallWebActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                    }
                }
            });
        }
    }

    /**
     * The WebView is removed from its parent before destroy so the destroyed view is no longer in
     * the layout, and the field is set to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBroadcastReceiver();
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(url); //统计页面
        webView.onResume();
        if (locationController != null){
            locationController.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(url);
        webView.onPause();
        if (locationController != null){
            locationController.stop();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * MSG_RELOAD_WEB reloads the page and stores zr.web.view.init as true in SpManage.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RELOAD_WEB: {
                webView.reload();
                SpManage.getInstance().put("zr.web.view.init", true);
            }
            break;
            // Steps the bar up by at most 5 per tick toward mProgress, re-posting every 30 ms
            // until it catches up: from 20 with a target of 32 it goes 25, 30, then 32 and stops.
            // A lower target snaps the bar down at once. Above 80 the bar fades with alpha (100 -
            // progress) / 80, so 90 gives 0.125 and 100 gives 0.
            case WHAT_MSG_UPDATE_PROGRESS:{
                int progress = mProgressBar.getProgress();
                progress = progress + 5;
                if (progress > mProgress) {
                    progress = mProgress;
                }

                mProgressBar.setProgress(progress);
                if (progress > 80) {
                    float alpha = (100 - progress) / 80f;
                    mProgressBar.setAlpha(alpha);
                } else {
                    mProgressBar.setAlpha(1f);
                }

                if (progress < mProgress) {
                    getHandle().removeMessages(WHAT_MSG_UPDATE_PROGRESS);
                    getHandle().sendEmptyMessageDelayed(WHAT_MSG_UPDATE_PROGRESS, 30);
                }
            }
                break;
            default:
                break;
        }
    }
}
