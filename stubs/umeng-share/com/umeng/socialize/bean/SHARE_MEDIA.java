// Plain stand-in for the Umeng share SDK (remote share platforms, not rebuilt): lets the app's code run.
package com.umeng.socialize.bean;

/**
 * Four platforms only; Umeng's enum has more.
 */
public enum SHARE_MEDIA {
    SINA("新浪微博", "微博", "com.sina.weibo"),
    QQ("QQ", "QQ", "com.tencent.mobileqq"),
    WEIXIN("微信", "微信", "com.tencent.mm"),
    WEIXIN_CIRCLE("微信朋友圈", "微信", "com.tencent.mm");

    private final String label;
    private final String appName;
    private final String packageName;

    SHARE_MEDIA(String label, String appName, String packageName) {
        this.label = label;
        this.appName = appName;
        this.packageName = packageName;
    }

    // 分享面板上显示的名字
    public String getLabel() {
        return label;
    }

    // 平台客户端的名字和包名
    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }
}
