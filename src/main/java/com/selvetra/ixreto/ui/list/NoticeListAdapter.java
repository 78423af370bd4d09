/*
 * Binds NoticeModel records to rows showing the title, the creator name, one project line built
 * from the bidding and project names, and the update time formatted by DateUtil. The list is the
 * caller's own and is read by position on each bind, so the caller must notify after changing it.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.NoticeModel;
import com.selvetra.ixreto.util.DateUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

class NoticeListAdapter extends BaseRecyclerAdapter<NoticeListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<NoticeModel> noticeModels;
    private boolean isWaitReview = false;
    private boolean isEdit = false;
    private HashMap<String, String> statusMap = null;

    public NoticeListAdapter(Context context, ArrayList<NoticeModel> noticeModels) {
        this.context = context;
        this.noticeModels = noticeModels;
    }

    public boolean isWaitReview() {
        return isWaitReview;
    }

    public void setWaitReview(boolean waitReview) {
        isWaitReview = waitReview;
    }

    /**
     * Unlike the other setters, which only store their value, this one triggers a full rebind.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
        notifyDataSetChanged();
    }

    public HashMap<String, String> getStatusMap() {
        return statusMap;
    }

    public void setStatusMap(HashMap<String, String> statusMap) {
        this.statusMap = statusMap;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = View.inflate(context, R.layout.item_notice, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ViewHolder holder, int i) {
        NoticeModel model = noticeModels.get(i);

        holder.title.setText(model.title);
        holder.name.setText(model.creatorName);
        // worker_title puts the bidding name and then the project name into one line.
        holder.project.setText(context.getString(R.string.worker_title, model.biddingsName, model.projectName));
        holder.date.setText(DateUtil.getHomeMsgTimeStr(model.updateTime));
    }

    @Override
    public int getItemCount() {
        return noticeModels.size();
    }

    /**
     * Finds the four text views once per inflated row so binding only sets text.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView project;
        public TextView name;
        public TextView date;

        ViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.tv_title);
            project = (TextView) view.findViewById(R.id.tv_project);
            name = (TextView) view.findViewById(R.id.tv_name);
            date = (TextView) view.findViewById(R.id.tv_date);

        }

    }
}
