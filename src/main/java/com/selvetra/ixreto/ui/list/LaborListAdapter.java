/*
 * Binds LaborModel entries to item_contractor rows, filling in the full name, the service scope,
 * the registered capital, the province and city, and a circular avatar. The rows are filled in the
 * overridden onBindHolder rather than onBindViewHolder. The adapter reads the list it was given
 * without copying it, so the caller must change that list and notify the adapter.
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
import com.selvetra.ixreto.model.LaborModel;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.StringUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;

class LaborListAdapter extends BaseRecyclerAdapter<LaborListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<LaborModel> laborModels;

    public LaborListAdapter(Context context, ArrayList<LaborModel> laborModels) {
        this.context = context;
        this.laborModels = laborModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = View.inflate(context, R.layout.item_contractor, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindHolder(ViewHolder viewHolder, int i) {
        LaborModel laborModel = laborModels.get(i);

        viewHolder.title.setText(laborModel.fullName);
        viewHolder.serviceScope.setText(laborModel.serviceScope);

        // The capital is formatted by getFormatDouble2 and then wrapped with any_wan. The text
        // goes into the row's friendNum view, and its label view is set to registered_capital_m,
        // so the friend-number slots of the layout carry the capital here.
        String registeredCapital = context.getString(R.string.any_wan, StringUtil.getFormatDouble2(laborModel.registerCaptial));
        viewHolder.regCapitalText.setText(R.string.registered_capital_m);
        viewHolder.friendNum.setText(registeredCapital);

        // Province and city are joined directly, with no separator between them.
        String location = laborModel.province + laborModel.city;
        viewHolder.location.setText(location);

        // The picture path is turned into a full URL and cropped into a circle. The placeholder
        // from AppManager is shown until the image loads. Loading into the same ImageView replaces
        // the request a recycled row made earlier.
        GlideApp.with(context).load(ImageUtil.getFullUrl(laborModel.picture)).apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .apply(new RequestOptions().placeholder(AppManager.shared.getDefaultHeadIconId())).into(viewHolder.headIcon);
    }

    @Override
    public int getItemCount() {
        return laborModels.size();
    }

    /**
     * Looks up each row's views once. regCapitalText is the label view tv_friend_num_text that
     * sits next to tv_friend_num.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView headIcon;
        public TextView title;
        public TextView serviceScope;
        public TextView friendNum;
        public TextView location;
        public TextView regCapitalText;

        ViewHolder(View itemView) {
            super(itemView);

            headIcon = itemView.findViewById(R.id.iv_head_icon);
            title = itemView.findViewById(R.id.tv_title);
            serviceScope = itemView.findViewById(R.id.tv_service_scope);
            friendNum = itemView.findViewById(R.id.tv_friend_num);
            location = itemView.findViewById(R.id.tv_location);
            regCapitalText = itemView.findViewById(R.id.tv_friend_num_text);
        }
    }
}
