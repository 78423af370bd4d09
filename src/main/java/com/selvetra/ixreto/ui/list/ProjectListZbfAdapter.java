/*
 * Binds ProjectZbfModel rows into one of two item layouts, chosen by isShowCompany. With the flag
 * on, each row shows the manager and branch text and two sync buttons; both buttons forward clicks
 * to one shared listener and carry the row position as their tag. With the flag off, the buttons
 * are hidden when the layout has them. Every bind and the item count read the list passed to the
 * constructor.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.ProjectZbfModel;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;

class ProjectListZbfAdapter extends BaseRecyclerAdapter<ProjectListZbfAdapter.ViewHolder> {
    private Context context;
    private ArrayList<ProjectZbfModel> workerModels;
    private View.OnClickListener onClickListener;
    /**
     * Read when a holder is created, so only holders inflated after a change pick up the other
     * layout; defaults to true.
     */
    boolean isShowCompany = true;

    public ProjectListZbfAdapter(Context context, ArrayList<ProjectZbfModel> workerModels) {
        super();
        this.context = context;
        this.workerModels = workerModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        int layoutId = isShowCompany ? R.layout.item_project_zbf : R.layout.item_project_zygs;
        View view = View.inflate(context, layoutId, null);
        return new ViewHolder(view);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setShowCompany(boolean showCompany) {
        isShowCompany = showCompany;
    }

    @Override
    public void onBindHolder(ViewHolder holder, final int position) {
        ProjectZbfModel model = workerModels.get(position);
        holder.title.setText(model.name);
        if (isShowCompany) {
            // With no manager the row shows the no_labor string, with a manager but no branch only
            // the manager name, and otherwise both names formatted through worker_title.
            if (TextUtils.isEmpty(model.projectManagerName)) {
                holder.company.setText(R.string.no_labor);
            } else {
                if (TextUtils.isEmpty(model.filialeName)) {
                    holder.company.setText(model.projectManagerName);
                } else {
                    holder.company.setText(context.getString(R.string.worker_title, model.projectManagerName, model.filialeName));
                }

            }
            // The position tags let the shared listener tell which row was tapped.
            holder.btnSyncNtjg.setTag(position);
            holder.btnSyncDevice.setTag(position);
            holder.btnSyncNtjg.setOnClickListener(onClickListener);
            holder.btnSyncDevice.setOnClickListener(onClickListener);
        } else {
            // The other layout may lack the buttons, leaving them null; only btnSyncNtjg is
            // checked, so the two must be present or absent together.
            if (holder.btnSyncNtjg != null) {
                holder.btnSyncNtjg.setVisibility(View.GONE);
                holder.btnSyncDevice.setVisibility(View.GONE);
            }
        }
        holder.bidNum.setText(String.valueOf(model.bidCount));
    }

    @Override
    public int getItemCount() {
        return workerModels.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView company;
        public TextView bidNum;
        public Button btnSyncNtjg;
        public Button btnSyncDevice;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            company = view.findViewById(R.id.tv_company);
            bidNum = view.findViewById(R.id.tv_bid_num);
            // Null when the inflated layout has no such button.
            btnSyncNtjg = view.findViewById(R.id.btn_sync_ntjg);
            btnSyncDevice = view.findViewById(R.id.btn_sync_device);
        }
    }
}
