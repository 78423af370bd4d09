package com.selvetra.ixreto.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/***
 * ListView相关的工具方法集合
 */
public class ListViewUtil {

    /**
     * Sets the ListView's height to the sum of all item heights plus dividers so it shows every
     * row, e.g. inside a ScrollView; every item is built and measured, so cost grows with count.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) is UNSPECIFIED in both directions, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // An empty adapter has no dividers, so the divider count is kept at zero or more.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);

    }
    /**
     * ViewHolder 封装方法，子View缓存在以id为键的tag中
     * @param convertView 列表项View
     * @param id 子View的id
     * @return 子View
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getViewHolder(View convertView, int id) {
        // The child is cached in the row's tag under its own id, so findViewById runs only on
        // first lookup per row.
        View childView = (View) convertView.getTag(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            convertView.setTag(id, childView);
        }
        return (T) childView;
    }
}
