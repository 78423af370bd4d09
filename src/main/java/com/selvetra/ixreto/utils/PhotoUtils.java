/*
 * Builds, without starting it, an intent for the system crop action that reads one image uri and
 * writes a square JPEG to another.
 */
package com.selvetra.ixreto.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

public class PhotoUtils {

    /**
     * 系统裁剪：从 inputUri 读图，裁成 size x size 的正方形 JPEG 写到 outputUri
     */
    public static Intent startPhotoZoom(Uri inputUri, Uri outputUri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The grants let the crop app read the input uri and write the output uri, which may be
        // content uris owned by this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // With return-data false, the cropped image is written to outputUri instead of being
        // returned as a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        return intent;
    }
}
