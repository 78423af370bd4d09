/*
 * Feeds the province list to a ListView, one row per ProvinceModel in the list given at
 * construction. Each row shows the province name and a selection flag when the name equals the
 * value set through setSelectProvince. A divider appears under every row except the last.
 */
package com.selvetra.ixreto.ui.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.ProvinceModel;
import com.selvetra.ixreto.util.ListViewUtil;

import java.util.ArrayList;

public class SetProvinceAdapter extends BaseAdapter {

    private ArrayList<ProvinceModel> provinceModels;

    private Context context;

    /**
     * Stays null until setSelectProvince is called. With null, equals never matches, so no row
     * shows the flag.
     */
    private String selectProvince = null;

    public SetProvinceAdapter(Context context, ArrayList<ProvinceModel> provinceModels) {
        this.context = context;
        this.provinceModels = provinceModels;
    }

    public void setSelectProvince(String selectProvince) {
        this.selectProvince = selectProvince;
    }

    @Override
    public int getCount() {
        return provinceModels.size();
    }

    @Override
    public ProvinceModel getItem(int position) {
        return provinceModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused and only a null convertView inflates item_region. For that
        // reason both visibilities are set on every call rather than left over from an earlier
        // province.
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.item_region, null);
        }

        TextView tvName = (TextView) ListViewUtil.getViewHolder(view, R.id.tv_name);
        TextView tvSelectFlag = (TextView) ListViewUtil.getViewHolder(view, R.id.tv_select_flag);
        View vDivider = ListViewUtil.getViewHolder(view, R.id.v_line);

        ProvinceModel provinceModel = provinceModels.get(position);

        tvName.setText(provinceModel.name);
        tvSelectFlag.setVisibility(provinceModel.name.equals(selectProvince) ? View.VISIBLE : View.GONE);

        // With 3 provinces, positions 0 and 1 show the divider and position 2, the last, hides it.
        vDivider.setVisibility((position >= getCount() - 1) ? View.GONE : View.VISIBLE);


        return view;
    }
}
