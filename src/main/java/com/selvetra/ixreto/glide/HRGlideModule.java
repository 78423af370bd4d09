package com.selvetra.ixreto.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.selvetra.ixreto.glide.config.GlideCatchConfig;

/**
 * The app's Glide module; the annotation processor generates GlideApp from it. Images are cached
 * on disk in the app cache directory under GlideCatchConfig's folder name and size limit.
 */
@GlideModule
public class HRGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The internal cache dir is private to the app and the system may clear it when storage is
        // low. Glide evicts the least recently used entries beyond GLIDE_CATCH_SIZE bytes.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, GlideCatchConfig.GLIDE_CACHE_DIR, GlideCatchConfig.GLIDE_CATCH_SIZE));
    }
}
