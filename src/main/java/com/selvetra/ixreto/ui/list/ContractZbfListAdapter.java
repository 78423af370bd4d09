/*
 * Binds a list of bid models to contract rows, showing each row's name, amount, project,
 * contractor and labor texts plus a status icon and a contract button. The constructor reads the
 * current user's type and role once to decide whether the submit button may appear. Each bind
 * resolves a status name, first from an optional map supplied later through setStatusMap and
 * otherwise from a string array resource. That name is stored back on the model.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.BidModel;
import com.selvetra.ixreto.model.UserModel;
import com.selvetra.ixreto.util.StringUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

class ContractZbfListAdapter extends BaseRecyclerAdapter<ContractZbfListAdapter.ViewHolder> {

    class ViewHolder extends RecyclerView.ViewHolder {

        //图标
        public ImageView headIcon;
        //标识
        public TextView flag;
        //标题
        public TextView title;
        public TextView contractor;
        //工程项目
        public TextView project;
        //金额
        public TextView price;
        public TextView laborName;
        public TextView projectName;
        //合同按钮
        public TextView contractBtn;


        /**
         * Views are looked up once per holder so binding only sets values; project and projectName
         * are both filled from model.projectName.
         */
        ViewHolder(View view) {
            super(view);
            headIcon = (ImageView) view.findViewById(R.id.iv_head_icon);
            flag = (TextView) view.findViewById(R.id.tv_flag);
            title = (TextView) view.findViewById(R.id.tv_title);
            contractor = (TextView) view.findViewById(R.id.tv_contractor);
            project = (TextView) view.findViewById(R.id.tv_company);
            price = (TextView) view.findViewById(R.id.tv_price);
            contractBtn = (TextView) view.findViewById(R.id.tv_btn_contract);
            laborName = (TextView) view.findViewById(R.id.tv_labor);
            projectName = (TextView)view.findViewById(R.id.tv_project_name_text);
        }
    }

    //按合同状态取颜色，越界时用默认色
    private static final int[] colorIds = {
            R.color.colorMeb5f62,
            R.color.colorPrimary,
            R.color.colorMf2a653,
            R.color.colorM6dc143,
            R.color.colorMee647f,
            R.color.colorM36b1f5,
            R.color.colorMcdcdcd,
            R.color.colorM03dab1,
    };

    //按合同状态取图标，状态0无图标
    private static final int[] drawIds = {
            0,
            R.drawable.icon_contract_ok,
            R.drawable.icon_contract_signing,
            R.drawable.icon_contract_reject,
            R.drawable.icon_contract_ready,
    };


    private Context context;
    private ArrayList<BidModel> workerModels;
    /**
     * Keys are contract statuses as decimal strings, e.g. status 3 is looked up as "3"; null until
     * setStatusMap is called.
     */
    private HashMap<String, String> statusMap = null;

    private boolean isHideSubmitContractBtn = false; //是否隐藏提交合同按钮


    /**
     * The list is kept by reference, and getItemCount reads its size on each call. The permission
     * check runs only here, so a later change of user does not change button visibility for this
     * adapter.
     */
    public ContractZbfListAdapter(Context context, ArrayList<BidModel> workerModels) {
        this.context = context;
        this.workerModels = workerModels;

        UserModel userModel = AppManager.shared.getUserModel();
        if (userModel.user.type == 0 && userModel.user.role == 2) { //没有权限提交合同
            this.isHideSubmitContractBtn = true;
        }

    }

    /**
     * No refresh is triggered here, so only rows bound after this call use the new map.
     */
    public void setStatusMap(HashMap<String, String> statusMap) {
        this.statusMap = statusMap;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the item root's layout_* attributes are not resolved
        // against the RecyclerView.
        View view = View.inflate(context, R.layout.item_contract_zbf, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        // The position must lie within workerModels.
        BidModel model = workerModels.get(position);
        holder.title.setText(model.name);
        holder.price.setText(StringUtil.getFormatDouble2(model.amount));
        holder.project.setText(model.projectName);
        holder.contractor.setText(model.contractorsName);
        holder.laborName.setText(model.laborName);
        holder.projectName.setText(model.projectName);

        //合同状态
        String statusName = getStatusName(model.contractStatus);
        int statusDrawId = getStatusDrawId(model.contractStatus);
        // Status 0 and any status outside drawIds get 0 here, so the icon is cleared and a
        // recycled holder does not keep the icon from the row it showed before.
        if (statusDrawId > 0) {
            holder.headIcon.setImageResource(statusDrawId);
        } else {
            holder.headIcon.setImageDrawable(null);
        }

        // statusName can be null when neither the map nor the resource array has an entry for this
        // status.
        model.statusName = statusName;

        // Visibility is reset on each bind because holders are recycled; a holder hidden for an
        // earlier row would otherwise stay hidden.
        holder.contractBtn.setVisibility(View.VISIBLE);
        // Statuses 1 and 2 offer reading the contract; any other status, e.g. 0 or 3, offers
        // submitting, which restricted users do not see.
        if (model.contractStatus == 1 || model.contractStatus == 2) {
            //显示阅读合同
            holder.contractBtn.setText(R.string.read_contract);
        } else {
            holder.contractBtn.setText(R.string.submit_contract);
            if (this.isHideSubmitContractBtn) {     //无权限
                holder.contractBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return workerModels.size();
    }


    /**
     * An entry that is missing or empty in the map falls back to the resource array, so a partial
     * map still yields names.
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

    /**
     * The array is read from resources on each call; a status outside it, e.g. -1, gives null.
     */
    private String getDefaultStatusName(int status) {
        String[] arrName = context.getResources().getStringArray(R.array.contract_status);
        if (status >= 0 && status < arrName.length) {
            return arrName[status];
        }
        return null;
    }


    /**
     * Statuses outside the 8 entries, e.g. 9, use the same color as status 5. From API 23 the
     * Context method is used, and earlier versions use the Resources one.
     */
    private int getStatusColor(int status) {
        int cid = R.color.colorM36b1f5;
        if (status >= 0 && status < colorIds.length) {
            cid = colorIds[status];
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(cid);
        } else {
            return context.getResources().getColor(cid);
        }
    }

    /**
     * The range starts at 1, so status 0 returns 0 without touching the table, and statuses from 5
     * upward also return 0.
     */
    private int getStatusDrawId(int status) {
        if (status >= 1 && status < drawIds.length) {
            return drawIds[status];
        }
        return 0;
    }
}
