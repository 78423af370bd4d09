package com.selvetra.ixreto.callback;

import android.view.View;
import android.view.ViewGroup;

/**
 * Item click of a list whose adapter is not an AdapterView one (RecyclerView adapters).
 */
public interface OnItemClickListener {

    /**
     * Same parameters as AdapterView's onItemClick: parent is the list and childView is the
     * clicked item.
     */
    void onItemClick(ViewGroup parent, View childView, int position, long id);
}
