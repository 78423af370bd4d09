/*
 * Binds MomentsModel rows (avatar, name with main skill, location and good-rate percentage) and
 * drives a batch-select mode. In edit mode each row shows a StatusButton whose checked state comes
 * from selectIds, a list of model ids the owner fills through addSelect and removeSelect. The
 * listener passed to setOnCheckedChangeListener receives every button's changes. setEdit rebinds
 * every row, and onBindHolder animates the check button in or out by comparing the holder's
 * current visibility with the requested mode.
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
import com.selvetra.ixreto.model.MomentsModel;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;
import com.selvetra.ixreto.widget.StatusButton;

import java.util.ArrayList;

class MomentsListAdapter extends BaseRecyclerAdapter<MomentsListAdapter.ViewHolder> {

  private StatusButton.OnCheckedChangeListener onCheckedChangeListener;
  private boolean showStatus = false;
  private boolean	isEdit;

  /**
   * Ids of checked models; because rows are matched by id rather than position, a check stays with
   * its model across list changes and view recycling.
   */
  private ArrayList<String> selectIds;

  private Context context;
  /**
   * List owned by the caller and read live by binding and getItemCount.
   */
  private ArrayList<MomentsModel> momentsModels;

  public MomentsListAdapter(Context context, ArrayList<MomentsModel> momentsModels) {
    selectIds = new ArrayList<>();
    isEdit = false;

    this.context	= context;
    this.momentsModels = momentsModels;
  }

  public boolean isShowStatus() {
    return showStatus;
  }

  public void	setShowStatus(boolean b) {
    showStatus = b;
  }

  /**
   * Rebinding every row lets onBindHolder see the mode change and play the slide animation on each
   * visible holder.
   */
  public void	setEdit(boolean isedit) {
    isEdit = isedit;
    notifyDataSetChanged();
  }

  public void setOnCheckedChangeListener(StatusButton.OnCheckedChangeListener onCheckedChangeListener) {
    this.onCheckedChangeListener = onCheckedChangeListener;
  }

  class ViewHolder extends RecyclerView.ViewHolder {

    public ImageView headIcon;
    public TextView title;
    public TextView location;
    public TextView praiseRate;
    public RelativeLayout container;
    public StatusButton checkBtn;

    ViewHolder(View view) {
      super(view);
      headIcon = (ImageView) view.findViewById(R.id.iv_head_icon);
      title = (TextView) view.findViewById(R.id.tv_title);
      location = (TextView) view.findViewById(R.id.tv_location);
      praiseRate = (TextView) view.findViewById(R.id.tv_praise_rate);
      checkBtn = (StatusButton) view.findViewById(R.id.cb_select);
      container = (RelativeLayout) view.findViewById(R.id.rl_container);
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup group, int type) {
    View view = View.inflate(context, R.layout.item_moments, null);
    ViewHolder holder = new ViewHolder(view);
    return holder;
  }

  @Override
  public void onBindHolder(ViewHolder holder, int position) {
    MomentsModel model	= momentsModels.get(position);
    if (!TextUtils.isEmpty(model.mainSkill)) {
      // The title falls back to just the name when mainSkill is empty.
      holder.title.setText(context.getString(R.string.worker_title, model.name, model.mainSkill));
    } else {
      holder.title.setText(model.name);
    }
    // Province and city are joined through location_full only when both are present; otherwise
    // whichever one exists is shown. If neither exists the text is set to empty, so a recycled row
    // does not keep an old value.
    if (!TextUtils.isEmpty(model.province) && !TextUtils.isEmpty(model.city)) {
      holder.location.setText(context.getString(R.string.location_full, model.province, model.city));
    } else if (!TextUtils.isEmpty(model.province)) {
      holder.location.setText(model.province);
    } else if (!TextUtils.isEmpty(model.city)) {
      holder.location.setText(model.city);
    } else {
      holder.location.setText("");
    }
    // goodRate is shown unchanged with a percent sign; for example, 95 becomes "95%".
    holder.praiseRate.setText(String.valueOf(model.goodRate) + "%");
    GlideApp.with(context)
        .load(ImageUtil.getFullUrl(model.picture))
        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
        .apply(new RequestOptions().placeholder(AppManager.shared.getDefaultHeadIconId()))
        .into(holder.headIcon);
    // The animated branches run only when this holder's visibility disagrees with the mode.
    // Entering edit, the row and the check button slide in from 27dp to the left. Leaving edit,
    // the button hides at once while the row slides back from 27dp to the right. Holders that
    // already match just get their visibility set.
    if (isEdit && holder.checkBtn.getVisibility() == View.GONE) { // 从不选动画
      holder.checkBtn.setVisibility(View.VISIBLE);
      TranslateAnimation containerTm = new TranslateAnimation(-ScreenUtils.dip2px(context, 27), 0, 0, 0);
      containerTm.setDuration(200);
      holder.container.startAnimation(containerTm);
      TranslateAnimation checkBtnTm = new TranslateAnimation(-ScreenUtils.dip2px(context, 27), 0, 0, 0);
      checkBtnTm.setDuration(200);
      holder.checkBtn.startAnimation(checkBtnTm);
    } else if (!isEdit && holder.checkBtn.getVisibility() == View.VISIBLE) { // 从选动画
      holder.checkBtn.setVisibility(View.GONE);
      TranslateAnimation containTm = new TranslateAnimation(ScreenUtils.dip2px(context, 27), 0, 0, 0);
      containTm.setDuration(200);
      holder.container.startAnimation(containTm);
    } else { // 不加动画
      holder.checkBtn.setVisibility(isEdit ? View.VISIBLE : View.GONE);
    }
    // The checked state is worked out again from selectIds on each bind, because a recycled button
    // still holds the previous row's state.
    boolean isCheck = selectIds.contains(model.id);
    holder.checkBtn.setChecked(isCheck);
    // The position tag lets the shared listener tell which row's button changed.
    holder.checkBtn.setTag(position);
    holder.checkBtn.setOnCheckedChangeListener(onCheckedChangeListener);
  }

  @Override
  public int getItemCount() {
    return momentsModels.size();
  }

  private String getStatusName(int status) {
    if (status == 0) {
      return context.getString(R.string.wait_review);
    } else if (status == 1) {
      return context.getString(R.string.passed);
    }
    return null;
  }

  public void addSelect(String id) {
    // Null or empty ids are ignored. Duplicates are not checked, so an id added twice needs two
    // removeSelect calls before isItemCheck returns false.
    if (TextUtils.isEmpty(id)) return;
    selectIds.add(id);
  }

  public void removeSelect(String id) {
    selectIds.remove(id);
  }

  public void clearSelect() {
    selectIds.clear();
  }

  public boolean isItemCheck(String id) {
    return selectIds.contains(id);
  }
}
