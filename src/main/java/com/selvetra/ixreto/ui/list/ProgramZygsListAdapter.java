/*
 * Shows a list of ProjectModel records as RecyclerView rows, each with a title, a price, company
 * and contractor text, an image loaded through Glide, and a colored status badge. The integer
 * status drives four things: the badge label, the badge color, the price caption, and which action
 * buttons appear. The label comes first from an optional caller-supplied map, then from the
 * bid_status string array. Every visible button is tagged with its row position and shares one
 * click listener. That listener and the status map are only read during binding, so rows already
 * on screen keep old values until they are bound again.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.model.ProjectModel;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

class ProgramZygsListAdapter extends BaseRecyclerAdapter<ProgramZygsListAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list is stored by reference, not copied, and getItemCount reads its size on
     * every call.
     */
    private ArrayList<ProjectModel> workerModels;
    private View.OnClickListener btnOnClickListener;
    /**
     * Keys are statuses written as decimal strings, such as "4". Null means every label comes from
     * the bid_status array.
     */
    private HashMap<String, String> statusMap = null;
    /**
     * Indexed directly by status, so these eight entries cover statuses 0 to 7; for example,
     * status 3 maps to colorM6dc143.
     */
    private static final int[] colorIds = {R.color.colorMeb5f62, R.color.colorPrimary,
            R.color.colorMf2a653, R.color.colorM6dc143, R.color.colorMee647f, R.color.colorM36b1f5,
            R.color.colorMcdcdcd, R.color.colorM03dab1};

    public ProgramZygsListAdapter(Context context, ArrayList<ProjectModel> workerModels) {
        this.context = context;
        this.workerModels = workerModels;
    }

    public void setBtnOnClickListener(View.OnClickListener btnOnClickListener) {
        this.btnOnClickListener = btnOnClickListener;
    }

    public void setStatusMap(HashMap<String, String> statusMap) {
        this.statusMap = statusMap;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item root's layout_* attributes are not turned into
        // layout params at this point.
        View view = View.inflate(context, R.layout.item_program_zygs, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(@NonNull ViewHolder holder, int position) {
        ProjectModel model = workerModels.get(position);
        holder.title.setText(model.biddingsName);
        holder.price.setText(String.valueOf(model.price));
        // Null or empty contractor names show only the company; otherwise the worker_title format
        // combines company and contractor.
        if (TextUtils.isEmpty(model.contractorsName)) {
            holder.project.setText(model.companyName);
        } else {
            holder.project.setText(context.getString(R.string.worker_title, model.companyName,
                    model.contractorsName));
        }
        GlideApp.with(context).load(ImageUtil.getFullUrl(model.picture)).into(holder.headIcon);

        // A null or empty label hides the badge with INVISIBLE rather than GONE, so the badge
        // keeps its space and the row layout does not shift.
        String text = getStatusName(model.status);
        if (!TextUtils.isEmpty(text)) {
            holder.flag.setVisibility(View.VISIBLE);
            holder.flag.setText(text);
        } else {
            holder.flag.setVisibility(View.INVISIBLE);
        }
        // Statuses 0, 1, 2 and 6 caption the price as an estimate; every other status captions it
        // as a bid price.
        if (model.status == 0 || model.status == 1 || model.status == 2 || model.status == 6) {
            holder.priceText.setText(R.string.estimated_price_m);
        } else {
            holder.priceText.setText(R.string.bid_price_m);
        }
        // mutate() gives this row its own copy of the drawable state, so recoloring one badge does
        // not recolor other rows that share the same background resource.
        if (holder.flag.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) holder.flag.getBackground().mutate()).setColor(getStatusColor(model.status));
        }
        // Holders are recycled, so every button is reset to hidden and the container is reset to
        // visible first. Without this, a row last bound with status 5 would keep its evaluation
        // button after being rebound to a status 7 item.
        holder.contractBtn.setVisibility(View.GONE);
        holder.memberBtn.setVisibility(View.GONE);
        holder.instalmentsBtn.setVisibility(View.GONE);
        holder.noticeBtn.setVisibility(View.GONE);
        holder.evaluationBtn.setVisibility(View.GONE);
        holder.line.setVisibility(View.VISIBLE);
        holder.btnContainer.setVisibility(View.VISIBLE);
        // Status 7 shows the contract button only, status 4 adds member, instalments and notice,
        // and status 5 adds evaluation as well. Each tag holds the adapter position so the shared
        // listener can tell which item was clicked.
        if (model.status == 7) {
            holder.contractBtn.setVisibility(View.VISIBLE);
            holder.contractBtn.setTag(position);
            holder.contractBtn.setOnClickListener(btnOnClickListener);
        } else if (model.status == 4) {
            holder.contractBtn.setVisibility(View.VISIBLE);
            holder.memberBtn.setVisibility(View.VISIBLE);
            holder.instalmentsBtn.setVisibility(View.VISIBLE);
            holder.noticeBtn.setVisibility(View.VISIBLE);
            holder.contractBtn.setTag(position);
            holder.contractBtn.setOnClickListener(btnOnClickListener);
            holder.memberBtn.setTag(position);
            holder.memberBtn.setOnClickListener(btnOnClickListener);
            holder.instalmentsBtn.setTag(position);
            holder.instalmentsBtn.setOnClickListener(btnOnClickListener);
            holder.noticeBtn.setTag(position);
            holder.noticeBtn.setOnClickListener(btnOnClickListener);
        } else if (model.status == 5) {
            holder.contractBtn.setVisibility(View.VISIBLE);
            holder.memberBtn.setVisibility(View.VISIBLE);
            holder.instalmentsBtn.setVisibility(View.VISIBLE);
            holder.noticeBtn.setVisibility(View.VISIBLE);
            holder.evaluationBtn.setVisibility(View.VISIBLE);
            holder.contractBtn.setTag(position);
            holder.contractBtn.setOnClickListener(btnOnClickListener);
            holder.memberBtn.setTag(position);
            holder.memberBtn.setOnClickListener(btnOnClickListener);
            holder.instalmentsBtn.setTag(position);
            holder.instalmentsBtn.setOnClickListener(btnOnClickListener);
            holder.noticeBtn.setTag(position);
            holder.noticeBtn.setOnClickListener(btnOnClickListener);
            holder.evaluationBtn.setTag(position);
            holder.evaluationBtn.setOnClickListener(btnOnClickListener);
        } else {
            holder.line.setVisibility(View.GONE);
            holder.btnContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return workerModels.size();
    }

    /**
     * If statusMap is {"4":"Active"}, status 4 returns "Active". Status 3 has no entry, so it
     * falls back to the array, and an entry mapped to "" falls back the same way.
     */
    private String getStatusName(int status) {
        if (statusMap == null) {
            return getDefaultStatusName(status);
        }
        String statusStr = statusMap.get(String.valueOf(status));
        if (TextUtils.isEmpty(statusStr)) {
            return getDefaultStatusName(status);
        }
        return statusStr;
    }

    /**
     * Returns null for a negative status or one past the array's end, and onBindHolder then hides
     * the badge.
     */
    private String getDefaultStatusName(int status) {
        String[] stringArray = context.getResources().getStringArray(R.array.bid_status);
        if (status >= 0 && status < stringArray.length) {
            return stringArray[status];
        }
        return null;
    }

    /**
     * An out-of-range status such as 9 or -1 gets colorM36b1f5, the same color as status 5.
     */
    private int getStatusColor(int status) {
        int id;
        if (status >= 0 && status < colorIds.length) {
            id = colorIds[status];
        } else {
            id = R.color.colorM36b1f5;
        }

        // Context.getColor exists only from API 23 (M). Older devices go through
        // Resources.getColor instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Looks up each child view once per inflated row, so rebinding reuses these references instead
     * of searching the view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView headIcon;
        public TextView flag;
        public TextView title;
        public TextView price;
        public TextView priceText;
        public TextView project;
        public TextView contractBtn;
        public TextView memberBtn;
        public TextView instalmentsBtn;
        public TextView noticeBtn;
        public TextView evaluationBtn;
        public View btnContainer;
        public View line;

        ViewHolder(View view) {
            super(view);
            headIcon = view.findViewById(R.id.iv_head_icon);
            flag = view.findViewById(R.id.tv_flag);
            title = view.findViewById(R.id.tv_title);
            // Used for both estimated and bid prices; priceText supplies the caption that tells
            // them apart.
            price = view.findViewById(R.id.tv_estimated_price);
            priceText = view.findViewById(R.id.tv_estimated_price_text);
            project = view.findViewById(R.id.tv_project);
            contractBtn = view.findViewById(R.id.tv_btn_contract);
            memberBtn = view.findViewById(R.id.tv_btn_member);
            instalmentsBtn = view.findViewById(R.id.tv_btn_instalments);
            noticeBtn = view.findViewById(R.id.tv_btn_notice);
            evaluationBtn = view.findViewById(R.id.tv_btn_evaluation);
            btnContainer = view.findViewById(R.id.ll_btn_container);
            line = view.findViewById(R.id.v_line);
        }
    }
}
