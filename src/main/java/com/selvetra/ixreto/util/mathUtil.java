/*
 * Converts whole dp values to pixels by screen density, e.g. 10 dp at density 2.75 rounds 27.5 to
 * 28.
 */
package com.selvetra.ixreto.util;

import android.content.Context;

public class mathUtil {

    /**
     * dp 转 px，四舍五入取整
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
