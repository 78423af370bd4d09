/*
 * Renders job records as rows showing a title with optional monthly pay, the contractor name, a
 * city and county line, and a status label. Rows come straight from the list passed to the
 * constructor. onBindHolder builds each row's text from string resources, and getStatusName turns
 * the numeric status into one of them.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.JobRecordModel;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;

class WorkListAdapter extends BaseRecyclerAdapter<WorkListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<JobRecordModel> workerModels;

    public WorkListAdapter(Context context, ArrayList<JobRecordModel> workerModels) {
        this.context = context;
        this.workerModels = workerModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_job, null);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        JobRecordModel model = workerModels.get(position);
        // A zero or negative salary shows the bare title. Otherwise the title and salary are
        // formatted together, and the int cast drops any fraction, so 3500.9 is shown as "3500".
        if (model.salary <= 0) {
            holder.title.setText(model.title);
        } else {
            holder.title.setText(context.getString(R.string.yuan_per_month, model.title, String.valueOf((int) model.salary)));
        }
        holder.name.setText(model.contractorName);
        // The text is cleared explicitly when both parts are empty so a recycled holder does not
        // keep a previous row's location. If only one part is empty, both are still passed to the
        // format string.
        if (TextUtils.isEmpty(model.city) && TextUtils.isEmpty(model.county)) {
            holder.location.setText(null);
        } else {
            holder.location.setText(context.getString(R.string.location_full, model.city, model.county));
        }
        holder.status.setText(getStatusName(model.status));
    }


    @Override
    public int getItemCount() {
        return workerModels.size();
    }

    /**
     * Codes 1 to 4 map to the in-recruitment, closed, cut-off and finished labels. Any other code
     * gives null, which setText shows as empty text, also clearing whatever a recycled row held.
     */
    private String getStatusName(int status) {
        if (status == 1)
            return context.getString(R.string.in_recruitment);
        if (status == 2)
            return context.getString(R.string.closed);
        if (status == 3)
            return context.getString(R.string.cut_off);
        if (status == 4)
            return context.getString(R.string.finished);
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView location;
        public TextView status;
        public TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            location = itemView.findViewById(R.id.tv_location);
            status = itemView.findViewById(R.id.tv_status);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}
