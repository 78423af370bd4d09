/*
 * A dropdown-style button built in code from a single-line title and an arrow icon. Its selected
 * look is driven through setSelected, which turns the title green and points the arrow up, then
 * back to grey and down when the selection is cleared. A styled attribute, read once at inflation,
 * decides whether the arrow sits at the right edge of the button or just after the centred title.
 */
package com.selvetra.ixreto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.util.ScreenUtils;

/**
 * 下拉状态按钮
 *
 */
public class StatusDownButton extends RelativeLayout {
    private TextView titleView;
    private ImageView arrowView;

    public StatusDownButton(Context context) {
        this(context, null);
    }

    public StatusDownButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public StatusDownButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Index 1 of the StatusDownButton styleable is the title and index 0 is the arrow
        // placement flag.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatusDownButton);
        String title = a.getString(1);
        // when set, the arrow sits at the right edge of the button instead of next to the title
        boolean arrowRight = a.getBoolean(0, false);
        a.recycle();

        titleView = new TextView(context);
        titleView.setId(R.id.tv_title);
        titleView.setTextColor(getColor(R.color.colorTextGray));
        // The one-argument setTextSize takes scaled pixels, so this is 14sp.
        titleView.setTextSize(14);
        // Long titles are cut to one line that ends in an ellipsis.
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(title);

        LayoutParams titleParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParam.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParam);

        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.icon_arrow_down);

        LayoutParams arrowParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (arrowRight) {
            arrowParam.addRule(ALIGN_PARENT_RIGHT);
            arrowParam.addRule(CENTER_VERTICAL);
            // This leaves a 4dp gap on the left of the arrow and 15dp between the arrow and the
            // button's right edge.
            arrowParam.setMargins(ScreenUtils.dip2px(context, 4), 0, ScreenUtils.dip2px(context, 15), 0);
        } else {
            arrowParam.addRule(CENTER_VERTICAL);
            arrowParam.setMargins(ScreenUtils.dip2px(context, 4), 0, 0, 0);
            // END_OF is available only from API 17; older devices fall back to RIGHT_OF.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                arrowParam.addRule(END_OF, R.id.tv_title);
            } else {
                arrowParam.addRule(RIGHT_OF, R.id.tv_title);
            }
        }
        addView(arrowView, arrowParam);
    }

    private int getColor(int id) {
        // The theme-aware getColor overload exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources().getColor(id, null);
        } else {
            return getResources().getColor(id);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        titleView.setTextColor(getColor(selected ? R.color.colorArrowGreen : R.color.colorTextGray));
        arrowView.setImageResource(selected ? R.drawable.icon_arrow_up : R.drawable.icon_arrow_down);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setText(int textId) {
        titleView.setText(textId);
    }
}
