/*
 * Binds each clock-in point in the given list to a row that shows its name and address. The row
 * container and the delete button both forward clicks to one shared listener, and each carries its
 * row position in a view tag so the listener can index the same list.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.ClockInPointModel;
import com.selvetra.ixreto.util.ListViewUtil;
import com.selvetra.ixreto.widget.StatusButtonRectangle;

import java.util.ArrayList;

class ClockInSettingsAdapter extends BaseAdapter {

    private Context context;
    private StatusButtonRectangle.OnCheckedChangeListener onCheckedChangeListener;
    private View.OnClickListener onClickListener;

    /**
     * Held by reference, not copied, so the owner's changes show once it calls
     * notifyDataSetChanged.
     */
    private ArrayList<ClockInPointModel> companyList;

    public ClockInSettingsAdapter(Context context, ArrayList<ClockInPointModel> companyList) {
        this.context = context;
        this.companyList = companyList;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return (companyList == null ? 0 : companyList.size());
    }

    @Override
    public ClockInPointModel getItem(int position) {
        return companyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_clock_in_point, null);
        }

        View llContainer = ListViewUtil.getViewHolder(convertView, R.id.ll_point_container);
        TextView tvName = (TextView) ListViewUtil.getViewHolder(convertView, R.id.tv_point_name);
        TextView tvAddress = (TextView) ListViewUtil.getViewHolder(convertView, R.id.tv_point_address);
        TextView tvDel = (TextView) ListViewUtil.getViewHolder(convertView, R.id.tv_point_del);

        // Tags and listeners are set again on every bind, so a recycled row always reports its
        // current position.
        llContainer.setTag(position);
        llContainer.setOnClickListener(onClickListener);

        ClockInPointModel model = companyList.get(position);

        tvName.setText(model.name);
        tvAddress.setText(model.address);

        tvDel.setTag(position);
        tvDel.setOnClickListener(onClickListener);

        return convertView;
    }
}
