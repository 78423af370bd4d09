/*
 * Backs the project and patrol-point pickers with one RecyclerView adapter. It shows either the
 * full list from its constructor or the public searchResult list that the calling activity fills.
 * isSearch chooses between the two, and getItemCount, onBindHolder and getItem all check it, so
 * counts, rows and click lookups stay on the same list.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;

/**
 * 项目选择列表适配器
 */
public class AfProjectSelectAdapter extends BaseRecyclerAdapter<AfProjectSelectAdapter.ViewHolder>{
    private Context context;

    private ArrayList<StatusModel> workerModels;

    /**
     * The owner sets this together with searchResult and then calls notifyDataSetChanged; changing
     * one without refreshing leaves the rows out of step with the count.
     */
    public boolean isSearch = false;

    public ArrayList<StatusModel> searchResult = new ArrayList<>();

    public AfProjectSelectAdapter(Context context, ArrayList<StatusModel> workerModels) {
        this.context = context;
        this.workerModels = workerModels;
    }

    @Override
    public AfProjectSelectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with no parent means the layout params on the item root from XML are not
        // applied.
        View view = View.inflate(context, R.layout.item_af_device,null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindHolder(AfProjectSelectAdapter.ViewHolder holder, int position) {
        StatusModel model ;

        if (isSearch)
            model = searchResult.get(position);
        else
            model = workerModels.get(position);

        // item_af_device carries icon, count, status, edit and delete views used by other lists;
        // here all of them are hidden and only the name is shown.
        holder.headIcon.setVisibility(View.GONE);
        holder.num.setVisibility(View.GONE);
        holder.status.setVisibility(View.GONE);
        holder.edit.setVisibility(View.GONE);
        holder.delete.setVisibility(View.GONE);
        holder.title.setText(model.name);
    }

    public StatusModel getItem(int position){
        if(isSearch)
            return searchResult.get(position);
        else
            return workerModels.get(position);
    }

    @Override
    public int getItemCount() {
        if(isSearch)
            return searchResult.size();
        else 
            return workerModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView headIcon;
        public TextView title;
        public TextView num;
        public TextView status;
        public TextView edit;
        public TextView delete;

        ViewHolder(View convertView) {
            super(convertView);
            headIcon = convertView.findViewById(R.id.iv_icon);
            title = convertView.findViewById(R.id.tv_type_name);
            num = convertView.findViewById(R.id.tv_num);
            status = convertView.findViewById(R.id.tv_status);
            edit = convertView.findViewById(R.id.tv_edit);
            delete = convertView.findViewById(R.id.tv_delete);
        }
    }

}
