/*
 * Maps a download response to a Bitmap by decoding the body stream, then trims the right and
 * bottom edges so both width and height are multiples of 4.
 */
package com.selvetra.ixreto.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ImgFunc implements Function<Response<ResponseBody>, Bitmap> {

    @Override
    public Bitmap apply(Response<ResponseBody> response) throws Exception {
        ResponseBody body = response.body();
        // A response without a body becomes a generic exception, so the stream reports an error
        // instead of decoding nothing.
        if (body == null) {
            throw new Exception();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        int newWidth = oldWidth;
        int newHeight = oldHeight;

        // Crop width and height down to multiples of 4
        boolean need = false;
        // For example, a 1023x768 image gives 1023 % 4 = 3, so the width becomes 1020 and the
        // height stays 768.
        if (oldWidth % 4 != 0) {
            need = true;
            newWidth -= oldWidth % 4;
        }
        if (oldHeight % 4 != 0) {
            need = true;
            newHeight -= oldHeight % 4;
        }
        if (need) {
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, newWidth, newHeight);
            // The uncropped source is freed once the cropped copy exists, and only the copy is
            // returned.
            bitmap.recycle();
            return newBitmap;
        }
        return bitmap;
    }
}
