/*
 * Binds each RecruitmentModel from a list shared with the owner into a row of item_recruitment.
 * Each row shows the title with a monthly salary, a confirmed-over-total count, the applicant
 * count and a status label. The list is held by reference, so the owner changes it and then calls
 * notifyDataSetChanged. The status label is visible only when setShowStatus(true) was set before
 * binding.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.RecruitmentModel;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;

class RecruitmentListAdapter extends BaseRecyclerAdapter<RecruitmentListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<RecruitmentModel> recruitmentModels;
    private boolean showStatus = false; // 是否显示招聘状态

    public RecruitmentListAdapter(Context context, ArrayList<RecruitmentModel> models) {
        this.context = context;
        recruitmentModels = models;
    }

    public boolean isShowStatus() {
        return showStatus;
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_recruitment, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        RecruitmentModel model = recruitmentModels.get(position);
        // Salary is cast to int before formatting, which drops any fraction: 4500.9 is shown as
        // 4500.
        holder.title.setText(context.getString(R.string.yuan_per_month, model.title, String.valueOf((int) model.salary)));
        holder.rate.setText(context.getString(R.string.rate_count, model.confirmCount, model.count));
        holder.cvNum.setText(String.valueOf(model.applyCount));
        holder.status.setText(getStatusName(model.status));
        // INVISIBLE rather than GONE keeps the label's space, so row layout is the same whether or
        // not status is shown.
        holder.status.setVisibility(showStatus ? View.VISIBLE : View.INVISIBLE);
        // The divider and the button row from the layout are hidden on every bind, so closeBtn and
        // editBtn are never visible through this adapter.
        holder.line.setVisibility(View.GONE);
        holder.btnContainer.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return recruitmentModels.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding only sets their text and
     * visibility.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title, rate, cvNum, status, closeBtn, editBtn;
        public View line;
        public LinearLayout btnContainer;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title);
            rate = (TextView) view.findViewById(R.id.tv_rate);
            status = (TextView) view.findViewById(R.id.tv_status);
            cvNum = (TextView) view.findViewById(R.id.tv_curriculum_vitae);
            line = view.findViewById(R.id.v_line);
            btnContainer = (LinearLayout) view.findViewById(R.id.ll_btn_container);
            closeBtn = (TextView) view.findViewById(R.id.tv_btn_close);
            editBtn = (TextView) view.findViewById(R.id.tv_btn_edit);
        }
    }

    /**
     * Maps status codes 0 through 4 to localized labels; any other code returns null.
     */
    private String getStatusName(int status) {
        switch (status) {
            case 0:
                return context.getString(R.string.not_publish);
            case 1:
                return context.getString(R.string.in_recruitment);
            case 2:
                return context.getString(R.string.closed);
            case 3:
                return context.getString(R.string.cut_off);
            case 4:
                return context.getString(R.string.finished);
        }
        return null;
    }
}
