/*
 * Backs a single-choice ListView of BaseStatus items. Each row shows the item's name and a mask
 * view that is visible only while the item's isSelected flag is set. Rows come from list, which
 * normally points at originalList. setList replaces the contents in place and carries the current
 * selection over by item name, while setSelected and clearSelected rewrite the flags and refresh
 * the view.
 */
package com.selvetra.ixreto.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.BaseStatus;
import com.selvetra.ixreto.util.ListViewUtil;

import java.util.ArrayList;

public class StatusFilterAdapter<T extends BaseStatus> extends BaseAdapter {
    private Context context = null;
    private ArrayList<T> originalList;
    private ArrayList<T> searchList;
    private ArrayList<T> list;

    public StatusFilterAdapter(Context context) {
        this.context = context;
        this.originalList = new ArrayList<>();
        this.list = this.originalList;
    }

    public StatusFilterAdapter(Context context, ArrayList<T> list) {
        this.context = context;
        this.originalList = null == list ? new ArrayList<T>() : list;
        this.list = this.originalList;
    }

    /**
     * Before the contents are replaced, the first selected item's name is taken from the old list,
     * and the new item with an equal name is marked selected while the items before it are
     * cleared. For example, old [A, B*] and new [C, B] gives C unselected and B selected. Nothing
     * is carried over when either list is empty or no item was selected.
     */
    public void setList(ArrayList<T> list) {
        if (originalList != null && originalList.size() > 0 && list != null && list.size() > 0) {
            String currentSelectedName = null;
            for (T t : this.originalList) {
                if (t.isSelected) {
                    currentSelectedName = t.getItemName();
                    break;
                }
            }
            if (currentSelectedName != null) {
                for (int i = 0, size = list.size(); i < size; i++) {
                    T bean = list.get(i);
                    if (bean.getItemName() != null
                            && bean.getItemName().equals(currentSelectedName)) {
                        bean.setSelected(true);
                        break;
                    } else {
                        bean.setSelected(false);
                    }
                }
            }
        }
        // The new items are copied into the same originalList object rather than replacing the
        // reference, so list is pointed back at it and the ListView picks up the change on
        // notifyDataSetChanged.
        this.originalList.clear();
        this.originalList.addAll(list);
        this.list = this.originalList;
        this.notifyDataSetChanged();
    }

    public void destory() {
        if (this.originalList != null) {
            this.originalList.clear();
        }
        if (this.searchList != null) {
            this.searchList.clear();
        }
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public T getItem(int position) {
        return this.list.get(position);
    }

    /**
     * Ids are plain positions, so they do not follow an item across setList.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelected(int position) {
        if (this.list == this.searchList) {
            for (int i = 0; i < this.originalList.size(); i++) {
                this.originalList.get(i).isSelected = false;
            }
        }
        // Only the row at position gets the flag; an out-of-range position leaves every row in
        // list unselected.
        for (int i = 0; i < this.list.size(); i++) {
            T bean = this.list.get(i);
            bean.isSelected = position == i;
        }
        this.notifyDataSetChanged();
    }

    public void clearSelected() {
        for (int i = 0; i < this.list.size(); i++) {
            T bean = this.list.get(i);
            bean.isSelected = false;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.item_status, null);
        }
        BaseStatus bean = this.list.get(position);
        View maskView = ListViewUtil.getViewHolder(convertView, R.id.iv_select_mask);
        // Rows are recycled through convertView, so the mask visibility is set on every call; a
        // reused row would otherwise keep the previous item's state.
        maskView.setVisibility(bean.isSelected ? View.VISIBLE : View.INVISIBLE);
        TextView textView = (TextView) ListViewUtil.getViewHolder(convertView, R.id.tv_bid_status);
        textView.setText(bean.getItemName());
        return convertView;
    }

}
