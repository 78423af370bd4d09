// Stand-in for the LRecyclerView library (not served here): only what this app calls.
package com.github.jdsjlzx.interfaces;

/**
 * Called by LRecyclerView when the list is scrolled to its end while more pages may follow.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
