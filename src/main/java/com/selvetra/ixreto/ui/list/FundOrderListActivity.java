/*
 * Shows the salary slips of one fund payment as a paged list, with pull-to-refresh and load-more.
 * onCreate reads the payment id, sets up the refresh header and the list, and asks for page 0. A
 * pull asks for page 0 again, and load-more asks for the page after curPage. Each response passes
 * through the success callback in getList. That callback drops stale results by checking
 * listGeneration and curPage, replaces or extends salaryModels (the same list the adapter reads),
 * and then notifies the adapter.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.FundDetailModel;
import com.selvetra.ixreto.model.SalaryModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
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
import java.util.Map;

/**
 * 工资明细：一笔工资款的全部工资单，按页取自工资款详情的 expensesList
 */
public class FundOrderListActivity extends HRBaseActivity implements OnLoadMoreListener {

    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    private FundOrderListAdapter adapter;
    /**
     * Shared by reference with FundOrderListAdapter and changed only in the success callback,
     * which runs on the main thread, followed by notifyDataSetChanged.
     */
    private ArrayList<SalaryModel> salaryModels = new ArrayList<>();
    /**
     * Index of the last page accepted into the list. It is reset to 0 by every page-0 response.
     */
    private int curPage = 0;
    /**
     * Raised by each page-0 request. Responses from requests made under an older value are
     * dropped, so a refresh overrides any load-more still in flight.
     */
    private int listGeneration = 0;

    /**
     * 工资款id
     */
    private String id;

    /**
     * The "id" extra key must match the one read in onCreate.
     */
    public static void start(Activity activity, String id) {
        Intent intent = new Intent(activity.getApplicationContext(), FundOrderListActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_fund_order_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves id null, and that value is still sent in every request.
        id = getIntent().getStringExtra("id");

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
        PtrHeader header = new PtrHeader(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the width and sizes to
        // its content.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays off until the first response, success or failure, re-enables it,
        // so no pull can overlap the first load.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        adapter = new FundOrderListAdapter(this, salaryModels);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // The empty view shows its loading state until the first response changes it.
        emptyView.setLoading();

        getList(0);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one accepted. If two load-mores for the same page
        // overlap, only the first response passes the curPage check.
        getList(curPage + 1);
    }

    private void getList(final int page) {
        // Example: the first getList(0) sets generation 1, and getList(1) also carries 1. A pull
        // then calls getList(0) and sets 2, so a late page-1 response carrying 1 is ignored.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        Map<String, Object> params = new NetParams.Builder()
                .addParam("id", id)
                .addParam("page", page)
                .create();
        RetrofitClient.getNetworkService().getFundDetail(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<FundDetailModel>() {
                    @Override
                    public void accept(FundDetailModel model, String msg) {
                        if (generation != listGeneration) return;
                        // 第0页替换列表，其它页只接在当前页之后
                        if (page == 0) {
                            curPage = 0;
                            salaryModels.clear();
                        } else if (curPage + 1 == page) {
                            curPage = page;
                        } else {
                            return;
                        }
                        // 没有工资单时当作最后一页
                        boolean last = model.expensesList == null || model.expensesList.last;
                        // setNoMore(true) stops further load-more calls. resetNoMore turns
                        // load-more back on, which a refresh needs after an earlier last page.
                        if (last) {
                            recyclerView.setNoMore(true);
                        } else {
                            recyclerView.resetNoMore();
                        }
                        emptyView.setEmpty(true);
                        // Done for every accepted response, so the header also finishes when a
                        // load-more arrives during a pull.
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        if (model.expensesList != null) {
                            // For page 0 the clear above runs first, so a refresh replaces the
                            // rows instead of adding to them. content is assumed non-null whenever
                            // expensesList is present.
                            salaryModels.addAll(model.expensesList.content);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // There is no generation check here. Only a page-0 failure finishes the
                        // refresh header and shows the toast. A failed load-more leaves curPage
                        // unchanged, so the next onLoadMore asks for the same page again.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(FundOrderListActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }
}
