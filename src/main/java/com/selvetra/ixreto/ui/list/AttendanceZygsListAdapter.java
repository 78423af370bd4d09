/*
 * Binds AttendanceModel records to item rows. Each row shows a title formed from two names, plus
 * the valid and total counts. The list is the one passed in at construction and is read on every
 * bind and count, so the owner changes that list and then notifies the adapter.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.AttendanceModel;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

class AttendanceZygsListAdapter extends BaseRecyclerAdapter<AttendanceZygsListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<AttendanceModel> attendanceModels;
    private HashMap<String, String> statusMap = null;

    public AttendanceZygsListAdapter(Context context, ArrayList<AttendanceModel> models) {
        this.context = context;
        this.attendanceModels = models;
    }

    public void setStatusMap(HashMap<String, String> map) {
        statusMap = map;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row's layout params come from the layout manager
        // rather than from the XML root.
        View view = View.inflate(context, R.layout.item_work_attendance, null);

        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ViewHolder viewHolder, int position) {
        final AttendanceModel model = attendanceModels.get(position);
        // The worker_title format string is filled with biddingsName and projectName, in that
        // order.
        viewHolder.title.setText(context.getString(R.string.worker_title, model.biddingsName, model.projectName));
        viewHolder.todayNum.setText(String.valueOf(model.validCount));
        viewHolder.projectNum.setText(String.valueOf(model.total));
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list directly, so it changes as soon as the owner clears or
        // refills it.
        return attendanceModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        public TextView title, todayNum, projectNum;
        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            todayNum = (TextView) itemView.findViewById(R.id.tv_today);
            projectNum = (TextView) itemView.findViewById(R.id.tv_project_num);
        }
    }
}
