// Plain stand-in for the Umeng share SDK (remote share platforms, not rebuilt): lets the app's code run.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * open() 弹出分享面板；选中平台后先回调 onStart，
 * 平台 SDK 不在本构建中，分享到不了平台，随后回调 onError。
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        String[] labels = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            labels[i] = displayList[i].getLabel();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(displayList[which]);
                    }
                })
                .show();
    }

    private void share(SHARE_MEDIA platform) {
        if (listener == null) {
            return;
        }
        // Every pick ends in onError, never in onResult as the Umeng SDK gives on a successful
        // share; with no callback set nothing happens at all, where the SDK would still share.
        listener.onStart(platform);
        String message;
        if (activity.getPackageManager().getLaunchIntentForPackage(platform.getPackageName()) == null) {
            message = "未安装" + platform.getAppName() + "客户端";
        } else {
            message = "无法连接" + platform.getAppName() + "，分享失败";
        }
        listener.onError(platform, new Throwable(message));
    }
}
