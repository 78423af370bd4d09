/*
 * Supplies one ImageView per image path in a string array for an AdapterView. Each path becomes a
 * full URL through ImageUtil, is loaded by Glide and is sized with
 * ImageUtil.setImageMatchScreenWidth.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.util.ImageUtil;

public class NoticeDetailImagesAdapter extends BaseAdapter {

    private Context context;
    private String[] gridModels;
    private boolean isEdit = false;
    private int itemWidth;

    public NoticeDetailImagesAdapter(Context context, String[] gridModels) {
        this.context = context;
        this.gridModels = gridModels;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so setList(null) empties the view.
        return gridModels == null ? 0 : gridModels.length;
    }

    @Override
    public String getItem(int i) {
        return gridModels[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setList(String[] gridModels) {
        this.gridModels = gridModels;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused as it is, because every row is a bare ImageView. Glide's into
        // replaces any load still pending on it.
        if (view == null) {
            view = new ImageView(context);
        }

        ImageView imageView = (ImageView) view;

        GlideApp.with(context).
                load(ImageUtil.getFullUrl(getItem(i))).
                into(imageView);
        ImageUtil.setImageMatchScreenWidth(imageView);

        return view;
    }


}
