// Stand-in for the GalleryPick library (not served here): the picker page, which lets the system's picture apps or camera do the choosing.
package com.yancy.gallerypick.config;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends ACTION_GET_CONTENT for image/* (several at once when multiSelect), or the camera, and
 * hands the chosen pictures back through the config's callback as file paths: content:// picks
 * are copied into the cache folder "gallerypick", and cropped there when crop is on. While that
 * runs (off the main thread) the page shows the picks through the config's image loader.
 */
public class GalleryPickActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    private GalleryConfig config;
    private File cameraFile;
    private LinearLayout previewRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = GalleryPick.getInstance().config;
        int padding = dp(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        TextView tip = new TextView(this);
        tip.setText("正在处理图片...");
        root.addView(tip);
        previewRow = new LinearLayout(this);
        previewRow.setGravity(Gravity.CENTER);
        root.addView(previewRow);
        setContentView(root);

        if (savedInstanceState != null) {
            String cameraPath = savedInstanceState.getString("cameraPath");
            cameraFile = cameraPath == null ? null : new File(cameraPath);
            return;
        }
        try {
            Intent intent;
            // The choosing is left to the system's picture apps or camera, unlike GalleryPick,
            // which lists the device's pictures on a page of its own.
            if (config.openCamera) {
                intent = cameraIntent();
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.multiSelect);
                if (config.showCamera) {
                    intent = Intent.createChooser(intent, "选择图片");
                    intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent()});
                }
            }
            startActivityForResult(intent, REQUEST_PICK);
        } catch (Exception e) {
            // No picture app or camera, or the FileProvider is missing.
            finishWithError();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraPath", cameraFile.getAbsolutePath());
        }
    }

    private Intent cameraIntent() {
        File dir = new File(getCacheDir(), "gallerypick");
        dir.mkdirs();
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, config.provider, cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK) {
            config.iHandlerCallBack.onCancel();
            config.iHandlerCallBack.onFinish();
            finish();
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        ClipData clipData = data == null ? null : data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (cameraFile != null && cameraFile.length() > 0) {
            uris.add(Uri.fromFile(cameraFile));
        }
        if (uris.isEmpty()) {
            finishWithError();
            return;
        }
        if (!config.multiSelect) {
            uris.subList(1, uris.size()).clear();
        }
        int size = dp(80);
        for (Uri uri : uris) {
            ImageView imageView = new ImageView(this);
            previewRow.addView(imageView, new LinearLayout.LayoutParams(size, size));
            config.imageLoader.displayImage(this, uri.toString(), imageView, size, size);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> paths = new ArrayList<>();
                try {
                    for (Uri uri : uris) {
                        String path = "file".equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri);
                        paths.add(config.crop ? crop(path) : path);
                    }
                } catch (Exception e) {
                    paths.clear();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (paths.isEmpty()) {
                            finishWithError();
                            return;
                        }
                        if (!config.multiSelect) {
                            config.pathList.clear();
                        }
                        config.pathList.addAll(paths);
                        config.iHandlerCallBack.onSuccess(config.pathList);
                        config.iHandlerCallBack.onFinish();
                        finish();
                    }
                });
            }
        }).start();
    }

    private void finishWithError() {
        config.iHandlerCallBack.onError();
        config.iHandlerCallBack.onFinish();
        finish();
    }

    private File newCacheFile() {
        File dir = new File(getCacheDir(), "gallerypick");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.nanoTime() + ".jpg");
    }

    private String copyToCache(Uri uri) throws IOException {
        File file = newCacheFile();
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Cuts the picture around its centre to the configured aspect ratio and scales it down to fit
     * maxWidth x maxHeight (a 0 leaves that part out), writing a new JPEG.
     */
    private String crop(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a picture: " + path);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (config.maxWidth > 0 && config.maxHeight > 0
                && options.outWidth / (options.inSampleSize * 2) >= config.maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= config.maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) {
            throw new IOException("not a picture: " + path);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The cut is made around the centre without asking the user, unlike GalleryPick, which
        // opens a crop screen to choose the area.
        if (config.aspectRatioX > 0 && config.aspectRatioY > 0) {
            float ratio = config.aspectRatioX / config.aspectRatioY;
            if (width > height * ratio) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
        }
        float scale = 1f;
        if (config.maxWidth > 0 && config.maxHeight > 0) {
            scale = Math.min(1f, Math.min((float) config.maxWidth / width, (float) config.maxHeight / height));
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height, matrix, true);
        File file = newCacheFile();
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
