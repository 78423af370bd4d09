/*
 * Binds MemberModel entries to rows of the clerk lists. The host sets flags (wait-review status
 * text, edit mode with checkboxes, face buttons, contract and attendance buttons), listeners and
 * an optional status-name map, and onBindHolder reads them on every bind. Row buttons get their
 * list position as a tag and share one click listener or one checked-change listener, which uses
 * that tag to find the model. setEdit rebinds every row, and a row slides its checkbox in or out
 * when edit mode no longer matches the checkbox's visibility.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.MemberModel;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;
import com.selvetra.ixreto.widget.StatusButton;

import java.util.ArrayList;
import java.util.HashMap;

class ClerkListZbfAdapter extends BaseRecyclerAdapter<ClerkListZbfAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference; positions passed to the listeners through view tags index into this list.
     */
    private ArrayList<MemberModel> laborModels;

    private boolean isWaitReview = false;
    private boolean isEdit = false;
    private StatusButton.OnCheckedChangeListener onCheckedChangeListener;
    private View.OnClickListener onClickListener;

    /**
     * Picks the row layout in onCreateViewHolder, so it must be set before rows are created;
     * holders made earlier keep their layout.
     */
    private boolean isShowFaceBtn = false;
    private boolean isShowContractAndAttendanceBtn = false;

    /**
     * Maps a status number written as a string to a display name; when null, or when a name is
     * missing, the built-in names are used.
     */
    private HashMap<String, String> statusMap = null;

    /**
     * Read once from the current user at construction; it decides when the contract button
     * appears.
     */
    private int userType = -1;

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView headIcon;
        public TextView title;
        public TextView project;
        public TextView status;
        public StatusButton checkBtn;
        public RelativeLayout container;
        public TextView readContractBtn;
        public TextView faceEntryBtn;
        public TextView faceUpdateBtn;
        public ImageView mobileIcon;
        public TextView mobileText;
        public TextView btnAttendance;

        ViewHolder(View view) {
            super(view);
            headIcon = (ImageView) view.findViewById(R.id.iv_head_icon);
            title = (TextView) view.findViewById(R.id.tv_title);
            project = (TextView) view.findViewById(R.id.tv_project);
            status = (TextView) view.findViewById(R.id.tv_status);
            checkBtn = (StatusButton) view.findViewById(R.id.cb_select);
            container = (RelativeLayout) view.findViewById(R.id.rl_container);
            readContractBtn = (TextView) view.findViewById(R.id.tv_btn_read_contract);
            faceEntryBtn = (TextView) view.findViewById(R.id.tv_btn_face_entry) ;
            faceUpdateBtn = (TextView) view.findViewById(R.id.tv_btn_face_update);
            mobileIcon  = (ImageView) view.findViewById(R.id.tv_mobile_icon);
            mobileText = (TextView) view.findViewById(R.id.tv_mobile_text);
            btnAttendance = (TextView) view.findViewById(R.id.tv_btn_attendance);
        }
    }

    public ClerkListZbfAdapter(Context context, ArrayList<MemberModel> laborModels) {
        this.context = context;
        this.laborModels = laborModels;
        userType = AppManager.shared.getUser().type;
    }

    public boolean isWaitReview() {
        return isWaitReview;
    }

    public void setWaitReview(boolean waitReview) {
        isWaitReview = waitReview;
    }

    /**
     * Rebinding every row here is what starts the checkbox slide animations in onBindHolder.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
        notifyDataSetChanged();
    }

    public void setOnCheckedChangeListener(StatusButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public HashMap<String, String> getStatusMap() {
        return statusMap;
    }

    public void setStatusMap(HashMap<String, String> statusMap) {
        this.statusMap = statusMap;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setShowFaceBtn(boolean showFaceBtn) {
        this.isShowFaceBtn = showFaceBtn;
    }

    public void setShowContractAndAttendanceBtn(boolean showContractBtn) {
        this.isShowContractAndAttendanceBtn = showContractBtn;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = isShowFaceBtn ? R.layout.item_clerk : R.layout.item_clerk_zygs;
        View view = View.inflate(context, layoutId, null);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindHolder(ViewHolder holder, int position) {
        MemberModel model = laborModels.get(position);

        // With a job name the title is the worker_title format filled with name and job; otherwise
        // it is the bare name.
        if (!TextUtils.isEmpty(model.jobName)) {
            holder.title.setText(context.getString(R.string.worker_title, model.name, model.jobName));
        }
        else {
            holder.title.setText(model.name);
        }

        holder.project.setText(context.getString(R.string.worker_title, model.biddingsName, model.projectName));

        // INVISIBLE rather than GONE keeps the status column's space on the member list.
        holder.status.setVisibility(isWaitReview ? View.VISIBLE : View.INVISIBLE);
        holder.status.setText(isWaitReview ? getStatusName(model.status) : null);

        // Animate only on a change: a hidden checkbox while editing means edit mode just began, so
        // the row and checkbox slide in from 27dp to the left; a shown checkbox outside edit mode
        // slides the row back from 27dp to the right. Recycled rows that already match are set
        // without animation.
        if (isEdit && holder.checkBtn.getVisibility() == View.GONE) {
            holder.checkBtn.setVisibility(View.VISIBLE);
            TranslateAnimation ta = new TranslateAnimation(-ScreenUtils.dip2px(context, 27), 0, 0, 0);
            ta.setDuration(200);
            holder.container.startAnimation(ta);
            TranslateAnimation ta2 = new TranslateAnimation(-ScreenUtils.dip2px(context, 27), 0, 0, 0);
            ta2.setDuration(200);
            holder.checkBtn.startAnimation(ta2);
        }
        else if (!isEdit && holder.checkBtn.getVisibility() == View.VISIBLE) {
            holder.checkBtn.setVisibility(View.GONE);
            TranslateAnimation ta = new TranslateAnimation(ScreenUtils.dip2px(context, 27), 0, 0, 0);
            ta.setDuration(200);
            holder.container.startAnimation(ta);
        }
        else {
            holder.checkBtn.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        }

        // The position tag lets the shared listener find which model's isChecked to change.
        holder.checkBtn.setChecked(model.isChecked);
        holder.checkBtn.setTag(position);
        holder.checkBtn.setOnCheckedChangeListener(onCheckedChangeListener);

        // Without a phone number both the icon and the number are hidden; otherwise both are
        // tagged with the position for the click listener.
        if (TextUtils.isEmpty(model.contactPhone)) {
            holder.mobileIcon.setVisibility(View.GONE);
            holder.mobileText.setVisibility(View.GONE);
        }
        else {
            // mobile icon
            holder.mobileIcon.setVisibility(View.VISIBLE);
            holder.mobileText.setVisibility(View.VISIBLE);
            holder.mobileIcon.setTag(position);
            holder.mobileIcon.setOnClickListener(onClickListener);
            holder.mobileText.setText(model.contactPhone);
            holder.mobileText.setTag(position);
            holder.mobileText.setOnClickListener(onClickListener);
        }


        // btn read contract
        if (isShowContractAndAttendanceBtn && ((userType == 0 && (model.type==2 || model.type==3 || model.type==4))  ||  (userType == 1 && model.signed))) {
            holder.readContractBtn.setText(model.signed ? R.string.read_labor_contract : R.string.sign_contract_s);
            holder.readContractBtn.setVisibility(View.VISIBLE);
            if (onClickListener != null) {
                holder.readContractBtn.setTag(position);
                holder.readContractBtn.setOnClickListener(onClickListener);
            }
        }
        else {
            holder.readContractBtn.setVisibility(View.GONE);
        }

        // btn attendance
        if (isShowContractAndAttendanceBtn) {
            holder.btnAttendance.setVisibility(View.VISIBLE);
            if (onClickListener != null) {
                holder.btnAttendance.setTag(position);
                holder.btnAttendance.setOnClickListener(onClickListener);
            }
        }else{
            holder.btnAttendance.setVisibility(View.GONE);
        }


        // btn face
        if (isShowFaceBtn) {
            boolean hasFaceId = !TextUtils.isEmpty(model.faceId);
            holder.faceEntryBtn.setVisibility(hasFaceId ? View.GONE : View.VISIBLE);
            holder.faceUpdateBtn.setVisibility(hasFaceId ? View.VISIBLE : View.GONE);
            if (onClickListener != null) {
                holder.faceEntryBtn.setTag(position);
                holder.faceEntryBtn.setOnClickListener(onClickListener);
                holder.faceUpdateBtn.setTag(position);
                holder.faceUpdateBtn.setOnClickListener(onClickListener);
            }
        }

        // The head picture is cropped to a circle, with the default head icon as placeholder while
        // it loads.
        GlideApp.with(context)
                .load(ImageUtil.getFullUrl(model.picture))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .apply(new RequestOptions().placeholder(AppManager.shared.getDefaultHeadIconId()))
                .into(holder.headIcon);
    }

    @Override
    public int getItemCount() {
        return laborModels.size();
    }

    /**
     * Looks the status up as a string key; e.g. status 7 with a map lacking "7" or holding an
     * empty name falls back to the built-in name.
     */
    private String getStatusName(int status) {
        if (statusMap == null) {
            return getDefaultStatusName(status);
        }
        String name = statusMap.get(String.valueOf(status));

        return TextUtils.isEmpty(name) ? getDefaultStatusName(status) : name;
    }

    /**
     * Only statuses 4 and 7 have built-in names; any other returns null, so the status text is
     * left empty.
     */
    private String getDefaultStatusName(int status) {
        if (status == 4) {
            return context.getString(R.string.member_review_status_new);
        } else if (status == 7) {
            return context.getString(R.string.member_review_status_fire);
        }

        return null;
    }

}
