// Plain stand-in for the Umeng share SDK (remote share platforms, not rebuilt): lets the app's code run.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微信回调页：这里没有微信 SDK，不会有回调要处理，打开即关闭。
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
