/*
 * An image view used as a rectangular checkbox: clicks and setChecked switch it between the
 * rectangular selected and unselected drawables, and the isChecked field holds the state.
 */
package com.selvetra.ixreto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.selvetra.ixreto.R;

public class StatusButtonRectangle extends AppCompatImageView {

    public StatusButtonRectangle(Context context) {
        this(context, null);
    }

    public StatusButtonRectangle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusButtonRectangle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageResource(R.drawable.icon_checkbox_m_n);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling happens only while a listener is set; otherwise a click leaves both the
                // state and the icon unchanged.
                if (onCheckedChangeListener != null) {
                    isChecked = !isChecked;
                    setImageResource(isChecked ? R.drawable.icon_check_rect_s : R.drawable.icon_check_rect_n);

                    // The listener is called after the icon swap and gets the new state, so it
                    // sees the view already updated.
                    onCheckedChangeListener.onCheckedChanged(StatusButtonRectangle.this, isChecked);
                }
            }
        });
    }

    private OnCheckedChangeListener onCheckedChangeListener;
    private boolean isChecked = false;

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Setting the state from code changes the icon without notifying the listener.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
        setImageResource(isChecked ? R.drawable.icon_check_rect_s : R.drawable.icon_check_rect_n);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(StatusButtonRectangle button, boolean checked);
    }
}
