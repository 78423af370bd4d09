/*
 * Binds blog replies to list rows, reusing row views and refilling every widget on each call. A
 * reply with status 1 shows its text; any other status hides the text and shows the
 * deleted-content view instead. The delete button appears only on live replies written by the
 * logged-in user. It carries its reply model as the tag and forwards clicks to the single listener
 * set from outside, which reads the tag to learn which reply was tapped.
 */
package com.selvetra.ixreto.ui.blog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.BlogReplyModel;
import com.selvetra.ixreto.model.User;
import com.selvetra.ixreto.util.DateUtil;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.ListViewUtil;

import java.util.ArrayList;

public class BlogReplyAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BlogReplyModel> replyList = null;

    /**
     * Captured once in the constructor and stays empty when no user is logged in; each reply's
     * user id is compared to it to decide whether the delete button shows.
     */
    private String userId = "";

    private View.OnClickListener onClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public BlogReplyAdapter(Context context, ArrayList<BlogReplyModel> replyList) {
        this.context = context;
        this.replyList = replyList;

        User user = AppManager.shared.getUser();
        if (user != null) {
            userId = user.id;
        }
    }

    @Override
    public int getCount() {
        return replyList.size();
    }

    @Override
    public BlogReplyModel getItem(int position) {
        return replyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list rather than
        // the reply itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_blog_reply, null);
        }

        ImageView headIcon = ListViewUtil.getViewHolder(convertView, R.id.iv_user);
        TextView name = ListViewUtil.getViewHolder(convertView, R.id.tv_name);
        TextView time = ListViewUtil.getViewHolder(convertView, R.id.tv_time);
        TextView content = ListViewUtil.getViewHolder(convertView, R.id.tv_content);
        TextView deleteBtn = ListViewUtil.getViewHolder(convertView, R.id.tv_delete_btn);

        TextView deleteContent = ListViewUtil.getViewHolder(convertView, R.id.tv_delete_content);

        BlogReplyModel model = replyList.get(position);
        // Both visibilities are set on every bind because a recycled row may still carry another
        // reply's state.
        content.setVisibility(model.status == 1 ? View.VISIBLE : View.GONE);
        deleteContent.setVisibility(model.status == 1 ? View.GONE : View.VISIBLE);
        GlideApp.with(context).load(ImageUtil.getFullUrl(model.picture)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(headIcon);
        name.setText(model.realname);
        time.setText(DateUtil.timeFormat(model.createTime, "yyyy-MM-dd"));

        content.setText(model.content);

        deleteBtn.setVisibility(userId.equals(model.userId) && model.status == 1 ? View.VISIBLE : View.GONE);
        // The shared listener gets no position, so the tag is how it finds the reply behind the
        // pressed button.
        deleteBtn.setTag(model);
        deleteBtn.setOnClickListener(onClickListener);

        return convertView;
    }
}
