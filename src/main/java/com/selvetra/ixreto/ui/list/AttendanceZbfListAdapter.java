/*
 * Binds the rows of the activity's attendance list, each showing a project's name, its valid count
 * and its total. It keeps the list instance it is given, so the owner's clear and addAll calls,
 * followed by notifyDataSetChanged, decide what it shows, and getItemCount follows that list's
 * size.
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

class AttendanceZbfListAdapter extends BaseRecyclerAdapter<AttendanceZbfListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<AttendanceModel> attendanceModels;

    public AttendanceZbfListAdapter(Context context, ArrayList<AttendanceModel> attendanceModels) {
        this.context = context;
        this.attendanceModels = attendanceModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_work_attendance, null);

        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        // position is used directly as an index into the shared list.
        AttendanceModel attendanceModel = attendanceModels.get(position);
        holder.title.setText(attendanceModel.projectName);
        holder.todayNum.setText(String.valueOf(attendanceModel.validCount));
        holder.projectNum.setText(String.valueOf(attendanceModel.total));

    }

    @Override
    public int getItemCount() {
        return attendanceModels.size();
    }

    /**
     * Holds the three text views of item_work_attendance, looked up once for each inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView todayNum;
        public TextView projectNum;

        ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.tv_title);
            todayNum = (TextView) itemView.findViewById(R.id.tv_today);
            projectNum = (TextView) itemView.findViewById(R.id.tv_project_num);
        }
    }

}
