/*
 * A pull-to-refresh header for PtrFrameLayout that shows a frame-animated image at its bottom
 * center. Through PtrUIHandler it starts the animation when a refresh begins and stops it on
 * completion and on reset. Its height is fixed in onMeasure.
 */
package com.selvetra.ixreto.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvetra.ixreto.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PtrHeader extends RelativeLayout implements PtrUIHandler{

    private ImageView imageView;

    public PtrHeader(Context context) {
        this(context, null);
    }

    public PtrHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // The callbacks below cast this drawable to AnimationDrawable, so anim_ptr must be a frame
        // animation.
        imageView.setImageResource(R.drawable.anim_ptr);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL);
        // The image is pinned to the header's bottom edge and centered horizontally.
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(imageView, lp);
    }

    /**
     * The height is forced to exactly 72 raw pixels, not dp, so its physical size changes with
     * screen density. The width follows the parent's spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //设置高度
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(72, MeasureSpec.EXACTLY));
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        ((AnimationDrawable) imageView.getDrawable()).stop();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        ((AnimationDrawable) imageView.getDrawable()).start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        ((AnimationDrawable) imageView.getDrawable()).stop();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

    }
}
