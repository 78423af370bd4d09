package com.selvetra.ixreto.glide;

import android.content.Context;
import android.widget.ImageView;

import com.yancy.gallerypick.inter.ImageLoader;

/**
 * The picker's image loader: loads the picture (a file path or a content:// URI string) with Glide,
 * cut to the thumbnail size.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView, int width, int height) {
        // override decodes the picture at the cell's size instead of its full size, keeping memory
        // per thumbnail small. centerCrop fills the cell.
        GlideApp.with(context).load(path).override(width, height).centerCrop().into(imageView);
    }
}
