/*
 * Lists the home screen's messages. Each row shows a title, content, a formatted update time and
 * an icon chosen from the message's type2 code. The icon comes from drawIds, indexed by type2
 * divided by 100, and is cleared when no entry applies, so a recycled row never keeps an earlier
 * row's icon. The list passed in is held by reference, so the caller updates it and then refreshes
 * the adapter.
 */
package com.selvetra.ixreto.ui.home;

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

/**
 * 首页消息列表适配器
 */
public class HomeAdapter extends BaseAdapter {
    /**
     * Indexed by the hundreds group of type2, so position 1 serves codes 100 to 199. Zero entries
     * mark groups that get no icon.
     */
    private static final int[] drawIds = {
            0,
            R.drawable.icon_home_msg_bid,
            0,
            R.drawable.icon_home_msg_labor_res,
            R.drawable.icon_home_msg_contract,
            R.drawable.icon_home_msg_member,
            R.drawable.icon_home_msg_wages,
            0,
            R.drawable.icon_home_msg_system_notice
    };
    private Context context;
    private ArrayList<MessageModel> messageModels;

    public HomeAdapter(Context context, ArrayList<MessageModel> data) {
        this.context = context;
        messageModels = data;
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
        // Positions double as ids, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is rebound in full below: all three texts and the icon are set on every
        // call.
        if(view == null){
            view = View.inflate(context, R.layout.item_msg_home, null);
        }

        ImageView icon = ListViewUtil.getViewHolder(view, R.id.iv_model_icon);
        TextView title = ListViewUtil.getViewHolder(view, R.id.tv_title);
        TextView content = ListViewUtil.getViewHolder(view, R.id.tv_content);
        TextView time = ListViewUtil.getViewHolder(view, R.id.tv_time);

        MessageModel msg = messageModels.get(position);

        title.setText(msg.title);
        content.setText(msg.content);
        time.setText(DateUtil.getHomeMsgTimeStr(msg.updateTime));

        int type = msg.type2 / 100;
        // Integer division drops the last two digits. For example, type2 = 405 gives group 4 and
        // the contract icon.
        int drawId = getStatusDrawId(msg.type2);
        if(drawId > 0){
            icon.setImageResource(drawId);
        } else {
            // Clearing matters for recycled rows, which would otherwise keep an earlier message's
            // icon.
            icon.setImageDrawable(null);
        }

        return view;
    }

    /**
     * Groups below 1 or beyond the table return 0. For example, type2 = 950 gives 9, which is past
     * the nine-entry table. On 0 the caller clears the image.
     */
    private int getStatusDrawId(int type){
        int drawId = 0;
        int t = type / 100;
        // The lower bound also rejects negative codes: type2 = -250 gives -2 and thus no icon.
        if(t >= 1 && t < drawIds.length){
            drawId = drawIds[t];
        }

        return drawId;
    }
}
