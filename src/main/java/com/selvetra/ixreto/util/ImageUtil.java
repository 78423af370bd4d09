/*
 * Static helpers for Android images: find a drawable ID by name, build a full image URL from a
 * relative path, re-encode a photo file upright using its EXIF orientation, and size an ImageView
 * to the screen width. Both compress overloads run the same pipeline: decode the file, read the
 * angle with getPicRotate, rotate with reviewPicRotate, encode into a memory buffer, write that
 * buffer to the destination, then recycle the bitmaps.
 */
package com.selvetra.ixreto.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvetra.ixreto.network.ServerUrl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /***
	 * 通过图片名称，获取资源ID
     * @param context 上下文
     * @param resName 资源名称
     * @return 资源ID
     */
	public static int getResIdByName(Context context,String resName){
		// Searches only the drawable resource type in the app's own package; the Android API
		// returns 0 when the name is not found.
		return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
	}

    /***
     * 补全图片链接
     * @param imgUrl 原始链接
     * @return 补全后的链接
     */
    public static String getFullUrl(String imgUrl) {
        // Null or empty input gives null, and anything starting with "http" (https included) is
        // returned unchanged; otherwise "a.jpg" and "/a.jpg" both become "/a.jpg" before the fixed
        // image host prefix is added and the result is passed through ServerUrl.of.
        if (TextUtils.isEmpty(imgUrl)) return null;
        if (!imgUrl.startsWith("http")) {
            if (!imgUrl.startsWith("/")) {
                imgUrl = "/" + imgUrl;
            }
            imgUrl = ServerUrl.of("http://img.pictures.example" + imgUrl);
        }
        return imgUrl;
    }
    public static void compress(String srcPath, String destPath, Bitmap.CompressFormat compressFormat, int quality) {
        Bitmap bm = BitmapFactory.decodeFile(srcPath);
        int rotate = getPicRotate(srcPath);
        Bitmap rotated = reviewPicRotate(bm, rotate);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The encoded image is held in memory and written in one call; open or write failures are
        // only printed, and the bitmaps are still recycled afterwards.
        rotated.compress(compressFormat, quality, baos);
        try {
            FileOutputStream fos = new FileOutputStream(destPath);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With rotation 0, rotated is the same object as bm, so once bm is recycled this check
        // skips a second recycle.
        if (!bm.isRecycled()) {
            bm.recycle();
        }
        if (!rotated.isRecycled()) {
            rotated.recycle();
        }
    }

    public static void compress(File srcPath, File destPath, Bitmap.CompressFormat compressFormat, int quality) {
        Bitmap bm = BitmapFactory.decodeFile(srcPath.getAbsolutePath());
        int rotate = getPicRotate(srcPath.getAbsolutePath());
        Bitmap rotated = reviewPicRotate(bm, rotate);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        rotated.compress(compressFormat, quality, baos);
        try {
            FileOutputStream fos = new FileOutputStream(destPath);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!bm.isRecycled()) {
            bm.recycle();
        }
        if (!rotated.isRecycled()) {
            rotated.recycle();
        }
    }
    //旋转Bitmap角度
    public static Bitmap reviewPicRotate(Bitmap bitmap, int rotate) {
        Matrix matrix = null;
        // Angle 0 returns the input itself; any other angle builds a new filtered copy, so 90
        // turns a 400x300 bitmap into 300x400. The input is not recycled here, so the caller owns
        // both bitmaps.
        if (rotate != 0) {
            matrix = new Matrix();
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            matrix.setRotate(rotate);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        }
        return bitmap;
    }


    /**
     * 获取照片的旋转角度
     * @param path 照片路径
     * @return 旋转角度
     */
    public static int getPicRotate(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three plain rotation tags map to angles; normal, flipped values, a missing
            // tag (read as normal) or an unreadable file all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
    public static void setImageMatchScreenWidth(ImageView imageview) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) imageview.getDrawable();
        if (bitmapDrawable == null) {
            return;
        }

        Bitmap bitmap = bitmapDrawable.getBitmap();
        if (bitmap == null) {
            return;
        }
        int screenWidth = ScreenUtils.getScreenWidth(imageview.getContext());
        // The ratio keeps the aspect: a 540x300 bitmap on a 1080-pixel screen gives ratio 2.0 and
        // height 600.
        float ratio = (float) screenWidth / bitmap.getWidth();
        int height = Math.round(bitmap.getHeight() * ratio);

        ViewGroup.LayoutParams layoutParams = imageview.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = height;
        imageview.setLayoutParams(layoutParams);
    }
}
