/*
 * Adapter that binds each MomentNoticeModel in a list supplied by the caller to an
 * item_moment_notice row showing its title and formatted update time. It keeps a reference to the
 * caller's list, so the owner changes that list and calls notifyDataSetChanged for the rows to
 * update.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.MomentNoticeModel;
import com.selvetra.ixreto.util.DateUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

class MomentNoticeListAdapter extends BaseRecyclerAdapter<MomentNoticeListAdapter.ViewHolder> {

  private HashMap<String, String>	statusMap;
  private boolean isWaitReview = false;
  private boolean	isEdit;

  private Context context;
  /**
   * Backing list owned by the caller; getItemCount and onBindHolder read it live, so its size must
   * not change without a notify.
   */
  private ArrayList<MomentNoticeModel> noticeModels;

  public MomentNoticeListAdapter(Context context, ArrayList<MomentNoticeModel> noticeModels) {
    isEdit	= false;
    statusMap	= null;
    this.context	= context;
    this.noticeModels	= noticeModels;
  }

  public boolean isWaitReview() {
    return isWaitReview;
  }

  public void	setWaitReview(boolean waitReview) { isWaitReview = waitReview; }

  /**
   * Stores the flag and redraws every row at once.
   */
  public void	setEdit(boolean isedit) {
    isEdit = isedit;
    notifyDataSetChanged();
  }

  public HashMap<String, String> getStatusMap() {
    return statusMap;
  }

  public void	setStatusMap(HashMap<String, String> statusmap) {
    statusMap = statusmap;
  }

  class ViewHolder extends RecyclerView.ViewHolder {

    public TextView	title;
    public TextView	date;
    public TextView	name;
    public TextView	project;

    ViewHolder(View view) {
      super(view);
      title = (TextView) view.findViewById(R.id.tv_title);
      date = (TextView) view.findViewById(R.id.tv_date);
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup group, int type) {
    View view = View.inflate(context, R.layout.item_moment_notice, null);
    ViewHolder holder = new ViewHolder(view);
    return holder;
  }

  @Override
  public void onBindHolder(ViewHolder holder, int position) {
    // position must be within noticeModels; the list is read at bind time, not copied.
    MomentNoticeModel model = noticeModels.get(position);
    holder.title.setText(model.title);
    // updateTime is rendered through DateUtil.getHomeMsgTimeStr rather than shown raw.
    holder.date.setText(DateUtil.getHomeMsgTimeStr(model.updateTime));
  }

  @Override
  public int getItemCount() {
    return noticeModels.size();
  }
}
