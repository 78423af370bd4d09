/*
 * Runs a title search over blog posts, with paged results, pull-to-refresh and a saved search
 * history. A search from the keyboard or from a history entry stores the term in serachKey, moves
 * it to the front of hisList and calls getList(0). Scrolling to the end asks for the next page,
 * and a refresh gesture or refresh broadcast restarts from page 0. getList uses listGeneration and
 * curPage to merge only the newest first page and the pages directly after it into blogList, which
 * BlogSubAdapter reads by reference. History is read from preferences in onCreate and written back
 * in onStop as one string joined by a separator that search input may not contain.
 */
package com.selvetra.ixreto.ui.blog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.SpManage;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.BlogModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrFunc;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.widget.EmptyView;
import com.selvetra.ixreto.widget.ListDecoration;
import com.selvetra.ixreto.widget.PtrHeader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class BlogSearchActivity extends HRBaseActivity implements OnLoadMoreListener {

    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;

    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;

    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    @ViewInject(R.id.tv_btn_cancel)
    private TextView cancelBtn;

    @ViewInject(R.id.tv_history_container)
    private View hisCountainer;

    @ViewInject(R.id.iv_delete)
    private View hisDeleteBtn;

    @ViewInject(R.id.et_search)
    private EditText searchInput;

    @ViewInject(R.id.ll_his_container)
    private LinearLayout hisListView;

    private BlogSubAdapter adapter;

    private int curPage = 0;
    /**
     * Incremented by every page-0 request; a response whose captured value no longer matches
     * belongs to an older search and is dropped.
     */
    private int listGeneration = 0;
    /**
     * This is the same list instance the adapter reads, so it must be changed in place and
     * followed by notifyDataSetChanged.
     */
    private ArrayList<BlogModel> blogList = new ArrayList<>();
    /**
     * Kept newest first and without duplicates, because each search removes the term before
     * re-inserting it at index 0.
     */
    private ArrayList<String> hisList = new ArrayList<>();

    private String serachKey = "";

    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), BlogSearchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_blog_search);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribes to the blog refresh action, which onReceive handles by reloading the current
        // search.
        registerBroadcastReceiver(BlogFragment.ACT_REFRESH_BLOG);

        // 取消按钮
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        PtrHeader ptrHeader = new PtrHeader(this);
        ptrHeader.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        ptrHeader.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(ptrHeader);
        ptrFrame.addPtrUIHandler(ptrHeader);
        // Pull-to-refresh stays off until the first search returns, whether it succeeds or fails,
        // since there is nothing to refresh before that.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        adapter = new BlogSubAdapter(this, blogList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                BlogModel blogModel = blogList.get(position);

                // Records the read locally and on the server before the detail screen opens.
                markAsRead(blogModel.id);

                BlogDetailActivity.start(BlogSearchActivity.this, blogModel);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);

        // 解析历史记录
        String hisStr = SpManage.getInstance().getString("zr.blog.search.his");
        if (!TextUtils.isEmpty(hisStr)) {
            // Entries were joined with this separator in onStop, and searches containing it are
            // rejected, so the split gives back the same terms.
            String[] hisAr = hisStr.split("];]");
            hisList.addAll(Arrays.asList(hisAr));
        }

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // History is shown only while the box is blank or whitespace; typing anything else
                // hides it.
                if (editable.toString().trim().isEmpty()) {
                    hisCountainer.setVisibility(View.VISIBLE);
                } else {
                    hisCountainer.setVisibility(View.GONE);
                }
            }
        });

        // 监听搜索动作
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                String input = textView.getText().toString();
                // Rejects the separator so a saved history string cannot split one term into
                // several.
                if (input.contains("];]")) {
                    ToastManager.show(BlogSearchActivity.this, " 搜索内容不能包含非法字符");
                    return true;
                }

                // Only the empty string is skipped here, so whitespace-only input still triggers a
                // search; every editor action is consumed by returning true.
                if (!input.isEmpty()) {
                    // Removing first and then inserting at 0 moves a repeated term to the front
                    // instead of duplicating it, e.g. [b, a] followed by a search for a gives [a,
                    // b].
                    hisList.remove(input);
                    hisList.add(0, input);
                    serachKey = input;
                    getList(0);
                }

                return true;
            }
        });

        hisDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteHistory();
            }
        });

        setHisView();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 保存历史记录
        if (!hisList.isEmpty()) {
            StringBuilder hisSb = new StringBuilder();
            for (String key : hisList) {
                if (hisSb.length() > 0) {
                    hisSb.append("];]");
                }

                hisSb.append(key);
            }

            SpManage.getInstance().put("zr.blog.search.his", hisSb.toString());
        } else {
            SpManage.getInstance().put("zr.blog.search.his", null);
        }
    }

    // 设置历史记录内容
    private void setHisView() {
        hisListView.removeAllViews();
        for (final String his : hisList) {
            View itemView = View.inflate(this, R.layout.item_search_his, null);
            TextView content = itemView.findViewById(R.id.tv_content);
            content.setText(his);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Follows the same path as a keyboard search: set the key, echo it in the box,
                    // move the term to the front and load page 0.
                    serachKey = his;
                    searchInput.setText(his);
                    hideKeyboard(searchInput);

                    hisList.remove(his);
                    hisList.add(0, his);

                    getList(0);
                }
            });

            hisListView.addView(itemView);
        }
    }

    // 删除历史记录
    private void deleteHistory() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("确认删除所有历史记录吗?")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the in-memory list is cleared here; the stored string is replaced
                        // when onStop saves.
                        hisList.clear();
                        setHisView();
                    }
                }).setNegativeButton(R.string.cancel, null).create();

        dialog.show();
    }

    // 获取搜索结果列表
    private void getList(final int page) {
        // A first page starts a new generation, and later pages reuse it, so they are accepted
        // only while the same search is current. Example: a search for a takes generation 1, then
        // a search for b takes 2; a late reply for a still carries 1 and is ignored.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("size", 20)
                .addParam("title", serachKey)
                .create();
        Disposable subscribe = RetrofitClient.getNetworkService().getBlogList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<>())
                .subscribe(new Consumer<Result<Page<BlogModel>>>() {
                    @Override
                    public void accept(Result<Page<BlogModel>> res) throws Exception {
                        // Stale first-page or load-more responses from an earlier search stop
                        // here, before they touch the list.
                        if (generation != listGeneration) return;
                        // A first page replaces the list and resets paging; res.data.last tells
                        // whether any further page exists.
                        if (page == 0) {
                            curPage = 0;
                            blogList.clear();

                            if (res.data.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }

                            adapter.setSearchKey(serachKey);
                        } else if (curPage + 1 != page) {
                            return;
                        } else {
                            curPage = page;

                            recyclerView.setNoMore(res.data.last);
                        }

                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();

                        // Appending after the branch serves both cases: the freshly cleared list
                        // for page 0 and the existing list for later pages.
                        blogList.addAll(res.data.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A first-page failure ends the refresh and reports the error. A failed
                        // load-more only resets the no-more state; curPage was not advanced, so
                        // the next load-more asks for the same page again.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();

                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(BlogSearchActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });

        getCompositeDisposable().add(subscribe);
    }

    private void markAsRead(String id) {
        // Read state is saved locally and the adapter redrawn at once, so the list does not wait
        // on the server call, whose result and errors are ignored.
        AppManager.shared.addBlogRead(id);
        AppManager.shared.saveBlogRecord(this);

        adapter.notifyDataSetChanged();

        Disposable subscribe = RetrofitClient.getNetworkService().markBlogAsRead(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<>())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });

        getCompositeDisposable().add(subscribe);
    }

    private void refreshData() {
        // Clears the list at once and shows the loading state, then reloads the current term from
        // page 0 as a new generation.
        blogList.clear();
        emptyView.setLoading().show();
        adapter.notifyDataSetChanged();
        getList(0);
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last accepted one; the guard in getList drops the reply if
        // curPage changes before it returns.
        getList(curPage + 1);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (BlogFragment.ACT_REFRESH_BLOG.equals(intent.getAction())) {
            refreshData();
        }
    }
}
