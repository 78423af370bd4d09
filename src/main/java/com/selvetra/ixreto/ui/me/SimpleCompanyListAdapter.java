/*
 * ListView adapter that shows company full names only, with one shared click listener on each
 * row's container. Each container is tagged with its position so the listener can look up the
 * company in the list.
 */
package com.selvetra.ixreto.ui.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.CompanyModel;
import com.selvetra.ixreto.util.ListViewUtil;

import java.util.ArrayList;

public class SimpleCompanyListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CompanyModel> companyList;

    private View.OnClickListener onClickListener;

    public SimpleCompanyListAdapter(Context context,
                                    ArrayList<CompanyModel> companyList) {
        this.context = context;
        this.companyList = companyList;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still expect a non-null list.
        if (companyList == null) {
            return 0;
        }
        return companyList.size();
    }

    @Override
    public CompanyModel getItem(int position) {
        // A position outside the list throws, as ArrayList.get does.
        return companyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when offered, so the tag and listener are set again on every
        // call.
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.item_simple_company, null);
        }
        View container = (View) ListViewUtil.getViewHolder(convertView, R.id.rl_select_company_container);
        TextView name = (TextView) ListViewUtil.getViewHolder(convertView, R.id.tv_select_company_name);

        View line = (View) ListViewUtil.getViewHolder(convertView, R.id.v_line);

        container.setTag(position);
        container.setOnClickListener(onClickListener);

        CompanyModel companyInfoModel = companyList.get(position);
        name.setText(companyInfoModel.fullName);

        return convertView;
    }
}
