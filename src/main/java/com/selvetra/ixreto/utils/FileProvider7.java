/*
 * Wraps FileProvider for sharing files with other apps, and copies the content behind a uri into a
 * local file path with an 8 KB buffer.
 */
package com.selvetra.ixreto.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/***
 * 7.0 起文件要经 FileProvider 给其他应用；authority 为 包名 + ".fileprovider"，路径见 res/xml/file_paths.xml
 */
public class FileProvider7 {

    public static Uri getUriForFile(Context context, File file) {
        // The authority must match the provider declared in the manifest. FileProvider throws
        // IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * 把 uri 指向的内容复制到 path(覆盖原文件)；读写失败只打印
     */
    public static void copayFileFromUriToPath(Context context, Uri uri, String path) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            // Errors, including a uri that cannot be opened, are only printed, so the caller
            // cannot tell a failed copy from a finished one.
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
