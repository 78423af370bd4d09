/*
 * Binds message rows for a ListView-style adapter: title, content, formatted time, an icon picked
 * from the message type, and an unread marker. Clicks on the row and on its delete and read
 * buttons all go to one listener supplied by the caller, which tells rows apart by the position
 * stored as each view's tag.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.MessageModel;
import com.selvetra.ixreto.util.DateUtil;
import com.selvetra.ixreto.util.ListViewUtil;

import java.util.ArrayList;

public class MsgListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MessageModel> messageModels;
    private View.OnClickListener onClickListener = null;

    /**
     * Indexed by the value getStatusDrawId computes; a 0 entry means that type has no icon.
     */
    private static final int[] drawIds = {0, R.drawable.icon_home_msg_bid, 0, R.drawable.icon_home_msg_labor_res, R.drawable.icon_home_msg_contract,
            R.drawable.icon_home_msg_member, R.drawable.icon_home_msg_wages, 0, R.drawable.icon_home_msg_system_notice};

    public MsgListAdapter(Context context, ArrayList<MessageModel> messageModels) {
        this.context = context;
        this.messageModels = messageModels;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return messageModels.size();
    }

    @Override
    public MessageModel getItem(int position) {
        return messageModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so ids shift when messages are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; every visible field is set
        // again below, so nothing shown carries over from a previous message.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_msg, null);
        }
        TextView tvTitle = (TextView) ListViewUtil.getViewHolder(convertView, R.id.tv_title);
        ImageView ivIcon = (ImageView) ListViewUtil.getViewHolder(convertView, R.id.iv_icon);
        TextView tvContent = (TextView) ListViewUtil.getViewHolder(convertView, R.id.tv_content);
        TextView tvTime = (TextView) ListViewUtil.getViewHolder(convertView, R.id.tv_time);
        View btnRead = ListViewUtil.getViewHolder(convertView, R.id.btn_read);
        View btnDelete = ListViewUtil.getViewHolder(convertView, R.id.btn_delete);
        View vItem = ListViewUtil.getViewHolder(convertView, R.id.v_item);
        View vReadFlag = ListViewUtil.getViewHolder(convertView, R.id.v_read_flag);
        MessageModel model = messageModels.get(position);
        int drawId = getStatusDrawId(model.type2);
        // When no icon applies, the image is cleared, so a recycled row does not keep the icon
        // from the message it showed before.
        if (drawId > 0) {
            ivIcon.setImageResource(drawId);
        } else {
            ivIcon.setImageDrawable(null);
        }
        tvTitle.setText(model.title);
        tvContent.setText(model.content);
        tvTime.setText(DateUtil.getHomeMsgTimeStr(model.updateTime));
        vItem.setTag(position);
        // onClickListener is read at bind time, so a listener set later reaches only rows drawn
        // after it.
        vItem.setOnClickListener(onClickListener);
        btnDelete.setTag(position);
        btnDelete.setOnClickListener(onClickListener);
        vReadFlag.setVisibility(model.status == 0 ? View.VISIBLE : View.GONE);
        btnRead.setVisibility(model.status == 0 ? View.VISIBLE : View.GONE);
        // The read button is wired only for unread (status 0) messages; for read ones it is
        // hidden, so its old tag from a recycled row cannot be clicked.
        if (model.status == 0) {
            btnRead.setTag(position);
            btnRead.setOnClickListener(onClickListener);
        }
        return convertView;
    }

    // The hundreds digit of the message type selects the icon.
    private int getStatusDrawId(int type) {
        // Example: type 503 gives index 5, the member icon; 250 gives 2, a 0 entry, so no icon;
        // 950 gives 9, past the last index 8, and any type below 100 gives 0 or less, so both of
        // those return 0.
        int index = type / 100;
        if (index < 1 || index >= drawIds.length) {
            return 0;
        }
        return drawIds[index];
    }
}
