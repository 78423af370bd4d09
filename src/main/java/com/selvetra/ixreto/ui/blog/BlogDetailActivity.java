/*
 * Shows one blog post and its paged replies, and lets the user praise, share, reply to or delete
 * the post and delete replies. onCreate wires the listeners and calls getDetail. When that
 * succeeds, setData builds the list header from the detail model, attaches the adapter and asks
 * getReplyList for page 0; onFootRefresh then asks for curPage+1 as the user scrolls. Every
 * request runs on the IO scheduler, is delivered on the main thread, passes through ZrFunc, and
 * has its Disposable added to the base class's composite. Share and praise clicks are ignored
 * while detailModel is still null, that is, until the detail request has succeeded.
 */
package com.selvetra.ixreto.ui.blog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.BlogDetailModel;
import com.selvetra.ixreto.model.BlogModel;
import com.selvetra.ixreto.model.BlogReplyModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.model.User;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrFunc;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.DateUtil;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.widget.AutoListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

public class BlogDetailActivity extends HRBaseActivity implements View.OnClickListener, AutoListView.OnAutoLoadListener {
    @ViewInject(R.id.tv_btn_right)
    private View deleteBtn;

    @ViewInject(R.id.lv_main)
    private AutoListView listView;
    /**
     * Holds the same contentList instance as this activity, so the reply callbacks change the list
     * and then call notifyDataSetChanged on this adapter.
     */
    private BlogReplyAdapter adapter = null;

    private BlogModel blogModel;
    /**
     * Stays null until getDetail succeeds; the share and praise branches of onClick return early
     * while it is null.
     */
    private BlogDetailModel detailModel = null;

    @ViewInject(R.id.tv_zan_btn)
    private TextView zanBtn;

    @ViewInject(R.id.tv_share_btn)
    private TextView shareBtn;

    @ViewInject(R.id.tv_comment_btn)
    private TextView commentBtn;

    /**
     * Backing list for the adapter. A page-0 response clears and refills it, and each later page
     * is appended.
     */
    private ArrayList<BlogReplyModel> contentList = new ArrayList<>();

    /**
     * Inflated once in onCreate, so the same view can be removed and re-added as the list footer
     * on each reload.
     */
    private View replyEmptyView = null; //评论为空的layout

    /**
     * Index of the last reply page that was applied. The footer load requests curPage+1, and the
     * stale-response check compares against it.
     */
    private int curPage = 0; //当前第几页
    /**
     * Flipped between 0 and 1 by the filter button and sent with every reply-list request.
     */
    private int orderDirection = 0; //排序方向

    @ViewInject(R.id.rl_input_container)
    private View inputContainer;

    @ViewInject(R.id.rl_reply_container)
    private View replyContainer;

    @ViewInject(R.id.et_reply_input)
    private EditText replyInput;

    @ViewInject(R.id.v_cover)
    private View contentCover;

    @ViewInject(R.id.tv_reply_btn)
    private View replyBtn;

    @ViewInject(R.id.tv_commit_hint)
    private TextView commitHintTv;

    /**
     * Passes the post as the Parcelable extra "blogModel", the same key that onCreate reads back.
     */
    public static void start(Activity activity, BlogModel blogModel){
        Intent intent = new Intent(activity.getApplicationContext(), BlogDetailActivity.class);
        intent.putExtra("blogModel", blogModel);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_blog_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key must match the one used in start. blogModel's topicName and id are read without
        // a null check from here on.
        blogModel = getIntent().getParcelableExtra("blogModel");

        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setText(blogModel.topicName);

        // Root is null, so the empty-state view is not attached until getReplyList adds it as a
        // footer.
        replyEmptyView = View.inflate(BlogDetailActivity.this, R.layout.layout_blog_reply_empty, null);

        listView.setOnAutoLoadListener(this);

        zanBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        // Tapping the hint swaps the reply bar for the input bar, then focuses the field and opens
        // the keyboard.
        commitHintTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyContainer.setVisibility(View.GONE);
                inputContainer.setVisibility(View.VISIBLE);
                replyInput.requestFocus();
                showKeyboard(replyInput);
            }
        });
        // When the field loses focus, the reply bar returns and the keyboard hides. The cover is
        // shown only while the field has focus, so a tap on the content is caught by the cover's
        // click handler below.
        replyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    replyContainer.setVisibility(View.VISIBLE);
                    inputContainer.setVisibility(View.GONE);
                    hideKeyboard(replyInput);
                }
                contentCover.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });
        replyBtn.setOnClickListener(this);

        adapter = new BlogReplyAdapter(this, contentList);
        adapter.setOnClickListener(this);

        // Tapping the cover closes the input state the same way losing focus does, and hides the
        // cover again.
        contentCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyContainer.clearFocus();
                replyContainer.setVisibility(View.VISIBLE);
                inputContainer.setVisibility(View.GONE);
                hideKeyboard(replyInput);
                contentCover.setVisibility(View.INVISIBLE);
            }
        });

        // Only the detail is fetched here; the first reply page is requested from setData after
        // the detail arrives.
        getDetail();
    }

    private void setData(BlogDetailModel model){
        this.detailModel = model;
        User user = AppManager.shared.getUser();
        // Only the post's owner sees the delete button. INVISIBLE rather than GONE keeps its space
        // in the title bar. This assumes user.id is non-null.
        deleteBtn.setVisibility((user != null && user.id.equals(detailModel.userId)) ? View.VISIBLE : View.INVISIBLE);
        deleteBtn.setOnClickListener(this);
        // A new header is inflated on each call. setData runs once for each successful getDetail
        // response.
        View headerView = View.inflate(this, R.layout.layout_blog_header, null);
        WebView webView = headerView.findViewById(R.id.wv_main);
        ImageView imageView = headerView.findViewById(R.id.iv_auther);
        GlideApp.with(this).load(ImageUtil.getFullUrl(model.pic)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
        TextView titleTv = headerView.findViewById(R.id.tv_blog_title);
        titleTv.setText(detailModel.title);
        TextView userTv = headerView.findViewById(R.id.tv_name);
        userTv.setText(detailModel.publisher);
        TextView timeTv = headerView.findViewById(R.id.tv_time);
        timeTv.setText(DateUtil.timeFormat(detailModel.createTime, "yyyy-MM-dd"));
        TextView readNumTv = headerView.findViewById(R.id.tv_read_num);
        readNumTv.setText("阅读量: " + detailModel.readCount);
        TextView replyNumTv = headerView.findViewById(R.id.tv_reply_num);
        replyNumTv.setText(String.format("全部回复", detailModel.replyCount));

        View filterBtn = headerView.findViewById(R.id.tv_filter);
        filterBtn.setOnClickListener(this);

        commentBtn.setText(String.valueOf(detailModel.replyCount));
        zanBtn.setText(String.valueOf(detailModel.praiseCount));
        shareBtn.setText(String.valueOf(detailModel.shareCount));

        // The header is added before setAdapter, an order that older ListView versions require.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        // The HTML body is loaded with a null base URL, so relative links in the content have no
        // base to resolve against.
        webView.loadDataWithBaseURL(null, detailModel.content, "text/html", "utf-8", null);

        // Page 0 resets curPage and the list, and sets the footer state from the response.
        getReplyList(0);
    }

    /**
     * A page-0 request replaces the whole list; any other page is appended, but only if it is the
     * page directly after curPage. Page size is fixed at 20, and id and orderDirection select the
     * post and the sort order.
     */
    private void getReplyList(final int page){
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("size", "20")
                .addParam("id", blogModel.id)
                .addParam("orderDirection", orderDirection)
                .create();
        Disposable disposable = RetrofitClient.getNetworkService()
                .getBlogReplyList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<>())
                .subscribe(new Consumer<Result<Page<BlogReplyModel>>>() {
                    @Override
                    public void accept(Result<Page<BlogReplyModel>> result) throws Exception {
                        // A fresh load: the list is emptied, and the footer shows "no more" or is
                        // reset depending on the response's last flag.
                        if(page == 0){
                            curPage = 0;
                            contentList.clear();
                            if(result.data.last){
                                listView.completeFootNoMoreData();
                            }else {
                                listView.resetFootStatus();
                            }
                        }else {
                            //重复刷新
                            if(curPage+1 != page)return;
                            // Drops responses that do not follow the current page. For example,
                            // with curPage 2 a response for page 3 is applied; a second response
                            // for page 3 arriving after curPage became 3 fails 3+1 != 3 and is
                            // ignored.
                            curPage = page;
                            if(result.data.last){
                                listView.completeFootNoMoreData();
                            }else {
                                listView.completeFootData();
                            }
                        }
                        // Runs for page 0 and for accepted later pages alike, after the footer
                        // state has been set.
                        contentList.addAll(result.data.content);
                        adapter.notifyDataSetChanged();
                        // The empty footer is always removed first, so however many empty reloads
                        // occur, at most one copy of it is attached.
                        if(!contentList.isEmpty()){
                            listView.removeFooterView(replyEmptyView);
                        }else {
                            listView.removeFooterView(replyEmptyView);
                            listView.addFooterView(replyEmptyView);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A page-0 failure shows an error toast. A later-page failure only
                        // restores the footer so the user can trigger the load again; curPage is
                        // unchanged, so the retry asks for the same page.
                        if(page == 0){
                            RetrofitClient.toastNetError(BlogDetailActivity.this, throwable);
                        }else {
                            listView.completeFootData();
                        }
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    private void replyBlog(){
        // Empty text is rejected with a toast before any request is made.
        String content = replyInput.getText().toString();
        if(content.isEmpty()){
            ToastManager.show(this, "请输入评论内容");
            return;
        }
        // Clearing focus fires the focus listener, which closes the input bar and hides the
        // keyboard before the progress dialog appears.
        replyInput.clearFocus();
        showCustomDialog();
        Map<String, Object> params = new NetParams.Builder()
                .addParam("workerArticleId", blogModel.id)
                .addParam("content", content)
                .create();
        Disposable disposable = RetrofitClient.getNetworkService().replyBlog(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<>())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        dismissCustomDialog();
                        // After a successful reply the list is reloaded from page 0, so the new
                        // reply appears in the current sort order.
                        getReplyList(0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(BlogDetailActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    private void getDetail(){
        // The dialog is dismissed in both callbacks. If the request fails, setData never runs, so
        // the screen keeps an empty list and no delete button listener.
        showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService()
                .getBlogDetail(blogModel.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<>())
                .subscribe(new Consumer<Result<BlogDetailModel>>() {
                    @Override
                    public void accept(Result<BlogDetailModel> result) throws Exception {
                        dismissCustomDialog();
                        setData(result.data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(BlogDetailActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    private void deleteBlog(){
        showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService().deleteBlog(blogModel.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<>())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        dismissCustomDialog();
                        //发送刷新通知
                        sendBroadcast(new Intent(BlogFragment.ACT_REFRESH_BLOG));
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(BlogDetailActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    private void deleteReply(final BlogReplyModel replyModel){
        // No progress dialog is shown for this request, although both callbacks dismiss one.
        Disposable disposable = RetrofitClient.getNetworkService().deleteBlogReply(replyModel.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<>())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        dismissCustomDialog();
                        // The reply stays in contentList; only its status is set to 0 locally, and
                        // the adapter decides how such a reply is drawn.
                        replyModel.status = 0;
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(BlogDetailActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from this activity's buttons and from the adapter rows, since the adapter
        // was given this listener.
        switch (v.getId()){
            case R.id.tv_filter:
                // Toggles 0→1 or 1→0, then reloads from page 0 so the whole list follows the new
                // order.
                orderDirection = orderDirection == 1 ? 0 : 1;
                getReplyList(0);
                break;
            case R.id.tv_btn_right:{
                //删除工友圈
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage("确认删除这条工友圈?")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteBlog();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                dialog.show();
            }
            break;
            case R.id.tv_delete_btn:{
                //删除评论
                final BlogReplyModel replyModel = (BlogReplyModel) v.getTag();
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage("确认删除此评论?")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteReply(replyModel);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                dialog.show();
            }
            break;
            case R.id.tv_share_btn: {
                //分享
                if(detailModel == null) {
                    return;
                }
                // The share thumbnail falls back to a fixed default image when the cover is empty.
                // A cover URL without '?' gets a 300x300 crop query appended, and one that already
                // has a query is used unchanged.
                String coverThumb = blogModel.coverUrl;
                if(coverThumb.isEmpty()){
                    coverThumb = "http://img.blogapp.example/B4CA3F9C-8FC2-476F-8390-DCB42AC8C8C1.jpg";
                }else if(!coverThumb.contains("?")){
                    coverThumb += "?imageMogr2/crop/300x300";
                }
                UMWeb web = new UMWeb("http://m.blogapp.example/app.html#/detail/gyq/" + blogModel.id);
                web.setTitle(detailModel.title);
                web.setThumb(new UMImage(this, coverThumb));
                // Html.fromHtml strips the post's markup, so the share description is the body as
                // plain text.
                web.setDescription(Html.fromHtml(detailModel.content).toString());
                // Opens the share panel with four targets; the web link carries the post id.
                new ShareAction(BlogDetailActivity.this)
                        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(web)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share) {
                                // The share is reported to the backend as soon as the user picks a
                                // target, before the outcome of the share is known.
                                shareBlog();
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share) {

                            }

                            @Override
                            public void onError(SHARE_MEDIA share, Throwable throwable) {
                                // Shows the SDK's error message as a toast. Success and cancel
                                // need no handling here.
                                ToastManager.show(BlogDetailActivity.this, throwable.getMessage());
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share) {

                            }
                        })
                        .open();
            }
            break;
            case R.id.tv_zan_btn:
                //点赞
                if(detailModel == null) {
                    return;
                }
                praiseBlog();
                break;
            case R.id.tv_reply_btn:
                replyBlog();
                break;
        }
    }

    //分享后要通知后台的
    private void shareBlog(){
        // Reports the share for this post id; the visible counter changes only when this call
        // succeeds.
        Disposable disposable = RetrofitClient.getNetworkService().blogShare(blogModel.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<>())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        // Shows the loaded shareCount plus one. detailModel.shareCount itself is
                        // left unchanged.
                        shareBtn.setText(String.valueOf((detailModel.shareCount+1)));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RetrofitClient.toastNetError(BlogDetailActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    //点赞功能
    private void praiseBlog(){
        // Each successful call adds one to the shown praise count; the count is not read back from
        // the server.
        showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService().blogPraise(blogModel.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<>())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        dismissCustomDialog();
                        detailModel.praiseCount++;
                        // The new count is copied into blogModel as well, so this activity's copy
                        // of the list item carries the updated value.
                        blogModel.praiseCount = detailModel.praiseCount;
                        zanBtn.setText(String.valueOf(detailModel.praiseCount));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(BlogDetailActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    @Override
    public void onFootRefresh(AutoListView autoListView) {
        // Requests the page after the last one applied; getReplyList's stale check drops any
        // duplicate response for the same page.
        getReplyList(curPage+1);
    }
}
