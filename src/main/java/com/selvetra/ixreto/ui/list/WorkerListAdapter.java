/*
 * Binds each worker in a list shared with WorkerListActivity to an item_worker row: a title and a
 * location from format strings, the praise count as text, and a circle-cropped head image loaded
 * with Glide. It keeps the caller's list reference, so getItemCount follows each change the
 * activity makes and announces with a notify call.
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
import com.selvetra.ixreto.model.WorkerModel;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;

class WorkerListAdapter extends BaseRecyclerAdapter<WorkerListAdapter.ViewHolder> {

    private Context context;
    /**
     * The same instance the activity clears and appends to; the constructor stores it without
     * copying.
     */
    private ArrayList<WorkerModel> workerModels;

    public WorkerListAdapter(Context context, ArrayList<WorkerModel> workerModels) {
        this.context = context;
        this.workerModels = workerModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent, so inflation does not apply the row layout's root layout_
        // attributes.
        View view = View.inflate(context, R.layout.item_worker, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        WorkerModel worker = workerModels.get(position);

        // worker_title is formatted with the name and skill name, and location_full with the
        // province and then the city.
        holder.title.setText(context.getString(R.string.worker_title, worker.name, worker.skillName));
        holder.location.setText(context.getString(R.string.location_full, worker.addressProvince, worker.addressCity));
        // The praise count is shown as its plain decimal value, with no formatting.
        holder.praiseRate.setText(String.valueOf(worker.workerCount.praise));

        // The circle crop and the placeholder come in as two option sets; the default head icon
        // shows until the picture loads.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop());
        GlideApp.with(context)
                .load(ImageUtil.getFullUrl(worker.picture))
                .apply(requestOptions)
                .apply(new RequestOptions().placeholder(AppManager.shared.getDefaultHeadIconId()))
                .into(holder.headIcon);
    }

    @Override
    public int getItemCount() {
        // Counts the shared list, so it changes as soon as the activity changes that list.
        return workerModels.size();
    }

    /**
     * Looks up the four item views once for each inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView headIcon;
        public TextView title;
        public TextView praiseRate;
        public TextView location;

        ViewHolder(View view) {
            super(view);
            headIcon = view.findViewById(R.id.iv_head_icon);
            title = view.findViewById(R.id.tv_title);
            praiseRate = view.findViewById(R.id.tv_praise_rate);
            location = view.findViewById(R.id.tv_location);
        }
    }
}
