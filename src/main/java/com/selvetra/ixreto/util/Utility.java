/*
 * Builds and starts system intents for taking a photo, picking an image and opening the dialer.
 */
package com.selvetra.ixreto.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class Utility {

    /**
     * 打开系统相机拍照，照片存到 PathUtil.DIR_IMG 下的 name.jpg，返回该文件；结果回到 activity 的 requestCode
     */
    public static File selectPicFromCamera(Context context, String name, Activity activity, int requestCode) {
        // The caller keeps the returned File to read the photo once the result arrives.
        File file = new File(PathUtil.DIR_IMG, name + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The write grant lets the camera app write through the content uri that FileUtils hands
        // out from Android 7.0 on.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUri(context, file));
        activity.startActivityForResult(intent, requestCode);
        return file;
    }

    /**
     * 从相册选图，选中图片的 uri 在结果 Intent 的 getData() 里
     */
    public static void selectPicFromLocal(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开拨号界面并填好号码，由用户自己拨出(不需要拨打电话权限)
     */
    public static void callPhone(Context context, String phone) {
        // Whatever text is passed is appended after "tel:" as it is.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }
}
