/*
 * Binds invitation records to rows that show title, person name, location and a status label. Only
 * status 0 records also get a divider and agree/reject buttons. The record list is held by
 * reference, so the owner mutates it and then calls notifyDataSetChanged. The click listener it is
 * given receives each button with that row's position stored as the button's tag.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.JobRecordModel;

import java.util.ArrayList;

class BeInvitedAdapter extends RecyclerView.Adapter<BeInvitedAdapter.ViewHolder> {

    private ArrayList<JobRecordModel> recordModels;
    private Context context;
    private View.OnClickListener onClickListener;


    public BeInvitedAdapter(Context context, ArrayList<JobRecordModel> recordModels) {
        this.context = context;
        this.recordModels = recordModels;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public BeInvitedAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null root, the item root's layout attributes are not applied as layout
        // parameters.
        View view = View.inflate(context, R.layout.item_be_invited, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BeInvitedAdapter.ViewHolder viewHolder, int i) {
        JobRecordModel recordModel = recordModels.get(i);
        viewHolder.title.setText(recordModel.biddingsName);
        viewHolder.name.setText(recordModel.name);
        // When both parts are empty, the label is cleared instead of putting two blanks into
        // location_full. If only one part is empty, for example province set and city empty, the
        // label is still formatted.
        if (TextUtils.isEmpty(recordModel.province) && TextUtils.isEmpty(recordModel.city)) {
            viewHolder.location.setText(null);
        } else {
            viewHolder.location.setText(context.getString(R.string.location_full, recordModel.province, recordModel.city));
        }
        viewHolder.status.setText(getStatusName(recordModel.status));
        viewHolder.line.setVisibility(recordModel.status == 0 ? View.VISIBLE : View.GONE);
        viewHolder.btnContainer.setVisibility(recordModel.status == 0 ? View.VISIBLE : View.GONE);

        // The tag is the adapter position at bind time, and the listener casts it back to int to
        // pick the record. The buttons are wired only once a listener has been set.
        if (recordModel.status == 0 && onClickListener != null) {
            viewHolder.agreeBtn.setTag(i);
            viewHolder.agreeBtn.setOnClickListener(onClickListener);
            viewHolder.rejectBtn.setTag(i);
            viewHolder.rejectBtn.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return recordModels.size();
    }

    /**
     * Maps a status code to its label: 0 to-do, 1 rejected, 2 and 4 waiting review, 3 and 5
     * eliminated, 6 passed. Any other code, including -1, yields null, which leaves the status
     * text empty.
     */
    private String getStatusName(int type) {
        String statusName;
        if (type == 0) {
            statusName = context.getString(R.string.wait_to_do);
        } else if (type == 1) {
            statusName = context.getString(R.string.rejected);
        } else if (type == 2 || type == 4) {
            statusName = context.getString(R.string.wait_review);
        } else if (type == 3 || type == 5) {
            statusName = context.getString(R.string.eliminated);
        } else if (type == 6) {
            statusName = context.getString(R.string.passed);
        } else {
            statusName = null;
        }
        return statusName;
    }

    /**
     * Looks up each row's views once, at creation, so binding needs no further findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title, location, status, name, rejectBtn, agreeBtn;
        public View line;
        public LinearLayout btnContainer;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            location = view.findViewById(R.id.tv_location);
            status = view.findViewById(R.id.tv_status);
            name = view.findViewById(R.id.tv_name);
            line = view.findViewById(R.id.v_line);
            btnContainer = view.findViewById(R.id.ll_btn_container);
            rejectBtn = view.findViewById(R.id.tv_btn_reject);
            agreeBtn = view.findViewById(R.id.tv_btn_agree);
        }
    }
}
