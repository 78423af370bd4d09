/*
 * Binds FundModel records into rows of the item_fund layout, showing the expense name, a bidding
 * and project line, the formatted amount and a status label. The status label comes from an
 * optional map set by setStatusMap, keyed by the status number as a string, and falls back to
 * built-in string resources when the map is absent or holds no non-empty entry. The adapter keeps
 * the caller's list reference rather than a copy, so changes to that list appear after a notify
 * call.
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

class FundZygsListAdapter extends BaseRecyclerAdapter<FundZygsListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<FundModel> fundModels;
    /**
     * Null until setStatusMap is called; keys are decimal strings of status codes, such as "3".
     */
    private HashMap<String, String> statusMap = null;

    public FundZygsListAdapter(Context context, ArrayList<FundModel> fundModels) {
        this.context = context;
        this.fundModels = fundModels;
    }

    /**
     * Replacing the map does not rebind rows already on screen; only rows bound afterwards use it.
     */
    public void setStatusMap(HashMap<String, String> statusMap) {
        this.statusMap = statusMap;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the RecyclerView does not supply the root's layout
        // params.
        View view = View.inflate(context, R.layout.item_fund, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        // Position indexes straight into fundModels, which also drives getItemCount, so the two
        // always agree.
        FundModel fundModel = fundModels.get(position);
        holder.title.setText(fundModel.expenseName);
        holder.project.setText(context.getString(R.string.worker_title, fundModel.biddingsName, fundModel.projectName));
        holder.price.setText(StringUtil.getFormatDouble2(fundModel.amount));
        holder.status.setText(getStatusName(fundModel.status));
        // The divider and button row are hidden on every bind, so payBtn is looked up but never
        // shown in this list.
        holder.line.setVisibility(View.GONE);
        holder.btnContainer.setVisibility(View.GONE);
    }


    @Override
    public int getItemCount() {
        return fundModels.size();
    }

    /**
     * Example: status 5 with the map {"5": ""} gives an empty name, so the default rebut string is
     * used.
     */
    private String getStatusName(int status) {
        if (this.statusMap == null) {
            return getDefaultStatusName(status);
        }
        String name = statusMap.get(String.valueOf(status));
        if (TextUtils.isEmpty(name)) {
            return getDefaultStatusName(status);
        }
        return name;
    }

    /**
     * Codes 0 to 5, 7 and 8 have labels; any other code, such as 6, returns null, which the
     * TextView shows as empty text.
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
     * Caches the row's child views once per inflated row.
     */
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


}
