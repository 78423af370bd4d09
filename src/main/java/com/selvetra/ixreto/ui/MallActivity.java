/*
 * Loads one fixed remote page into an smtt WebView and lets page script pick images from the
 * device. onCreate wires the two buttons, applies the settings, installs a client that keeps link
 * navigation inside the view, and installs a chrome client that records load progress and answers
 * file-input requests. A file request stores the page's callback in one of two fields and launches
 * the system content picker. onActivityResult passes the chosen URI back through whichever
 * callback matches the running SDK level and then clears it. The back button walks the WebView
 * history before it finishes the screen.
 */
package com.selvetra.ixreto.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tordanix.okamilib.utils.KmLog;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.ui.base.HRBaseActivity;

public class MallActivity extends HRBaseActivity implements View.OnClickListener {

    private static final String TAG = MallActivity.class.getSimpleName();

    /**
     * These fields are bound through the ViewInject annotation, and onCreate uses them right after
     * super.onCreate, so binding must already be done at that point.
     */
    @ViewInject(R.id.btn_back) private View backBtn;
    @ViewInject(R.id.btn_close) private View closeBtn;
    @ViewInject(R.id.pb_web_loading) private ProgressBar mProgressBar;
    @ViewInject(R.id.tv_title) private TextView title;
    @ViewInject(R.id.wv_main) private WebView webView;

    /**
     * Callback for the single-URI chooser hooks; while it is non-null a picker is treated as open,
     * and further single-URI requests are ignored.
     */
    private ValueCallback<Uri> mFilePathCallback;
    /**
     * Callback for onShowFileChooser; a new request first answers the previous one with null, so
     * the old page request is closed before the field is replaced.
     */
    private ValueCallback<Uri[]> mFilePathCallbackArray;
    /**
     * Read only when the picker returns RESULT_OK with no intent; while it is null, that case
     * delivers an empty result.
     */
    private String mCameraPhotoPath;
    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    /**
     * Latest progress value from onProgressChanged, kept so the handler message posted there can
     * read it.
     */
    private int mProgress;

    private static final int WHAT_MSG_UPDATE_PROGRESS = 10000;

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_web_mall);
    }

    public static void start(Activity activity){
        activity.startActivity(new Intent(activity.getApplicationContext(),MallActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        initWebViewSettings();

        // Navigation requests are loaded back into this same WebView, and each URL is logged at
        // error level.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                KmLog.e(TAG, "shouldOverrideUrlLoading url:" + url);
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView,
                                                              String s) {
                return super.shouldInterceptRequest(webView, s);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                mProgress = i;
                // A message is posted only if none is already queued, so a burst of progress
                // callbacks collapses into one pending update that reads the newest mProgress.
                if(!getHandle().hasMessages(WHAT_MSG_UPDATE_PROGRESS)) getHandle().sendEmptyMessage(WHAT_MSG_UPDATE_PROGRESS);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                openFileChooser(valueCallback, "");
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                if (mFilePathCallback != null) {
                    return;
                }
                mFilePathCallback = valueCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILE_CHOOSER_RESULT_CODE);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                openFileChooser(valueCallback, acceptType);
            }

            // Returning true tells the WebView that the app owns this callback and will call it
            // later from onActivityResult.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (mFilePathCallbackArray != null) {
                    mFilePathCallbackArray.onReceiveValue(null);
                }
                mFilePathCallbackArray = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILE_CHOOSER_RESULT_CODE);
                return true;
            }

        });
        webView.loadUrl("http://mall.example/");
    }

    /**
     * JavaScript, popup windows, zoom, DOM storage, databases and geolocation are enabled, and
     * file access is disabled. LOAD_NO_CACHE makes page loads skip the HTTP cache.
     */
    private void initWebViewSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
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
        settings.setAllowUniversalAccessFromFileURLs(false);
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode,  Intent intent) {
        // Lollipop and later answer through the array callback filled by onShowFileChooser; older
        // levels answer through the single-URI callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == FILE_CHOOSER_RESULT_CODE) {
                    // With no pending array request, there is nothing to answer, so the method
                    // returns early.
                    if(null == mFilePathCallbackArray) return;
                    if (intent == null) {
                        // If there is not data, then we may have taken a photo
                        if (mCameraPhotoPath != null) {
                            // With no intent data, the stored camera path, if any, becomes the
                            // single result.
                            results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
            }
            // When the picker is cancelled, results stays null and is still delivered, so the page
            // sees an empty selection and can ask again.
            if(null != mFilePathCallbackArray){
                mFilePathCallbackArray.onReceiveValue(results);
                mFilePathCallbackArray = null;
            }

        } else {
            Uri result = null;
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == FILE_CHOOSER_RESULT_CODE) {
                    if(null == mFilePathCallback) return;
                    // A RESULT_OK with a null intent yields a null URI rather than a crash.
                    result = intent == null ? null : intent.getData();
                }
            }
            if(mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(result);
                mFilePathCallback = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                // Back first pops WebView history; only when none remains does it close the
                // activity, while the close button exits at once.
                if(webView.canGoBack()) webView.goBack();
                else finish();
                break;
            case R.id.btn_close:
                finish();
                break;
        }
    }
}
