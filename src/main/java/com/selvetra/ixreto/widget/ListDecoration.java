/*
 * A RecyclerView item decoration that leaves a gap above each item and draws thin lines along the
 * edges of the gaps. The constructor reads the gap height, line color and line width from
 * resources. getItemOffsets reserves the gap. onDrawOver runs after the children are drawn and
 * draws across the full canvas width. It draws a line at each visible child's decorated top,
 * except the first child's. It also draws a line one gap height lower, which it skips only for the
 * last child of an LRecyclerView while the adapter's last item is visible.
 */
package com.selvetra.ixreto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.selvetra.ixreto.R;

public class ListDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight = 0;
    private Paint linePaint;

    public ListDecoration(Context context) {
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.default_divider_height);
        linePaint = new Paint();
        // Context.getColor exists only from API 23 (M); older releases go through
        // Resources.getColor.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            linePaint.setColor(context.getColor(R.color.colorLine));
        }else {
            linePaint.setColor(context.getResources().getColor(R.color.colorLine));
        }
        linePaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.thin_divider_height));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item, including the first, gets the gap above it.
        outRect.top = dividerHeight;
    }
    /**
     * Reused for each child in onDrawOver so that drawing allocates no new Rect.
     */
    private final Rect mBounds = new Rect();
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        for(int i=0;i<childCount;i++){
            final View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child,mBounds);
            final int width = c.getWidth();
            // The first visible child gets no line at its top edge, only the lower one.
            if(i>0){
                c.drawLine(0,mBounds.top,width,mBounds.top,linePaint);
            }
            final int lastPosition = parent.getAdapter().getItemCount()-1;
            final RecyclerView.LayoutManager llm = parent.getLayoutManager();
            final int lastVisiblePosition;
            // Other layout managers treat the last adapter item as visible, so for them only the
            // LRecyclerView check decides.
            if(llm instanceof LinearLayoutManager){
                lastVisiblePosition = ((LinearLayoutManager)llm).findLastVisibleItemPosition();
            }else {
                lastVisiblePosition = lastPosition;
            }
            // Example: in an LRecyclerView with 20 items whose last visible position is 19, the
            // last child skips its lower line, while every other child still draws it.
            if(i!=childCount-1||lastVisiblePosition!=lastPosition||!(parent instanceof LRecyclerView)){
                c.drawLine(0,mBounds.top+dividerHeight,width,mBounds.top+dividerHeight,linePaint);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }
}
