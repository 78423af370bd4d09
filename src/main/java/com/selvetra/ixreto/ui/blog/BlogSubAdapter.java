/*
 * Binds blog posts to recycler rows: an avatar, a topic and publisher line, reply, praise and
 * share counts, an optional cover image and the title. While a search key is set, every occurrence
 * of it in the title is coloured. Otherwise the title colour shows whether AppManager has the post
 * marked as read. The post list is held by reference, so its owner changes it and then notifies
 * the adapter.
 */
package com.selvetra.ixreto.ui.blog;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.BlogModel;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.widget.BaseRecyclerAdapter;

import java.util.ArrayList;

public class BlogSubAdapter extends BaseRecyclerAdapter<BlogSubAdapter.ViewHolder> {

    private Context context;
    private ArrayList<BlogModel> inspectionModels;

    /**
     * Null or empty means no highlighting; the search screen sets it when a first page of results
     * arrives.
     */
    private String searchKey = null;

    public void setSearchKey(String key) {
        searchKey = key;
    }

    public BlogSubAdapter(Context context, ArrayList<BlogModel> inspectionModels) {
        this.context = context;
        this.inspectionModels = inspectionModels;
    }

    @Override
    public void onBindHolder(@NonNull ViewHolder holder, int position) {
        BlogModel model = inspectionModels.get(position);

        GlideApp.with(context).load(ImageUtil.getFullUrl(model.pic)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.headIcon);

        String publisher = "";
        if (!TextUtils.isEmpty(model.publisher)) {
            publisher = model.publisher;
        }

        // A missing publisher becomes an empty string, so the line is then the topic name followed
        // by a space.
        String name = model.topicName + " " + publisher;
        holder.name.setText(name);

        holder.commitNum.setText(String.valueOf(model.replyCount));
        holder.zanNum.setText(String.valueOf(model.praiseCount));
        holder.shareNum.setText(String.valueOf(model.shareCount));

        // Visibility is set in both branches because holders are recycled across posts with and
        // without covers.
        if (TextUtils.isEmpty(model.coverUrl)) {
            holder.coverImg.setVisibility(View.GONE);
        } else {
            holder.coverImg.setVisibility(View.VISIBLE);
            GlideApp.with(context).load(ImageUtil.getFullUrl(model.coverUrl)).into(holder.coverImg);
        }

        // 搜索结果关键词
        if (!TextUtils.isEmpty(searchKey)) {
            SpannableString ss = new SpannableString(model.title);
            // Each scan restarts after the end of the last match, so matches never overlap, and
            // the loop ends when indexOf returns -1. Example: the title abcab with key ab colours
            // 0 to 2 and 3 to 5, then the scan from 5 finds nothing. Matching is case-sensitive.
            for (int offset = model.title.indexOf(searchKey); offset >= 0; offset = model.title.indexOf(searchKey, offset + searchKey.length())) {
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#EF6767")), offset, offset + searchKey.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            holder.title.setText(ss);
        } else {
            holder.title.setText(model.title);
            // Read state is looked up on every bind, so notifyDataSetChanged after a post is
            // marked read re-colours its title.
            holder.title.setTextColor(context.getResources().getColor(AppManager.shared.isBlogRead(model.id) ? R.color.colorTextGray : R.color.colorTextBlack));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = View.inflate(context, R.layout.item_blog, null);
        return new ViewHolder(convertView);
    }

    @Override
    public int getItemCount() {
        return inspectionModels.size();
    }

    /**
     * Looks up each row widget once per inflated view, so binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView headIcon, coverImg;
        public TextView name, title, commitNum, zanNum, shareNum;

        ViewHolder(@NonNull View convertView) {
            super(convertView);

            headIcon = convertView.findViewById(R.id.iv_user);
            name = convertView.findViewById(R.id.tv_name);
            title = convertView.findViewById(R.id.tv_title);
            commitNum = convertView.findViewById(R.id.tv_commit_num);
            zanNum = convertView.findViewById(R.id.tv_zan_num);
            shareNum = convertView.findViewById(R.id.tv_share_num);

            coverImg = convertView.findViewById(R.id.iv_cover);
        }
    }
}
