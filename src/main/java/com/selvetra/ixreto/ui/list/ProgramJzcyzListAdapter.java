/*
 * Binds the BidJzcyzModel list that its owner fills into rows inflated from item_program_jzcyz.
 * Each row shows a title built from the worker_title string with the item's name and projectName,
 * the company name, a remote head image, and a flag background tinted by status. The list is held
 * by reference, so the owner must notify after changing it. The flag takes only a color from the
 * status; its text stays as the layout gives it.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.model.BidJzcyzModel;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

class ProgramJzcyzListAdapter extends BaseRecyclerAdapter<ProgramJzcyzListAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept by reference; item count and each bind read the owner's current contents.
     */
    private ArrayList<BidJzcyzModel> workerModels;
    private HashMap<String, String> statusMap = null;
    private View.OnClickListener btnOnClickListener;

    /**
     * Indexed by status code 0..7; other codes fall back in getStatusColor.
     */
    private static final int[] colorIds = new int[]{
            R.color.colorMeb5f62,
            R.color.colorPrimary,
            R.color.colorMf2a653,
            R.color.colorM6dc143,
            R.color.colorMee647f,
            R.color.colorM36b1f5,
            R.color.colorMcdcdcd,
            R.color.colorM03dab1
    };

    public ProgramJzcyzListAdapter(Context context, ArrayList<BidJzcyzModel> workerModels) {
        this.context = context;
        this.workerModels = workerModels;
    }

    public void setBtnOnClickListener(View.OnClickListener btnOnClickListener) {
        this.btnOnClickListener = btnOnClickListener;
    }

    public void setStatusMap(HashMap<String, String> statusMap) {
        this.statusMap = statusMap;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the item root's layout params are not resolved against
        // the RecyclerView.
        View view = View.inflate(context, R.layout.item_program_jzcyz, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ViewHolder vh, int i) {
        BidJzcyzModel model = workerModels.get(i);
        // worker_title is filled with name as the first format argument and projectName as the
        // second.
        vh.title.setText(context.getString(R.string.worker_title, model.name, model.projectName));
        vh.project.setText(model.companyName);

        GlideApp.with(context).load(ImageUtil.getFullUrl(model.picture)).into(vh.headIcon);

        // mutate() keeps the tint on this row's background only, not on other rows built from the
        // same drawable resource.
        Drawable drawable = vh.flag.getBackground();
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable.mutate()).setColor(getStatusColor(model.status));
        }
    }

    @Override
    public int getItemCount() {
        return workerModels.size();
    }

    /**
     * Codes outside 0..7 use the same color as index 5. Context.getColor exists only from API 23,
     * so older versions go through Resources.
     */
    private int getStatusColor(int status) {
        int colorId;
        if (status >= 0 && status < colorIds.length) {
            colorId = colorIds[status];
        } else {
            colorId = R.color.colorM36b1f5;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(colorId);
        } else {
            return context.getResources().getColor(colorId);
        }
    }

    /**
     * Finds each child view once per inflated row, so binding does no view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView headIcon;
        public TextView flag;
        public TextView title;
        public TextView price;
        public TextView priceText;
        public TextView project;

        ViewHolder(View itemView) {
            super(itemView);
            headIcon = itemView.findViewById(R.id.iv_head_icon);
            flag = itemView.findViewById(R.id.tv_flag);
            title = itemView.findViewById(R.id.tv_title);
            price = itemView.findViewById(R.id.tv_estimated_price);
            priceText = itemView.findViewById(R.id.tv_estimated_price_text);
            project = itemView.findViewById(R.id.tv_project);
        }
    }
}
