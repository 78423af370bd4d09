/*
 * Supplies the cells of the grid of apps hidden from the home screen. It draws them with the same
 * cell layout, new-message dot and quarter-screen width as the draggable home grid. The caller's
 * list is kept by reference, so the owning screen changes that list and then calls
 * notifyDataSetChanged. The edit flag set by startEdit and endEdit decides whether each cell's
 * edit badge is visible.
 */
package com.selvetra.ixreto.ui.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.HomeGridModel;
import com.selvetra.ixreto.model.HomeNumModel;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.ListViewUtil;

import java.util.ArrayList;

public class EditGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Shared with the caller: getCount and getItem read it live, so any change made elsewhere must
     * be followed by notifyDataSetChanged.
     */
    private ArrayList<HomeGridModel> gridModels;
    private int itemWidth;
    private boolean isEdit = false;

    public EditGridAdapter(Context context, ArrayList<HomeGridModel> data) {
        this.context = context;
        this.gridModels = data;
        Point outSize = new Point();
        ((Activity)context).getWindowManager().getDefaultDisplay().getSize(outSize);
        // Same quarter-of-display width as the home grid, for example 270 pixels on a 1080-pixel
        // display; the context must be an Activity for the cast.
        itemWidth = outSize.x / 4;
    }

    public void startEdit(){
        isEdit = true;
        notifyDataSetChanged();
    }

    public void endEdit(){
        isEdit = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gridModels.size();
    }

    @Override
    public HomeGridModel getItem(int position) {
        return gridModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes when entries before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Recycled cells are reused here, so every field below is reset on each call, including
        // the dot, which is hidden first and then possibly shown again.
        if(view == null){
            view = View.inflate(context, R.layout.item_home_model, null);
        }

        ImageView icon = ListViewUtil.getViewHolder(view, R.id.iv_model_icon);
        TextView title = ListViewUtil.getViewHolder(view, R.id.tv_model_title);
        ImageView edit = ListViewUtil.getViewHolder(view, R.id.iv_model_edit);
        View vNewMsg = ListViewUtil.getViewHolder(view, R.id.v_msg_new);

        HomeGridModel item = getItem(position);
        vNewMsg.setVisibility(View.INVISIBLE);
        HomeNumModel homeNumModel = AppManager.shared.getHomeNumModel();
        if (homeNumModel != null) {

            // Same rule as the home grid: the three pids share the feedback count, while 999909
            // and 999910 use patrol.num1 and patrol.num2 when patrol is non-null.
            if (item.getPid() == 999911 || item.getPid() == 301400 || item.getPid() == 400800) {
                if (homeNumModel.feedback > 0) {
                    vNewMsg.setVisibility(View.VISIBLE);
                }
            } else if (item.getPid() == 999909) {
                if (homeNumModel.patrol != null && homeNumModel.patrol.num1 > 0) {
                    vNewMsg.setVisibility(View.VISIBLE);
                }
            } else if (item.getPid() == 999910) {
                if (homeNumModel.patrol != null && homeNumModel.patrol.num2 > 0) {
                    vNewMsg.setVisibility(View.VISIBLE);
                }
            }
        }

        int iconId =  ImageUtil.getResIdByName(context, item.getIcon());
        // A non-positive id leaves the image already in the view, which on a recycled cell is the
        // previous item's icon.
        if(iconId > 0){
            icon.setImageResource(iconId);
        }
        title.setText(item.getName());

        view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Visibility follows the flag on every bind, so a recycled cell never keeps a stale badge
        // state.
        edit.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);

        return view;
    }
}
