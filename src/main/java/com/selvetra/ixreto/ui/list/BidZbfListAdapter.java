/*
 * Binds a list of BidModel records into rows inflated from item_bid_zbf. Each row shows title,
 * amount, project line, a coloured status badge and a rounded image, plus action buttons chosen by
 * status. Badge text comes from an optional statusMap with the bid_status string array as
 * fallback, and badge colour comes from colorIds indexed by status. The click listener and status
 * map are read at bind time, so they should be set before rows are bound. Each visible button
 * carries its row position as a tag, and one listener handles all rows.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.model.BidModel;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.mathUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

class BidZbfListAdapter extends BaseRecyclerAdapter<BidZbfListAdapter.ViewHolder> {
    /**
     * One colour per status value 0 to 7, looked up by status as the index; out-of-range statuses
     * use colorM36b1f5.
     */
    private static final int[] colorIds = {R.color.colorMeb5f62, R.color.colorPrimary, R.color.colorMf2a653,
            R.color.colorM6dc143, R.color.colorMee647f, R.color.colorM36b1f5, R.color.colorMcdcdcd, R.color.colorM03dab1};

    private Context context;
    private ArrayList<BidModel> workerModels;
    private View.OnClickListener btnOnClickListener;

    /**
     * Optional mapping from status as text, e.g. "6", to badge text; a missing or empty entry
     * falls back to the bid_status array.
     */
    private HashMap<String, String> statusMap = null;
    private RequestOptions options = null;
    MultiTransformation multiLeft;

    public BidZbfListAdapter(Context context, ArrayList<BidModel> workerModels) {
        this.context = context;
        this.workerModels = workerModels;

        // Shared by every Glide request: crops to the view's centre, then rounds all corners with
        // a 5 dp radius and zero margin.
        multiLeft = new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCornersTransformation(mathUtil.dpToPx(context, 5), 0, RoundedCornersTransformation.CornerType.ALL));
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
        // Inflating with a null parent drops the root element's layout_* attributes, leaving
        // RecyclerView's default layout params in their place.
        final View view = View.inflate(context, R.layout.item_bid_zbf, null);
        return new ViewHolder(view);
    }

    /**
     * Sets every item-dependent view on each call, since holders are reused and would otherwise
     * keep the prior item's state.
     */
    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        BidModel model = workerModels.get(position);

        holder.title.setText(model.name);
        holder.price.setText(String.valueOf(model.amount));
        if (TextUtils.isEmpty(model.contractorName)) {
            holder.project.setText(model.projectName);
        } else {
            holder.project.setText(context.getString(R.string.worker_title, model.projectName, model.contractorName));
        }

        holder.tenderNum.setText(String.valueOf(model.quotedPriceCount));

        String statusName = getStatusName(model.status);

        // The amount label reads estimated price for statuses 0, 1, 2 and 6, and bid price for all
        // others.
        if (model.status == 0 || model.status == 1 || model.status == 2 || model.status == 6) {
            holder.priceText.setText(R.string.estimated_price_m);
        } else {
            holder.priceText.setText(R.string.bid_price_m);
        }
        // Both quote-count views stay hidden after the count is written; INVISIBLE keeps their
        // space in the layout.
        holder.tenderNum.setVisibility(View.INVISIBLE);
        holder.tenderNumText.setVisibility(View.INVISIBLE);
        holder.memberBtn.setText(context.getString(R.string.member_farmat, model.projectMemberCount));
        Drawable drawable = holder.flag.getBackground();
        // Without mutate, the colour change would land on drawable state shared by other rows
        // using the same background.
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable.mutate()).setColor(getStatusColor(model.status));
        }

        // The badge is hidden, but keeps its space, when no name resolves, e.g. an unmapped status
        // beyond the array.
        if (!TextUtils.isEmpty(statusName)) {
            holder.flag.setVisibility(View.VISIBLE);
            holder.flag.setText(statusName);
        } else {
            holder.flag.setVisibility(View.INVISIBLE);
        }

        GlideApp
                .with(context)
                .load(ImageUtil.getFullUrl(model.picture))
                .apply(RequestOptions.bitmapTransform(multiLeft))
                .into(holder.headIcon);

        // 关闭按钮
        holder.closeBtn.setVisibility(View.GONE);
        // 修改招标
        holder.editBtn.setVisibility(View.GONE);
        // 合同管理
        holder.contractBtn.setVisibility(View.GONE);
        // 项目成员
        holder.memberBtn.setVisibility(View.GONE);
        // 项目分期
        holder.instalmentsBtn.setVisibility(View.GONE);
        // 发布公告
        holder.noticeBtn.setVisibility(View.GONE);
        // 考核评价
        holder.evaluationBtn.setVisibility(View.GONE);

        // All buttons are reset to GONE above, so each branch only enables its own buttons: status
        // 0 or 6 shows edit, 1 close, 4 four management buttons, 5 those plus evaluation, and 7
        // contract only. Any other status hides the container.
        holder.btnContainer.setVisibility(View.VISIBLE);
        if (model.status == 0 || model.status == 6) {
            holder.editBtn.setVisibility(View.VISIBLE);
            // Position stored as the tag lets the single listener map a click back to its item.
            holder.editBtn.setTag(position);
            holder.editBtn.setOnClickListener(btnOnClickListener);
        } else if (model.status == 1){
            holder.closeBtn.setVisibility(View.VISIBLE);
            holder.closeBtn.setTag(position);
            holder.closeBtn.setOnClickListener(btnOnClickListener);
        } else if (model.status == 4){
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
        } else if (model.status == 5){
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
        } else if (model.status == 7){
            holder.contractBtn.setVisibility(View.VISIBLE);

            holder.contractBtn.setTag(position);
            holder.contractBtn.setOnClickListener(btnOnClickListener);
        } else {
            holder.btnContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return workerModels.size();
    }

    /**
     * Checks statusMap under String.valueOf(status) and falls back to the default array when there
     * is no map or no usable text. For example, status 5 with a map holding "5" returns that text
     * instead of the array entry.
     */
    private String getStatusName(int status) {
        if (statusMap == null) {
            return getDefaultStatusName(status);
        } else {
            String name = statusMap.get(String.valueOf(status));
            if (TextUtils.isEmpty(name)) {
                return getDefaultStatusName(status);
            } else {
                return name;
            }
        }
    }

    private String getDefaultStatusName(int status) {
        Resources res = context.getResources();
        String[] array = res.getStringArray(R.array.bid_status);
        // Returns null for negative statuses and for statuses at or past the array length.
        if (status >= 0 && status < array.length) {
            return array[status];
        } else {
            return null;
        }
    }

    /**
     * Picks colorIds[status] when status is 0 to 7, otherwise the fallback, e.g. status 8 gives
     * colorM36b1f5.
     */
    private int getStatusColor(int status) {
        int colorId;
        if (status >= 0 && status < colorIds.length) {
            colorId = colorIds[status];
        } else {
            colorId = R.color.colorM36b1f5;
        }

        // Context.getColor requires API 23; earlier versions use Resources.getColor without a
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorId);
        } else {
            return context.getResources().getColor(colorId);
        }
    }

    /**
     * Holds the row's child views, found once by id, so rebinding skips repeated findViewById
     * calls; a missing id leaves its field null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView headIcon;
        public TextView flag;
        public TextView title;
        public TextView price;
        public TextView priceText;
        public TextView project;
        public TextView tenderNum;
        public TextView tenderNumText;
        public TextView closeBtn;
        public TextView editBtn;
        public TextView contractBtn;
        public TextView memberBtn;
        public TextView instalmentsBtn;
        public TextView noticeBtn;
        public TextView evaluationBtn;
        public View btnContainer;

        ViewHolder(View view) {
            super(view);
            headIcon = view.findViewById(R.id.iv_head_icon);
            flag = view.findViewById(R.id.tv_flag);
            title = view.findViewById(R.id.tv_title);
            price = view.findViewById(R.id.tv_estimated_price);
            priceText = view.findViewById(R.id.tv_estimated_price_text);
            project = view.findViewById(R.id.tv_project);
            tenderNum = view.findViewById(R.id.tv_tender_num);
            tenderNumText = view.findViewById(R.id.tv_tender_num_text);
            closeBtn = view.findViewById(R.id.tv_btn_close);
            editBtn = view.findViewById(R.id.tv_btn_edit);
            contractBtn = view.findViewById(R.id.tv_btn_contract);
            memberBtn = view.findViewById(R.id.tv_btn_member);
            instalmentsBtn = view.findViewById(R.id.tv_btn_instalments);
            noticeBtn = view.findViewById(R.id.tv_btn_notice);
            evaluationBtn = view.findViewById(R.id.tv_btn_evaluation);
            btnContainer = view.findViewById(R.id.ll_btn_container);
        }
    }
}
