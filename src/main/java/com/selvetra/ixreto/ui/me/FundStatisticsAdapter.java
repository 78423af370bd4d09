/*
 * Backs the fund statistics list with per-project expense rows. setList replaces an owned copy of
 * the rows and redraws, and getView fills each row with the project name, the formatted wage and
 * the waiting count.
 */
package com.selvetra.ixreto.ui.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.FundStatisticsModel;
import com.selvetra.ixreto.util.ListViewUtil;
import com.selvetra.ixreto.util.StringUtil;

import java.util.ArrayList;

public class FundStatisticsAdapter extends BaseAdapter {
    private Context context;

    /**
     * Owned list; setList copies callers' elements into it instead of keeping their list.
     */
    private ArrayList<FundStatisticsModel.ExpenseModel> projectModels = new ArrayList<>();

    public FundStatisticsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clearing first means a null argument empties the list rather than keeping old rows.
     */
    public void setList(ArrayList<FundStatisticsModel.ExpenseModel> models) {
        projectModels.clear();

        if (models != null) {
            projectModels.addAll(models);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return projectModels.size();
    }

    @Override
    public FundStatisticsModel.ExpenseModel getItem(int position) {
        return projectModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; only new rows are inflated.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_fund_statistics, null);
        }

        // Each call finds the three TextViews through ListViewUtil.getViewHolder before filling
        // them from the item at this position.
        TextView title = (TextView) ListViewUtil.getViewHolder(convertView, R.id.tv_title);
        TextView wages = (TextView) ListViewUtil.getViewHolder(convertView, R.id.tv_wages);
        TextView waitingNum = (TextView) ListViewUtil.getViewHolder(convertView, R.id.tv_waiting_num);

        FundStatisticsModel.ExpenseModel expenseModel = projectModels.get(position);
        title.setText(expenseModel.projectName);
        wages.setText(StringUtil.getFormatDouble2(expenseModel.wage));
        waitingNum.setText(String.valueOf(expenseModel.waitCheck));

        return convertView;
    }

}
