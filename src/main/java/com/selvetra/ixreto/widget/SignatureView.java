/*
 * All strokes build up in one Path that onDraw paints with a round black pen. hasSign records
 * whether any line was added. save paints the same path onto a fresh bitmap, so the file holds the
 * strokes seen on screen.
 */
package com.selvetra.ixreto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pad for a handwritten signature: strokes follow the finger; save writes them as a PNG.
 */
public class SignatureView extends View {
    private Path path = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set only once a line segment is drawn; clear resets it, and save refuses while it is false.
     */
    private boolean hasSign = false;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Four density-independent pixels: at density 2 the stroke is 8 pixels wide.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starts a new contour, so separate strokes are not joined.
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                hasSign = true;
                break;
            default:
                // Other actions, such as cancel, are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    public void clear() {
        path.reset();
        hasSign = false;
        invalidate();
    }

    /**
     * Writes the signature, black on white at the view's size, as a PNG to path. Returns false,
     * writing nothing, when nothing was drawn or the file can't be written.
     */
    public boolean save(String path) {
        if (!hasSign) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap starts transparent; white fills it behind the strokes.
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(this.path, paint);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs after compress has returned, so the pixels are freed on success and failure
            // alike.
            bitmap.recycle();
        }
    }
}
