/*
 * Binds each fund record of the general contractor to a row showing name, project, amount and
 * status text. The status text comes from an optional status map keyed by the status number as a
 * string; when that fails it falls back to a fixed table of strings. One click listener serves the
 * agree and reject buttons of every row. That listener finds the row from the Integer position set
 * as the button tag at bind time. The record list is read by reference.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.FundModel;
import com.selvetra.ixreto.util.StringUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fund records of the general contractor: rows waiting for review (status 0) show agree and reject
 * buttons, whose tag is the row position.
 */
class FundZbfListAdapter extends BaseRecyclerAdapter<FundZbfListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<FundModel> fundModels;
    /**
     * Stays null until setStatusMap is called. Keys are decimal strings of the status code, for
     * example "4".
     */
    private HashMap<String, String> statusMap = null;
    /**
     * Rows bound before this is set keep the old listener until they are bound again.
     */
    private View.OnClickListener onClickListener;

    public FundZbfListAdapter(Context context, ArrayList<FundModel> fundModels) {
        this.context = context;
        this.fundModels = fundModels;
    }

    public void setStatusMap(HashMap<String, String> statusMap) {
        this.statusMap = statusMap;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_fund, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        FundModel fundModel = fundModels.get(position);
        holder.title.setText(fundModel.expenseName);
        holder.project.setText(context.getString(R.string.worker_title, fundModel.biddingsName, fundModel.projectName));
        // getFormatDouble2 turns the amount into display text before it is set.
        holder.price.setText(StringUtil.getFormatDouble2(fundModel.amount));
        holder.status.setText(getStatusName(fundModel.status));

        //待审核的可同意或拒绝
        int visibility = fundModel.status == 0 ? View.VISIBLE : View.GONE;
        // Visibility is set on every bind because holders are recycled. Without it, a holder
        // reused from a status-0 row would keep its buttons on a row in another status.
        holder.line.setVisibility(visibility);
        holder.btnContainer.setVisibility(visibility);
        // Tags and listeners are set even while the buttons are hidden. Because the tag is the
        // position at bind time, list changes must be followed by a notify that rebinds the rows.
        holder.agreeBtn.setTag(position);
        holder.rejectBtn.setTag(position);
        holder.agreeBtn.setOnClickListener(onClickListener);
        holder.rejectBtn.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return fundModels.size();
    }

    /**
     * Example: for status 4 with a map holding "4", the map's text is used. A null map, a missing
     * key or an empty value all fall back to getDefaultStatusName(4).
     */
    private String getStatusName(int status) {
        if (statusMap == null) {
            return getDefaultStatusName(status);
        }
        String name = statusMap.get(String.valueOf(status));
        if (TextUtils.isEmpty(name)) {
            return getDefaultStatusName(status);
        }
        return name;
    }

    /**
     * Codes outside the table, such as 6 or anything above 8, return null. TextView shows null as
     * empty text.
     */
    private String getDefaultStatusName(int status) {
        switch (status) {
            case 0:
                return context.getString(R.string.wait_review);
            case 1:
                return context.getString(R.string.paying);
            case 2:
                return context.getString(R.string.wait_offer);
            case 3:
                return context.getString(R.string.offer_offline);
            case 4:
                return context.getString(R.string.offered);
            case 5:
                return context.getString(R.string.rebut);
            case 7:
                return context.getString(R.string.wait_platform_review);
            case 8:
                return context.getString(R.string.platform_rebut);
        }
        return null;
    }

    /**
     * Caches the row views. line and btnContainer are shown or hidden together, by the status test
     * in onBindHolder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView price;
        public TextView status;
        public TextView project;

        public View line;
        public View btnContainer;
        public TextView agreeBtn;
        public TextView rejectBtn;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            price = itemView.findViewById(R.id.tv_estimated_price);
            status = itemView.findViewById(R.id.tv_status);
            project = itemView.findViewById(R.id.tv_project);

            line = itemView.findViewById(R.id.v_line);
            btnContainer = itemView.findViewById(R.id.ll_btn_container);
            agreeBtn = itemView.findViewById(R.id.tv_btn_agree);
            rejectBtn = itemView.findViewById(R.id.tv_btn_reject);
        }
    }
}
