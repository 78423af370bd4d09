/*
 * Plain RecyclerView adapter that shows one salary slip per row: name, days, payable salary and
 * actual salary. It reads the list it was given by reference, which FundOrderListActivity fills
 * and then notifies.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.SalaryModel;
import com.selvetra.ixreto.util.StringUtil;

import java.util.ArrayList;

/**
 * 工资单行：姓名、天数、应发和实发工资，同工资款详情里的行
 */
class FundOrderListAdapter extends RecyclerView.Adapter<FundOrderListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<SalaryModel> salaryModels;

    /**
     * The list is kept by reference. The activity clears and extends that same object, so the
     * adapter never needs a new list.
     */
    public FundOrderListAdapter(Context context, ArrayList<SalaryModel> salaryModels) {
        this.context = context;
        this.salaryModels = salaryModels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the item root's layout params are not taken from the
        // RecyclerView.
        View view = View.inflate(context, R.layout.item_fund_order, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        SalaryModel salaryModel = salaryModels.get(i);
        viewHolder.name.setText(salaryModel.realName);
        // Converted to a String because setText(int) would treat the number as a string resource
        // id.
        viewHolder.days.setText(String.valueOf(salaryModel.days));
        // Both amounts go through the same formatter, so payable and actual salary look alike on
        // screen.
        viewHolder.salary.setText(StringUtil.formatDoubleToString(salaryModel.salary));
        viewHolder.realSalary.setText(StringUtil.formatDoubleToString(salaryModel.actualSalary));
    }

    @Override
    public int getItemCount() {
        // The size is read live from the shared list.
        return salaryModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView days;
        public TextView salary;
        public TextView realSalary;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            days = itemView.findViewById(R.id.tv_days);
            salary = itemView.findViewById(R.id.tv_salary);
            realSalary = itemView.findViewById(R.id.tv_real_salary);
        }
    }
}
