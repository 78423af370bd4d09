/*
 * Binds a list of MyLaborModel records to rows inflated from item_my_contractor_jzcyz, each
 * showing a name, a location, a circular avatar and then either action buttons or a status label,
 * chosen by the type field. The owner passes in the list itself and a single click listener. Each
 * action button is tagged with its row position, so the listener can look up the record in that
 * same list. With type -1 only a remove button appears, with type 0 pending records (status 0) get
 * agree and reject buttons, and any other type shows only the status text.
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

import java.util.ArrayList;

class MyContractorJzcyzAdapter extends RecyclerView.Adapter<MyContractorJzcyzAdapter.ViewHolder> {

    private Context context;
    /**
     * The list is kept by reference. The owner changes it in place and then calls
     * notifyDataSetChanged, so getItemCount and onBindViewHolder always read its current contents.
     */
    private ArrayList<MyLaborModel> laborModels;

    /**
     * Attached to buttons only when it is non-null at bind time, so it must be set before rows are
     * bound.
     */
    private View.OnClickListener onClickListener = null;
    /**
     * Only -1 and 0 lead to a branch with buttons. Every other value falls into the status-only
     * branch of onBindViewHolder.
     */
    private int type = -1; //-1-通讯录，其他-记录列表(状态 0：待审核 1：已通过 2：已拒绝 3：已移除)

    //构造方法，参数是数据集
    public MyContractorJzcyzAdapter(Context context, ArrayList<MyLaborModel> laborModels) {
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

    //创建新View
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With a null root, the layout_ attributes on the item's root element are not applied.
        View view = View.inflate(context, R.layout.item_my_contractor_jzcyz, null);
        return new ViewHolder(view);
    }

    //将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        MyLaborModel model = laborModels.get(position);

        holder.title.setText(model.name);

        // The location is cleared only when both parts are empty. Clearing it matters because
        // holders are recycled and would otherwise keep the previous row's text.
        if(TextUtils.isEmpty(model.province) && TextUtils.isEmpty(model.city)) {
            holder.location.setText(null);
        } else {
            holder.location.setText(context.getString(R.string.location_full, model.province, model.city));
        }

        // Every row shows "0" here, because no field of the model feeds this view.
        holder.noticeNum.setText("0");

        //头像
        GlideApp.with(context).load(ImageUtil.getFullUrl(model.picture))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .apply(new RequestOptions().placeholder(AppManager.shared.getDefaultHeadIconId()))
                .into(holder.headIcon);

        // Each branch sets the visibility of every button and of the container. A recycled holder
        // keeps whatever the previous row set, so leaving any view untouched would carry that
        // state over.
        if(type == -1) {
            //通讯录页
            holder.line.setVisibility(View.VISIBLE);
            holder.btnContainer.setVisibility(View.VISIBLE);
            holder.removeBtn.setVisibility(View.VISIBLE);
            holder.rejectBtn.setVisibility(View.GONE);
            holder.agreeBtn.setVisibility(View.GONE);

            holder.status.setVisibility(View.GONE);

            if(onClickListener != null) {
                // The position is stored as a boxed Integer tag. The fragment casts it back and
                // indexes the same list. Tags stay current because every change to the list is
                // followed by notifyDataSetChanged, which rebinds the rows.
                holder.removeBtn.setTag(position);
                holder.removeBtn.setOnClickListener(onClickListener);
            }
        } else if(type == 0) {
            //记录页，待审核的可通过或拒绝
            holder.line.setVisibility(model.status == 0 ? View.VISIBLE : View.GONE);
            holder.btnContainer.setVisibility(model.status == 0 ? View.VISIBLE : View.GONE);
            holder.removeBtn.setVisibility(View.GONE);
            holder.rejectBtn.setVisibility(model.status == 0 ? View.VISIBLE : View.GONE);
            holder.agreeBtn.setVisibility(model.status == 0 ? View.VISIBLE : View.GONE);

            holder.status.setText(getStatusName(model.status));

            if(onClickListener != null) {
                holder.agreeBtn.setTag(position);
                holder.rejectBtn.setTag(position);
                holder.agreeBtn.setOnClickListener(onClickListener);
                holder.rejectBtn.setOnClickListener(onClickListener);
            }
        } else {
            //其他记录页，只显示状态
            holder.line.setVisibility(View.GONE);
            holder.btnContainer.setVisibility(View.GONE);
            holder.removeBtn.setVisibility(View.GONE);
            holder.rejectBtn.setVisibility(View.GONE);
            holder.agreeBtn.setVisibility(View.GONE);

            holder.status.setText(getStatusName(model.status));
        }
    }

    //获取数据的数量
    @Override
    public int getItemCount() {
        return laborModels.size();
    }

    //ViewHolder
    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView headIcon;
        public TextView title;
        public TextView noticeNum;
        public TextView location;
        public View line;
        public LinearLayout btnContainer;
        public TextView removeBtn;
        public TextView rejectBtn;
        public TextView agreeBtn;
        public TextView status;

        /**
         * Each child is looked up once per holder, so binding does not repeat findViewById.
         */
        ViewHolder(View view) {
            super(view);

            headIcon = view.findViewById(R.id.iv_head_icon);
            title = view.findViewById(R.id.tv_title);
            noticeNum = view.findViewById(R.id.tv_notice_num);
            location = view.findViewById(R.id.tv_location);
            line = view.findViewById(R.id.v_line);
            btnContainer = view.findViewById(R.id.ll_btn_container);
            removeBtn = view.findViewById(R.id.tv_btn_remove);
            rejectBtn = view.findViewById(R.id.tv_btn_reject);
            agreeBtn = view.findViewById(R.id.tv_btn_agree);
            status = view.findViewById(R.id.tv_status);
        }
    }

    /**
     * Maps status codes 0 to 3 to string resources. Any other code returns null, and setText shows
     * null as empty text.
     */
    private String getStatusName(int status) {

        if(status == 0) {
            return context.getString(R.string.wait_review);
        } else if(status == 1) {
            return context.getString(R.string.passed);
        } else if(status == 2) {
            return context.getString(R.string.reject);
        } else if(status == 3) {
            return context.getString(R.string.remove);
        }
        return null;
    }
}
