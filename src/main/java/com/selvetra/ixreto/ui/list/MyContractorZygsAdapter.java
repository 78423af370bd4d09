/*
 * Shows a list of labor-resource entries as rows with a round avatar, name, location, bid count,
 * team count and, depending on the mode, action buttons or a status label. The caller owns the
 * list and passes it in. The caller also sets the mode with setType and one click listener before
 * the rows are bound. Each bind reads the entry at that position and sets every view the mode
 * uses. It stores the row position in the button tags, so the listener can find the entry again.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.MyLaborModel;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;

class MyContractorZygsAdapter extends BaseRecyclerAdapter<MyContractorZygsAdapter.ViewHolder> {

    private Context context;
    private ArrayList<MyLaborModel> laborModels;
    /**
     * One listener is shared by the remove, agree and reject buttons. It tells rows apart only by
     * the Integer position stored in the clicked button's tag, not by the button view.
     */
    private View.OnClickListener onClickListener;
    /**
     * Row mode: -1 shows only the remove button. 1 shows agree and reject while the entry's status
     * is 0, plus the status text. Any other value shows only the status text. It is read at bind
     * time, so a change affects rows only once they are rebound.
     */
    private int type = -1;

    public MyContractorZygsAdapter(Context context, ArrayList<MyLaborModel> laborModels) {
        this.context = context;
        this.laborModels = laborModels;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the root layout's size attributes are not
        // resolved against the list.
        View view = View.inflate(context, R.layout.item_my_contractor_zygs, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        // The list is the same instance the constructor received, so entries the caller adds,
        // removes or edits show up here after it notifies the adapter.
        final MyLaborModel model = laborModels.get(position);
        holder.title.setText(model.name);
        // The location line is filled if either province or city is non-empty. Both values still
        // go into the format, so one part may come out blank, for example an empty province with a
        // city set.
        if (!TextUtils.isEmpty(model.province) || !TextUtils.isEmpty(model.city))
            holder.location.setText(context.getString(R.string.location_full, model.province, model.city));
        else
            holder.location.setText(null);
        holder.bidNum.setText(String.valueOf(model.biddingCount));
        holder.friendNum.setText(String.valueOf(model.teamCount));

        // Loads the picture path expanded by ImageUtil into the avatar, cropped to a circle. The
        // app's default head icon shows until the image arrives.
        GlideApp.with(context).load(ImageUtil.getFullUrl(model.picture))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .apply(new RequestOptions().placeholder(AppManager.shared.getDefaultHeadIconId()))
                .into(holder.headIcon);

        // Remove mode hides the status label entirely. Only the divider, the button row and the
        // remove button stay visible.
        if (type == -1) {
            holder.line.setVisibility(View.VISIBLE);
            holder.btnContainer.setVisibility(View.VISIBLE);
            holder.removeBtn.setVisibility(View.VISIBLE);
            holder.rejectBtn.setVisibility(View.GONE);
            holder.agreeBtn.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);

            if (onClickListener != null) {
                // The position is stored at bind time. The fragment's onClick casts this tag back
                // to int and indexes the same list with it, so rebinding after any list change
                // keeps tag and entry in step.
                holder.removeBtn.setTag(position);
                holder.removeBtn.setOnClickListener(onClickListener);
            }
        } else if (type == 1) {
            // Agree/reject buttons are only offered while the entry is still awaiting review
            holder.line.setVisibility(model.status == 0 ? View.VISIBLE: View.GONE);
            holder.btnContainer.setVisibility(model.status == 0 ? View.VISIBLE : View.GONE);
            holder.removeBtn.setVisibility(View.GONE);
            holder.rejectBtn.setVisibility(model.status == 0? View.VISIBLE: View.GONE);
            holder.agreeBtn.setVisibility(model.status == 0? View.VISIBLE: View.GONE);
            // The status text is set in this mode for every entry. Once agree or reject moves an
            // entry off status 0, its row hides the buttons and shows the outcome instead.
            holder.status.setText(getStatusName(model.status));

            if (onClickListener != null) {
                holder.agreeBtn.setTag(position);
                holder.agreeBtn.setOnClickListener(onClickListener);
                holder.rejectBtn.setTag(position);
                holder.rejectBtn.setOnClickListener(onClickListener);
            }
        } else {
            holder.line.setVisibility(View.GONE);
            holder.btnContainer.setVisibility(View.GONE);
            holder.removeBtn.setVisibility(View.GONE);
            holder.rejectBtn.setVisibility(View.GONE);
            holder.agreeBtn.setVisibility(View.GONE);
            holder.status.setText(getStatusName(model.status));
        }
    }

    @Override
    public int getItemCount() {
        return laborModels.size();
    }

    /**
     * Maps the status code to a label: 0 waiting for review, 1 passed, 2 rejected, 3 removed. Any
     * other code returns null, which leaves the TextView empty.
     */
    private String getStatusName(int status) {
        if (status == 0)
            return context.getString(R.string.wait_review);
        else if (status == 1)
            return context.getString(R.string.passed);
        else if (status == 2)
            return context.getString(R.string.reject);
        else if (status == 3)
            return context.getString(R.string.remove);
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView headIcon;
        public TextView title;
        public TextView bidNum;
        public TextView friendNum;
        public TextView location;
        public TextView serviceScope;
        public View line;
        public LinearLayout btnContainer;
        public TextView removeBtn;
        public TextView rejectBtn;
        public TextView agreeBtn;
        public TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            headIcon = (ImageView) itemView.findViewById(R.id.iv_head_icon);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            bidNum = (TextView) itemView.findViewById(R.id.tv_bid_num);
            friendNum = (TextView) itemView.findViewById(R.id.tv_friend_num);
            location = (TextView) itemView.findViewById(R.id.tv_location);
            line = itemView.findViewById(R.id.v_line);
            btnContainer = (LinearLayout) itemView.findViewById(R.id.ll_btn_container);
            removeBtn = (TextView) itemView.findViewById(R.id.tv_btn_remove);
            rejectBtn = (TextView) itemView.findViewById(R.id.tv_btn_reject);
            agreeBtn = (TextView) itemView.findViewById(R.id.tv_btn_agree);
            serviceScope = (TextView) itemView.findViewById(R.id.tv_service_scope);
            status = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }
}
