/*
 * Backs the clerk project list with one row per ClerkProjectModel, showing its name, head count
 * and pending count.
 */
package com.selvetra.ixreto.ui.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.ClerkProjectModel;
import com.selvetra.ixreto.util.ListViewUtil;

import java.util.ArrayList;

public class ClerkProjectAdapter extends BaseAdapter {
    private Context context;
    /**
     * The empty list set here is replaced by the constructor argument, which the adapter shares
     * with its caller rather than copying.
     */
    private ArrayList<ClerkProjectModel> projectModels = new ArrayList<>();
    
    public ClerkProjectAdapter(Context context, ArrayList<ClerkProjectModel> projectModels) {
        this.context = context;
        this.projectModels = projectModels;
    }
    
    @Override
    public int getCount() {
        return projectModels.size();
    }
    
    @Override
    public ClerkProjectModel getItem(int position) {
        return projectModels.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled view is passed in; a reused row is fully rebound
        // below, so no stale text survives.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_clerk_project, null);
        }
        
        TextView titleText = (TextView)ListViewUtil.getViewHolder(convertView, R.id.tv_title);
        TextView countText = (TextView)ListViewUtil.getViewHolder(convertView, R.id.tv_people_num);
        TextView waitingText = (TextView)ListViewUtil.getViewHolder(convertView, R.id.tv_waiting_num);
        
        ClerkProjectModel model = projectModels.get(position);
        titleText.setText(model.projectName);
        // Both counts are ints turned into strings, so a model with number 12 and pending 3 shows
        // 12 and 3.
        countText.setText(String.valueOf(model.number));
        waitingText.setText(String.valueOf(model.pending));
        return convertView;
    }
}
