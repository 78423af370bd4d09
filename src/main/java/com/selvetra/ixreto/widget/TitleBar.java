/*
 * Builds a title bar from a light Toolbar layout, its title TextView and a thin divider,
 * configured from the TitleBar styleable attributes. init reads the attributes, applies the
 * background and top padding, then adds the toolbar and the divider. By default it also installs a
 * back icon whose click finishes the hosting Activity. The later setters only forward to the
 * stored toolbar and title view.
 */
package com.selvetra.ixreto.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.util.ScreenUtils;

public class TitleBar extends RelativeLayout {

    private Toolbar toolbar;
    private TextView titleView;
    private boolean navigationIconVisible;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        // Attributes are read by index in R.styleable.TitleBar: 0 is the background color (default
        // -1), 4 the title text, 3 the title color (default colorTextBlack), 2 the back-icon
        // visibility (default true) and 1 the status-bar padding flag. Every read happens before
        // recycle, after which the array must not be touched.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TitleBar);
        setBackgroundColor(typedArray.getColor(0, -1));
        String title = typedArray.getString(4);
        int titleColor = typedArray.getColor(3,
                getResources().getColor(R.color.colorTextBlack));
        navigationIconVisible = typedArray.getBoolean(2, true);
        // On API 21 and above, top padding equal to ScreenUtils.getStatusHeight is added only when
        // the padding flag is true. On API 19 and 20 it is always added, and below 19 no padding
        // is set.
        if (Build.VERSION.SDK_INT >= 21) {
            boolean needPadding = typedArray.getBoolean(1, false);
            if (needPadding) {
                setPadding(0, ScreenUtils.getStatusHeight(context), 0, 0);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setPadding(0, ScreenUtils.getStatusHeight(context), 0, 0);
        }
        typedArray.recycle();

        // The toolbar is inflated with no parent, so its size comes from toolbarParams. It is
        // added before the divider, so the divider is drawn after it.
        toolbar = (Toolbar) inflate(context, R.layout.toolbar_light, null);
        LayoutParams toolbarParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView = (TextView) toolbar.findViewById(R.id.tv_title);
        titleView.setText(title);
        titleView.setTextColor(titleColor);
        addView(toolbar, toolbarParams);

        View line = new View(context);
        line.setBackgroundResource(R.color.colorLine);
        LayoutParams lineParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.line_width));
        // The divider's bottom edge is aligned to the child with id toolbar_title inside this
        // layout.
        lineParams.addRule(ALIGN_BOTTOM, R.id.toolbar_title);
        addView(line, lineParams);

        if (navigationIconVisible) {
            setNavigationIcon(R.drawable.icon_back_g);
            setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back click finishes something only when the view was created with an
                    // Activity context; otherwise it does nothing.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });
        }
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setNavigationIcon(int resId) {
        toolbar.setNavigationIcon(resId);
    }

    public void setNavigationIcon(Drawable drawable) {
        toolbar.setNavigationIcon(drawable);
    }

    public void setNavigationOnClickListener(OnClickListener navigationClickListener) {
        toolbar.setNavigationOnClickListener(navigationClickListener);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public boolean isNavigationIconVisible() {
        return navigationIconVisible;
    }

    /**
     * 设置是否显示返回的图标
     */
    public void setNavigationIconVisible(boolean navigationIconVisible) {
        // Hiding clears both the icon and the click listener. Showing restores the default back
        // icon and a listener that resolves getContext() at click time.
        this.navigationIconVisible = navigationIconVisible;
        if (navigationIconVisible) {
            setNavigationIcon(R.drawable.icon_back_g);
            setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                }
            });
        } else {
            setNavigationIcon(null);
            setNavigationOnClickListener(null);
        }
    }
}
