/*
 * Stacks two centered panels inside one RelativeLayout, an empty-state panel and a loading panel
 * whose image plays a frame animation, and switches between them. The constructor inflates both
 * panels, hides the empty panel and leaves the loading panel visible, so a new instance starts in
 * the loading state. setEmpty and setLoading swap the two visibilities, stop or start the
 * animation, and return the view so calls can be chained.
 */
package com.selvetra.ixreto.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvetra.ixreto.R;

public class EmptyView extends RelativeLayout {

    private LinearLayout emptyView;

    private LinearLayout loadingView;

    private ImageView loadingImage;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyView = (LinearLayout) View.inflate(context, R.layout.layout_empty, null);
        loadingView = (LinearLayout) View.inflate(context, R.layout.layout_loading, null);


        // Every state change casts this image's drawable to AnimationDrawable, so the image in
        // layout_loading must hold one or those calls throw ClassCastException.
        loadingImage = (ImageView) loadingView.findViewById(R.id.iv_loading_img);
		
		
        RelativeLayout.LayoutParams lpEmptyView = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpEmptyView.addRule(CENTER_IN_PARENT);
        // The empty panel starts hidden, so only the loading panel shows until setEmpty is called.
        emptyView.setVisibility(GONE);
        addView(emptyView, lpEmptyView);
	
        RelativeLayout.LayoutParams lpLoading = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpLoading.addRule(CENTER_IN_PARENT);
        addView(loadingView, lpLoading);
    }

    public EmptyView setEmpty(boolean hasCache) {
        emptyView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
                            ((AnimationDrawable)loadingImage.getDrawable()).stop();
        return this;
    }

    public EmptyView setLoading() {
        emptyView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    ((AnimationDrawable)loadingImage.getDrawable()).start();
        return this;
    }


    /**
     * Only stops the loading animation; neither panel's visibility changes.
     */
    public void hide() {
		    ((AnimationDrawable)loadingImage.getDrawable()).stop();
    }
    public void show() {
    }
    


}
