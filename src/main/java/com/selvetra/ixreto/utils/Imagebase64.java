/*
 * Encodes a Bitmap as a JPEG and returns it as a single-line Base64 string.
 */
package com.selvetra.ixreto.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Imagebase64 {

    /**
     * 图片压成 JPEG(质量 100)后转 base64，不换行
     */
    public static String getBase64FromBitamp(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Base64 makes the text about four thirds the JPEG size, e.g. 300 KB of JPEG becomes about
        // 400 KB.
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }
}
