/*
 * Backs the user picker list, showing only each user's realname. The row layout's icon, count and
 * status views are hidden. The public isSearch flag chooses between the full list given to the
 * constructor and the searchResult list. Count, bind and getItem all read that same flag, so a
 * caller sets isSearch and searchResult together and then calls notifyDataSetChanged.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.UserFilterModel;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;

public class UserSelectAdapter extends BaseRecyclerAdapter<UserSelectAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so later changes the caller makes to this list show up after
     * a refresh.
     */
    private ArrayList<UserFilterModel> workerModels;
    public boolean isSearch = false;
    public ArrayList<UserFilterModel> searchResult = new ArrayList<>();

    public UserSelectAdapter(Context context, ArrayList<UserFilterModel> workerModels) {
        this.context = context;
        this.workerModels = workerModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_af_device, null);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        // Reads from the same list that getItemCount measures, so positions stay in range as long
        // as isSearch and searchResult are changed together.
        UserFilterModel model = isSearch ? searchResult.get(position) : workerModels.get(position);

        // These three views are hidden on every bind so only the name text is visible in the row.
        holder.headIcon.setVisibility(View.GONE);
        holder.num.setVisibility(View.GONE);
        holder.status.setVisibility(View.GONE);
        holder.title.setText(model.realname);
    }

    public UserFilterModel getItem(int position){
        return isSearch ? searchResult.get(position) : workerModels.get(position);
    }

    @Override
    public int getItemCount() {
        return isSearch ? searchResult.size() : workerModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView headIcon;
        public TextView title;
        public TextView num;
        public TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            headIcon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_type_name);
            num = itemView.findViewById(R.id.tv_num);
            status = itemView.findViewById(R.id.tv_status);
        }
    }
}
