// Stand-in for the GalleryPick library (not served here): only what this app calls.
package com.yancy.gallerypick.inter;

import android.content.Context;
import android.widget.ImageView;

/**
 * The app's image loading, used by the picker to show the chosen pictures. path is a file path or
 * a content:// URI string; width and height are the thumbnail size in pixels.
 */
public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView, int width, int height);
}
