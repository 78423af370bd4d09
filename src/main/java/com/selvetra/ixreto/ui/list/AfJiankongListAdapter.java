/*
 * Binds DeviceModel entries two per row. Each cell shows a name, a project name and a cover image
 * loaded by Glide. Row p shows list indices 2p and 2p + 1, and when the list length is odd the
 * right cell of the last row is hidden. Both cells share one listener and carry their list index
 * as their tag.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.model.DeviceModel;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;

public class AfJiankongListAdapter extends BaseRecyclerAdapter<AfJiankongListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<DeviceModel> workerModels;
    private View.OnClickListener onClickListener;
    private String projectName = "";

    public AfJiankongListAdapter(Context context, ArrayList<DeviceModel> workerModels) {
        this.context = context;
        this.workerModels = workerModels;
        projectName = "";
    }

    @Override
    public AfJiankongListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_af_jiankong, null);
        AfJiankongListAdapter.ViewHolder viewHolder = new AfJiankongListAdapter.ViewHolder(view);
        return viewHolder;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        // The left cell always exists, because getItemCount never produces a row beyond the last
        // element. The camera logo placeholder shows until the cover loads.
        DeviceModel model = workerModels.get(position * 2);
        holder.name1.setText(model.name);
        holder.project1.setText(model.projectName);
        GlideApp.with(context).load(ImageUtil.getFullUrl(model.frontUrl)).apply(new RequestOptions().placeholder(R.drawable.icon_camera_logo)).into(holder.cover1);
        // The tag is the list index, not the row position, so the listener can index workerModels
        // directly.
        holder.item1.setTag(position * 2);
        holder.item1.setOnClickListener(onClickListener);
        if (position * 2 + 1 < workerModels.size()) {
            holder.item2.setVisibility(View.VISIBLE);
            holder.item2.setTag(position * 2 + 1);
            holder.item2.setOnClickListener(onClickListener);
            model = workerModels.get(position * 2 + 1);
            holder.name2.setText(model.name);
            holder.project2.setText(model.projectName);
            GlideApp.with(context).load(ImageUtil.getFullUrl(model.frontUrl)).apply(new RequestOptions().placeholder(R.drawable.icon_camera_logo)).into(holder.cover2);
        } else {
            // INVISIBLE keeps the cell's space in the layout. Removing the listener stops a tag
            // left from an earlier binding from opening the wrong device.
            holder.item2.setVisibility(View.INVISIBLE);
            holder.item2.setOnClickListener(null);
        }
    }

    // Two devices per row
    @Override
    public int getItemCount() {
        // Rounds up: 5 devices give 5 / 2 + 5 % 2 = 3 rows, and the last row holds index 4 alone.
        // An empty list gives 0 rows.
        return workerModels.size() / 2 + workerModels.size() % 2;
    }


    /**
     * Holds both cells of one row, looked up once when an item_af_jiankong row is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public View item1, item2;
        public TextView name1, name2;
        public ImageView cover1, cover2;
        public TextView project1, project2;

        ViewHolder(View v) {
            super(v);
            item1 = v.findViewById(R.id.rl_item_left);
            item2 = v.findViewById(R.id.rl_item_right);
            cover1 = v.findViewById(R.id.iv_cover_1);
            cover2 = v.findViewById(R.id.iv_cover_2);
            name1 = v.findViewById(R.id.tv_name_1);
            name2 = v.findViewById(R.id.tv_name_2);
            project1 = v.findViewById(R.id.tv_project_1);
            project2 = v.findViewById(R.id.tv_project_2);
        }
    }
}
