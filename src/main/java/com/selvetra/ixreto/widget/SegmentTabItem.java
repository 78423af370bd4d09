/*
 * A checkable tab cell built in code from a title TextView centred in the layout and an underline
 * View pinned to the bottom and stretched to the title's width. The checked state is stored only
 * as the inverse of the enabled flag, so setChecked, isChecked and toggle all read or write
 * isEnabled. Checking a tab gives the title the primary colour, shows the underline and disables
 * the view.
 */
package com.selvetra.ixreto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.util.ColorUtil;

public class SegmentTabItem extends RelativeLayout implements Checkable {
    private TextView title;
    private View line;

    public SegmentTabItem(Context context) {
        this(context, null);
    }

    public SegmentTabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes are read by index into the SegmentTabItem styleable: 1 is the title text, 0
        // the initial checked state, and 2 the text size in pixels, which falls back to the
        // tab_text_size dimension.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SegmentTabItem);
        String text = typedArray.getString(1);
        boolean defaultChecked = typedArray.getBoolean(0, false);
        int defaultTextSize = context.getResources().getDimensionPixelSize(R.dimen.tab_text_size);
        int textSize = typedArray.getDimensionPixelSize(2, defaultTextSize);
        typedArray.recycle();

        title = new TextView(context);
        title.setId(R.id.tv_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        title.setText(text);

        int lineHeight = context.getResources().getDimensionPixelSize(R.dimen.tab_line_height);
        // The underline is aligned to the title's edges, so this padding makes it run past the
        // text on each side; with a 2px line height it extends 4px each way.
        title.setPadding(2 * lineHeight, 0, 2 * lineHeight, 0);
        LayoutParams titleParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(title, titleParam);

        line = new View(context);
        line.setBackgroundResource(R.color.colorPrimary);
        LayoutParams lineParam = new LayoutParams(LayoutParams.WRAP_CONTENT, lineHeight);
        lineParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // ALIGN_START and ALIGN_END exist only from API 17, so older devices use the left and
        // right rules.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lineParam.addRule(RelativeLayout.ALIGN_START, R.id.tv_title);
            lineParam.addRule(RelativeLayout.ALIGN_END, R.id.tv_title);
        } else {
            lineParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.tv_title);
            lineParam.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_title);
        }
        addView(line, lineParam);

        // This must run after both child views exist, because setChecked updates each of them.
        setChecked(defaultChecked);
    }

    public void setText(int text) {
        title.setText(text);
    }

    public void setText(CharSequence text) {
        title.setText(text);
    }

    @Override
    public void setChecked(boolean checked) {
        title.setTextColor(ColorUtil.getColorById(getContext(), checked ? R.color.colorPrimary : R.color.colorTextDark));
        line.setVisibility(checked ? VISIBLE : GONE);
        // A checked tab is disabled so it stops responding to clicks, and isChecked reads the
        // state back from this flag.
        setEnabled(!checked);
    }

    @Override
    public boolean isChecked() {
        return !isEnabled();
    }

    @Override
    public void toggle() {
        setChecked(isEnabled());
    }
}
