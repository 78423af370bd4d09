/*
 * Produces a fresh uri for a crop result, either as a MediaStore image row or as a cache-dir file.
 */
package com.selvetra.ixreto.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

public class TUriUtils {

    /**
     * 给裁剪结果用的临时 uri。10.0 起裁剪应用写不了本应用的目录，所以在媒体库里新建一条图片记录，
     * 返回它的 content uri(用完由调用方 delete)；之前用外部缓存目录里的临时文件 uri
     */
    public static Uri getTempSchemeUri(Context context) {
        // The millisecond timestamp keeps names apart between calls, though two calls in the same
        // millisecond get the same name.
        String name = "crop_temp_" + System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // insert returns null if the row cannot be created, and that null is passed on to the
            // caller.
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return Uri.fromFile(new File(context.getExternalCacheDir(), name));
    }
}
