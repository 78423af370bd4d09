/*
 * Binds a list of ProjectModel into item_project rows, showing the bidding name, the company,
 * "province · city" and a circular picture loaded with Glide. The list is held by reference, so
 * changes made by the caller show only after it notifies the adapter. Each row is tagged with its
 * model and shares a single click listener, which can read the tag to tell which project was
 * tapped.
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
import com.selvetra.ixreto.model.ProjectModel;
import com.selvetra.ixreto.util.ImageUtil;

import java.util.ArrayList;

class ProjectListAdapter extends RecyclerView.Adapter<ProjectListAdapter.ViewHolder> {
    private Context context;

    private ArrayList<ProjectModel> workerModels;

    private View.OnClickListener onClickListener;

    public ProjectListAdapter(Context context, ArrayList<ProjectModel> workerModels) {
        this.context = context;
        this.workerModels = workerModels;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // With a null root the layout_* attributes of the item's root view are ignored, and
        // RecyclerView assigns default layout params.
        View view = View.inflate(context, R.layout.item_project, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProjectModel workerModel = workerModels.get(position);

        holder.title.setText(workerModel.biddingsName);
        holder.company.setText(workerModel.companyName);
        // Plain concatenation: a null province or city shows as "null", e.g. "null · Xi'an".
        holder.location.setText(workerModel.province + " · " + workerModel.city);

        // The default head icon is shown until the picture loads, and the picture is cropped to a
        // circle.
        GlideApp
                .with(context)
                .load(ImageUtil.getFullUrl(workerModel.picture))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .apply(new RequestOptions().placeholder(AppManager.shared.getDefaultHeadIconId()))
                .into(holder.headIcon);

        // Set on every bind, so a recycled row always carries its current model for the shared
        // listener.
        holder.itemView.setTag(workerModel);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return workerModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView headIcon;
        public TextView title;
        public TextView company;
        public TextView location;

        ViewHolder(View itemView) {
            super(itemView);

            headIcon = (ImageView) itemView.findViewById(R.id.iv_head_icon);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            company = (TextView) itemView.findViewById(R.id.tv_company);
            location = (TextView) itemView.findViewById(R.id.tv_location);
        }
    }
}
