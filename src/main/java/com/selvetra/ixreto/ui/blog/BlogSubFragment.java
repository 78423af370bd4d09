/*
 * Shows one blog category as a paged list that loads from the server, with pull-to-refresh,
 * load-more and a refresh broadcast. Every load goes through getList: page 0 starts a new list
 * generation and replaces the content, while higher pages append. The fields curPage,
 * listGeneration and blogList are shared state, and they are only changed on the main thread
 * inside the response handlers. Opening an item first marks it read, both locally and on the
 * server, and then starts the detail screen.
 */
package com.selvetra.ixreto.ui.blog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.BlogModel;
import com.selvetra.ixreto.model.BlogTypeModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrFunc;
import com.selvetra.ixreto.ui.base.HRBaseFragment;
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
import java.util.Map;

/**
 * 博客—子分类列表
 */

public class BlogSubFragment extends HRBaseFragment implements OnLoadMoreListener {

    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    /**
     * Read from the fragment arguments in onCreateView; getList needs its id, so the argument must
     * be set before any load runs.
     */
    private BlogTypeModel typeModel = null;
    /**
     * Index of the last page appended to blogList, counting from zero; onLoadMore requests curPage
     * + 1.
     */
    private int curPage = 0;
    /**
     * Incremented by every page-0 request, so a response can tell whether a newer refresh has
     * begun since it was sent.
     */
    private int listGeneration = 0;
    private ArrayList<BlogModel> blogList = new ArrayList<>();
    private BlogSubAdapter adapter;

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fgm_blog_sub_list, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        typeModel = getArguments().getParcelable("typeModel");

        registerBroadcastReceiver(BlogFragment.ACT_REFRESH_BLOG);

        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getList(0);
            }
        });
        PtrHeader header = new PtrHeader(getActivity());
        // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT, so the header fills the width
        // and wraps its content height.
        PtrFrameLayout.LayoutParams params = new PtrFrameLayout.LayoutParams(-1, -2);
        header.setLayoutParams(params);
        header.setPadding(0, ScreenUtils.dip2px(getActivity(), 15), 0, ScreenUtils.dip2px(getActivity(), 10));

        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays off until the first load succeeds or fails, and both response
        // paths in getList turn it back on.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(getActivity()));

        adapter = new BlogSubAdapter(getActivity(), blogList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                BlogModel model = blogList.get(position);
                // The item is marked read before the detail screen opens, so the list already
                // shows its read state when the user comes back.
                markAsRead(model.id);
                BlogDetailActivity.start(getActivity(), model);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);

        emptyView.setLoading();
        getList(0);

        return view;
    }

    /**
     * Stores the read mark locally, saves it and redraws the list before the server call. A failed
     * server call only shows a toast; the local mark is not undone.
     */
    private void markAsRead(String id) {
        AppManager.shared.addBlogRead(id);
        AppManager.shared.saveBlogRecord(getActivity());
        adapter.notifyDataSetChanged();

        Disposable disposable = RetrofitClient.getNetworkService().markBlogAsRead(id)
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
                        RetrofitClient.toastNetError(getActivity(), throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    /**
     * Fetches one page of 20 items for typeModel. Page 0 means a refresh: on success it replaces
     * blogList, while on failure it leaves the old items in place.
     */
    private void getList(final int page) {
        // Example: with listGeneration at 3, a refresh takes generation 4, and a load-more sent
        // afterwards also carries 4. A refresh started later bumps the counter to 5, so every
        // reply tagged 4 is dropped at the check below.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        Map<String, Object> param = new NetParams.Builder()
                .addParam("page", page)
                .addParam("size", 20)
                .addParam("type", typeModel.id)
                .create();

        Disposable disposable = RetrofitClient.getNetworkService().getBlogList(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<Page<BlogModel>>())
                .subscribe(new Consumer<Result<Page<BlogModel>>>() {
                    @Override
                    public void accept(Result<Page<BlogModel>> result) throws Exception {
                        // Drops replies from requests that were overtaken by a later refresh.
                        if (generation != listGeneration) return;
                        if (page == 0) {
                            curPage = 0;
                            blogList.clear();
                            if (result.data.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else {
                            // Accepts only the next page in order. Example: with curPage 1, a late
                            // reply for page 1 or a reply for page 3 returns here without touching
                            // the list.
                            if (curPage + 1 != page) {
                                return;
                            }
                            curPage = page;
                            recyclerView.setNoMore(result.data.last);
                        }

                        // Success passes true here and the page-0 failure path passes false.
                        emptyView.setEmpty(true);

                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();

                        // On a refresh, blogList was cleared above, so the new content replaces
                        // the old rather than adding to it.
                        blogList.addAll(result.data.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();

                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(getActivity(), throwable);
                        } else {
                            // curPage is left unchanged and no-more is cleared, so the next
                            // load-more asks for the same page again.
                            recyclerView.setNoMore(false);
                        }
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    @Override
    public void onLoadMore() {
        getList(curPage + 1);
    }


    /**
     * 刷新数据
     */
    private void refreshData() {
        // Unlike pull-to-refresh, this clears the list and shows the loading view at once, before
        // the new data arrives.
        blogList.clear();
        emptyView.setLoading().show();
        adapter.notifyDataSetChanged();
        getList(0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (BlogFragment.ACT_REFRESH_BLOG.equals(intent.getAction())) {
            refreshData();
        }
    }
}
