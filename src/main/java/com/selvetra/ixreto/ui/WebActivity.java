/*
 * Hosts the app's web pages in an X5 web view and connects them to native features. onCreate turns
 * the RedirectInfo or bare url extra into an absolute url, sets the session cookies and loads it;
 * after each load the page gets the user data through init() and the toolbar's right button is set
 * up. Page scripts call native code through the AppJs bridge (JavaScriptInterface), and results go
 * back by calling page functions with this page's navId. The fields uploadModel, cameraFile,
 * thumbFile and downloadModel carry a request across permission prompts and activity results. The
 * handler drives the progress animation, a one-time reload and location polling.
 */
package com.selvetra.ixreto.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.iflytek.cloud.FaceRequest;
import com.iflytek.cloud.RequestListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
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
import com.tordanix.okamilib.utils.ConvertUtil;
import com.tordanix.okamilib.utils.KmLog;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.baidu.LocationController;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HRApplication;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.HRNetManager;
import com.selvetra.ixreto.manager.SpManage;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.DownloadModel;
import com.selvetra.ixreto.model.FaceAlignImageModel;
import com.selvetra.ixreto.model.QiniuTokenModel;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.model.ShareData;
import com.selvetra.ixreto.model.UploadModel;
import com.selvetra.ixreto.model.UserInfo;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.me.FaceAlignmentActivity;
import com.selvetra.ixreto.util.FileUtils;
import com.selvetra.ixreto.util.GsonUtil;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.PathUtil;
import com.selvetra.ixreto.util.Utility;
import com.selvetra.ixreto.widget.SSOperationDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the click listener for the search controls and for the photo picker dialog buttons, all
 * handled in onClick.
 */
public class WebActivity extends HRBaseActivity implements View.OnClickListener {

    private static final String TAG = WebActivity.class.getSimpleName();
    /**
     * Handler message for one step of the progress-bar animation. It must differ from
     * MSG_RELOAD_WEB (1) and MSG_LOCATION_RESULT (0) because handleMessage switches on all three.
     */
    private static final int WHAT_MSG_UPDATE_PROGRESS = 10000;

    /**
     * Intent extra key built from the class's simple name, so it reads
     * WebActivity.Extra.Redirect.Info; it carries a parcelable RedirectInfo and is checked before
     * EXTRA_URL in onCreate.
     */
    private static final String EXTRA_REDIRECT_INFO = WebActivity.class.getSimpleName() + ".Extra.Redirect" +
            ".Info";

    /**
     * Fallback extra holding a bare url string; onCreate uses it only when no RedirectInfo extra
     * is present.
     */
    private static final String EXTRA_URL = WebActivity.class.getSimpleName() + ".Extra.Url";

    /**
     * 注册手机存储权限请求码
     */
    private static final int REQUEST_CODE_WRITE_E_STORAGE = 1;
    /**
     * 照相机权限请求码
     */
    private static final int REQUEST_CODE_CAMERA = 0;
    /**
     * 拍照回调
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    /**
     * 刷新web页面
     */
    private static final int MSG_RELOAD_WEB = 1;
    /**
     * 定位结果消息
     */
    private static final int MSG_LOCATION_RESULT = 0;

    /**
     * 经纬度请求码
     */
    private static final int REQUEST_PER_LOCATION = 2;

    /**
     * 人脸识别请求码
     */
    private static final int REQUEST_VERIFY_FACE = 3;


    private static HashMap<String, WebResourceResponse> cache = new HashMap<>();

    /**
     * 缓存Cookie
     *
     * @param context 上下文
     * @param url     url
     */
    public static void synCookies(Context context, String url) {
        // The sync manager has to exist before CookieSyncManager.getInstance() below can return
        // it, so it is created first.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are cleared first, so an earlier SESSION value cannot outlive the
        // current AppManager session; fresh values are then set for the given url.
        cookieManager.removeSessionCookie();
        // SESSION is always written, even when sessionId is empty; ZrappToken is written only when
        // a token exists. Example: with tokenId empty, only SESSION is set.
        cookieManager.setCookie(url, "SESSION=" + AppManager.shared.sessionId);
        String tokenId = AppManager.shared.tokenId;
        if (!TextUtils.isEmpty(tokenId))
            cookieManager.setCookie(url, "ZrappToken=" + AppManager.shared.tokenId);
        CookieSyncManager syncManager = CookieSyncManager.getInstance();
        // Flushes the cookies so they are stored before the web view makes its first request;
        // onCreate calls this just before loadUrl.
        syncManager.sync();
    }

    /**
     * Pages of the app's site and of the page's own host load in the web view, which carries the
     * app bridge; another site opens outside the app. True when the url was handed on.
     */
    static boolean opensElsewhere(Context context, String url, String startUrl) {
        // A url with no host, such as a javascript: url, gives null here and so goes down the
        // external-open path.
        String host = Uri.parse(url).getHost();
        // Stays in the web view when the host is the portal's fixed host or the same host as the
        // start url. Example: a start url on host a and a link on host a return false, while a
        // link on host b is handed on.
        if (host != null && (host.equals("app.hrportal.example") || host.equals(Uri.parse(startUrl).getHost()))) {
            return false;
        }
        try {
            // Goes to whatever app handles ACTION_VIEW. If no app handles it, the exception is
            // only printed and the method still returns true, so the web view does not load the
            // url either.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /** Escapes text for a single-quoted js string: the backslashes first, then the quotes. */
    static String escapeJs(String text) {
        // Order matters: replacing quotes first would add a backslash that the second pass then
        // doubles, so the quote would end the string. In this order, it's becomes it\'s and a\b
        // becomes a\\b. Double quotes and line breaks are left unchanged.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    public static void start(Activity context, RedirectInfo redirectInfo) {
        // The intent's component is built with the application context, but the launch goes
        // through the calling activity.
        Intent intent = new Intent(context.getApplicationContext(), WebActivity.class);
        intent.putExtra(EXTRA_REDIRECT_INFO, redirectInfo);
        context.startActivity(intent);
    }

    public static void start(Activity context, String url){
        // Same as the RedirectInfo overload but passes only a url; onCreate wraps it in a new
        // RedirectInfo and sets no title on it.
        Intent intent = new Intent(context.getApplicationContext(), WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @ViewInject(R.id.pb_web_loading)
    private ProgressBar mProgressBar;
    /**
     * Target progress last reported by onProgressChanged; handleMessage moves the bar toward it in
     * steps of 5.
     */
    private int mProgress;

    /**
     * Absolute url resolved in onCreate from redirectInfo.url. It is also the start url whose host
     * opensElsewhere compares against, and the page name sent to analytics.
     */
    private String url = null;
    /**
     * Parameters of this page. Its navId goes into most JS calls, and its objId keys the shared
     * refresh list.
     */
    private RedirectInfo redirectInfo = null;
    /**
     * Set by the bridge's uploadImage or camera call and read later when a camera, gallery or crop
     * result arrives. Its clipping value decides whether to crop, and it also supplies the token
     * url and the navId for uploadImageClick.
     */
    private UploadModel uploadModel = null;
    /**
     * A download waiting for the answer to the storage permission request; cleared after
     * onRequestPermissionsResult starts it.
     */
    private DownloadModel downloadModel = null;
    /**
     * Single-shot timer that checks the status of the latest enqueued download; each new download
     * cancels and replaces it.
     */
    private Timer downloadTimer = null;

    @ViewInject(R.id.tb_title)
    private Toolbar toolbar;
    @ViewInject(R.id.wv_main)
    private WebView webView;
    @ViewInject(R.id.tv_title)
    private TextView title;
    @ViewInject(R.id.iv_btn_right)
    private ImageView rightBtn;
    @ViewInject(R.id.tv_btn_right)
    private TextView rightTextBtn;
    @ViewInject(R.id.rv_search_container)
    private View searchContainer;
    @ViewInject(R.id.btn_cancel)
    private View cancelBtn;
    @ViewInject(R.id.iv_search)
    private View searchIcon;
    @ViewInject(R.id.et_search)
    private EditText searchInput;

    /**
     * Also receives the file resolved from a gallery pick, so uploadImage checks it for both
     * sources.
     */
    private File cameraFile;      // 拍照后原始文件
    /**
     * Written by getCropImageIntent. It is uploaded after a crop and is also the picture that
     * registerFace decodes.
     */
    private File thumbFile;       // 剪切后文件

    /**
     * Number of extra location polls handleMessage has made; it allows three after the first
     * check.
     */
    private int locTimes = 0;
    /**
     * Mirrors the zr.web.view.init preference. False means the page gets one extra reload 500 ms
     * after its first onPageFinished.
     */
    private boolean isWebInit = false;
    /**
     * Shared LocationController, taken when a location is first requested. onResume starts it and
     * onPause stops it only once it has been set.
     */
    private LocationController locationController;

    /**
     * Built by validUser and passed to the face screen; reused when the 4097 permission result
     * arrives.
     */
    private FaceAlignImageModel mFaceAlignImageModel = null;

    //人脸识别
    private FaceRequest mFaceRequest;//人脸注册请求对象

    //5.0以下版本
    private ValueCallback<Uri> mFilePathCallback;
    //5.0及以上版本
    private ValueCallback<Uri[]> mFilePathCallbackArray;
    /**
     * Used as the chosen file's uri when a file-chooser result comes back with no Intent data.
     */
    private String mCameraPhotoPath;

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_web);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // toolbar and the other @ViewInject fields are read right after this call, so they must be
        // filled in by the time it returns.
        super.onCreate(savedInstanceState);
        // Read before any page loads, so onPageFinished knows whether to schedule the one-time
        // reload.
        isWebInit = SpManage.getInstance().getBool("zr.web.view.init");
        WebView.setWebContentsDebuggingEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            android.webkit.WebView.setWebContentsDebuggingEnabled(true);
        }
        // The back arrow finishes the activity; it does not step back through the page's history.
        toolbar.setNavigationIcon(R.drawable.icon_back_g);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A RedirectInfo extra takes priority; the bare EXTRA_URL is read only when that extra is
        // absent.
        redirectInfo = getIntent().getParcelableExtra(EXTRA_REDIRECT_INFO);
        if (redirectInfo == null) {
            redirectInfo = new RedirectInfo();
            redirectInfo.url = getIntent().getStringExtra(EXTRA_URL);
        }

        // Resolution rules: a hash route such as #/index/works is appended to the portal's
        // app.html page, and a path such as /news/1 is appended to the portal host. Anything
        // starting with http is used unchanged, which includes https urls.
        if (redirectInfo.url.startsWith("#")) {
            url = "http://app.hrportal.example/app.html" + redirectInfo.url;
        } else if (!redirectInfo.url.startsWith("http")) {
            url = "http://app.hrportal.example" + redirectInfo.url;
        } else {
            url = redirectInfo.url;
        }

        // The title comes from the extra, not from the page's document title.
        title.setText(redirectInfo.title);

        // Handler from the base class; handleMessage below receives the messages posted to it.
        getHandle();
        initWebViewSettings();

        WebView.setWebContentsDebuggingEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                KmLog.e(TAG, "shouldOverrideUrlLoading url:" + url);
                // Links to other sites leave the app. Any other url loads in this same web view,
                // so the AppJs bridge stays available to the new page.
                if (WebActivity.opensElsewhere(WebActivity.this, url, WebActivity.this.url)) {
                    return true;
                }
                view.loadUrl(url);
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final com.tencent.smtt.sdk.WebView view, final String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(final com.tencent.smtt.sdk.WebView webView, String url) {
                // Runs after every finished load, including the one-time reload, so init and the
                // right-button setup are repeated each time.
                super.onPageFinished(webView, url);
                //初始化js数据
                if (AppManager.shared.getUserModel() != null) {
                    // The user model is turned into JSON and escaped so it fits inside
                    // init('...'); with no user, an empty string is passed instead.
                    String init = escapeJs(ConvertUtil.object2String(UserInfo.createByUserModel
                            (AppManager.shared.getUserModel())));
                    webView.evaluateJavascript("init('" + init + "')", null);
                } else {
                    webView.evaluateJavascript("init('')", null);
                }

                //设置右侧按钮
                switch (redirectInfo.rightType) {
                    // rightType chooses the toolbar action. icon shows rightBtn with no listener
                    // set here, text opens a new WebActivity for rightUrl, and search shows a
                    // search field. upload and complete call page functions with navId, collect
                    // changes nothing, and any other value hides rightBtn.
                    case "icon":
                        rightBtn.setVisibility(View.VISIBLE);
                        break;
                    case "text":
                        rightTextBtn.setVisibility(View.VISIBLE);
                        rightTextBtn.setText(redirectInfo.rightContent);
                        rightTextBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Builds a new RedirectInfo instead of reusing this page's, so
                                // only the url (rightUrl) and the title (newTitle) carry over.
                                RedirectInfo redirectInfo = new RedirectInfo();
                                redirectInfo.url = WebActivity.this.redirectInfo.rightUrl;
                                redirectInfo.title = WebActivity.this.redirectInfo.newTitle;
                                WebActivity.start(WebActivity.this, redirectInfo);
                            }
                        });
                        break;
                    case "collect":
                        break;
                    case "search":
                        rightBtn.setVisibility(View.VISIBLE);
                        rightBtn.setImageResource(R.drawable.icon_search);
                        // The activity's onClick handles iv_btn_right by showing the search
                        // container.
                        rightBtn.setOnClickListener(WebActivity.this);
                        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                                // Only the keyboard's search action submits; any other editor
                                // action returns false and is left to default handling.
                                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                    search(searchInput.getText().toString());
                                    return true;
                                }
                                return false;
                            }
                        });
                        break;
                    case "upload":
                        rightTextBtn.setVisibility(View.VISIBLE);
                        rightTextBtn.setText(redirectInfo.rightContent);
                        rightTextBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Runs the page's uploadImageClick with navId and then finishes at
                                // once, so the script runs while this activity is closing.
                                String script = "uploadImageClick('" + redirectInfo.navId + "')";
                                webView.evaluateJavascript(script, null);
                                WebActivity.this.finish();
                            }
                        });
                        break;
                    case "complete":
                        rightTextBtn.setVisibility(View.VISIBLE);
                        rightTextBtn.setText(redirectInfo.rightContent);
                        rightTextBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                complete();
                            }
                        });
                        break;
                    default:
                        rightBtn.setVisibility(View.GONE);
                        break;
                }

                // On the first launch according to the stored flag, the page is reloaded once, 500
                // ms after the first load finishes; handleMessage then stores the flag so later
                // launches skip this.
                if (!isWebInit) {
                    isWebInit = true;
                    getHandle().sendEmptyMessageDelayed(MSG_RELOAD_WEB, 500);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // Only the target is stored here. At most one animation message is queued, and
                // handleMessage keeps posting the next step until the bar reaches the target.
                mProgress = newProgress;
                if (!getHandle().hasMessages(WHAT_MSG_UPDATE_PROGRESS))
                    getHandle().sendEmptyMessage(WHAT_MSG_UPDATE_PROGRESS);
            }

            // Single-Uri file chooser, answered in onActivityResult's below-API-21 branch. A
            // second request is ignored while one is pending, and only images are offered whatever
            // acceptType says.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                if (mFilePathCallback != null) return;
                mFilePathCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILE_CHOOSER_RESULT_CODE);
            }

            // Delegates with an empty accept type, which the two-argument form ignores anyway.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            // capture is ignored; the chooser is the same image picker.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            @Override
            public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                // A callback that is still pending is answered with null first, so the earlier
                // request is closed before this one replaces it.
                if (mFilePathCallbackArray != null) {
                    mFilePathCallbackArray.onReceiveValue(null);
                }
                mFilePathCallbackArray = valueCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), FILE_CHOOSER_RESULT_CODE);
                // Returning true means this activity has taken the callback and must answer it in
                // onActivityResult.
                return true;
            }
        });

        // Exposes the bridge to page scripts as window.AppJs; every @JavascriptInterface method of
        // the inner class can be called from the page.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "AppJs");
        // Cookies are set before loadUrl, so the first request already carries SESSION and, when
        // present, ZrappToken.
        synCookies(WebActivity.this, url);

        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
        // Resets the animation target; onProgressChanged raises it as the page loads.
        mProgress = 0;
        mProgressBar.setProgress(0);
    }

    private void initWebViewSettings() {
        // Web视图
        com.tencent.smtt.sdk.WebSettings webSetting = webView.getSettings();
        // JavaScript is required by the AppJs bridge and by every evaluateJavascript call in this
        // class.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // No size limit on the app cache, while setCacheMode below makes normal loads bypass the
        // HTTP cache.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(com.tencent.smtt.sdk.WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every load goes to the network, so page changes show up at once, at the cost of
        // downloading them again.
        webSetting.setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_NO_CACHE);
        webSetting.setAllowUniversalAccessFromFileURLs(true);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The search icon, wired only in the search right-button mode, shows the search bar
            // and points its cancel and search buttons back to this method.
            case R.id.iv_btn_right:
                searchContainer.setVisibility(View.VISIBLE);
                cancelBtn.setOnClickListener(this);
                searchIcon.setOnClickListener(this);
                break;
            case R.id.btn_cancel:
                // Cancel hides the bar and sends an empty keyword, which search() turns into
                // search('', navId).
                searchContainer.setVisibility(View.GONE);
                search(null);
                break;
            case R.id.iv_search:
                search(searchInput.getText().toString());
                break;
            // Take-photo button of the picker dialog. With camera permission, the camera starts
            // under request code 900 with a file named after the current time. Otherwise
            // onRequestPermissionsResult starts it the same way once permission is granted.
            case R.id.wod_tv_take_photo://拍照
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission
                        .CAMERA) == PackageManager.PERMISSION_GRANTED) {//已授权
                    cameraFile = Utility.selectPicFromCamera(getApplication(), System
                            .currentTimeMillis() + "", WebActivity.this, 900);//开启相机
                } else {//没有授权，则申请照相机权限
                    ActivityCompat.requestPermissions(WebActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                }
                break;
            case R.id.wod_tv_get_photo://本地图片
                // The gallery pick comes back under request code 901.
                Utility.selectPicFromLocal(this, 901);
                break;
            // Both the cancel text and a tap on the dialog content close the dialog.
            case R.id.wod_tv_cannel:
                dismissSelectDialog();
                break;
            case R.id.wod_rl_content:
                dismissSelectDialog();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each branch checks the permission again instead of reading grantResults; the request
        // code tells which action to resume.
        switch (requestCode) {
            // Resumes the download that the bridge's download() parked in downloadModel, then
            // clears it so a later grant does not start it twice.
            case REQUEST_CODE_WRITE_E_STORAGE:
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {//已授权
                    if (downloadModel != null) {
                        downloadFile(downloadModel);
                        downloadModel = null;
                    } else {
                        ToastManager.show(WebActivity.this, R.string.noStoragePermission);
                    }

                }
                break;
            // Same start-up as the bridge's getLocation: any queued check is removed and the first
            // result check runs after 1500 ms.
            case REQUEST_PER_LOCATION:
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (locationController == null) {
                        // The previous locationModel is cleared only when the controller is first
                        // taken; handleMessage reports whatever model exists when its timer fires.
                        locationController = LocationController.shared;
                        locationController.locationModel = null;
                    }
                    showCustomDialog();
                    locationController.start();
                    getHandle().removeMessages(MSG_LOCATION_RESULT);
                    getHandle().sendEmptyMessageDelayed(MSG_LOCATION_RESULT, 1500);
                } else {
                    ToastManager.show(WebActivity.this, R.string.noLocationPermission);
                }
                break;
            // A grant starts the capture under code 900; a refusal shows take_photo_failure.
            case REQUEST_CODE_CAMERA:
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {//授权
                    cameraFile = Utility.selectPicFromCamera(getApplication(), System.currentTimeMillis() + "", WebActivity.this, 900);//开启相机
                } else {
                    ToastManager.show(WebActivity.this, R.string.take_photo_failure);
                }
                break;
            // Starts face verification with the model validUser saved; the grant result is not
            // read for this code.
            case 4097://人脸识别权限请求码
                FaceAlignmentActivity.startForResult(WebActivity.this, REQUEST_VERIFY_FACE, mFaceAlignImageModel);
                break;
        }
    }

    /**
     * 消掉图片选择窗口
     */
    private void dismissSelectDialog() {
        // An IllegalArgumentException from the dismiss is printed and swallowed, so callers such
        // as onActivityResult carry on.
        try {
            SSOperationDialog.getInstance().dismissSelectPhotoDialog();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    private void complete() {
        // Bound to the complete right button; hands the action to the page's complete function
        // with this page's navId.
        String script = "complete('" + redirectInfo.navId + "')";
        webView.evaluateJavascript(script, null);
    }

    private void search(String text) {
        // 转义后再拼入 js 字符串
        String keyword = text == null ? "" : escapeJs(text);
        String script = "search('" + keyword + "','" + redirectInfo.navId + "')";
        webView.evaluateJavascript(script, null);
    }

    private void shareContent(ShareData data) {
        // The thumbnail url is data.images passed through ImageUtil.getFullUrl; the title, text
        // and url fill the shared web card.
        String imageUrl = ImageUtil.getFullUrl(data.images);
        UMWeb web = new UMWeb(data.url);
        web.setTitle(data.title);
        web.setThumb(new UMImage(WebActivity.this, imageUrl));
        web.setDescription(data.text);
        // Offers four share targets. Only onError reacts, by showing the exception message as a
        // toast.
        new ShareAction(WebActivity.this).setDisplayList(SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).setCallback
                (new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        ToastManager.show(WebActivity.this, throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                    }
                }).open();
    }


    private void queryStatus(long id, DownloadManager manager) {
        // Looks up the download by id one time. Only failure and success produce a toast; other
        // statuses show nothing, and no further check is scheduled.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);

        Cursor cursor = manager.query(query);
        // An empty cursor, for example when the download no longer exists, skips everything.
        if (cursor.moveToFirst()) {
            String toastMessage = null;
            switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                case DownloadManager.STATUS_FAILED:
                    toastMessage = getString(R.string.downloadFail);
                    if (downloadTimer != null)
                        downloadTimer.cancel();
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    if (downloadTimer != null)
                        downloadTimer.cancel();
                    // The message ends with the Downloads directory name because downloadFile
                    // saved the file in that public directory.
                    toastMessage = getString(R.string.downloadSuccess) + Environment
                            .DIRECTORY_DOWNLOADS;
                default:
                    break;
            }

            if (toastMessage != null) {
                final String message = toastMessage;
                // queryStatus runs on the Timer's thread, so the toast is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastManager.show(WebActivity.this, message);
                    }
                });
            }
        }
    }

    private void downloadFile(DownloadModel downloadModel) {
        // Relative paths are turned into full urls by ImageUtil before the request is built.
        final String url = ImageUtil.getFullUrl(downloadModel.url);

        final DownloadManager downloadManager = (DownloadManager) getSystemService(Context
                .DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //设置通知栏标题
        request.setTitle(downloadModel.title);
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        //保存到公共下载目录
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadModel.title);
        final long id = downloadManager.enqueue(request);

        // Any previous timer is cancelled, so only the newest download gets its status check,
        // which runs once, one second after enqueue.
        if (downloadTimer != null) downloadTimer.cancel();
        downloadTimer = new Timer("s");
        downloadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                queryStatus(id, downloadManager);
            }
        }, 1000);
    }


    /**
     * 图片剪切
     */
    public Intent getCropImageIntent(Uri uri) {
        // Asks a crop activity for a 1:1 crop scaled to 400 x 400. The result is written to a file
        // through EXTRA_OUTPUT instead of being returned as data (return-data is false).
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        // On API 24 and up, the crop activity is granted read access to the input uri.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Side effect: thumbFile becomes a new file named after the current time in
        // PathUtil.DIR_IMG each time the intent is built, and the 902 result later uploads that
        // file.
        String filename = System.currentTimeMillis() + "_temp_pic.png";
        thumbFile = new File(PathUtil.DIR_IMG, filename);
        Uri resultUri = Uri.fromFile(new File(thumbFile.getPath()));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, resultUri);

        return intent;
    }

    /**
     * 图片剪切
     */
    protected void doCropPhoto(File file) {
        try {
            // The result comes back as request code 902. If no crop activity exists, a toast is
            // shown and nothing is uploaded.
            startActivityForResult(getCropImageIntent(FileUtils.getUri(getApplication(), file)), 902);
        } catch (ActivityNotFoundException e) {
            ToastManager.show(WebActivity.this, R.string.v_commit_not_crop);
        }
    }

    /**
     * 通过uri 获取文件路径
     */
    private File sendPicByUri(Uri contentUri) {

        // Resolves a gallery uri to a file, through the MediaStore DATA column when the resolver
        // returns a cursor, otherwise by treating the uri path as a file path. It returns null
        // after a toast when neither gives a usable path.
        String selectedImagePath = "";

        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);

        if (cursor != null) {
            // cursor不为null
            cursor.moveToFirst();
            String pathIndex = MediaStore.Images.Media.DATA;
            int columnIndex = cursor.getColumnIndex(pathIndex);
            selectedImagePath = cursor.getString(columnIndex);
            cursor.close();

            // The column may be null or hold the text null; both count as no picture.
            if (null == selectedImagePath || selectedImagePath.equals("null")) {
                ToastManager.show(WebActivity.this, R.string.v_commit_not_picture);
                return null;
            }
        } else {//cursor为null
            // With no cursor, the uri's path is used as a file path; for example, /sdcard/x.jpg is
            // accepted only if that file exists.
            File file = new File(contentUri.getPath());
            if (file.exists()) {
                selectedImagePath = file.getAbsolutePath();
            } else {
                ToastManager.show(WebActivity.this, R.string.v_commit_not_picture);
                return null;
            }
        }
        return new File(selectedImagePath);

    }

    /**
     * Upload flow: fetch an upload token from uploadModel.tokenUrl with the app's default headers,
     * then push the file with UploadManager and pass the stored key to the page's
     * uploadImageClick(navId, key). img is the cropped file, or null when no crop was done.
     */
    public void uploadImage(final File img) {
        // Goes on when img is null or exists. In both cases cameraFile must also exist, since it
        // is checked next even when img is the file uploaded.
        if (img == null || img.exists()) {
            final File file = cameraFile;
            if (file != null && file.exists()) {
                // The dialog stays up until the token error, upload failure or success branch
                // dismisses it.
                showCustomDialog(true);
                RequestQueue mQueue = Volley.newRequestQueue(this);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, uploadModel
                        .tokenUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("zhuren", "upload token response received");
                        QiniuTokenModel tokenModel = GsonUtil.getString2Cls(s, QiniuTokenModel.class);
                        // A missing model or empty data means there is no token to upload with.
                        if (tokenModel == null || tokenModel.data.isEmpty()) {
                            dismissCustomDialog();
                            ToastManager.show(WebActivity.this, R.string.img_upload_fail);
                            return;
                        }
                        // clipping == 1 uploads the cropped img; otherwise the original camera or
                        // gallery file is uploaded.
                        File upFile = uploadModel.clipping == 1 ? img : cameraFile;
                        File f = new File(upFile.getAbsolutePath());
                        AutoZone autoZone = new AutoZone(true, null);
                        Configuration config = new Configuration.Builder().zone(autoZone).build();
                        UploadManager uploadManager = new UploadManager(config);
                        // A null key leaves the choice of object key to the upload service; the
                        // stored key is read back from the response.
                        uploadManager.put(f, null, tokenModel.data, new UpCompletionHandler() {
                            @Override
                            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                Log.d("zhuren", s + responseInfo + jsonObject);
                                // The key field of the JSON response wins; with no JSON body, the
                                // first argument is used. Example: a response with key abc calls
                                // uploadImageClick('<navId>','abc').
                                String key = jsonObject != null ? jsonObject.optString("key") : s;
                                if (key != null && !key.isEmpty()) {
                                    String js = "uploadImageClick('" + uploadModel.navId + "','" + key + "')";
                                    Log.d("zhuren", js);
                                    dismissCustomDialog();
                                    WebActivity.this.webView.evaluateJavascript(js, null);
                                } else {
                                    dismissCustomDialog();
                                    ToastManager.show(WebActivity.this, R.string.img_upload_fail);
                                }
                            }
                        }, null);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        dismissCustomDialog();
                        ToastManager.show(WebActivity.this, R.string.img_upload_fail);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return HRNetManager.getDefaultRequestHeaders();
                    }
                };
                // Token requests use the shared retry policy and skip Volley's cache, so each
                // upload fetches a new token.
                stringRequest.setRetryPolicy(VolleyNetManager.newRetryPolicy());
                stringRequest.setShouldCache(false);
                mQueue.add(stringRequest);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On OK, the image key returned by the verify screen, or an empty string, goes to
        // validSuccessWithArg(navId, key); other result codes do nothing.
        if (requestCode == REQUEST_VERIFY_FACE) {
            if (resultCode == Activity.RESULT_OK) {
                String imageUrl = data.getStringExtra("imgKey");
                if (imageUrl == null) imageUrl = "";
                String call = "validSuccessWithArg('" + redirectInfo.navId + "','" + imageUrl + "')";
                webView.evaluateJavascript(call, null);
            }
            return;
        }

        // Photo flow codes: 900 camera, 901 gallery, 902 crop. With clipping == 1, camera and
        // gallery results go to the crop step and 902 uploads thumbFile; otherwise they upload at
        // once. Results other than OK only close the picker dialog.
        if (requestCode == 900 || requestCode == 901 || requestCode == 902) {
            switch (resultCode) {
                case RESULT_OK://照相及选取图片成功后
                    if (requestCode == 900) {//照相 图片拍照成功有图片
                        if (cameraFile != null && cameraFile.exists()) {//图片拍照成功有图片
                            if (uploadModel.clipping == 1) {
                                doCropPhoto(cameraFile);
                            } else {
                                uploadImage(null);
                            }
                        }
                    } else if (requestCode == 901) {//选取本地图片 选取图片成功
                        if (data != null) {
                            Uri photoUri = data.getData();
                            if (photoUri != null) {
                                // A failed lookup sets cameraFile to null; uploadImage then finds
                                // no file and does nothing.
                                cameraFile = sendPicByUri(photoUri);
                                if (uploadModel.clipping == 1) {
                                    doCropPhoto(cameraFile);
                                } else {
                                    uploadImage(null);
                                }
                            }
                        }
                    } else {//裁剪后的文件
                        uploadImage(thumbFile);
                    }
                    break;
            }
            // Runs for every result of these three codes, including cancellation.
            dismissSelectDialog();// 消掉选择框
            return;
        }


        // Any other result is treated as a file-chooser answer: the single-Uri callback below API
        // 21, the array callback from 21. A pending callback is answered, with null when
        // cancelled, and then cleared so a new chooser can start.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            Uri results = null;
            if (resultCode == RESULT_OK && requestCode == FILE_CHOOSER_RESULT_CODE) {
                if (null == mFilePathCallback)
                    return;
                results = data.getData();
            }

            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            }
        } else {
            Uri[] results = null;
            if (resultCode == RESULT_OK && requestCode == FILE_CHOOSER_RESULT_CODE) {
                if (null == mFilePathCallbackArray)
                    return;
                // With no Intent data, mCameraPhotoPath is used; otherwise the returned data
                // string becomes the single chosen uri.
                if (data == null) {
                    if (mCameraPhotoPath != null)
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }

            }

            if (mFilePathCallbackArray != null) {
                mFilePathCallbackArray.onReceiveValue(results);
                mFilePathCallbackArray = null;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (((HRApplication) getApplication()).isInit()) {
            // Page analytics run only once the application reports itself initialised; onPause
            // ends the same page name.
            MobclickAgent.onPageStart(url);
        }
        webView.onResume();

        // Clears this page's refresh mark, which close(1) from a child page sharing its objId may
        // have set.
        RedirectInfo.refreshList.remove(redirectInfo.objId);

        // The page's refresh(navId) is called on every resume.
        String call = "refresh('" + redirectInfo.navId + "')";
        webView.evaluateJavascript(call, null);
        // Location updates resume only if a location was requested earlier.
        if (locationController != null)
            locationController.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (((HRApplication) getApplication()).isInit()) {
            MobclickAgent.onPageEnd(url);
        }
        webView.onPause();
        if (locationController != null)
            locationController.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calls the page's leave(navId) each time the activity stops, for example when another
        // WebActivity opens on top of it.
        String call = "leave('" + redirectInfo.navId + "')";
        webView.evaluateJavascript(call, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBroadcastReceiver();
        if (webView != null) {
            // The web view is detached from its parent before destroy(), and the field is set to
            // null afterwards.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RELOAD_WEB:
                // One-time reload. The flag is stored only after the reload has been issued.
                webView.reload();
                SpManage.getInstance().put("zr.web.view.init", true);
                break;
            case WHAT_MSG_UPDATE_PROGRESS:
                // Moves the bar 5 points toward mProgress per message without passing it. Example:
                // bar 40 and target 60 give 45, 50, 55, 60, one step every 30 ms. Above 80 the bar
                // fades with alpha (100 - p) / 80, so 90 gives 0.125 and 100 gives 0.
                int progress = mProgressBar.getProgress() + 5;
                if (progress > mProgress) {
                    progress = mProgress;
                }

                mProgressBar.setProgress(progress);
                if (progress > 80) {
                    mProgressBar.setAlpha((100 - progress) / 80f);
                } else {
                    mProgressBar.setAlpha(1.0f);
                }

                // Keeps stepping only while the bar is behind the target; removing queued copies
                // first leaves a single message pending.
                if (progress < mProgress) {
                    getHandle().removeMessages(WHAT_MSG_UPDATE_PROGRESS);
                    getHandle().sendEmptyMessageDelayed(WHAT_MSG_UPDATE_PROGRESS, 30);
                }
                break;
            case MSG_LOCATION_RESULT:
                // The controller is polled, not called back. A model that exists when the timer
                // fires is sent as JSON to setMapLocation(navId, json).
                if (locationController.locationModel != null) {
                    String location = ConvertUtil.object2String(locationController.locationModel);
                    String js = "setMapLocation('" + redirectInfo.navId + "','" + location + "')";
                    Log.d("zhuren", js);
                    dismissCustomDialog();
                    webView.evaluateJavascript(js, null);
                } else {
                    // No result yet: poll again after 1.5 s, at most three extra times over the
                    // life of this activity, then give up with location_fail.
                    if (locTimes < 3) {
                        locTimes++;
                        getHandle().sendEmptyMessageDelayed(MSG_LOCATION_RESULT, 1500);
                    } else {
                        dismissCustomDialog();
                        ToastManager.show(this, R.string.location_fail);
                    }
                }
                break;
            default:
                break;
        }
    }

    //JS回调接口
    private final class JavaScriptInterface {
        /**
         * Activity used for the location permission request in getLocation.
         */
        private Activity mActivity;

        /**
         * Created once in onCreate and registered as AppJs. Its methods are called from a web-view
         * thread, which is why most of the UI work and activity launches inside them are posted
         * with runOnUiThread.
         */
        JavaScriptInterface(Activity activity) {
            this.mActivity = activity;
        }

        //登录成功
        @JavascriptInterface
        public void login(String jsonBean) {
            Log.d("zhuren", "login");
            //保存UserInfo到SP
            SpManage.getInstance().put("UserInfo", jsonBean);

            // Returns to MainActivity, sends hr.page.refresh, then switches to the me tab through
            // hr.tab.main.change.
            MainActivity.startClearTop(mActivity);
            Intent refreshIntent = new Intent("hr.page.refresh");
            sendBroadcast(refreshIntent);

            Intent intent = new Intent("hr.tab.main.change");
            intent.putExtra("hr.e.tab.id", R.id.home_tab_me);
            sendBroadcast(intent);

        }


        //收藏
        @JavascriptInterface
        public void collect(String collectType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        //分享
        @JavascriptInterface
        public void share(String json) {
            Log.d("zhuren", "share" + json);
            // Malformed JSON gives null and the call is dropped without any message.
            final ShareData shareData = GsonUtil.getString2Cls(json, ShareData.class);
            if (shareData != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareContent(shareData);
                    }
                });
            }
        }

        //复制
        @JavascriptInterface
        public void duplicate(String json) {
            // Copies the string as given to the clipboard as plain text, without parsing it.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  //获取系统剪贴板
            ClipData clip = ClipData.newPlainText("text", json);  //创建剪贴数据集
            clipboard.setPrimaryClip(clip);
        }

        //下载文件
        @JavascriptInterface
        public void download(String json) {
            // Needs a parsed model with a non-empty url; otherwise filePathError is shown.
            final DownloadModel dm = GsonUtil.getString2Cls(json, DownloadModel.class);
            if (dm != null && !dm.url.isEmpty()) {
                // Parked before the permission check, so onRequestPermissionsResult can resume the
                // download if the user has to be asked first.
                downloadModel = dm;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission
                                .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {//已授权
                            downloadFile(dm);
                        } else {//没有授权，则申请存储权限
                            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            ActivityCompat.requestPermissions(WebActivity.this, permissions, REQUEST_CODE_WRITE_E_STORAGE);
                        }
                    }
                });
            } else {
                ToastManager.show(WebActivity.this, R.string.filePathError);
            }
        }

        //上传图片
        @JavascriptInterface
        public void uploadImage(String json) {
            Log.d("zhuren", "uploadImage" + json);
            // Stored in the activity field because the camera, gallery and crop results read it
            // later. A parse failure sets the field to null and shows nothing.
            uploadModel = GsonUtil.getString2Cls(json, UploadModel.class);
            if (uploadModel == null) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog's buttons report back to WebActivity.onClick: take photo, local
                    // picture and cancel.
                    SSOperationDialog.getInstance().showOperationSelectPhotoGet(WebActivity.this, WebActivity.this);
                    SSOperationDialog.getInstance().setCancelListener(WebActivity.this);
                }
            });
        }

        //查看图片
        @JavascriptInterface
        public void showImage(String json) {
            Log.d("zhuren", "showImage" + json);
            // Only the model's tokenUrl is used, as the url passed to the image dialog.
            final UploadModel um = GsonUtil.getString2Cls(json, UploadModel.class);
            if (um == null) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SSOperationDialog.getInstance().showShowImageDialog(WebActivity.this, um.tokenUrl);
                }
            });
        }

        //照相
        @JavascriptInterface
        public void camera(String json) {
            // Handles the model the same way as uploadImage, but goes straight to the camera
            // without the choice dialog.
            uploadModel = GsonUtil.getString2Cls(json, UploadModel.class);
            if (uploadModel == null) return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission
                            .CAMERA) == PackageManager.PERMISSION_GRANTED) {//已授权
                        cameraFile = Utility.selectPicFromCamera(getApplication(), System
                                .currentTimeMillis() + "", WebActivity.this, 900);//开启相机
                    } else {//没有授权，则申请照相机权限
                        String[] permissions = {Manifest.permission.CAMERA};
                        ActivityCompat.requestPermissions(WebActivity.this, permissions, REQUEST_CODE_CAMERA);
                    }
                }
            });
        }

        //注册科大讯飞
        @JavascriptInterface
        public void registerXF(String authId) {
            Log.d("zhuren", "registerXF:" + authId);
            // registerFace reads thumbFile, so a cropped photo must already have been taken in
            // this activity.
            final String userId = authId;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    registerFace(userId);
                }
            });
        }

        //验证人脸
        @JavascriptInterface
        public void validUser(String userName, String signType, String arg) {
            // Saved in the field so the 4097 permission branch can relaunch with the same data.
            // address is filled only if a location has already been obtained.
            mFaceAlignImageModel = new FaceAlignImageModel();
            mFaceAlignImageModel.userName = userName;
            mFaceAlignImageModel.signType = signType;
            mFaceAlignImageModel.imageUrl = arg;
            mFaceAlignImageModel.address = (locationController != null && locationController.locationModel != null)
                    ? locationController.locationModel.address : null;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FaceAlignmentActivity.startForResult(WebActivity.this, REQUEST_VERIFY_FACE, mFaceAlignImageModel);
                }
            });

        }

        //带地址跳转
        @JavascriptInterface
        public void redirect(String json) {
            Log.d("zhuren", "redirect" + json);
            final RedirectInfo redirectInfo = GsonUtil.getString2Cls(json, RedirectInfo.class);
            if (redirectInfo == null) return;
            // The target inherits this page's objId, so its close(1) marks this page for refresh.
            redirectInfo.objId = WebActivity.this.redirectInfo.objId;

            // Main-tab hash routes return to MainActivity (cleared to the top) and switch tab by
            // broadcast; any other url opens a new WebActivity. Example: #/index/works selects
            // home_tab_work.
            switch (redirectInfo.url) {
                case "#/member/company/index":
                case "#/member/worker/index":
                case "#/member/labor/index":
                case "#/member/contractors/index":
                    MainActivity.startClearTop(WebActivity.this);
                    Intent intent = new Intent("hr.tab.main.change");
                    intent.putExtra("hr.e.tab.id", R.id.home_tab_me);
                    sendBroadcast(intent);
                    break;
                case "#/index/home/android":
                    MainActivity.startClearTop(WebActivity.this);
                    Intent homeTabIntent = new Intent("hr.tab.main.change");
                    homeTabIntent.putExtra("hr.e.tab.id", R.id.home_tab_home);
                    sendBroadcast(homeTabIntent);
                    break;
                case "#/index/projects":
                    MainActivity.startClearTop(WebActivity.this);
                    Intent projectTabIntent = new Intent("hr.tab.main.change");
                    projectTabIntent.putExtra("hr.e.tab.id", R.id.home_tab_project);
                    sendBroadcast(projectTabIntent);
                    break;
                case "#/index/works":
                    MainActivity.startClearTop(WebActivity.this);
                    Intent workTabIntent = new Intent("hr.tab.main.change");
                    workTabIntent.putExtra("hr.e.tab.id", R.id.home_tab_work);
                    sendBroadcast(workTabIntent);
                    break;
                case "#/attendance/index":
                    MainActivity.startClearTop(WebActivity.this);
                    Intent msgTabIntent = new Intent("hr.tab.main.change");
                    msgTabIntent.putExtra("hr.e.tab.id", R.id.home_tab_msg);
                    sendBroadcast(msgTabIntent);
                    break;
                default:
                    WebActivity.start(WebActivity.this, redirectInfo);
                    break;
            }
        }

        //弹框
        @JavascriptInterface
        public void alert(String text) {
            Log.d("zhuren", "alert:" + text);
            ToastManager.show(WebActivity.this, text);
        }

        //关闭页面，需要时标记刷新
        @JavascriptInterface
        public void close(int refresh) {
            // refresh == 1 adds this page's objId to the shared refresh list once, without
            // duplicates; the onResume of a page with that objId removes it again.
            if (refresh == 1)
                if (!RedirectInfo.refreshList.contains(redirectInfo.objId))
                    RedirectInfo.refreshList.add(redirectInfo.objId);
            finish();
        }

        //设置未读消息数
        @JavascriptInterface
        public void setMessageSpot(int num) {
            // Broadcasts the unread count under the hr.e.msg.unread extra on the hr.msg.unread
            // action.
            Intent intent = new Intent("hr.msg.unread");
            intent.putExtra("hr.e.msg.unread", num);
            sendBroadcast(intent);
        }

        //获取经纬度
        @JavascriptInterface
        public void getLocation() {
            // With permission, starts the controller and checks for a result after 1.5 s. Without
            // it, asks for permission, and onRequestPermissionsResult runs the same steps once it
            // is granted.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (locationController == null) {
                    locationController = LocationController.shared;
                    locationController.locationModel = null;
                }
                showCustomDialog();
                locationController.start();
                getHandle().removeMessages(MSG_LOCATION_RESULT);
                getHandle().sendEmptyMessageDelayed(MSG_LOCATION_RESULT, 1500);
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.
                        permission.ACCESS_FINE_LOCATION}, REQUEST_PER_LOCATION);
            }
        }
    }

    private void registerFace(final String authId) {
        // Uses the cropped picture in thumbFile; a missing file and a file that cannot be decoded
        // both stop with the same toast.
        if (thumbFile == null) {
            ToastManager.show(this, "注册失败，请重新拍照再试");
            return;
        }
        Bitmap bmp = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
        if (bmp == null) {
            ToastManager.show(this, "注册失败，请重新拍照再试");
            return;
        }

        // The dialog is dismissed by register() or onCompleted.
        showCustomDialog();
        //重注册时需要把以前的人脸信息删除
        SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
        // Parameters: auth_id from the page, sst reg and property del; the JPEG bytes form the
        // request data.
        mFaceRequest = new FaceRequest(this);
        mFaceRequest.setParameter("auth_id", authId);
        mFaceRequest.setParameter("sst", "reg");
        mFaceRequest.setParameter("property", "del");

        //bitmap数据转字节数组
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // JPEG at quality 80.
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        byte[] data = bos.toByteArray();
        // Results come back through mRequestListener: onBufferReceived for the JSON reply and
        // onCompleted for the final state.
        mFaceRequest.sendRequest(data, mRequestListener);
    }

    //科大讯飞人脸注册响应
    private RequestListener mRequestListener = new RequestListener() {
        // Events are not used.
        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        /**
         * 注册回调消息,数据格式为json
         * sst 为 reg 时交给 register 处理
         */
        public void onBufferReceived(byte[] buffer) {
            try {
                // Decoding and parsing errors are swallowed, so a bad reply leaves onCompleted
                // alone to close the dialog.
                String result = new String(buffer, "utf-8");
                Log.d("FaceDemo", result);

                JSONObject object = new JSONObject(result);
                String sst = object.optString("sst");
                if ("reg".equals(sst)) {
                    register(object);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException ignore) {
            }
        }

        @Override
        public void onCompleted(SpeechError error) {
            // Always closes the dialog. A null error shows nothing here; success is reported to
            // the page by register().
            dismissCustomDialog();
            if (error != null) {
                // Error 10121 has its own message; any other error shows the SDK's plain
                // description.
                if (error.getErrorCode() == 10121) {
                    //注册已经存在
                    ToastManager.show(WebActivity.this, "authid已经被注册，请更换后再试");
                } else {
                    ToastManager.show(WebActivity.this, error.getPlainDescription(true));
                }
            }
        }
    };

    /**
     * 人脸注册
     *
     * @param object 注册结果，ret 为 0 表示成功
     * @throws JSONException
     */
    private void register(JSONObject object) throws JSONException {
        dismissCustomDialog();
        // A ret other than 0 is a failure. getInt and getString throw JSONException on missing
        // fields, which onBufferReceived swallows.
        int ret = object.getInt("ret");
        if (ret != 0) {
            ToastManager.show(WebActivity.this, "注册失败");
            return;
        }
        final String gid = object.getString("gid");
        // Only rst equal to success reports back, calling registerXFBack(navId, gid) on the UI
        // thread; any other rst shows the failure toast.
        if ("success".equals(object.get("rst"))) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String result = "registerXFBack('" + redirectInfo.navId + "','" + gid + "')";
                    webView.evaluateJavascript(result, null);
                }
            });
        } else {
            ToastManager.show(WebActivity.this, "注册失败");
        }
    }
}
