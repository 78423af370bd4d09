/*
 * Binds a caller-owned list of ProjectModel rows into views inflated from item_program_zygs,
 * showing title, price, company, a remote head image and a status flag. Each row's integer status
 * drives three things: the flag label (from the optional statusMap, else the bid_status array),
 * the flag tint (from colorIds, with a fallback), and which action buttons appear. Every shown
 * button gets its row position as a tag and the one listener given to setBtnOnClickListener. Rows
 * bound before that setter runs keep whatever listener was set at the time, until they are bound
 * again.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.model.ProjectModel;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

class ProgramCbrListAdapter extends BaseRecyclerAdapter<ProgramCbrListAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept by reference, so item count and every bind read the caller's current contents; the
     * caller must notify after changing it.
     */
    private ArrayList<ProjectModel> workerModels;
    /**
     * Keys are status codes as decimal strings, such as "4"; while null, every label comes from
     * the bid_status array.
     */
    private HashMap<String, String> statusMap = null;
    /**
     * Shared by all action buttons; the tag set on each button at bind time holds the row
     * position.
     */
    private View.OnClickListener btnOnClickListener;

    /**
     * Indexed by status code: status 0 takes the first entry and status 7 the last. Codes outside
     * 0..7 are handled in getStatusColor.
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

    public ProgramCbrListAdapter(Context context, ArrayList<ProjectModel> workerModels) {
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
        // Inflating with a null parent means the item root's layout params are not resolved
        // against the RecyclerView.
        View view = View.inflate(context, R.layout.item_program_zygs, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ViewHolder vh, int i) {
        // The adapter position indexes workerModels directly, so the list and the notify calls
        // must stay in step.
        ProjectModel model = workerModels.get(i);
        vh.title.setText(model.biddingsName);
        // The price is shown as String.valueOf gives it, with no formatting applied here.
        vh.price.setText(String.valueOf(model.price));
        vh.project.setText(model.companyName);

        GlideApp.with(context).load(ImageUtil.getFullUrl(model.picture)).into(vh.headIcon);

        String statusName = getStatusName(model.status);
        // INVISIBLE rather than GONE keeps the flag's space, so rows with and without a label line
        // up the same.
        if (!TextUtils.isEmpty(statusName)) {
            vh.flag.setVisibility(View.VISIBLE);
            vh.flag.setText(statusName);
        } else {
            vh.flag.setVisibility(View.INVISIBLE);
        }

        // Statuses 0, 1, 2 and 6 label the price as estimated. Every other code, including ones
        // past the color table, uses the bid price label.
        if (model.status == 0 || model.status == 1 || model.status == 2 || model.status == 6) {
            vh.priceText.setText(R.string.estimated_price_m);
        } else {
            vh.priceText.setText(R.string.bid_price_m);
        }

        // mutate() gives this row's background its own state, so setting the color does not tint
        // other rows that share the same drawable resource.
        Drawable drawable = vh.flag.getBackground();
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable.mutate()).setColor(getStatusColor(model.status));
        }

        // Rows are recycled, so every button is first hidden and the divider and container are
        // shown again. The branches below then turn on only what the status needs.
        vh.contractBtn.setVisibility(View.GONE);
        vh.memberBtn.setVisibility(View.GONE);
        vh.instalmentsBtn.setVisibility(View.GONE);
        vh.noticeBtn.setVisibility(View.GONE);
        vh.evaluationBtn.setVisibility(View.GONE);
        vh.line.setVisibility(View.VISIBLE);
        vh.btnContainer.setVisibility(View.VISIBLE);

        // Status 7 shows only the contract button, status 4 adds member, instalments and notice,
        // and status 5 adds evaluation as well.
        if (model.status == 7) {
            vh.contractBtn.setVisibility(View.VISIBLE);

            vh.contractBtn.setTag(i);
            vh.contractBtn.setOnClickListener(btnOnClickListener);
        } else if (model.status == 4) {
            vh.contractBtn.setVisibility(View.VISIBLE);
            vh.memberBtn.setVisibility(View.VISIBLE);
            vh.instalmentsBtn.setVisibility(View.VISIBLE);
            vh.noticeBtn.setVisibility(View.VISIBLE);

            vh.contractBtn.setTag(i);
            vh.contractBtn.setOnClickListener(btnOnClickListener);

            vh.memberBtn.setTag(i);
            vh.memberBtn.setOnClickListener(btnOnClickListener);

            vh.instalmentsBtn.setTag(i);
            vh.instalmentsBtn.setOnClickListener(btnOnClickListener);

            vh.noticeBtn.setTag(i);
            vh.noticeBtn.setOnClickListener(btnOnClickListener);
        } else if (model.status == 5) {
            vh.contractBtn.setVisibility(View.VISIBLE);
            vh.memberBtn.setVisibility(View.VISIBLE);
            vh.instalmentsBtn.setVisibility(View.VISIBLE);
            vh.noticeBtn.setVisibility(View.VISIBLE);
            vh.evaluationBtn.setVisibility(View.VISIBLE);

            vh.contractBtn.setTag(i);
            vh.contractBtn.setOnClickListener(btnOnClickListener);

            vh.memberBtn.setTag(i);
            vh.memberBtn.setOnClickListener(btnOnClickListener);

            vh.instalmentsBtn.setTag(i);
            vh.instalmentsBtn.setOnClickListener(btnOnClickListener);

            vh.noticeBtn.setTag(i);
            vh.noticeBtn.setOnClickListener(btnOnClickListener);

            vh.evaluationBtn.setTag(i);
            vh.evaluationBtn.setOnClickListener(btnOnClickListener);
        } else {
            vh.line.setVisibility(View.GONE);
            vh.btnContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return workerModels.size();
    }

    /**
     * Looks the label up by the code's decimal string. A null map, a missing key or an empty value
     * all fall back to the default. For example, status 4 with a map lacking "4" returns
     * bid_status[4], provided the array has at least five entries.
     */
    private String getStatusName(int status) {
        if (statusMap == null) {
            return getDefaultStatusName(status);
        }

        String statusName = statusMap.get(String.valueOf(status));
        if (TextUtils.isEmpty(statusName)) {
            return getDefaultStatusName(status);
        } else {
            return statusName;
        }
    }

    /**
     * Reads the string array on every call and returns null for a negative status or one past the
     * end. onBindHolder then hides the flag.
     */
    private String getDefaultStatusName(int status) {
        String[] statusNames = context.getResources().getStringArray(R.array.bid_status);
        if (status >= 0 && status < statusNames.length) {
            return statusNames[status];
        } else {
            return null;
        }
    }

    /**
     * Out-of-range codes use the same color as index 5. For example, status 9 and status 5 get the
     * same tint.
     */
    private int getStatusColor(int status) {
        int colorId;
        if (status >= 0 && status < colorIds.length) {
            colorId = colorIds[status];
        } else {
            colorId = R.color.colorM36b1f5;
        }

        // Context.getColor exists only from API 23; older versions use Resources.getColor without
        // a theme.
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
        public TextView contractBtn;
        public TextView memberBtn;
        public TextView instalmentsBtn;
        public TextView noticeBtn;
        public TextView evaluationBtn;
        public View line;
        public View btnContainer;

        ViewHolder(View itemView) {
            super(itemView);
            headIcon = itemView.findViewById(R.id.iv_head_icon);
            flag = itemView.findViewById(R.id.tv_flag);
            title = itemView.findViewById(R.id.tv_title);
            price = itemView.findViewById(R.id.tv_estimated_price);
            priceText = itemView.findViewById(R.id.tv_estimated_price_text);
            project = itemView.findViewById(R.id.tv_project);
            contractBtn = itemView.findViewById(R.id.tv_btn_contract);
            memberBtn = itemView.findViewById(R.id.tv_btn_member);
            instalmentsBtn = itemView.findViewById(R.id.tv_btn_instalments);
            noticeBtn = itemView.findViewById(R.id.tv_btn_notice);
            evaluationBtn = itemView.findViewById(R.id.tv_btn_evaluation);
            line = itemView.findViewById(R.id.v_line);
            btnContainer = itemView.findViewById(R.id.ll_btn_container);
        }
    }
}
