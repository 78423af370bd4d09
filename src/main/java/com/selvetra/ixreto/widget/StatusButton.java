/*
 * An image view used as a checkbox: its icon switches between the selected and unselected checkbox
 * drawables, and the isChecked field holds the state.
 */
package com.selvetra.ixreto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.selvetra.ixreto.R;

public class StatusButton extends AppCompatImageView {

    public StatusButton(Context context) {
        this(context, null);
    }

    public StatusButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageResource(R.drawable.icon_checkbox_m_n);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click toggles the state only while a listener is set; without one, the click
                // changes neither the state nor the icon.
                if (onCheckedChangeListener != null) {
                    isChecked = !isChecked;
                    setImageResource(isChecked ? R.drawable.icon_checkbox_m_s : R.drawable.icon_checkbox_m_n);

                    // The listener runs after the icon is updated and receives the new state.
                    onCheckedChangeListener.onCheckedChanged(StatusButton.this, isChecked);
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
     * Changing the state from code updates the icon but does not call the listener.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
        setImageResource(isChecked ? R.drawable.icon_checkbox_m_s : R.drawable.icon_checkbox_m_n);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(StatusButton button, boolean checked);
    }
}
