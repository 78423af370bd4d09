/*
 * Binds each recommended person to one list row: a round avatar, their name, a status label and
 * their friend count. It reads directly from the list it was given, so the owning activity adds
 * data to that list and calls notifyDataSetChanged. Rows are reused through convertView, and every
 * field is set on each bind, so no value carries over from a recycled row.
 */
package com.selvetra.ixreto.ui.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.RecommendContentModel;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.ListViewUtil;

import java.util.ArrayList;

/**
 * 推荐人管理列表适配器
 */
public class ReferenceManageAdapter extends BaseAdapter {
    /**
     * The same list instance the caller passed in, not a copy; its size decides getCount.
     */
    private ArrayList<RecommendContentModel> recommendModels;

    private Context context;

    public ReferenceManageAdapter(Context context, ArrayList<RecommendContentModel> recommendModels) {
        this.context = context;
        this.recommendModels = recommendModels;
    }

    @Override
    public int getCount() {
        return recommendModels.size();
    }

    @Override
    public RecommendContentModel getItem(int position) {
        return recommendModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; otherwise the old row is
        // refilled below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_reference, null);
        }
        ImageView headIcon = (ImageView) ListViewUtil.getViewHolder(convertView, R.id.iv_head_icon);
        TextView titleText = (TextView) ListViewUtil.getViewHolder(convertView, R.id.tv_title);
        TextView flagText = (TextView) ListViewUtil.getViewHolder(convertView, R.id.tv_flag);
        TextView teamSizeText = (TextView) ListViewUtil.getViewHolder(convertView, R.id.tv_team_size);

        RecommendContentModel model = recommendModels.get(position);

        titleText.setText(model.realname);
        // Made visible on every bind, so a recycled row whose layout had hidden the flag still
        // shows it.
        flagText.setVisibility(View.VISIBLE);
        flagText.setText(model.statusName);
        // Converted to text first, because TextView.setText with an int treats the value as a
        // string resource id.
        teamSizeText.setText(String.valueOf(model.friendCount));

        // The picture path is turned into a full URL, cropped to a circle, and the default head
        // icon shows until it loads or if it fails.
        GlideApp.with(context)
                .load(ImageUtil.getFullUrl(model.picture))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .apply(new RequestOptions().placeholder(AppManager.shared.getDefaultHeadIconId()))
                .into(headIcon);

        return convertView;
    }
}
