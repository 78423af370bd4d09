// Stand-in for the LRecyclerView library (not served here): a RecyclerView with load-more at its end and an empty view.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;

/**
 * Whatever adapter is set is wrapped in an LRecyclerViewAdapter, which getAdapter returns. When the
 * footer row is in view after a scroll or layout, the listener is asked for the next page once;
 * setNoMore or resetNoMore ends that load. After setNoMore(true) no more loads are asked for.
 */
public class LRecyclerView extends RecyclerView {

    private final TextView footerView;
    private LRecyclerViewAdapter wrapAdapter;
    private View emptyView;
    private OnLoadMoreListener loadMoreListener;
    private boolean noMore = false;
    private boolean loadingData = false;

    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }
    };

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(Color.GRAY);
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerView.setPadding(0, padding, 0, padding);
        footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (wrapAdapter != null) {
            wrapAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        if (adapter == null || adapter instanceof LRecyclerViewAdapter) {
            wrapAdapter = (LRecyclerViewAdapter) adapter;
        } else {
            // A plain adapter is wrapped here; LRecyclerView itself casts the adapter to
            // LRecyclerViewAdapter, so any other adapter fails there.
            wrapAdapter = new LRecyclerViewAdapter(adapter, footerView);
        }
        if (wrapAdapter != null) {
            wrapAdapter.registerAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(wrapAdapter);
        updateEmptyView();
    }

    /**
     * The empty view is shown while the app's adapter has no rows and hidden otherwise; the list
     * itself (and any header) stays visible.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Ends a running load. true means the last page is shown; false lets the end of the list ask
     * for the next page again.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingData = false;
        updateFooter();
    }

    public void resetNoMore() {
        setNoMore(false);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        checkLoadMore();
    }

    // A drag that ends at the bottom (where nothing scrolls any more) also asks again.
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    private void checkLoadMore() {
        if (loadMoreListener == null || loadingData || noMore || wrapAdapter == null
                || wrapAdapter.innerAdapter.getItemCount() == 0 || getChildCount() == 0) {
            return;
        }
        int lastPosition = getChildAdapterPosition(getChildAt(getChildCount() - 1));
        if (lastPosition == wrapAdapter.getItemCount() - 1) {
            loadingData = true;
            updateFooter();
            loadMoreListener.onLoadMore();
        }
    }

    private void updateFooter() {
        footerView.setText(loadingData ? "正在加载..." : (noMore ? "没有更多了" : ""));
    }

    private void updateEmptyView() {
        if (emptyView == null || wrapAdapter == null) {
            return;
        }
        emptyView.setVisibility(wrapAdapter.innerAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
