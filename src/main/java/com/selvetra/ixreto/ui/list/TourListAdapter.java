/*
 * Binds each tour in the list passed to the constructor to an item_tour row with a title, the
 * inspector name, a coloured result tag, an image count and a cover loaded through Glide. The
 * adapter keeps a reference to that list rather than a copy, so the owning screen changes rows by
 * editing the list and calling notifyDataSetChanged.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.model.InspectionModel;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;

public class TourListAdapter extends BaseRecyclerAdapter<TourListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<InspectionModel> inspectionModels;

    public TourListAdapter(Context context, ArrayList<InspectionModel> objects) {
        this.context = context;
        this.inspectionModels = objects;
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        InspectionModel tour = inspectionModels.get(position);
        // The title falls back from areaName to inspectionDesc and then to an empty string, so a
        // recycled row never keeps the old title.
        if (!TextUtils.isEmpty(tour.areaName)) {
            holder.title.setText(tour.areaName);
        } else {
            String content = "";
            if (!TextUtils.isEmpty(tour.inspectionDesc)) {
                content = tour.inspectionDesc;
            }
            holder.title.setText(content);
        }

        holder.workType.setText(tour.realname);

        // Result values 2 and 3 each get their own label and colour; every other value shows the
        // normal tag.
        if (tour.result == 2) {
            holder.flag.setText(R.string.error);
            holder.flag.setBackgroundResource(R.color.colorECB241);
        } else if (tour.result == 3) {
            holder.flag.setText(R.string.warn);
            holder.flag.setBackgroundResource(R.color.colorFF6600);
        } else {
            holder.flag.setText(R.string.normal);
            holder.flag.setBackgroundResource(R.color.color39AC6A);
        }
        
        // The count is shown followed by a fixed suffix.
        holder.imgNum.setText(tour.imageCount + "张");

        if (!TextUtils.isEmpty(tour.coverUrl)) {
            GlideApp.with(context)
                    .load(ImageUtil.getFullUrl(tour.coverUrl))
                    .into(holder.bgImg);
        } else {
            // Clearing the pending load and the image stops a recycled row from showing the
            // previous item's cover when this item has no cover URL.
            GlideApp.with(context).clear(holder.bgImg);
            holder.bgImg.setImageBitmap(null);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout params on item_tour's root are not applied.
        View layout = View.inflate(context, R.layout.item_tour, null);
        return new ViewHolder(layout);
    }

    @Override
    public int getItemCount() {
        return inspectionModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView bgImg;
        public TextView title;
        public TextView flag;
        public TextView workType;
        public TextView imgNum;

        ViewHolder(View itemView) {
            super(itemView);
            bgImg = itemView.findViewById(R.id.iv_bg);
            title = itemView.findViewById(R.id.tv_title);
            flag = itemView.findViewById(R.id.tv_flag);
            workType = itemView.findViewById(R.id.tv_work_type);
            imgNum = itemView.findViewById(R.id.tv_img_num);
        }
    }
}
