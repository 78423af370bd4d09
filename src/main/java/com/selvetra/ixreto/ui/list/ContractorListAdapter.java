/*
 * Binds contractor records to list rows, showing each one's name, service scope, friend count,
 * location and a circular avatar loaded with Glide. The list is held by reference rather than
 * copied, so whoever owns it must notify the adapter after changing it.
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
import com.selvetra.ixreto.model.ContractorModel;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;

class ContractorListAdapter extends BaseRecyclerAdapter<ContractorListAdapter.ViewHolder> {

    private Context context;
    /**
     * This is the caller's own list, which getItemCount and onBindHolder read live, so its size at
     * bind time must match what the adapter was last notified of.
     */
    private ArrayList<ContractorModel> workerModels;

    public ContractorListAdapter(Context context, ArrayList<ContractorModel> workers) {
        this.context = context;
        workerModels = workers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_contractor, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        ContractorModel model = workerModels.get(position);
        holder.title.setText(model.realName);
        holder.serviceScope.setText(model.serviceScope);
        // The count is converted to a string because an int passed to setText would be taken as a
        // string resource id.
        holder.friendNum.setText(String.valueOf(model.friendCount));
        // Province and city are joined with no separator, so "A" and "B" show as "AB".
        String location = model.province + model.city;
        holder.location.setText(location);
        // The stored picture path is expanded to a full URL and cropped to a circle, and the
        // default head icon shows until the image arrives.
        GlideApp.with(context).load(ImageUtil.getFullUrl(model.picture))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .apply(new RequestOptions().placeholder(AppManager.shared.getDefaultHeadIconId()))
                .into(holder.headIcon);

    }

    @Override
    public int getItemCount() {
        return workerModels.size();
    }

    /**
     * Looks up the five row views once for each inflated item, so binding does not search the view
     * tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView headIcon;

        public TextView title;

        public TextView serviceScope;

        public TextView friendNum;

        public TextView location;

        ViewHolder(View view) {
            super(view);
            headIcon = view.findViewById(R.id.iv_head_icon);
            title = view.findViewById(R.id.tv_title);
            serviceScope = view.findViewById(R.id.tv_service_scope);
            friendNum = view.findViewById(R.id.tv_friend_num);
            location = view.findViewById(R.id.tv_location);
        }
    }

}
