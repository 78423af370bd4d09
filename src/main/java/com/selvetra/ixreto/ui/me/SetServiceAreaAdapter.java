/*
 * Lists province names and tracks the chosen ones as a separate list of name strings. The activity
 * seeds it with setSelectProvinces, toggles entries with itemClick and reads the live list with
 * getSelectProvinces when saving. Each row shows its check icon when its name is in that list.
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

public class SetServiceAreaAdapter extends BaseAdapter {

    private ArrayList<String> provinces;

    /**
     * Matched by name string. Since the strings are also the row data, rows with equal names
     * select and clear together.
     */
    private ArrayList<String> selectProvinces = new ArrayList<>();

    private Context context;

    public SetServiceAreaAdapter(Context context, ArrayList<String> provinces) {
        this.context = context;
        this.provinces = provinces;
    }

    /**
     * Returns the live list, not a copy, so later toggles change what a caller already holds.
     */
    public ArrayList<String> getSelectProvinces() {
        return selectProvinces;
    }

    public void setSelectProvinces(ArrayList<String> selectProvinces) {
        if (selectProvinces != null) {
            // Adds every given name as is, including any repeats; null input leaves the list
            // unchanged.
            this.selectProvinces.addAll(selectProvinces);
        }
    }

    /**
     * Adds the name if it is absent and otherwise removes one occurrence, then redraws so the
     * check icon updates.
     */
    public void itemClick(int position) {
        String province = provinces.get(position);
        if (!selectProvinces.contains(province)) {
            selectProvinces.add(province);
        } else {
            selectProvinces.remove(province);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return provinces.size();
    }

    @Override
    public String getItem(int position) {
        return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_area, null);
        }
        TextView tvName = (TextView) ListViewUtil.getViewHolder(convertView, R.id.tv_name);
        View vLine = ListViewUtil.getViewHolder(convertView, R.id.v_line);
        ImageView ivArrow = (ImageView) ListViewUtil.getViewHolder(convertView, R.id.iv_arrow);

        String province = provinces.get(position);
        tvName.setText(province);
        ivArrow.setVisibility(selectProvinces.contains(province) ? View.VISIBLE : View.GONE);

        // Hides the divider under the final row only; with 3 names, position 2 has no line.
        vLine.setVisibility(position >= getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
