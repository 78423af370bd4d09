/*
 * Binds each feedback entry of the list passed in by the list screen to one row, showing its kind,
 * reply state, project and attachment count. The list is held by reference, so rows follow the
 * caller's changes once it notifies the adapter.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.FeedbackModel;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;

public class ComplaintListAdapter extends BaseRecyclerAdapter<ComplaintListAdapter.ViewHolder> {
    private ArrayList<FeedbackModel> feedbackList = new ArrayList<>();
    private Context context;

    public ComplaintListAdapter(Context context, ArrayList<FeedbackModel> userList) {
        // Keeps the caller's list instance, replacing the initial empty list.
        this.feedbackList = userList;
        this.context = context;
    }


    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        final FeedbackModel feedbackModel = feedbackList.get(position);
        // type 1 shows as a complaint and any other value as a suggestion; status 0 is unreplied
        // and any other value replied. Entries with hasRead 1 use the lighter colors for title and
        // project.
        holder.title.setText(feedbackModel.type == 1? R.string.complaint : R.string.suggest);
        holder.title.setTextColor(context.getResources().getColor(feedbackModel.hasRead == 1 ? R.color.colorTextGray : R.color.colorTextBlack));
        holder.status.setText(feedbackModel.status == 0 ? R.string.not_reply : R.string.has_reply);
        holder.project.setText(feedbackModel.projectName);
        holder.project.setTextColor(context.getResources().getColor(feedbackModel.hasRead == 1 ? R.color.colorBorder : R.color.colorTextDarkGray));
        holder.imgNum.setText(String.valueOf(feedbackModel.attachmentCount));

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params on the row's root in the XML are not
        // applied.
        View view = View.inflate(context, R.layout.item_feedback, null);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return feedbackList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView status;
        TextView project;
        TextView imgNum;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title);
            status = view.findViewById(R.id.tv_status);
            project = view.findViewById(R.id.tv_project);
            imgNum = view.findViewById(R.id.tv_img_num);
        }
    }
}
