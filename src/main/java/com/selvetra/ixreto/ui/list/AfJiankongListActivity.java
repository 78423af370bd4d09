/*
 * Lists camera devices page by page for a chosen project and opens a player for the device the
 * user taps. onCreate sets up pull-to-refresh, load-more and the adapter. Then getProject fetches
 * the camera projects, puts a combined entry first, selects it and requests page 0 through
 * getList. Later pages come from onLoadMore. Page 0 is requested again by a pull, or after a
 * different project is picked in AfProjectSelectActivity, which onActivityResult handles. Every
 * reply checks curProject and curPage before it changes contentList.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.BidZbfFilterModel;
import com.selvetra.ixreto.model.DeviceModel;
import com.selvetra.ixreto.model.MonitorModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.widget.EmptyView;
import com.selvetra.ixreto.widget.PtrHeader;
import com.selvetra.ixreto.widget.TitleBar;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

public class AfJiankongListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.rl_project_bar)
    private View projectBar;
    @ViewInject(R.id.tv_project_name)
    private TextView projectName;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    /**
     * This list backs the adapter directly. It is cleared and appended to in place and is never
     * replaced.
     */
    private ArrayList<DeviceModel> contentList = new ArrayList<>();
    private AfJiankongListAdapter adapter;
    /**
     * Holds the project choices passed to AfProjectSelectActivity. Element 0 is the combined entry
     * built in getProject.
     */
    private ArrayList<StatusModel> projects = new ArrayList<>();
    /**
     * Stays null until getProject succeeds. While it is null, getList fetches projects instead of
     * devices.
     */
    private StatusModel curProject = null;
    private int curPage = 0;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), AfJiankongListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_jiankong_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
        // Pull-to-refresh stays off until the first request finishes. The success path of getList
        // turns it back on, and so do the failure paths of getProject and of page 0.
        ptrFrame.setEnabled(false);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new AfJiankongListAdapter(this, contentList);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is a contentList index set by the adapter, not the row position, because
                // the adapter shows two devices per row.
                int position = (Integer) v.getTag();
                switch (String.valueOf(contentList.get(position).monitorBrand)) {
                    // Brand "1" opens AfLivePalyActivity. Brand "2", any other value and null all
                    // go to AfHkPlayActivity; a null brand is read as "null" and falls to the
                    // default case.
                    case "1":
                        AfLivePalyActivity.start(AfJiankongListActivity.this, contentList.get(position));
                        break;
                    case "2":
                    default:
                        AfHkPlayActivity.start(AfJiankongListActivity.this, contentList.get(position));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        emptyView.setLoading();
        projectBar.setOnClickListener(this);
        // Devices are requested only after projects arrive, from the success callback of
        // getProject.
        getProject();
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after curPage. getList drops the reply if curPage or the project
        // changed while the request was in flight.
        getList(curPage + 1);
    }

    private void getProject() {
        RetrofitClient.getNetworkService().getCameraProject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<BidZbfFilterModel>() {
                    @Override
                    public void accept(BidZbfFilterModel model, String message) {
                        // The combined entry has a null id, which getList sends as projectId.
                        // Example: monitors with counts 3 and 5 give [combined(8), first(3),
                        // second(5)].
                        StatusModel all = new StatusModel();
                        all.name = "全部";
                        all.id = null;
                        all.monitorNum = 0;
                        for (MonitorModel monitor : model.monitors) {
                            StatusModel project = new StatusModel();
                            project.id = monitor.projectId;
                            project.name = monitor.projectName;
                            project.monitorNum = monitor.monitorNum;
                            projects.add(project);
                            all.monitorNum += monitor.monitorNum;
                        }
                        // The combined entry is inserted at the head after the loop, so it comes
                        // before the projects, and it becomes the first selection.
                        projects.add(0, all);
                        curProject = projects.get(0);
                        projectName.setText(curProject.getName());
                        getList(0);
                    }
                }, throwable -> {
                    // On failure the list stays empty, but pulling down is allowed again so the
                    // user can retry. A pull calls getList(0), which retries getProject while
                    // curProject is null.
                    ptrFrame.setEnabled(true);
                    ptrFrame.refreshComplete();
                    emptyView.setEmpty(false);
                    RetrofitClient.toastNetError(this, throwable);
                });
    }

    private void getList(int page) {
        if (curProject == null) {
            getProject();
            return;
        }
        adapter.setProjectName(curProject.name);
        // Captured so the reply can tell whether the user switched project during the request.
        final StatusModel project = curProject;
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("size", 100)
                .addParam("projectId", curProject.id)
                .addParam("doorControlTypeId", "4")
                .create();
        RetrofitClient.getNetworkService().getDeviceList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<DeviceModel>>() {
                    @Override
                    public void accept(Page<DeviceModel> model, String message) {
                        // Page 0 always replaces the list and resets curPage. A later page is kept
                        // only if it is exactly curPage + 1 for the same project, and any other
                        // reply is dropped. Example: with curPage 2, a reply for page 3 is merged
                        // and curPage becomes 3. A second reply for page 3 then fails the check
                        // and is ignored.
                        if (page == 0) {
                            curPage = 0;
                            contentList.clear();
                            if (model.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else if (curPage + 1 == page && project == curProject) {
                            curPage = page;
                            recyclerView.setNoMore(model.last);
                        } else {
                            return;
                        }
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();

                        contentList.addAll(model.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed first page shows the error state and a toast. A failed later
                        // page only calls setNoMore(false) and leaves curPage unchanged, so the
                        // next onLoadMore asks for the same page again.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(AfJiankongListActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_project_bar:
                // Request code 0 is the one matched in onActivityResult.
                AfProjectSelectActivity.start(this, 0, projects);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // If the "project" extra is missing, nothing changes.
            StatusModel model = data.getParcelableExtra("project");
            if (model != null) {
                curProject = model;
                projectName.setText(model.getName());
                // Clears the old project's rows and shows the loading state before page 0 of the
                // new project is requested.
                contentList.clear();
                adapter.notifyDataSetChanged();
                emptyView.setLoading().show();
                curPage = 0;
                getList(0);
            }
        }
    }
}
