/*
 * Keeps at most one Checkable child checked. Every Checkable added to the group gets a shared
 * click listener. A click checks the tapped child, unchecks the rest, and reports the tapped
 * child's id to the listener. setSelection runs the same pass for a given view id. Both paths do
 * nothing until an OnCheckedChangeListener is set.
 */
package com.selvetra.ixreto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class SegmentGroup extends LinearLayout {

    private OnCheckedChangeListener onCheckedChangeListener = null;
    private OnClickListener childClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without a listener, a click changes no checked state at all.
            if (onCheckedChangeListener == null) {
                return;
            }
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof Checkable) {
                    // Matching compares the view itself, so a child without an id still gets
                    // checked, but the id reported for it is then View.NO_ID.
                    boolean isSelected = view.equals(v);
                    ((Checkable) view).setChecked(isSelected);
                    if (isSelected && onCheckedChangeListener != null) {
                        onCheckedChangeListener.onCheckedChanged(SegmentGroup.this, v.getId());
                    }
                }
            }
        }
    };

    public SegmentGroup(Context context) {
        super(context);
    }

    public SegmentGroup(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SegmentGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SegmentGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * LinearLayout's other addView overloads route through this one, so children inflated from XML
     * and children added in code both get the listener. Children that are not Checkable are left
     * alone.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof Checkable) {
            child.setOnClickListener(childClickListener);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SegmentGroup group, int checkedId);
    }

    /**
     * position is compared with child view ids, not indexes, so pass a child's resource id. An id
     * that matches no child unchecks every child and fires no callback.
     */
    public void setSelection(int position) {
        if (this.onCheckedChangeListener == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof Checkable) {
                boolean isSelected = false;
                if (view.getId() == position)
                    isSelected = true;
                ((Checkable) view).setChecked(isSelected);
                if (isSelected) {
                    onCheckedChangeListener.onCheckedChanged(this, position);
                }
            }
        }
    }
}
