/*
 * A LinearLayout that acts as a single-choice group: each child added to it gets the group as its
 * click listener. Clicking a child or calling select marks the chosen direct child and all its
 * descendants as selected, and clears every other direct child. mCheckedId holds the id of the
 * last chosen view and is -1 before any choice. An OnCheckedChangeListener can veto a click-driven
 * change and is told of each change, while a click on the child that is already selected goes to
 * OnSelectedClickListener instead.
 */
package com.selvetra.ixreto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SelectGroup extends LinearLayout implements View.OnClickListener {
    private int mCheckedId = -1;
    private OnCheckedChangeListener checkedChangeListener = null;
    private OnSelectedClickListener selectedClickListener = null;

    public SelectGroup(Context context) {
        super(context);
    }

    public SelectGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SelectGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mCheckedId != -1) {
            setChecked(mCheckedId);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // This replaces any click listener the child already had.
        child.setOnClickListener(this);
    }

    public void select(int viewId) {
        // Choosing the current id again is skipped, so listeners are not told twice about the same
        // choice.
        if (viewId == -1 || viewId != mCheckedId) {
            setChecked(viewId);
        }
    }

    @Override
    public void onClick(View v) {
        // The veto is checked first; when it returns true, neither the selection nor the
        // selected-click listener is touched.
        if (checkedChangeListener != null && checkedChangeListener.shouldBlockCheckChanged(this, v.getId())) {
            return;
        }

        if (!v.isSelected()) {
            setChecked(v);
        } else if (selectedClickListener != null) {
            selectedClickListener.onSelectedClicked(this, v.getId());
        }
    }

    private void setChecked(int viewId) {
        View view = findViewById(viewId);
        if (view != null) {
            setChecked(view);
        }
    }

    private void setChecked(View view) {
        // Only direct children are compared with the target, so a target that findViewById found
        // deeper in the tree leaves every direct child unselected.
        mCheckedId = view.getId();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                setViewAndChildSelected(child, view.equals(child));
            }
        }

        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, view.getId());
        }
    }

    /**
     * The recursion goes depth first, so nested views take the same selected state as the direct
     * child that contains them.
     */
    private void setViewAndChildSelected(View view, boolean selected) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child != null) {
                    setViewAndChildSelected(child, selected);
                }
            }
        }

        view.setSelected(selected);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    public void setOnSelectedClickListener(OnSelectedClickListener selectedClickListener) {
        this.selectedClickListener = selectedClickListener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SelectGroup group, int checkedId);

        boolean shouldBlockCheckChanged(SelectGroup view, int viewId);
    }

    public interface OnSelectedClickListener {
        void onSelectedClicked(SelectGroup group, int checkedId);
    }
}
