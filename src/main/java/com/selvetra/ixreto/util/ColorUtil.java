/*
 * Returns a color resource's ARGB int through ContextCompat, which works across platform versions.
 */
package com.selvetra.ixreto.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ColorUtil {

    /**
     * 按资源 id 取颜色值
     */
    public static int getColorById(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
