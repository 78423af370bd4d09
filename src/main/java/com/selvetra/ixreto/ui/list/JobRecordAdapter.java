/*
 * Binds JobRecordModel entries to item_job rows, filling in a title with an optional monthly
 * salary, the person's name, the province and city, and a status label. The adapter reads the very
 * list it was constructed with and keeps no copy. Whoever fills that list must therefore change it
 * and then notify the adapter.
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

import java.util.ArrayList;

class JobRecordAdapter extends RecyclerView.Adapter<JobRecordAdapter.ViewHolder> {
    private Context context;
    /**
     * This is the same list object the caller passed in. Changes made to it show up here after a
     * notify call.
     */
    private ArrayList<JobRecordModel> recordModels;

    public JobRecordAdapter(Context context, ArrayList<JobRecordModel> recordModels) {
        this.context = context;
        this.recordModels = recordModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = View.inflate(context, R.layout.item_job, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        JobRecordModel recordModel = recordModels.get(i);
        // A salary of zero or less shows only the job name. Otherwise the salary is cut to an int,
        // so 3500.9 becomes "3500", and is formatted together with the name through
        // yuan_per_month.
        if (recordModel.salary <= 0) {
            viewHolder.title.setText(recordModel.jobName);
        } else {
            viewHolder.title.setText(context.getString(R.string.yuan_per_month, recordModel.jobName, String.valueOf((int) recordModel.salary)));
        }

        viewHolder.name.setText(recordModel.name);

        // The text is cleared only when both parts are empty. This keeps a recycled row from
        // showing the previous record's location.
        if (TextUtils.isEmpty(recordModel.province) && TextUtils.isEmpty(recordModel.city)) {
            viewHolder.location.setText(null);
        } else {
            viewHolder.location.setText(context.getString(R.string.location_full, recordModel.province, recordModel.city));
        }

        viewHolder.status.setText(getStatusName(recordModel.status));
    }

    @Override
    public int getItemCount() {
        return recordModels.size();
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


    /**
     * Maps 0 to wait_to_do, 1 to rejected, 2 and 4 to wait_review, 3 and 5 to eliminated, and 6 to
     * passed. Any other value returns null, and the TextView shows that as empty text.
     */
    private String getStatusName(int status) {
        String statusName = null;
        switch (status) {
            case 0:
                statusName = context.getString(R.string.wait_to_do);
                break;
            case 2:
            case 4:
                statusName = context.getString(R.string.wait_review);
                break;
            case 1:
                statusName = context.getString(R.string.rejected);
                break;
            case 6:
                statusName = context.getString(R.string.passed);
                break;
            case 3:
            case 5:
                statusName = context.getString(R.string.eliminated);
                break;
        }

        return statusName;
    }
}
