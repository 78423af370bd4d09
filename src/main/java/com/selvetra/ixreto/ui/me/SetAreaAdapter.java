/*
 * Lists district names for one city and marks the chosen one with an arrow. The selection is a
 * plain string set from outside, and a row shows its arrow when its name equals that string.
 * Changing the selection does not redraw the list: the owner must call notifyDataSetChanged. The
 * divider line is hidden on the last row.
 */
package com.selvetra.ixreto.ui.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.util.ListViewUtil;

import java.util.ArrayList;

/**
 * 区适配器
 */
public class SetAreaAdapter extends BaseAdapter {
    /**
     * The caller's list itself, not a copy, so rows follow any later change to it once notified.
     */
    private ArrayList<String> areaList;
    private Context context;

    /**
     * Null until set; with null, no row matches and no arrow shows.
     */
    private String selectArea;

    public SetAreaAdapter(Context context, ArrayList<String> areaList) {
        this.selectArea = null;
        this.context = context;
        this.areaList = areaList;
    }

    /**
     * 设置选择的区
     *
     * @param selectArea
     */
    public void setSelectArea(String selectArea) {
        // Only stores the value; call notifyDataSetChanged afterwards to update visible rows.
        this.selectArea = selectArea;
    }

    /**
     * 取得选择的区
     *
     * @return
     */
    public String getSelectArea() {
        return selectArea;
    }

    @Override
    public int getCount() {
        return areaList.size();
    }

    @Override
    public String getItem(int position) {
        return areaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, the same as the reference list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_area, null);
        }
        TextView nameText = (TextView) ListViewUtil.getViewHolder(convertView, R.id.tv_name);
        View line = ListViewUtil.getViewHolder(convertView, R.id.v_line);
        ImageView arrow = (ImageView) ListViewUtil.getViewHolder(convertView, R.id.iv_arrow);

        // Each name must be non-null, because equals is called on it below.
        String area = areaList.get(position);
        nameText.setText(area);
        // Compared by exact string, so two districts with the same name would both show the arrow.
        arrow.setVisibility(area.equals(selectArea) ? View.VISIBLE : View.GONE);
        // Only the last row hides its divider: with 5 districts, position 4 meets 4 >= 4 and hides
        // it.
        line.setVisibility(position >= getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
