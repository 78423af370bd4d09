package com.selvetra.ixreto.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.github.abel533.echarts.json.GsonOption;

/**
 * WebView showing one ECharts chart: it loads assets/echarts/echarts.html and hands the page the
 * option as JSON.
 */
public class EchartView extends WebView {

    public EchartView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public EchartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // echarts.html draws through JavaScript, and loadEcharts is a function of that page.
        getSettings().setJavaScriptEnabled(true);
        loadUrl("file:///android_asset/echarts/echarts.html");
    }

    /**
     * Draws the chart anew from option. Call it once the page has loaded (onPageFinished);
     * before that the page has no loadEcharts yet.
     */
    public void refreshEchartsWithOption(GsonOption option) {
        // A null option leaves the chart as it is.
        if (option == null) {
            return;
        }
        // GsonOption's toString is JSON, which is passed as a JavaScript object literal. The
        // result is not read.
        evaluateJavascript("loadEcharts(" + option.toString() + ")", null);
    }
}
