/*
 * ListView adapter that lists companies, each row showing the full name and a check box that
 * mirrors the model's isChecked flag. The click listener and the checked-change listener are set
 * once on the adapter and shared by every row. Each row's views carry their position as a tag, so
 * a listener can find its company.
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
import com.selvetra.ixreto.widget.StatusButtonRectangle;

import java.util.ArrayList;

public class SignContractCompanyListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CompanyModel> companyList;

    /**
     * Shared by every row's check box; it must read the row index from the view's tag.
     */
    private StatusButtonRectangle.OnCheckedChangeListener onCheckedChangeListener;
    private View.OnClickListener onClickListener;

    public SignContractCompanyListAdapter(Context context,
                                          ArrayList<CompanyModel> companyList) {
        this.context = context;
        this.companyList = companyList;
    }

    public void setOnCheckedChangeListener(StatusButtonRectangle.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, but getItem and getView still assume a non-null list.
        if (companyList == null) {
            return 0;
        }
        return companyList.size();
    }

    @Override
    public CompanyModel getItem(int position) {
        return companyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when offered, so every view below has to be fully rebound.
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.item_sign_contract_company, null);
        }
        View container = (View) ListViewUtil.getViewHolder(convertView, R.id.rl_select_company_container);
        TextView name = (TextView) ListViewUtil.getViewHolder(convertView, R.id.tv_select_company_name);

        View line = (View) ListViewUtil.getViewHolder(convertView, R.id.v_line);
        StatusButtonRectangle checkBox = (StatusButtonRectangle) ListViewUtil.getViewHolder(convertView, R.id.cb_select_company);

        // Tags are rewritten on each bind because a recycled row may have held another position.
        container.setTag(position);
        container.setOnClickListener(onClickListener);

        CompanyModel companyInfoModel = companyList.get(position);
        name.setText(companyInfoModel.fullName);

        checkBox.setTag(position);
        // The checked state is reset from isChecked on every bind, so a change that the listener
        // does not write back to the model is lost when the row is redrawn.
        checkBox.setChecked(companyInfoModel.isChecked);
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);

        return convertView;
    }
}
