package com.selvetra.ixreto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Checkable button used in SegmentGroup; the checked state is stored as the disabled state.
 */
public class SegmentButton extends AppCompatTextView implements Checkable {

    /**
     * Checked state is mapped onto disabled state, so only the unchecked segments take clicks;
     * styles should key off the enabled state.
     */
    public SegmentButton(Context context) {
        this(context, null);
    }

    public SegmentButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SegmentButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void setChecked(boolean checked) {
        this.setEnabled(!checked);
    }

    @Override
    public boolean isChecked() {
        return !this.isEnabled();
    }

    @Override
    public void toggle() {
        // Flips the enabled flag, which is the unchecked state.
        this.setEnabled(!this.isEnabled());
    }

}
