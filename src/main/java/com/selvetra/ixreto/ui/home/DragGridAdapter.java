/*
 * Supplies the cells of the draggable home grid. Each cell shows a model's icon and name, a
 * new-message dot driven by the shared counts from AppManager, and a delete badge that is visible
 * only while edit mode is on. addItem and deleteItem change the inherited data list and then
 * refresh. startEdit and endEdit flip the single edit flag that every later getItemView call
 * reads, and the cell width is fixed at a quarter of the screen width when the adapter is built.
 */
package com.selvetra.ixreto.ui.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.HomeGridModel;
import com.selvetra.ixreto.model.HomeNumModel;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.ListViewUtil;
import com.selvetra.ixreto.widget.DragGridView;

import java.util.ArrayList;

/**
 * 主页图标拖动网格
 */
class DragGridAdapter extends DragGridView.DragAdapter<HomeGridModel> {
    private Context context;
    /**
     * A quarter of the display width in pixels, computed once in the constructor. For example, a
     * 1080-pixel-wide display gives 270, and nothing recomputes it later.
     */
    private int itemWidth;
    private boolean isEdit = false;

    DragGridAdapter(Context context) {
        this.context = context;
        Point outSize = new Point();
        ((Activity)context).getWindowManager().getDefaultDisplay().getSize(outSize);
        itemWidth = outSize.x / 4;
    }

    public void addItem(HomeGridModel item) {
        // Membership is checked with contains, which uses equals. An item already in the list is
        // therefore not added twice, and no refresh happens in that case.
        if(!datas.contains(item)){
            datas.add(item);
            notifyDataSetChanged();
        }
    }

    public void deleteItem(HomeGridModel item){
        // Matching is by pid, not by object identity, so every entry sharing the item's pid is
        // removed. Matches are collected first because removing inside the for-each loop would
        // throw ConcurrentModificationException.
        ArrayList<HomeGridModel> tmpDatas = new ArrayList<>();
        for (HomeGridModel model : datas) {
            if(item.getPid() == model.getPid()){
                tmpDatas.add(model);
            }
        }
        datas.removeAll(tmpDatas);

        notifyDataSetChanged();
    }

    /**
     * The refresh makes every visible cell redraw with its delete badge shown; endEdit does the
     * reverse.
     */
    public void startEdit(){
        isEdit = true;
        notifyDataSetChanged();
    }

    public void endEdit(){
        isEdit = false;
        notifyDataSetChanged();
    }

    @Override
    protected View getItemView(int i, View view, ViewGroup viewGroup) {
        // A fresh view is inflated on every call, and the recycled view argument goes unused, so
        // each cell starts from the layout's defaults.
        View root = View.inflate(context, R.layout.item_home_model, null);

        ImageView icon = ListViewUtil.getViewHolder(root, R.id.iv_model_icon);
        TextView title = ListViewUtil.getViewHolder(root, R.id.tv_model_title);
        ImageView edit = ListViewUtil.getViewHolder(root, R.id.iv_model_edit);
        View vNewMsg = ListViewUtil.getViewHolder(root, R.id.v_msg_new);

        HomeGridModel item = getItem(i);

        // The dot starts hidden and is shown only when counts exist and the item's pid has a
        // positive matching count. The three pids in the first group share the feedback count,
        // while 999909 and 999910 read num1 and num2 of patrol, which may be null.
        vNewMsg.setVisibility(View.INVISIBLE);
        HomeNumModel homeNumModel = AppManager.shared.getHomeNumModel();
        if (homeNumModel != null) {

            if (item.getPid()== 999911 || item.getPid() == 301400 || item.getPid() == 400800) {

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
        // Only a positive id is applied; otherwise the icon keeps whatever the layout sets.
        if(iconId > 0){
            icon.setImageResource(iconId);
        }
        title.setText(item.getName());

        // Every cell gets the same quarter-screen width, and its height follows its content.
        root.setLayoutParams(new AbsListView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        edit.setImageResource(R.drawable.icon_edit_delete);
        // The badge image is set on every call, so only its visibility depends on the edit flag.
        edit.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);

        if (getItemViewType(i) == 1) { //拖动元素默认是可见的，需要设置成不可见，才会有拖动的效果
            root.setVisibility(View.INVISIBLE);
        } else {
            root.setVisibility(View.VISIBLE);
        }
        return root;
    }
}
