/*
 * Backs a ListView with one row per PeopleNumModel, showing its name, its value and that value's
 * share of the total as a whole percent. The total is summed once, in the constructor, from the
 * list it is given.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.PeopleNumModel;
import com.selvetra.ixreto.util.ListViewUtil;

import java.util.ArrayList;

/**
 * 今日详情、 项目详情人员 ———— 工种列表
 */

public class AttendanceGroupAdapter extends BaseAdapter {

    private ArrayList<PeopleNumModel> models;

    private Context context;

    /**
     * Sum of getItemValue over every model, computed once when the adapter is built.
     */
    private float total = 0.0f;

    public AttendanceGroupAdapter(Context context, ArrayList<PeopleNumModel> data) {
        models = data;
        this.context = context;

        for (PeopleNumModel mode : models) {
            total += mode.getItemValue();
        }
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public PeopleNumModel getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A row is inflated only when no recycled view is passed in; otherwise the recycled row's
        // text views are filled again.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_attendance_group, null);
        }

        PeopleNumModel model = models.get(position);

        TextView nameView = ListViewUtil.getViewHolder(convertView, R.id.tv_team_group);
        TextView numView = ListViewUtil.getViewHolder(convertView, R.id.tv_people_num);

        //百分比
        TextView percentView = ListViewUtil.getViewHolder(convertView, R.id.tv_percent);

        nameView.setText(model.name);
        numView.setText(String.valueOf(model.value));

        // The share is cut to a whole number by the int cast; a value of 1 out of a total of 3
        // gives 33.33, which shows as "33%", so the rows can add up to less than 100.
        percentView.setText((int) (model.value / total * 100.0f) + "%");

        return convertView;
    }
}
