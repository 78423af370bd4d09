/*
 * Hosts a status list inside an inflated popup layout, optionally with a search box above it, and
 * forwards user actions to listeners. initLayout builds a StatusFilterAdapter, and setList feeds
 * items to it. A row tap first moves the adapter's single selection to that row, then reports the
 * view, position and item to the OnItemClickListener. The search button reports the typed text to
 * the OnSearchBtnClickListener.
 */
package com.selvetra.ixreto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.BaseStatus;

import java.util.ArrayList;

public class StatusFilterView<T extends BaseStatus> extends RelativeLayout {
    private OnItemClickListener<T> onItemClickListener = null;
    private OnSearchBtnClickListener onSearchClickListener = null;
    private StatusFilterAdapter<T> adapter;

    private boolean showSearch = false;

    public StatusFilterView(Context context) {
        this(context, null);
    }

    public StatusFilterView(Context context, boolean showSearch) {
        this(context, null, 0, showSearch);
    }

    public StatusFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    /**
     * showSearch is assigned before initLayout because initLayout reads it once to decide whether
     * to show and wire the search bar. The other constructors leave it false, and nothing changes
     * it afterwards.
     */
    public StatusFilterView(Context context, AttributeSet attrs, int defStyleAttr, boolean showSearch) {
        super(context, attrs, defStyleAttr);
        this.showSearch = showSearch;
        initLayout(context);
    }

    private void initLayout(final Context context) {
        View popupViews = View.inflate(context, R.layout.layout_popup_status, null);
        // The popup layout is inflated without a parent, so it is added with explicit match-parent
        // params to fill this RelativeLayout.
        addView(popupViews, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (this.showSearch) {
            popupViews.findViewById(R.id.ll_search_container).setVisibility(View.VISIBLE);
            final EditText editText = (EditText) popupViews.findViewById(R.id.edit_search);
            Button button = (Button) popupViews.findViewById(R.id.iv_btn_search);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after
                    // construction is still used; with none set the click does nothing. The text
                    // is passed on exactly as typed.
                    if (onSearchClickListener != null) {
                        onSearchClickListener.onBtnClick(editText.getText().toString());
                    }
                }
            });
        }

        ListView listView = (ListView) popupViews.findViewById(R.id.lv_status);
        this.adapter = new StatusFilterAdapter(context);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is updated before the callback, so the listener already sees the
                // tapped item flagged. getItem returns that row's item from the adapter's current
                // list.
                StatusFilterView.this.adapter.setSelected(position);
                if (StatusFilterView.this.onItemClickListener != null) {
                    StatusFilterView.this.onItemClickListener.onItemClick(StatusFilterView.this, position,
                            StatusFilterView.this.adapter.getItem(position));
                }
            }
        });
    }

    public void setList(ArrayList<T> list) {
        this.adapter.setList(list);
    }

    //设置搜索点击事件
    public void setOnSearchBtnClickListener(OnSearchBtnClickListener onItemClickListener) {
        this.onSearchClickListener = onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getParent();
    }

    /**
     * Receives the view that raised the tap, the row position and the item at that row.
     */
    public interface OnItemClickListener<T extends BaseStatus> {
        void onItemClick(StatusFilterView statusFilterView, int position,
                         T paramSupplyBean);
    }

    public interface OnSearchBtnClickListener {
        void onBtnClick(String content);
    }
}
