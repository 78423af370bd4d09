/*
 * Keeps a clear icon in the right compound-drawable slot in step with focus and text: the
 * constructor picks the icon and hides it, and the text watcher and onFocusChanged both show it
 * only for focus plus non-empty text. onTouchEvent turns a finger lift over either side's drawable
 * into clearing the text or a listener call. Clearing through setText fires the watcher again,
 * which takes the icon away.
 */
package com.selvetra.ixreto.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * EditText with a clear button at its right end, shown while it has focus and text. A tap on the
 * left drawable (the search icon) goes to the DrawableLeftListener.
 */
public class ClearEditText extends AppCompatEditText {
    /**
     * Held apart from the view so it can be taken out of the right slot and put back; it needs
     * bounds set, since setCompoundDrawables draws with the drawable's own bounds.
     */
    private Drawable clearDrawable;
    private DrawableLeftListener drawableLeftListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
            // A square one line of text high.
            clearDrawable.setBounds(0, 0, getLineHeight(), getLineHeight());
        }
        // A new field has no focus yet, so it starts without the icon.
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The focus check keeps text set while unfocused from showing the icon.
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setDrawableLeftListener(DrawableLeftListener drawableLeftListener) {
        this.drawableLeftListener = drawableLeftListener;
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable left = getCompoundDrawables()[0];
            Drawable right = getCompoundDrawables()[2];
            // Total right padding includes the icon and its drawable padding. For example, width
            // 400 with 60 of it makes any lift past x 340 clear the text.
            if (right != null && event.getX() > getWidth() - getTotalPaddingRight()) {
                setText("");
                return true;
            }
            if (left != null && drawableLeftListener != null && event.getX() < getTotalPaddingLeft()) {
                drawableLeftListener.onDrawableLeftClick(this);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    public interface DrawableLeftListener {
        void onDrawableLeftClick(View view);
    }
}
