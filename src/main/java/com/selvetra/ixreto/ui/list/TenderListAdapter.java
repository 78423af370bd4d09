/*
 * Binds each ProjectModel in the list it was given to an item_tender row: bid name, price, a
 * contractor and company line, a colored status label and an image loaded with Glide. The list is
 * the caller's own instance, so rows change when the caller edits it and notifies. The quote
 * status number picks both the label text and its background color.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.model.ProjectModel;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

class TenderListAdapter extends BaseRecyclerAdapter<TenderListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<ProjectModel> projectModels;
    private HashMap<String, String> statusMap = null;
    /**
     * Indexed by quotedStatus in getStatusColor; e.g. status 0 gives colorMeb5f62 and status 1
     * gives colorPrimary.
     */
    private final static int[] colorIds = {R.color.colorMeb5f62, R.color.colorPrimary, R.color.colorMf2a653,
            R.color.colorM6dc143, R.color.colorMee647f, R.color.colorM36b1f5, R.color.colorMcdcdcd,
            R.color.colorM03dab1};


    public TenderListAdapter(Context context, ArrayList<ProjectModel> projectModels) {
        this.context = context;
        this.projectModels = projectModels;
    }

    /**
     * Keeps the caller's map instance itself, not a copy.
     */
    public void setStatusMap(HashMap<String, String> statusMap) {
        this.statusMap = statusMap;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout_ attributes are not turned into
        // LayoutParams here.
        View view = View.inflate(context, R.layout.item_tender, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindHolder(ViewHolder viewHolder, int i) {
        ProjectModel model = projectModels.get(i);
        viewHolder.title.setText(model.biddingsName);
        viewHolder.price.setText(String.valueOf(model.price));
        // With a contractor name the line is formatted from both names through the worker_title
        // string; otherwise it shows only the company name.
        if (!TextUtils.isEmpty(model.contractorsName))
            viewHolder.project.setText(context.getString(R.string.worker_title, model.contractorsName, model.companyName));
        else viewHolder.project.setText(model.companyName);
        // The background drawable is mutated and then tinted, and only when it is a
        // GradientDrawable. Mutating it keeps the tint from affecting other views that share its
        // state.
        if (viewHolder.flag.getBackground() instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) viewHolder.flag.getBackground().mutate();
            drawable.setColor(getStatusColor(model.quotedStatus));
        }
        // Statuses other than 0, 1 and 2 give null, which hides the label with INVISIBLE so it
        // still keeps its space; its color is set either way.
        String status = getStatusName(model.quotedStatus);
        if (!TextUtils.isEmpty(status)) {
            viewHolder.flag.setVisibility(View.VISIBLE);
            viewHolder.flag.setText(status);
        } else {
            viewHolder.flag.setVisibility(View.INVISIBLE);
        }
        // The picture path goes through ImageUtil.getFullUrl before Glide loads it into the row's
        // image.
        GlideApp.with(context)
                .load(ImageUtil.getFullUrl(model.picture))
                .into(viewHolder.headIcon);
    }

    @Override
    public int getItemCount() {
        return projectModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView headIcon;
        public TextView flag;
        public TextView title;
        public TextView price;
        public TextView priceText;
        public TextView project;

        ViewHolder(View view) {
            super(view);
            headIcon = (ImageView) view.findViewById(R.id.iv_head_icon);
            flag = (TextView) view.findViewById(R.id.tv_flag);
            title = (TextView) view.findViewById(R.id.tv_title);
            price = (TextView) view.findViewById(R.id.tv_estimated_price);
            priceText = (TextView) view.findViewById(R.id.tv_estimated_price_text);
            project = (TextView) view.findViewById(R.id.tv_project);
        }
    }

    private String getStatusName(int status) {
        switch (status) {
            case 0:
                return context.getString(R.string.wait_select_bid);
            case 1:
                return context.getString(R.string.has_win_bid);
            case 2:
                return context.getString(R.string.abandoned_bid);
        }
        return null;
    }

    /**
     * Statuses outside the array's 8 entries (indexes 0 to 7), e.g. -1 or 8, fall back to
     * colorM36b1f5.
     */
    private int getStatusColor(int status) {
        int id;
        if (status >= 0 && status < colorIds.length)
            id = colorIds[status];
        else id = R.color.colorM36b1f5;
        // Context.getColor exists from API 23; older versions use the Resources method.
        if (Build.VERSION.SDK_INT >= 23) return context.getColor(id);
        else return context.getResources().getColor(id);
    }

}
