/*
 * Shows a pull-to-refresh, paged list of per-project attendance rows under one header. The header
 * holds three summary figures from the launch intent, a line chart drawn in a web view and a
 * search box. onCreate reads the figures, wires the refresh frame and the recycler, builds the
 * header, then sends the chart request and the page-0 list request. Pull-to-refresh and the search
 * button send that same pair with the current searchKey, and load-more asks for curPage + 1. List
 * replies are checked against listGeneration and curPage, so replies from an older request or
 * out-of-order pages are dropped, while the chart is rebuilt from the shared charModels list.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.abel533.echarts.Grid;
import com.github.abel533.echarts.Legend;
import com.github.abel533.echarts.Title;
import com.github.abel533.echarts.axis.CategoryAxis;
import com.github.abel533.echarts.axis.ValueAxis;
import com.github.abel533.echarts.code.AxisType;
import com.github.abel533.echarts.code.FontStyle;
import com.github.abel533.echarts.code.SeriesType;
import com.github.abel533.echarts.code.Trigger;
import com.github.abel533.echarts.json.GsonOption;
import com.github.abel533.echarts.series.Line;
import com.github.abel533.echarts.style.TextStyle;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.model.AttendanceModel;
import com.selvetra.ixreto.model.DutyCharModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.me.AttendanceStatisticsActivity;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.widget.EchartView;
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
import java.util.List;
import java.util.Map;

public class AttendanceZbfListActivity extends HRBaseActivity implements OnLoadMoreListener {
    @ViewInject(R.id.rv_main) private LRecyclerView recyclerView;
    @ViewInject(R.id.pcf_refresh_layout) private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.view_empty) private EmptyView emptyView;
    EditText editSearch;
    private EchartView echartView;
    private AttendanceZbfListAdapter adapter;
    private View headerView;

    /**
     * Shared by reference with the adapter: getList clears and refills this same instance and then
     * notifies the adapter, so it is never replaced.
     */
    private ArrayList<AttendanceModel> attendanceModels = new ArrayList<>();
    /**
     * Chart data that updateChart refills; getLineChartOptions iterates it, so both the
     * page-finished redraw and a chart reply draw whatever it holds at that moment.
     */
    private ArrayList<DutyCharModel> charModels = new ArrayList<>();
    /**
     * Null until the search button is pressed; after that the box's text, possibly empty, goes
     * with every chart and list request, including later refreshes and load-more pages.
     */
    private String searchKey = null;
    private boolean isRefresh = true;
    /**
     * Last page index taken into the list; load-more asks for curPage + 1, and a page-0 reply
     * resets it to 0.
     */
    private int curPage = 0;
    /**
     * Each page-0 request increments this and captures the new value, so replies from an older
     * refresh or search can be told apart; load-more requests reuse the current value without
     * changing it.
     */
    private int listGeneration = 0;

    private int totalNum = 0;
    private int dutyNum = 0;
    private double pecent = 0;

    /**
     * Passes the three summary figures as intent extras under the keys duty, total and rate;
     * onCreate reads them back with 0 as the default.
     */
    public static void start(Activity activity, int dutyCount, int total, double rate) {
        Intent intent = new Intent(activity.getApplicationContext(), AttendanceZbfListActivity.class);
        intent.putExtra("duty", dutyCount);
        intent.putExtra("total", total);
        intent.putExtra("rate", rate);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_attendance_list_zbf);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        dutyNum = intent.getIntExtra("duty", 0);
        totalNum = intent.getIntExtra("total", 0);
        pecent = intent.getDoubleExtra("rate", 0.0d);
        // The cast binds before the multiplication, so the rate is truncated to a whole number
        // first and *100/100 is integer arithmetic that leaves it unchanged: 87.6 becomes 87, is
        // stored back as 87.0 and shows below as 87.0%.
        pecent = (int)pecent*100/100;

        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull asks again for both the chart and page 0, keeping the current searchKey.
                getChartInfo();
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        PtrHeader header = new PtrHeader(this);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pulling stays off until the first list reply, success or failure, turns it back on, so
        // no pull can start while the first load is pending.
        ptrFrame.setEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        // The adapter gets the same list instance that the reply handler fills.
        adapter = new AttendanceZbfListAdapter(this, attendanceModels);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // position indexes attendanceModels directly and opens the statistics screen for
                // that row's projectId.
                AttendanceStatisticsActivity.start(AttendanceZbfListActivity.this, attendanceModels.get(position).projectId);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // The loading state stays until the first list reply replaces it with the empty or the
        // error state.
        emptyView.setLoading();

        // Must run after setAdapter, because initChart reads the recycler's adapter to attach the
        // header, and before the next three lines, because it is what assigns headerView.
        initChart();

        ((TextView) headerView.findViewById(R.id.tv_total_num)).setText(String.valueOf(totalNum));
        ((TextView) headerView.findViewById(R.id.tv_duty_num)).setText(String.valueOf(dutyNum));
        ((TextView) headerView.findViewById(R.id.tv_percent)).setText(String.valueOf(pecent+"%"));

        // First load: the chart and page 0 are requested in parallel, with searchKey still null.
        getChartInfo();
        getList(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (echartView != null) {
            echartView.destroy();
        }
    }

    @Override
    public void onLoadMore() {
        // curPage is the last page taken in, so after page 0 this asks for page 1; a failed
        // load-more leaves curPage as it was, so the next one asks for the same page.
        getList(curPage + 1);
    }

    /**
     * Fetches the chart series for the current searchKey; success refills charModels and redraws,
     * failure shows a network error toast, and both close the custom dialog.
     */
    private void getChartInfo() {
        RetrofitClient.getNetworkService()
                .getChartInfo(searchKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ArrayList<DutyCharModel>>() {
                    @Override
                    public void accept(ArrayList<DutyCharModel> charModels, String msg) {
                        AttendanceZbfListActivity.this.dismissCustomDialog();
                        AttendanceZbfListActivity.this.updateChart(charModels);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AttendanceZbfListActivity.this.dismissCustomDialog();
                        RetrofitClient.toastNetError(AttendanceZbfListActivity.this, throwable);
                    }
                });

    }


    private void getList(final int page) {
        // Page 0 starts a new generation and later pages join the current one. For example, a
        // search moves listGeneration from 1 to 2, so a page-1 reply still pending from generation
        // 1 is dropped at the check below.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("searchKey", searchKey)
                .create();
        Disposable disposable = RetrofitClient.getNetworkService()
                .getAttendanceZbfPage(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<AttendanceModel>>() {
                    @Override
                    public void accept(Page<AttendanceModel> data, String msg) {
                        // Drops any reply whose request was followed by a newer page-0 request.
                        if (generation != listGeneration) return;
                        // A current page-0 reply always wins: it clears the rows and restarts
                        // curPage, whatever load-more replies were pending.
                        if (page == 0) {
                            curPage = 0;
                            attendanceModels.clear();
                            // data.last marks the final page; it sets or clears the recycler's
                            // no-more flag so load-more stops or starts again.
                            if (data.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else {
                            // ignore pages that arrive out of order
                            if (curPage + 1 != page) {
                                return;
                            }
                            curPage = page;
                            recyclerView.setNoMore(data.last);
                        }
                        // Any reply taken in, even one with no rows, sets the empty view to its
                        // empty state and hides it, turns pulling back on and ends the refresh
                        // animation.
                        emptyView.setEmpty(true).setVisibility(View.GONE);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        // Rows are appended after the clear above for page 0, so the list holds
                        // pages 0 to curPage in order.
                        attendanceModels.addAll(data.content);
                        adapter.notifyDataSetChanged();
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // This path has no generation check: a failure for any page turns pulling
                        // on, ends the refresh and shows the error state of the empty view.
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        emptyView.setEmpty(false).setVisibility(View.VISIBLE);
                        RetrofitClient.toastNetError(AttendanceZbfListActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }


    private void initChart() {
        // Builds one header from two parts: the summary and chart layout stacked above the search
        // bar in a vertical LinearLayout.
        headerView = View.inflate(this, R.layout.layout_duty_header, null);
        echartView = headerView.findViewById(R.id.ev_echart);

        View bottomView = LayoutInflater.from(this).inflate(R.layout.layout_search_with_bg, null);
        LinearLayout head = new LinearLayout(this);
        head.setOrientation(LinearLayout.VERTICAL);
        head.addView(headerView);
        head.addView(bottomView);
        editSearch = (EditText) bottomView.findViewById(R.id.edit_search);
        Button btnSearch = (Button) bottomView.findViewById(R.id.iv_btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever the box holds, an empty string included, becomes searchKey; the chart
                // and page 0 are then requested again, and the new generation drops older list
                // replies.
                searchKey = editSearch.getText().toString();
                isRefresh = true;
                getChartInfo();
                getList(0);
            }
        });

        LRecyclerViewAdapter lRecyclerViewAdapter = (LRecyclerViewAdapter) recyclerView.getAdapter();
        lRecyclerViewAdapter.addHeaderView(head);

        // Options can only be drawn once the chart page has loaded. On page finish they are
        // rebuilt from charModels, which is still empty if the chart reply has not arrived;
        // updateChart draws again when it does.
        echartView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        echartView.refreshEchartsWithOption(getLineChartOptions());
                    }
                });
            }
        });
    }

    /**
     * Builds a two-series line chart from charModels: each model adds one x category from
     * createTime, its valid count on the left axis and its attendance percentage on a second axis
     * capped at 100.
     */
    private GsonOption getLineChartOptions() {

        List<String> categoryList = new ArrayList<>();
        final List<Integer> durationList = new ArrayList<>();
        final List<Integer> percentList = new ArrayList<>();

        int total = 0;
        int camount = 0;
        int percent = 0;
        for (DutyCharModel model : charModels) {
            categoryList.add(model.createTime);
            durationList.add(model.validCount);

            total = model.total;
            camount = model.validCount;

            // Daily rate in whole percent, truncated, with 0 when total is 0 to avoid dividing by
            // zero: validCount 45 of total 60 gives 4500 / 60 = 75.
            percent = total > 0 ? (int) (camount * 100.0 / total) : 0;
            percentList.add(percent);
        }

        GsonOption option = new GsonOption();
        option.color("#ff7f50","#87cefa");
        Title title = new Title();
        title.text("近30天出勤统计");
        TextStyle textStyle = new TextStyle();
        textStyle.fontSize(16);
        textStyle.fontStyle(FontStyle.normal);
        title.textStyle(textStyle);
        option.title(title);

        Legend legend = new Legend("出勤数","出勤率");
        legend.x("right");
        option.legend(legend);

        option.tooltip().trigger(Trigger.axis);
        ValueAxis countAxis = new ValueAxis();
        countAxis.name("出勤数");
        countAxis.type(AxisType.value);

        ValueAxis rateAxis = new ValueAxis();
        rateAxis.name("出勤率(%)");
        rateAxis.type(AxisType.value);
        rateAxis.max(100);

        option.yAxis(countAxis, rateAxis);

        CategoryAxis xAxis = new CategoryAxis();
        // onZero(false) keeps the x axis at the bottom rather than at the value 0, and
        // boundaryGap(false) starts the lines at the edge of the first category.
        xAxis.axisLine().onZero(false);
        xAxis.boundaryGap(false);
        xAxis.data(categoryList.toArray());
        option.xAxis(xAxis);

        com.github.abel533.echarts.Grid grid = new Grid();
        grid.x(40); grid.x2(40);
        option.grid(grid);

        Line line = new Line();
        line.smooth(true).name("出勤数").type(SeriesType.line)
                .data(durationList.toArray()).itemStyle().normal().areaStyle().type("default");

        Line line2 = new Line();
        // yAxisIndex(1) ties the rate series to rateAxis, the second y axis passed to option.yAxis
        // above.
        line2.yAxisIndex(1).type(SeriesType.line).smooth(true).name("出勤率").data(percentList.toArray()).itemStyle().normal().areaStyle().type("default");

        option.series(line, line2);

        return option;
    }

    /**
     * Refills the chart data in place; a null reply empties charModels but leaves the current
     * drawing as it is, because the redraw sits inside the null check.
     */
    private void updateChart(ArrayList<DutyCharModel> charModels) {
        this.charModels.clear();
        if (charModels != null) {
            this.charModels.addAll(charModels);
            echartView.refreshEchartsWithOption(getLineChartOptions());
        }
    }
}
