/*
 * Drag reordering rests on shared state. onTouchEvent records every touch point, and the
 * long-press listener snapshots the cell under it and marks that cell hidden in the adapter. Move
 * events then shift the item through the adapter to the cell under the finger while dispatchDraw
 * paints the snapshot there, and lift or cancel ends it. Until a drag starts, touches go to
 * GridView unchanged.
 */
package com.selvetra.ixreto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView whose cells can be reordered by dragging once setCanDrag(true): a long press picks a
 * cell up, it follows the finger and takes the place of the cell it is over, and it is put down
 * when the finger lifts. The adapter must be a DragAdapter.
 */
public class DragGridView extends GridView {
    private boolean canDrag = false;
    private boolean dragging = false;
    /**
     * Current adapter index of the dragged item; it follows the item as moveItem shifts it.
     */
    private int dragPosition = AdapterView.INVALID_POSITION;
    private Bitmap dragBitmap;
    /**
     * Last touch point in grid coordinates, stored before any other handling so the long-press
     * callback can read where the finger is.
     */
    private float touchX, touchY;
    // where in the picked-up cell the finger holds it
    private float offsetX, offsetY;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!canDrag) {
                    return false;
                }
                startDrag(position, view);
                return true;
            }
        });
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    private void startDrag(int position, View view) {
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        // Example: a finger at (130, 250) over a cell whose left and top are (100, 200) gives
        // offsets (30, 50). With the finger later at (300, 400), the snapshot is drawn at (270,
        // 350).
        offsetX = touchX - view.getLeft();
        offsetY = touchY - view.getTop();
        dragPosition = position;
        dragging = true;
        // Keeps an enclosing scrolling parent from taking over the move events while the item is
        // carried.
        getParent().requestDisallowInterceptTouchEvent(true);
        ((DragAdapter<?>) getAdapter()).setHidePosition(position);
    }

    private void stopDrag() {
        dragging = false;
        dragBitmap = null;
        // Hiding no position shows every cell again; the adapter keeps the order the drag left.
        dragPosition = AdapterView.INVALID_POSITION;
        ((DragAdapter<?>) getAdapter()).setHidePosition(AdapterView.INVALID_POSITION);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchX = ev.getX();
        touchY = ev.getY();
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Points in a gap between cells give INVALID_POSITION and leave the order alone.
                int position = pointToPosition((int) touchX, (int) touchY);
                if (position != AdapterView.INVALID_POSITION && position != dragPosition) {
                    ((DragAdapter<?>) getAdapter()).moveItem(dragPosition, position);
                    dragPosition = position;
                }
                // Redraws so dispatchDraw moves the snapshot even when no item moved.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        // Every event is consumed while dragging, so GridView neither scrolls nor clicks.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging) {
            // Drawn after the children so the snapshot lies above the cells.
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, null);
        }
    }

    /**
     * Adapter over its own copy of the items. The cell being dragged has view type 1 and should be
     * drawn invisible, as the grid draws the dragged copy itself.
     */
    public static abstract class DragAdapter<T> extends BaseAdapter {
        /**
         * Filled by copying in setDatas, so later changes to the caller's list do not show here.
         */
        protected ArrayList<T> datas = new ArrayList<>();
        private int hidePosition = AdapterView.INVALID_POSITION;

        public void setDatas(List<T> datas) {
            this.datas.clear();
            this.datas.addAll(datas);
            notifyDataSetChanged();
        }

        /**
         * The items in their current (dragged) order.
         */
        public ArrayList<T> getDatas() {
            return datas;
        }

        void setHidePosition(int hidePosition) {
            this.hidePosition = hidePosition;
            notifyDataSetChanged();
        }

        void moveItem(int from, int to) {
            // Example: a move from 2 to 5 over [A,B,C,D,E,F] removes C, giving [A,B,D,E,F], then
            // inserts it at 5, giving [A,B,D,E,F,C].
            datas.add(to, datas.remove(from));
            setHidePosition(to);
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public T getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an item's id changes whenever a drag moves it.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two types keep recycled views of the hidden cell apart from those of normal cells.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == hidePosition ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent);
        }

        protected abstract View getItemView(int position, View convertView, ViewGroup parent);
    }
}
