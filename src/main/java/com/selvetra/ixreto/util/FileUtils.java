/*
 * Chooses the kind of uri used to hand a file to another app, based on the platform version.
 */
package com.selvetra.ixreto.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.selvetra.ixreto.utils.FileProvider7;

import java.io.File;

public class FileUtils {

    /**
     * 文件转可以交给其他应用的 uri：7.0 起走 FileProvider 的 content uri，之前用 file uri
     */
    public static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider7.getUriForFile(context, file);
        }
        return Uri.fromFile(file);
    }
}
