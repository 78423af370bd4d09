package com.selvetra.ixreto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetra.ixreto.R;

/**
 * ListView with a footer that asks for the next page when the list is scrolled to its end (or
 * the footer is tapped). The owner reports how the load ended with completeFootData (more may
 * follow) or completeFootNoMoreData (last page); resetFootStatus makes it ready again.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Only FOOT_IDLE lets loadMore ask for a page.
     */
    private static final int FOOT_IDLE = 0;
    private static final int FOOT_LOADING = 1;
    private static final int FOOT_NO_MORE = 2;

    private View footView;
    private View footLoading;
    private TextView footText;
    private int footStatus = FOOT_IDLE;
    private OnAutoLoadListener onAutoLoadListener;

    public AutoListView(Context context) {
        this(context, null);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footView = View.inflate(context, R.layout.layout_auto_list_foot, null);
        footLoading = footView.findViewById(R.id.pb_foot_loading);
        footText = (TextView) footView.findViewById(R.id.tv_foot_text);
        footView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // The footer is not selectable, so ListView item clicks skip it, while its own click
        // listener still calls loadMore. It also adds one to getCount.
        addFooterView(footView, null, false);
        setOnScrollListener(this);
        setFootStatus(FOOT_IDLE);
    }

    public void setOnAutoLoadListener(OnAutoLoadListener onAutoLoadListener) {
        this.onAutoLoadListener = onAutoLoadListener;
    }

    public void resetFootStatus() {
        setFootStatus(FOOT_IDLE);
    }

    /**
     * Same state as resetFootStatus; both let the footer ask again.
     */
    public void completeFootData() {
        setFootStatus(FOOT_IDLE);
    }

    public void completeFootNoMoreData() {
        setFootStatus(FOOT_NO_MORE);
    }

    private void setFootStatus(int status) {
        footStatus = status;
        footLoading.setVisibility(status == FOOT_LOADING ? VISIBLE : GONE);
        if (status == FOOT_LOADING) {
            footText.setText("加载中...");
        } else if (status == FOOT_NO_MORE) {
            footText.setText("没有更多了");
        } else {
            footText.setText("上拉加载更多");
        }
    }

    /**
     * Asks once: while a load runs or after the last page, nothing is asked.
     */
    private void loadMore() {
        if (footStatus != FOOT_IDLE || onAutoLoadListener == null) {
            return;
        }
        // Set before calling the listener, so a loadMore reached again, even from inside
        // onFootRefresh, returns at once.
        setFootStatus(FOOT_LOADING);
        onAutoLoadListener.onFootRefresh(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount() - 1 is the footer, so this fires when scrolling stops with the footer in
        // view.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface OnAutoLoadListener {
        void onFootRefresh(AutoListView view);
    }
}
