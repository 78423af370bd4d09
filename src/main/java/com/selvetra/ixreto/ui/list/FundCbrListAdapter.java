/*
 * Binds a list of FundModel records to read-only rows inflated from the item_fund layout. Each row
 * shows the expense name, a bidding and project line, the amount formatted by StringUtil, and a
 * status label. The label comes from an optional caller-supplied map of code strings to labels,
 * with fixed string resources as the fallback for each code. A map set later affects only rows
 * bound after it is set.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.FundModel;
import com.selvetra.ixreto.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

class FundCbrListAdapter extends RecyclerView.Adapter<FundCbrListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<FundModel> fundModels;
    /**
     * Stays null until setStatusMap is called, and while it is null every label comes from
     * getDefaultStatusName.
     */
    private HashMap<String, String> statusMap = null;
    private View.OnClickListener onClickListener;

    private int expensesType = 1;

    public FundCbrListAdapter(Context context, ArrayList<FundModel> fundModels) {
        super();

        this.context = context;
        this.fundModels = fundModels;
    }

    public void setStatusMap(HashMap<String, String> statusMap) {
        this.statusMap = statusMap;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setExpensesType(int expensesType) {
        this.expensesType = expensesType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The row is inflated without a parent, so it is created detached and RecyclerView
        // attaches it itself.
        View view = View.inflate(context, R.layout.item_fund, null);
        return new FundCbrListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        FundModel fundModel = fundModels.get(i);
        viewHolder.title.setText(fundModel.expenseName);
        // The worker_title format string receives the bidding name as its first argument and the
        // project name as its second.
        viewHolder.project.setText(context.getString(R.string.worker_title, fundModel.biddingsName, fundModel.projectName));
        viewHolder.price.setText(StringUtil.getFormatDouble2(fundModel.amount));
        String statusName = getStatusName(fundModel.status);
        viewHolder.status.setText(statusName);
        // The divider and the button container are hidden on every bind, so payBtn is never shown
        // and rows carry no action. Hiding them on each bind also means a recycled holder cannot
        // keep them visible.
        viewHolder.line.setVisibility(View.GONE);
        viewHolder.btnContainer.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return fundModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView price;
        public TextView status;
        public TextView project;
        public View line;
        public View btnContainer;
        public TextView payBtn;

        ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tv_title);
            price = itemView.findViewById(R.id.tv_estimated_price);
            status = itemView.findViewById(R.id.tv_status);
            project = itemView.findViewById(R.id.tv_project);
            line = itemView.findViewById(R.id.v_line);
            btnContainer = itemView.findViewById(R.id.ll_btn_container);
            payBtn = itemView.findViewById(R.id.tv_btn_pay);
        }
    }

    /**
     * Looks up the label by the code's decimal string, so status 3 checks key "3". A null map, a
     * missing key or an empty label each fall back to the default resource.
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
     * Only codes 0 to 5, 7 and 8 have a resource. Any other code, such as 6, yields null, which
     * leaves the status text empty.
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
}
