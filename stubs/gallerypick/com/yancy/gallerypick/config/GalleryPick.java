// Stand-in for the GalleryPick library (not served here): only what this app calls.
package com.yancy.gallerypick.config;

import android.app.Activity;
import android.content.Intent;

/**
 * Holds the config of the current picking and opens the picker page with it.
 */
public class GalleryPick {

    private static final GalleryPick instance = new GalleryPick();

    GalleryConfig config;

    public static GalleryPick getInstance() {
        return instance;
    }

    public GalleryPick setGalleryConfig(GalleryConfig config) {
        this.config = config;
        return this;
    }

    public void open(Activity activity) {
        config.iHandlerCallBack.onStart();
        activity.startActivity(new Intent(activity, GalleryPickActivity.class));
    }
}
