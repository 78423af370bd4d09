/*
 * Adapter that turns a list of project contract models into rows showing a title, project name,
 * contractor, formatted price, a colored status badge and an avatar loaded through Glide. The
 * status label comes from an optional map keyed by the status number as a string. When the map has
 * no usable label, it falls back to a string-array resource indexed by status. The badge color
 * comes from a fixed color table indexed the same way. The sign-contract button row appears only
 * when signFlag is 1 and contractStatus is 2.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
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
import com.selvetra.ixreto.util.StringUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

class ContractCbrListAdapter extends BaseRecyclerAdapter<ContractCbrListAdapter.ViewHolder> {

    /**
     * Badge colors indexed by contractStatus; any status outside 0 to 7 falls back to colorM36b1f5
     * in getStatusColor.
     */
    private static final int[] colorIds = new int[]{
            R.color.colorMeb5f62, R.color.colorPrimary, R.color.colorMf2a653, R.color.colorM6dc143,
            R.color.colorMee647f, R.color.colorM36b1f5, R.color.colorMcdcdcd, R.color.colorM03dab1
    };

    private Context context;
    private ArrayList<ProjectModel> workerModels;
    private View.OnClickListener onClickListener;
    /**
     * Optional labels keyed by the decimal string of a status, e.g. "2"; while null, only the
     * resource array supplies names.
     */
    private HashMap<String, String> statusMap = null;

    public ContractCbrListAdapter(Context context, ArrayList<ProjectModel> workerModels) {
        this.context = context;
        this.workerModels = workerModels;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setStatusMap(HashMap<String,String> statusMap) {
        this.statusMap = statusMap;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout width and height declared on the item's root
        // are not applied from XML.
        View view = View.inflate(context, R.layout.item_contract_cbr, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        ProjectModel model = workerModels.get(position);

        holder.title.setText(model.biddingsName);
        holder.company.setText(model.projectName);
        holder.contractor.setText(model.contractorsName);
        holder.price.setText(StringUtil.getFormatDouble2(model.price));

        String statusName = getStatusName(model.contractStatus);
        // mutate() gives this badge its own drawable state, so setting its color does not recolor
        // other views that share the same background resource.
        if (holder.flag.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable)holder.flag.getBackground().mutate()).setColor(getStatusColor(model.contractStatus));
        }
        // An unknown status yields a null name; INVISIBLE rather than GONE keeps the badge's space
        // so the row layout does not shift.
        if (!TextUtils.isEmpty(statusName)) {
            holder.flag.setVisibility(View.VISIBLE);
            holder.flag.setText(statusName);
        } else {
            holder.flag.setVisibility(View.INVISIBLE);
        }

        GlideApp.with(context).load(ImageUtil.getFullUrl(model.picture)).into(holder.headIcon);
        // Rows are recycled, so every visibility is reset before the check; otherwise a row reused
        // from a signable contract would keep showing its button.
        holder.contractBtn.setVisibility(View.GONE);
        holder.line.setVisibility(View.VISIBLE);
        holder.btnContainer.setVisibility(View.VISIBLE);
        // Example: signFlag 1 with contractStatus 2 shows the button, divider and container;
        // signFlag 1 with status 3 hides the divider and container.
        if(model.signFlag == 1 && model.contractStatus == 2){
            holder.contractBtn.setVisibility(View.VISIBLE);
        }else {
            holder.line.setVisibility(View.GONE);
            holder.btnContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return workerModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView headIcon;
        public TextView flag;
        public TextView title;
        public TextView contractor;
        public TextView company;
        public TextView price;
        public TextView contractBtn;
        public View line;
        public View btnContainer;

        ViewHolder(View itemView) {
            super(itemView);

            headIcon = itemView.findViewById(R.id.iv_head_icon);
            flag = itemView.findViewById(R.id.tv_flag);
            title = itemView.findViewById(R.id.tv_title);
            contractor = itemView.findViewById(R.id.tv_contractor);
            company = itemView.findViewById(R.id.tv_company);
            price = itemView.findViewById(R.id.tv_price);
            contractBtn = itemView.findViewById(R.id.tv_btn_contract);
            line = itemView.findViewById(R.id.v_line);
            btnContainer = itemView.findViewById(R.id.ll_btn_container);
        }

    }

    /**
     * A missing map, a missing key or an empty value each fall back to the resource array, so an
     * empty string in the map never blanks the default label.
     */
    private String getStatusName(int status) {
        if (statusMap == null) {
            return getDefaultStatusName(status);
        }
        String statusName = statusMap.get(String.valueOf(status));
        if (TextUtils.isEmpty(statusName)) {
            return getDefaultStatusName(status);
        }
        return statusName;
    }

    private String getDefaultStatusName(int status) {
        String[] status_array = context.getResources().getStringArray(R.array.contract_status);
        // Example: status 5 against a 4-entry array returns null, which hides the badge in
        // onBindHolder.
        if (status >= 0 && status < status_array.length) {
            return status_array[status];
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private int getStatusColor(int status) {
        int countColorId;
        if (status >= 0 && status < colorIds.length) {
            countColorId = colorIds[status];
        } else {
            countColorId = R.color.colorM36b1f5;
        }
        // Context.getColor exists from API 23; older versions use Resources.getColor, whose
        // deprecation warning is suppressed above.
        if(android.os.Build.VERSION.SDK_INT >= 23){//6.0以上的新方法
            return context.getColor(countColorId);
        }
        return context.getResources().getColor(countColorId);
    }
}
