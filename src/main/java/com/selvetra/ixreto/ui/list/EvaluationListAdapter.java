/*
 * Binds each evaluation record to one row: name, role, the bidding and project title, a status
 * that reads either evaluated or waiting, and a circular head image loaded by Glide. Rows are read
 * by position from the list given to the constructor, so the row count and row contents always
 * follow that list's current state.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.EvaluationModel;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;

/**
 * Rows of project members to evaluate. The list is the activity's own, changed there and followed
 * by notifyDataSetChanged.
 */
class EvaluationListAdapter extends BaseRecyclerAdapter<EvaluationListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<EvaluationModel> evaluationModels;
    private boolean isWaitReview = false;

    /**
     * The list is held by reference, not copied, so items the caller adds or removes show up here
     * after the next notify.
     */
    public EvaluationListAdapter(Context context, ArrayList<EvaluationModel> evaluationModels) {
        this.context = context;
        this.evaluationModels = evaluationModels;
    }

    public void setWaitReview(boolean waitReview) {
        isWaitReview = waitReview;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the item root's own layout params are not resolved
        // against the RecyclerView.
        View view = View.inflate(context, R.layout.item_evaluation, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ViewHolder holder, int i) {
        // Position i must be below getItemCount, which holds while the list is only changed before
        // a notify.
        EvaluationModel model = evaluationModels.get(i);

        holder.name.setText(model.name);
        holder.role.setText(model.roleName);
        // The worker_title format takes the bidding name first and the project name second, so
        // swapping the arguments swaps them in the text.
        holder.project.setText(context.getString(R.string.worker_title, model.biddingsName, model.projectName));
        // commentStatus 1 is the only done state, the same test the list screens use to open the
        // detail instead of the submit screen.
        if (model.commentStatus == 1) {
            holder.status.setText(R.string.evaluated);
            // The done state is drawn in gray and the waiting state in the main color, so the two
            // states differ in both text and color.
            holder.status.setTextColor(context.getResources().getColor(R.color.colorTextGray));
        } else {
            holder.status.setText(R.string.wait_evaluate);
            holder.status.setTextColor(context.getResources().getColor(R.color.colorMain));
        }
        // The placeholder is the default head of the evaluated member's own user type.
        GlideApp.with(context).load(ImageUtil.getFullUrl(model.picture))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .apply(new RequestOptions().placeholder(AppManager.headIcon[model.userType]))
                .into(holder.headIcon);
    }

    /**
     * The count is read live from the shared list; there is no cached size to keep in step.
     */
    @Override
    public int getItemCount() {
        return evaluationModels.size();
    }

    /**
     * Caches the five row views once per inflated item, so binding does no view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView headIcon;
        public TextView name;
        public TextView role;
        public TextView project;
        public TextView status;

        ViewHolder(View view) {
            super(view);

            headIcon = view.findViewById(R.id.iv_head);
            name = view.findViewById(R.id.tv_name);
            role = view.findViewById(R.id.tv_role);
            project = view.findViewById(R.id.tv_project);
            status = view.findViewById(R.id.tv_status);
        }
    }
}
