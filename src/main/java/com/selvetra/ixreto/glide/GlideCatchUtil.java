package com.selvetra.ixreto.glide;

import android.content.Context;
import android.text.format.Formatter;

import com.bumptech.glide.Glide;
import com.selvetra.ixreto.app.HRApplication;
import com.selvetra.ixreto.glide.config.GlideCatchConfig;

import java.io.File;

/**
 * Size and clearing of Glide's disk cache (the folder set up by HRGlideModule).
 */
public class GlideCatchUtil {
    private static final GlideCatchUtil instance = new GlideCatchUtil();

    public static GlideCatchUtil getInstance() {
        return instance;
    }

    /**
     * Readable size of the cache folder, e.g. "1.23 MB".
     */
    public String getCacheSize() {
        Context context = HRApplication.getContext();
        // This is the folder HRGlideModule gives Glide, so the size is what clearDiskCache frees.
        return Formatter.formatFileSize(context, getFolderSize(new File(context.getCacheDir(), GlideCatchConfig.GLIDE_CACHE_DIR)));
    }

    /**
     * Clears the disk cache on a new thread, since Glide must not clear it on the main thread;
     * returns before the clearing ends.
     */
    public void clearCacheDiskSelf() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // There is no completion callback, so a size read right after this may still show
                // the old value.
                Glide.get(HRApplication.getContext()).clearDiskCache();
            }
        }).start();
    }

    private long getFolderSize(File dir) {
        long size = 0;
        // listFiles gives null for a missing folder or a read error, so an absent cache counts as
        // 0 bytes.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Recurses into subfolders. Only file lengths are summed.
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }
}
