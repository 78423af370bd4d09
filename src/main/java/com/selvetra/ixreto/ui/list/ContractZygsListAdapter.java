/*
 * Binds a list of ProjectModel rows into RecyclerView items, filling in the title, company,
 * contractor, formatted price, project name and a status badge. The integer contractStatus drives
 * three lookups: a label, a badge colour and a head icon. The label comes from an optional string
 * map set from outside, falling back to a string-array resource. The colour and icon come from the
 * arrays below, each indexed by the status with a range check. The adapter keeps the list it was
 * given rather than a copy, so changes to that list appear after a notify call.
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

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.ProjectModel;
import com.selvetra.ixreto.util.StringUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

class ContractZygsListAdapter extends BaseRecyclerAdapter<ContractZygsListAdapter.ViewHolder> {

    /**
     * Badge colours indexed by contractStatus; index 0 is used, and any status outside 0..7 falls
     * back to the colour in getStatusColor.
     */
    private static final int[] colorIds = new int[]{R.color.colorMeb5f62, R.color.colorPrimary,
            R.color.colorMf2a653, R.color.colorM6dc143, R.color.colorMee647f,
            R.color.colorM36b1f5, R.color.colorMcdcdcd, R.color.colorM03dab1};

    /**
     * Head icons indexed by contractStatus; slot 0 is a placeholder zero, so status 0 gets no icon
     * and the real entries cover statuses 1 to 4.
     */
    private static final int[] drawIds = new int[]{0, R.drawable.icon_contract_ok,
            R.drawable.icon_contract_signing, R.drawable.icon_contract_reject,
            R.drawable.icon_contract_ready};

    private Context context;
    private ArrayList<ProjectModel> workerModels;
    /**
     * Optional labels keyed by the status written as a decimal string, for example "2"; while this
     * is null every label comes from the resource array.
     */
    private HashMap<String, String> statusMap = null;
    private boolean isHideSubmitContractBtn = true;

    public ContractZygsListAdapter(Context context, ArrayList<ProjectModel> list) {
        this.context = context;
        this.workerModels = list;
    }

    public void setStatusMap(HashMap<String, String> map) {
        this.statusMap = map;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item root gets no LayoutParams from a parent and
        // RecyclerView supplies defaults.
        View view = View.inflate(context, R.layout.item_contract_zbf, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        ProjectModel item = workerModels.get(position);
        holder.title.setText(item.biddingsName);
        holder.company.setText(item.companyName);
        holder.contractor.setText(item.contractorsName);
        holder.price.setText(StringUtil.getFormatDouble2(item.price));
        String name = getStatusName(item.contractStatus);
        holder.flag.setText(name);
        // A status with no label hides the badge. The background is then mutated before it is
        // recoloured, so that rows sharing one drawable do not all take the last colour set.
        holder.flag.setVisibility(name == null ? View.GONE : View.VISIBLE);
        ((GradientDrawable) holder.flag.getBackground().mutate()).setColor(getStatusColor(item.contractStatus));
        holder.projectName.setText(item.projectName);
        int id = getStatusDrawId(item.contractStatus);
        // A zero id means no icon, so the image is cleared and a recycled holder does not keep an
        // earlier row's icon.
        if (id > 0) {
            holder.headIcon.setImageResource(id);
        } else {
            holder.headIcon.setImageDrawable(null);
        }
        // Writes the label that was actually shown back into the model, so other code reading
        // statusName sees the same text.
        item.statusName = name;

        // Reset first, because a recycled holder may still show the button from an earlier row.
        holder.contractBtn.setVisibility(View.GONE);

        // Only signable items awaiting signature (status 2) show the contract button
        if (item.signFlag == 1)
            if (item.contractStatus == 2)
                holder.contractBtn.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return workerModels.size();
    }

    /**
     * An empty or missing map entry counts as absent. For example, a map holding only "1" still
     * gives status 3 its resource label.
     */
    private String getStatusName(int status) {
        if (statusMap == null) {
            return getDefaultStatusName(status);
        }
        String name = statusMap.get(String.valueOf(status));
        if (TextUtils.isEmpty(name)) {
            return getDefaultStatusName(status);
        }
        return name;
    }

    /**
     * The array is read from resources on every call. A negative status, or one at or past the
     * array length, yields null, which hides the badge.
     */
    private String getDefaultStatusName(int status) {
        String[] list = context.getResources().getStringArray(R.array.contract_status);
        if (status >= 0 && status < list.length) {
            return list[status];
        } else {
            return null;
        }
    }

    /**
     * For example, status 2 gives colorIds[2], while status 9 or -1 gives the fallback. The result
     * is a resolved ARGB int, not a resource id.
     */
    private int getStatusColor(int status) {
        int id;
        if (status >= 0 && status < colorIds.length) {
            id = colorIds[status];
        } else {
            id = R.color.colorM36b1f5;
        }
        // Context.getColor exists only from API 23; older devices use the Resources method
        // instead.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Starts at 1, so status 0 returns 0 directly. For example, status 3 gives drawIds[3], and
     * status 5, which equals the array length, gives 0.
     */
    private int getStatusDrawId(int status) {
        if (status >= 1 && status < drawIds.length) {
            return drawIds[status];
        } else {
            return 0;
        }
    }

    /**
     * Looks up each child view once, when the holder is created, so binding only sets values on
     * them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView headIcon;
        public TextView flag;
        public TextView title;
        public TextView contractor;
        public TextView company;
        public TextView price;
        public TextView contractBtn;
        public TextView projectName;

        ViewHolder(View itemView) {
            super(itemView);
            headIcon = itemView.findViewById(R.id.iv_head_icon);
            flag = itemView.findViewById(R.id.tv_flag);
            title = itemView.findViewById(R.id.tv_title);
            contractor = itemView.findViewById(R.id.tv_contractor);
            company = itemView.findViewById(R.id.tv_company);
            price = itemView.findViewById(R.id.tv_price);
            contractBtn = itemView.findViewById(R.id.tv_btn_contract);
            projectName = itemView.findViewById(R.id.tv_project_name_text);
        }
    }
}
