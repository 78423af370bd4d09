/*
 * Shows a web page inside a tab of the host MainActivity and connects it to native code. The URL,
 * title and nav id come from the fragment arguments. After each page load, the stored user info is
 * passed to the page's init() function. The object registered as "AppJs" lets page scripts switch
 * tabs, open WebActivity, copy text, download files, show toasts, log out and set the unread
 * count. The host's loading indicator is hidden when a page finishes or fails to load, and also
 * after a three-second fallback. Lifecycle and hide/show events pause or resume the WebView and
 * call the page's refresh() with the nav id.
 */
package com.selvetra.ixreto.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.tordanix.okamilib.utils.KmLog;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.SpManage;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.ui.base.HRBaseFragment;
import com.selvetra.ixreto.util.GsonUtil;

import org.xutils.common.util.MD5;

public class WebFragment extends HRBaseFragment implements View.OnClickListener {
    private static final String TAG = WebFragment.class.getSimpleName();
    /**
     * Argument keys are prefixed with the simple class name, so for example the URL key is
     * "WebFragment.e.url".
     */
    public static final String EXTRA_TITLE = TAG + ".e.title";
    public static final String EXTRA_NAV_ID = TAG + ".e.nav.id";
    public static final String EXTRA_URL = TAG + ".e.url";

    /**
     * Builds the arguments that onCreateView reads. A null or empty url means no page is loaded
     * until refresh(String) supplies one.
     */
    public static Bundle getBundle(String title, String url, String navId) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_URL, url);
        bundle.putString(EXTRA_NAV_ID, navId);
        return bundle;
    }

    /**
     * The page this fragment stands for, replaced by refresh(String). onPageFinished uses it to
     * decide on search, and it is passed to opensElsewhere as the current page.
     */
    private String url = null;
    private String navId = null;
    /**
     * Holds the id stamped onto the most recent RedirectInfo in redirect().
     */
    private String redirectId = null;
    /**
     * Created with the constructing thread's looper and used only for the delayed loading
     * fallback.
     */
    private Handler handler = new Handler();

    @ViewInject(R.id.tb_title)
    private Toolbar toolbar;

    @ViewInject(R.id.tv_title)
    private TextView title;

    @ViewInject(R.id.wv_main)
    private WebView webView;

    @ViewInject(R.id.iv_btn_search)
    private View searchBtn;

    @ViewInject(R.id.rv_search_container)
    private View searchContainer;

    @ViewInject(R.id.btn_cancel)
    private View cancelBtn;

    @ViewInject(R.id.iv_search)
    private View searchIcon;

    @ViewInject(R.id.et_search)
    private EditText searchInput;

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fgm_web, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lines below use the injected view fields, so they rely on super.onCreateView having
        // inflated the layout and filled them.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            title.setText(bundle.getString(EXTRA_TITLE));
            url = bundle.getString(EXTRA_URL);
            navId = bundle.getString(EXTRA_NAV_ID);
        }
        // Settings are applied before the first loadUrl, so the first page already runs with
        // JavaScript and DOM storage on.
        initWebViewSettings();
        WebView.setWebContentsDebuggingEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KmLog.e(TAG, "shouldOverrideUrlLoading url:" + url);
                // file: links are consumed here: returning true stops the WebView from loading
                // them, and nothing else happens.
                if (url != null && "file".equalsIgnoreCase(Uri.parse(url).getScheme())) {
                    return true;
                }
                // Gets both the clicked URL and this fragment's own URL; when it returns true the
                // link counts as handled and is not loaded in this view.
                if (WebActivity.opensElsewhere(getActivity(), url, WebFragment.this.url)) {
                    return true;
                }
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The stored "UserInfo" string goes through escapeJs so it can sit inside the
                // single-quoted argument of the page's init().
                view.evaluateJavascript("init('" + WebActivity.escapeJs(SpManage.getInstance().getString("UserInfo")) + "')", null);
                // Checks the fragment's own URL, not the page that just finished, so every load
                // under a projects tab wires up search again.
                if (WebFragment.this.url.contains("#/index/projects")) {
                    searchBtn.setVisibility(View.VISIBLE);
                    searchBtn.setOnClickListener(WebFragment.this);
                    searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Only the keyboard's search action runs a search; returning false for
                            // other actions leaves them to the default handling.
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                search(searchInput.getText().toString());
                                return true;
                            }
                            return false;
                        }
                    });
                }
                dismissLoading(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dismissLoading(false);
            }
        });
        // Page scripts reach the inner class's annotated methods through the global name AppJs.
        webView.addJavascriptInterface(new JavaScriptInterface(getActivity()), "AppJs");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        // Fallback so the loading indicator does not stay up on a slow or stalled load; it fires
        // 3000 ms after view creation whether or not the page has finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading(true);
            }
        }, 3000);
        return view;
    }

    /**
     * With delay true the call comes from the handler's runnable and dismisses directly; otherwise
     * it goes through runOnUiThread. It returns early once the fragment has no activity, for
     * example when the timer fires after the fragment has left.
     */
    private void dismissLoading(boolean delay) {
        Activity activity = getActivity();
        if (activity == null) { // 页面已经销毁
            return;
        }
        if (delay) {
            ((MainActivity) activity).dismissLoading();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) activity).dismissLoading();
                }
            });
        }
    }

    private void initWebViewSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许js自动打开窗口
        settings.setAllowFileAccess(true);// 设置可以访问文件
        // Narrow columns together with a wide viewport and overview mode make the page start out
        // fitted to the screen width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);// 支持缩放
        settings.setBuiltInZoomControls(true);// 设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setAppCacheEnabled(true);// 启用应用缓存
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);// 启用定位
        settings.setAppCacheMaxSize(Long.MAX_VALUE);// 缓存大小不限制
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every load bypasses the cache, even though app cache is switched on with no size limit.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowUniversalAccessFromFileURLs(false);
    }

    @Override
    public void onClick(View v) {
        // The cancel and icon listeners are attached only when the search button is first tapped,
        // so those views do nothing before the search bar has been opened.
        switch (v.getId()) {
            case R.id.iv_btn_search:
                searchContainer.setVisibility(View.VISIBLE);
                cancelBtn.setOnClickListener(WebFragment.this);
                searchIcon.setOnClickListener(WebFragment.this);
                break;
            case R.id.btn_cancel:
                searchContainer.setVisibility(View.GONE);
                // Passing null sends an empty term, giving search('','projects_controller').
                search(null);
                break;
            case R.id.iv_search:
                search(searchInput.getText().toString());
                break;
        }
    }

    private void search(String text) {
        // 转义后放入JS单引号字符串
        String escaped = text == null ? "" : WebActivity.escapeJs(text);
        // String.replace is literal, not regex, so the escaped text is inserted as is. For
        // example, abc becomes search('abc','projects_controller').
        String script = "search('&text&','projects_controller')".replace("&text&", escaped);
        webView.evaluateJavascript(script, null);
    }

    /**
     * A non-empty url replaces this.url, which changes later search wiring and opensElsewhere
     * checks, and then loads and reloads it. A null or empty url only reloads. Nothing happens
     * while webView is null, such as after onDestroy.
     */
    public void refresh(String url) {
        Log.d("zhuren", url + ":" + this.url);
        if (webView != null) {
            if (url != null && !url.isEmpty()) {
                this.url = url;
                webView.loadUrl(url);
                webView.reload();
            } else {
                webView.reload();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // "" + navId turns a null id into the text "null", and onPause uses the same key so start
        // and end match.
        MobclickAgent.onPageStart("" + navId);
        if (webView != null) {
            webView.onResume();
            // With navId 3 the page receives refresh('3').
            String script = "refresh('" + navId + "')";
            webView.evaluateJavascript(script, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("" + navId);
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Hiding or showing a fragment does not trigger onPause or onResume, so the WebView is paused
     * here, and on show it is resumed and the page's refresh() is called again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (webView != null) {
            if (hidden) {
                webView.onPause();
            } else {
                webView.onResume();
                String script = "refresh('" + navId + "')";
                webView.evaluateJavascript(script, null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The view is detached from its parent before destroy(), and the field is nulled so
            // later refresh or lifecycle calls skip it.
            ViewParent viewParent = webView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    // 与JS交互
    private final class JavaScriptInterface {
        /**
         * Captured at construction and used for tab switching in redirect. The other bridge
         * methods look up the activity at call time.
         */
        private Activity mActivity;

        JavaScriptInterface(Activity activity) {
            mActivity = activity;
        }

        @android.webkit.JavascriptInterface
        public void redirect(String info) {
            Log.d("jcc", info);
            // Malformed JSON that yields null is ignored.
            RedirectInfo redirectInfo = GsonUtil.getString2Cls(info, RedirectInfo.class);
            if (redirectInfo == null) return;
            // Each call stamps a new id: the MD5 hex of the current time in milliseconds.
            redirectId = MD5.md5(String.valueOf(System.currentTimeMillis()));
            redirectInfo.objId = redirectId;
            // 拦截
            switch (redirectInfo.url) {
                case "#/index/home/android":
                    ((MainActivity) mActivity).setTabBarSelected(R.id.home_tab_home);
                    break;
                case "#/index/projects":
                    ((MainActivity) mActivity).setTabBarSelected(R.id.home_tab_project);
                    break;
                case "#/index/works":
                    ((MainActivity) mActivity).setTabBarSelected(R.id.home_tab_work);
                    break;
                case "#/attendance/index":
                    ((MainActivity) mActivity).setTabBarSelected(R.id.home_tab_msg);
                    break;
                // All four member routes select the same "me" tab.
                case "#/member/company/index":
                case "#/member/worker/index":
                case "#/member/labor/index":
                case "#/member/contractors/index":
                    ((MainActivity) mActivity).setTabBarSelected(R.id.home_tab_me);
                    break;
                // Any route not listed opens in a separate WebActivity.
                default:
                    WebActivity.start(getActivity(), redirectInfo);
            }
        }

        @android.webkit.JavascriptInterface
        public void duplicate(String text) {
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copied as plain text with the clip label "text".
            ClipData clip = ClipData.newPlainText("text", text);
            cm.setPrimaryClip(clip);
        }

        @android.webkit.JavascriptInterface
        public void download(String name, String url) {
            DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            // Only the title is set, so the file's destination and notification follow
            // DownloadManager defaults.
            DownloadManager.Request req = new DownloadManager.Request(uri);
            req.setTitle(name);
            dm.enqueue(req);
        }

        @android.webkit.JavascriptInterface
        public void alert(String message) {
            ToastManager.show(getActivity(), message);
        }

        @android.webkit.JavascriptInterface
        public void logout() {
            Log.d("jcc", "logout");
            RedirectInfo redirectInfo = new RedirectInfo();
            redirectInfo.url = "#/sign/login";
            redirectInfo.title = getString(R.string.login);
            // Stored cookies and user info are cleared before the login page opens, so the next
            // init() call receives whatever is now stored.
            SpManage.getInstance().put("Cookies", null);
            SpManage.getInstance().put("UserInfo", null);
            WebActivity.start(getActivity(), redirectInfo);
        }

        @android.webkit.JavascriptInterface
        public void setMessageSpot(int number) {
            ((MainActivity) getActivity()).setMsgUnread(number);
        }
    }
}
