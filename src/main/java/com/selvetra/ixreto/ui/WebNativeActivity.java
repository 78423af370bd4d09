/*
 * Shows a single web page: start() puts a RedirectInfo into the Intent, and onCreate reads it
 * back, sets the title and loads the url. titleBar and webView are used right after
 * super.onCreate, so they must already be filled by then.
 */
package com.selvetra.ixreto.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.TitleBar;

/**
 * 协议、隐私政策页面：系统 WebView 打开 RedirectInfo 的地址，标题取自 RedirectInfo。
 */
public class WebNativeActivity extends HRBaseActivity {

    private static final String EXTRA_REDIRECT_INFO = WebNativeActivity.class.getSimpleName() + ".Extra.Redirect" +
            ".Info";

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.wv_main)
    private WebView webView;

    public static void start(Activity context, RedirectInfo redirectInfo) {
        // The Intent is built from the application context but started from the calling activity,
        // so no new-task flag is needed.
        Intent intent = new Intent(context.getApplicationContext(), WebNativeActivity.class);
        intent.putExtra(EXTRA_REDIRECT_INFO, redirectInfo);
        context.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_web_native);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RedirectInfo redirectInfo = getIntent().getParcelableExtra(EXTRA_REDIRECT_INFO);
        // The extra is required; if it is missing, redirectInfo is null and this line throws.
        titleBar.setTitle(redirectInfo.title);

        // 相对地址与 WebActivity 一样拼在门户域名后
        String url = redirectInfo.url;
        // A relative path gets the fixed host prefixed. Urls starting with https also pass this
        // check and stay unchanged.
        if (!url.startsWith("http")) {
            url = "http://app.hrportal.example" + url;
        }

        // 页面内的链接留在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
