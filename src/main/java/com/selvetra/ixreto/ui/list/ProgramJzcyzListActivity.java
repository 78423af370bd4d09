/*
 * Shows a paged list of BidJzcyzModel items for the signed-in user, with pull-to-refresh and
 * load-more. getList(0) runs on create and on each pull, and onLoadMore asks for curPage + 1.
 * Responses return on the main thread. They are applied only if they belong to the current list
 * generation and, for later pages, are the page right after curPage. Applied items are then
 * appended to workerModels, the same list the adapter reads. Tapping a row opens WebActivity with
 * the row's name as title and a URL built from its biddingsId.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HtUrl;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.BidJzcyzModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.WebActivity;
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
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProgramJzcyzListActivity extends HRBaseActivity implements View.OnClickListener,
        OnLoadMoreListener {

    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    @ViewInject(R.id.rl_container)
    private View listContainer;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    private PopupWindow statusWindow;
    private PopupWindow zbfWindow;

    private ProgramJzcyzListAdapter adapter;

    /**
     * Shared by reference with the adapter, and changed only inside the main-thread response
     * handler, which always follows with notifyDataSetChanged.
     */
    private ArrayList<BidJzcyzModel> workerModels = new ArrayList<>();

    /**
     * The last page whose items are in workerModels; page numbers start at 0.
     */
    private int curPage = 0;
    /**
     * Raised on every page-0 request. Responses tagged with an older value are dropped, so a slow
     * earlier load cannot mix into a fresh refresh.
     */
    private int listGeneration = 0;

    private HashMap<String, String> statusMap = new HashMap<>();

    public static void start(Activity activity) {
        // The application context only names the target class; the launch goes through the calling
        // activity.
        Intent it = new Intent(activity.getApplicationContext(), ProgramJzcyzListActivity.class);
        activity.startActivity(it);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_program_jzcyz_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                // A pull can start only when the content is scrolled to its top, per the library's
                // default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // A pull reloads from page 0, which starts a new generation and later replaces the
                // whole list.
                getList(0);
            }
        });
        PtrHeader header = new PtrHeader(this);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(
                PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        // 15dp of top and 10dp of bottom padding, converted to pixels for this screen.
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays off until the first load finishes; both the success and the error
        // handler turn it on.
        ptrFrame.setEnabled(false);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // 分割线
        recyclerView.addItemDecoration(new ListDecoration(this));

        adapter = new ProgramJzcyzListAdapter(this, workerModels);
        adapter.setStatusMap(statusMap);
        adapter.setBtnOnClickListener(this);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                BidJzcyzModel model = workerModels.get(position);

                RedirectInfo info = new RedirectInfo();
                info.title = model.name;
                info.url = HtUrl.Companion.bid(model.biddingsId);

                WebActivity.start(ProgramJzcyzListActivity.this, info);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);

        // Puts the empty view in its loading state before the first request; the handlers later
        // switch it with setEmpty.
        emptyView.setLoading();
        getList(0);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one applied. If that request fails, curPage is
        // unchanged, so the next load-more asks for the same page again.
        getList(curPage + 1);
    }

    private void getList(final int page) {
        // Page 0 starts a new generation, while later pages join the current one. For example,
        // with listGeneration at 3, a refresh sends generation 4, and a page-2 response still
        // tagged 3 is then ignored.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // The user id is read from AppManager when each request is built, not once per screen.
        Map<String, Object> params = new NetParams
                .Builder()
                .addParam("page", page)
                .addParam("builderId", AppManager.shared.getUserModel().user.id)
                .create();
        // The request runs on the io scheduler and both callbacks run on the main thread. That is
        // why they can touch views and workerModels directly.
        RetrofitClient
                .getNetworkService()
                .getJzcyzBiddingsList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<BidJzcyzModel>>() {
                    @Override
                    public void accept(Page<BidJzcyzModel> pager, String errorMsg) {
                        if (generation != listGeneration) return;
                        // A first page resets curPage, clears the list and sets the load-more
                        // footer from pager.last.
                        if (page == 0) {
                            curPage = 0;
                            workerModels.clear();
                            if (pager.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else {
                            // A later page is applied only if it directly follows curPage. A
                            // duplicate or out-of-order response is dropped: once curPage is 3, a
                            // repeated page-3 response fails 3 + 1 == 3 and returns.
                            if (curPage + 1 == page) {
                                curPage = page;
                                recyclerView.setNoMore(pager.last);
                            } else {
                                return;
                            }
                        }

                        // Success passes true here and the error handler passes false, so the
                        // empty view can tell an empty result from a failed first load.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        // Ends any running pull animation; this also happens after a load-more.
                        ptrFrame.refreshComplete();
                        workerModels.addAll(pager.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed first page re-enables and ends pull-to-refresh, sets the empty
                        // view with false and shows a network error toast. The rows already shown
                        // are not cleared, and this handler does not check the generation.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(ProgramJzcyzListActivity.this, throwable);
                        } else {
                            // A failed later page only clears the no-more state, so scrolling can
                            // trigger the same page again.
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }
}
