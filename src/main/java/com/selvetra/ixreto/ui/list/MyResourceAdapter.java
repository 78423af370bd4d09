/*
 * Binds a list of MyLaborModel records to rows that show a round-cropped picture, the name,
 * province and city, service scope and registered capital. It picks which action buttons a row
 * shows from one adapter-wide type. Type -1 shows only a remove button. Type 0 shows the divider,
 * button bar, reject and agree only for records whose status is 0, and a status label for the
 * rest. Any other type hides every button and shows the status label. Button taps all go to one
 * shared click listener, with the row position stored as the view tag so the listener can find the
 * record.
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
import com.selvetra.ixreto.util.StringUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;

class MyResourceAdapter extends BaseRecyclerAdapter<MyResourceAdapter.ViewHolder> {

    private Context context;
    /**
     * Stored by reference, not copied: the owner changes this same list and then notifies the
     * adapter.
     */
    private ArrayList<MyLaborModel> laborModels;
    private View.OnClickListener onClickListener;
    /**
     * Read on every bind and -1 by default. setType does not notify, so a change only shows on
     * rows bound afterwards.
     */
    private int type = -1;

    public MyResourceAdapter(Context context, ArrayList<MyLaborModel> laborModels) {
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
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = View.inflate(context, R.layout.item_my_resource, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ViewHolder holder, int i) {
        MyLaborModel labor = laborModels.get(i);

        // 名字
        holder.title.setText(labor.name);

        // 位置
        if (TextUtils.isEmpty(labor.province) && TextUtils.isEmpty(labor.city)) {
            holder.location.setText(null);
        } else {
            holder.location.setText(context.getString(R.string.location_full, labor.province, labor.city));
        }

        // 服务范围
        holder.serviceScope.setText(labor.serviceScope);

        // 注册资本
        holder.registerCapital.setText(context.getString(R.string.any_wan, StringUtil.getFormatDouble2(labor.registerCaptial)));

        // 头像
        GlideApp.with(context).load(ImageUtil.getFullUrl(labor.picture)).
                apply(RequestOptions.bitmapTransform(new CircleCrop())).
                apply(new RequestOptions().placeholder(AppManager.shared.getDefaultHeadIconId())).
                into(holder.headIcon);

        // 按钮
        if (type == -1) {
            holder.line.setVisibility(View.VISIBLE);
            holder.btnContainer.setVisibility(View.VISIBLE);
            holder.removeBtn.setVisibility(View.VISIBLE);
            holder.rejectBtn.setVisibility(View.GONE);
            holder.agreeBtn.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);

            // The tag is the adapter position at bind time. The fragment reads it back to index
            // its list, so the list must not change without a rebind.
            if (onClickListener != null) {
                holder.removeBtn.setTag(i);
                holder.removeBtn.setOnClickListener(onClickListener);
            }
        } else if (type == 0) {
            // Status 0 is the only case that offers reject and agree. For example, status 1 hides
            // the divider, the bar and both buttons and leaves only the label with the passed
            // string.
            holder.line.setVisibility(labor.status == 0 ? View.VISIBLE : View.GONE);
            holder.btnContainer.setVisibility(labor.status == 0 ? View.VISIBLE : View.GONE);
            holder.removeBtn.setVisibility(View.GONE);
            holder.rejectBtn.setVisibility(labor.status == 0 ? View.VISIBLE : View.GONE);
            holder.agreeBtn.setVisibility(labor.status == 0 ? View.VISIBLE : View.GONE);
            holder.status.setText(getStatusName(labor.status));

            if (onClickListener != null) {
                holder.rejectBtn.setTag(i);
                holder.rejectBtn.setOnClickListener(onClickListener);

                holder.agreeBtn.setTag(i);
                holder.agreeBtn.setOnClickListener(onClickListener);
            }
        } else {
            holder.line.setVisibility(View.GONE);
            holder.btnContainer.setVisibility(View.GONE);
            holder.removeBtn.setVisibility(View.GONE);
            holder.rejectBtn.setVisibility(View.GONE);
            holder.agreeBtn.setVisibility(View.GONE);
            holder.status.setText(getStatusName(labor.status));
        }
    }

    @Override
    public int getItemCount() {
        return laborModels.size();
    }

    /**
     * Looks up every child view once per inflated row, so binding does no view searches.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView headIcon;
        public TextView title;
        public TextView serviceScope;
        public TextView registerCapital;
        public TextView location;
        public View line;
        public LinearLayout btnContainer;
        public TextView removeBtn;
        public TextView rejectBtn;
        public TextView agreeBtn;
        public TextView status;


        ViewHolder(View view) {
            super(view);

            headIcon = (ImageView) view.findViewById(R.id.iv_head_icon);
            title = (TextView) view.findViewById(R.id.tv_title);
            registerCapital = (TextView) view.findViewById(R.id.tv_registered_capital);
            location = (TextView) view.findViewById(R.id.tv_location);
            line = view.findViewById(R.id.v_line);
            btnContainer = (LinearLayout) view.findViewById(R.id.ll_btn_container);
            removeBtn = (TextView) view.findViewById(R.id.tv_btn_remove);
            rejectBtn = (TextView) view.findViewById(R.id.tv_btn_reject);
            agreeBtn = (TextView) view.findViewById(R.id.tv_btn_agree);
            status = (TextView) view.findViewById(R.id.tv_status);
            serviceScope = (TextView) view.findViewById(R.id.tv_service_scope);
        }

    }

    /**
     * Maps status codes 0 to 3 to their string resources. Any other code returns null, which
     * clears the label.
     */
    private String getStatusName(int status) {
        if (status == 0) {
            return context.getString(R.string.wait_review);
        } else if (status == 1) {
            return context.getString(R.string.passed);
        } else if (status == 2) {
            return context.getString(R.string.reject);
        } else if (status == 3) {
            return context.getString(R.string.remove);
        }
        
        return null;
    }
}
