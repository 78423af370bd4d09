/*
 * Shows a paged, filterable list of projects: page 0 is loaded on create and on pull-to-refresh,
 * and later pages are appended as the list scrolls to its end. Three dropdown tabs (company,
 * status, manager) each open a popup whose options come from one filter request. That request also
 * runs once at startup without showing any error. Picking an option stores it in one of the
 * selected* fields, clears the list and reloads page 0 with that selection sent as a request
 * parameter. A generation counter together with curPage decides which list responses may still
 * change the screen, so late replies from an older query are dropped. Filter popups are created
 * lazily, reused, and slide and fade in and out over 300 ms.
 */
package com.selvetra.ixreto.ui.list;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.ContractCbrFilterModel;
import com.selvetra.ixreto.model.FriendFilterModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.ProjectZbfModel;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.ZbfFilterModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.util.StringUtil;
import com.selvetra.ixreto.widget.EmptyView;
import com.selvetra.ixreto.widget.ListDecoration;
import com.selvetra.ixreto.widget.PtrHeader;
import com.selvetra.ixreto.widget.StatusDownButton;
import com.selvetra.ixreto.widget.StatusFilterView;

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

/**
 * Acts as the click listener for the three filter tabs and as the load-more listener of the
 * recycler view, so all paging and filtering enters through onClick and onLoadMore.
 */
public class ProjectCbrListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    /**
     * The Intent names this class explicitly, so the application context is enough to resolve it,
     * while the call still starts from the passed activity.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity.getApplicationContext(), ProjectCbrListActivity.class));
    }

    @ViewInject(R.id.btn_tab_zbf)
    private StatusDownButton zbfBtn;

    @ViewInject(R.id.btn_tab_status)
    private StatusDownButton statusBtn;

    @ViewInject(R.id.btn_tab_zygs)
    private StatusDownButton zygsBtn;

    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;

    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;

    @ViewInject(R.id.v_tab_line)
    private View tabLine;

    @ViewInject(R.id.rl_container)
    private View listContainer;

    private ProjectListZbfAdapter adapter;
    /**
     * Backing list that the adapter was built with; it is cleared and refilled in place so the
     * adapter keeps seeing the same instance.
     */
    private ArrayList<ProjectZbfModel> workerModels = new ArrayList<>();
    private PopupWindow zbfWindow;
    private PopupWindow zygsWindow;

    private PopupWindow statusWindow;

    /**
     * Index of the last page merged into workerModels; a load-more reply is only accepted for
     * curPage + 1.
     */
    private int curPage = 0;
    /**
     * Incremented by each page-0 request; replies carrying an older value are ignored in getList.
     */
    private int listGeneration = 0;

    // 搜索参数
    private ZbfFilterModel selectedZbf = null;
    /**
     * Stays null while the "all" status option is chosen, which makes getList send a null
     * contractStatus.
     */
    private StatusModel selectedStatus = null;

    private StatusModel selectedZygs = null;

    // 选择条件
    private ContractCbrFilterModel filterModel = null;
    /**
     * Filled in getFilter with each status option's value mapped to its display name.
     */
    private HashMap<String, String> statusMap = new HashMap<>();


    @Override
    protected void initLayout() {
        setContentView(R.layout.act_project_cbr_list);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the pull header track its last update time per activity instance.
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
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pulling is kept off until the first page-0 reply, success or error, re-enables it, so a
        // refresh cannot start on top of the initial load.
        ptrFrame.setEnabled(false);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new ListDecoration(this));
        adapter = new ProjectListZbfAdapter(this, workerModels);
        adapter.setShowCompany(false);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        // The recycler view switches to emptyView when the adapter has no rows; it starts in the
        // loading state until the first reply arrives.
        recyclerView.setEmptyView(emptyView);
        emptyView.setLoading();

        zbfBtn.setOnClickListener(this);
        zygsBtn.setOnClickListener(this);
        statusBtn.setOnClickListener(this);
        // clickId 0 preloads the filter options silently: no popup opens, and a failure shows no
        // toast.
        getFilter(0);
        getList(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tab_zbf:
                // Until the filter options have loaded, a tab click re-requests them and passes
                // its own id, so the matching popup opens once they arrive.
                if (filterModel == null) {
                    getFilter(R.id.btn_tab_zbf);
                } else {
                    showZbfWindow();
                }
                break;

            case R.id.btn_tab_status:
                if (filterModel == null) {
                    getFilter(R.id.btn_tab_status);
                } else {
                    showStatusWindow();
                }
                break;

            case R.id.btn_tab_zygs:
                if (filterModel == null) {
                    getFilter(R.id.btn_tab_zygs);
                } else {
                    showZygsWindow();
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one merged. Example: with curPage 2 this asks for page
        // 3, and the reply is kept only if curPage is still 2 by then.
        getList(curPage + 1);
    }

    private void refreshList() {
        getList(0);
    }

    private void getList(final int page) {
        // Page 0 starts a new generation and later pages reuse the current one. Example: the first
        // load uses generation 1 and a pull-to-refresh uses 2, so a late reply from generation 1
        // is discarded.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // Each selection that is null leaves its parameter null; contractStatus is the selected
        // status value converted to an int.
        RetrofitClient.getNetworkService().getProjectListZygs(
                new NetParams.Builder()
                        .addParam("page", page)
                        .addParam("contractStatus", selectedStatus == null ? null : StringUtil.toInt(selectedStatus.value))
                        .addParam("manager", selectedZygs == null ? null : selectedZygs.id)
                        .addParam("companyId", selectedZbf == null ? null : selectedZbf.id)
                        .create()
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<ProjectZbfModel>>() {
                    @Override
                    public void accept(Page<ProjectZbfModel> result, String msg) {
                        // Drops replies from a query that has since been replaced by a refresh or
                        // a filter change.
                        if (generation != listGeneration) return;
                        // A fresh first page replaces the whole list and sets the no-more flag
                        // from the reply's last flag.
                        if (page == 0) {
                            curPage = 0;
                            workerModels.clear();
                            if (result.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else if (curPage + 1 == page) {
                            // A follow-on page is appended only when it directly follows curPage,
                            // so duplicate or out-of-order load-more replies are skipped.
                            curPage = page;
                            recyclerView.setNoMore(result.last);
                        } else {
                            // Skipped replies leave the views untouched, including the refresh
                            // header.
                            return;
                        }
                        // Runs only for accepted replies; re-enables pull-to-refresh and ends any
                        // running refresh before adding the new rows.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        workerModels.addAll(result.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A failed first page ends the refresh, passes false to emptyView instead
                        // of true, and toasts the network error.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(ProjectCbrListActivity.this, e);
                        } else {
                            // A failed later page clears the no-more flag without touching
                            // curPage, so the next load-more asks for the same page again.
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    /**
     * clickId is 0 for the startup preload or the id of the tab that asked for the options; after
     * success that tab's popup is opened.
     */
    private void getFilter(final int clickId) {
        RetrofitClient.getNetworkService().getContractCbrFilter().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ContractCbrFilterModel>() {
                    @Override
                    public void accept(ContractCbrFilterModel result, String msg) {
                        filterModel = result;
                        // Each option list gets a synthetic "all" entry at index 0 with id "all",
                        // marked selected. The popup handlers treat that id as clearing the
                        // filter.
                        ZbfFilterModel allCompany = new ZbfFilterModel();
                        allCompany.simpleName = getString(R.string.all);
                        allCompany.id = "all";
                        allCompany.isSelected = true;
                        filterModel.companys.add(0, allCompany);

                        FriendFilterModel allStatus = new FriendFilterModel();
                        allStatus.name = getString(R.string.all);
                        allStatus.id = "all";
                        allStatus.isSelected = true;
                        filterModel.status.add(0, allStatus);

                        StatusModel allLabor = new StatusModel();
                        allLabor.name = getString(R.string.all);
                        allLabor.id = "all";
                        allLabor.isSelected = true;
                        filterModel.labors.add(0, allLabor);

                        // Runs after the "all" entry is inserted, so that entry is included in the
                        // map.
                        for (StatusModel model : filterModel.status) {
                            statusMap.put(model.value, model.getName());
                        }

                        // Only a tab click reopens a popup; the startup call with 0 matches none
                        // of these branches.
                        if (clickId == R.id.btn_tab_zbf) {
                            showZbfWindow();
                        } else if (clickId == R.id.btn_tab_status) {
                            showStatusWindow();
                        } else if (clickId == R.id.btn_tab_zygs) {
                            showZygsWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Android resource ids are positive, so only tab-triggered loads report
                        // errors; the silent preload passes 0.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(ProjectCbrListActivity.this, e);
                        }
                    }
                });
    }

    private void showZbfWindow() {
        if (filterModel == null) {
            return;
        }
        // The popup and its filter view are built once from the option list held at that time and
        // reused on later clicks.
        if (zbfWindow == null) {
            StatusFilterView filterView = new StatusFilterView<>(this);
            filterView.setList(filterModel.companys);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<ZbfFilterModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, ZbfFilterModel item) {
                    // Choosing "all" restores the tab's default label and clears the selection, so
                    // the parameter is sent as null.
                    if (item.id.equals("all")) {
                        zbfBtn.setText(R.string.service_area);
                        selectedZbf = null;
                    } else {
                        zbfBtn.setText(item.getItemName());
                        selectedZbf = item;
                    }
                    zbfWindow.dismiss();
                    // The list is emptied and shown as loading before refreshList; the new page-0
                    // request bumps the generation, so replies from the old filter are dropped.
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            zbfWindow = createFilterPop(filterView);
            zbfWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    zbfBtn.setSelected(false);
                }
            });
        }
        // The tab shows as selected while its popup is open; the dismiss listener clears it.
        zbfBtn.setSelected(true);
        showPop(zbfWindow);

    }

    private void showStatusWindow() {
        if (filterModel == null) {
            return;
        }
        if (statusWindow == null) {
            StatusFilterView filterView = new StatusFilterView<>(this);
            filterView.setList(filterModel.status);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel item) {
                    // Same reset-and-reload flow as the company popup, applied to the status
                    // selection.
                    if (item.id.equals("all")) {
                        statusBtn.setText(R.string.service_scope);
                        selectedStatus = null;
                    } else {
                        statusBtn.setText(item.name);
                        selectedStatus = item;
                    }
                    statusWindow.dismiss();
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            statusWindow = createFilterPop(filterView);
            statusWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    statusBtn.setSelected(false);
                }
            });
        }
        statusBtn.setSelected(true);
        showPop(statusWindow);

    }

    private void showZygsWindow() {
        if (filterModel == null) {
            return;
        }
        if (zygsWindow == null) {
            StatusFilterView filterView = new StatusFilterView<>(this);
            filterView.setList(filterModel.labors);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel item) {
                    // Same reset-and-reload flow, applied to the manager selection sent as
                    // "manager".
                    if (item.id.equals("all")) {
                        zygsBtn.setText(R.string.friend_num);
                        selectedZygs = null;
                    } else {
                        zygsBtn.setText(item.name);
                        selectedZygs = item;
                    }
                    zygsWindow.dismiss();
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            zygsWindow = createFilterPop(filterView);
            zygsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    zygsBtn.setSelected(false);
                }
            });
        }
        zygsBtn.setSelected(true);
        showPop(zygsWindow);

    }


    /**
     * Builds a full-size, focusable popup whose dismiss is replaced by a 300 ms exit animation;
     * the real dismiss runs only after the slide ends.
     */
    private PopupWindow createFilterPop(View view) {
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true) {

            // Set while the exit animation runs, so repeated dismiss calls (item click, backdrop
            // tap, back key) start it only once.
            private boolean isDismiss = false;

            // Any outside caller, including the backdrop tap and the item handlers, goes through
            // the animated path.
            @Override
            public void dismiss() {
                dismiss(true);
            }

            private void dismiss(boolean anim) {
                if (anim) {
                    // A second call made during the animation does nothing.
                    if (!isDismiss) {
                        isDismiss = true;
                        hide();
                    }
                } else {
                    // Clears the guard before the real dismiss so the reused popup can animate out
                    // again the next time it is shown.
                    isDismiss = false;
                    super.dismiss();
                }
            }

            private void hide() {
                // Fades the backdrop from alpha 152 to 0. Example: halfway, at value 0.5, the
                // color is argb(76, 0, 0, 0).
                ValueAnimator btnAnimator = ValueAnimator.ofFloat(1f, 0f);
                btnAnimator.setTarget(getContentView());
                btnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getContentView().setBackgroundColor(Color.argb(
                                (int) (152 * (Float) animation.getAnimatedValue()), 0, 0, 0));
                    }
                });
                btnAnimator.setDuration(300).start();
                // Slides the ll_container panel up by its own full height, mirroring the entry
                // slide in showPop.
                TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -1f);
                translate.setDuration(300);
                translate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Only the inner panel slides; the content view itself stays in place, so the
                // backdrop fade covers the whole area.
                getContentView().findViewById(R.id.ll_container).startAnimation(translate);
            }

        };
        // With a transparent background set, touches outside the popup also reach it while it
        // stays focusable.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // The content view acts as the backdrop, so a tap outside the inner panel dismisses the
        // popup with the exit animation.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Turns off the window animation so only the custom fade and slide are seen.
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }

    private void showPop(final PopupWindow popupWindow) {
        // Below API 24 the popup is anchored as a dropdown under the tab line.
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            // On API 24 and up the popup is placed at the tab line's bottom edge in screen
            // coordinates and sized to the list container's current height instead.
            Rect visibleFrame = new Rect();
            tabLine.getGlobalVisibleRect(visibleFrame);
            popupWindow.setHeight(listContainer.getHeight());
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, visibleFrame.bottom);
        }
        // Entry fade raises the backdrop alpha from 0 to 152 over 300 ms, the reverse of the exit
        // fade.
        ValueAnimator btnAnimator = ValueAnimator.ofFloat(0f, 1f);
        btnAnimator.setTarget(popupWindow.getContentView());
        btnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                popupWindow.getContentView().setBackgroundColor(Color.argb(
                        (int) (152 * (Float) animation.getAnimatedValue()), 0, 0, 0));
            }
        });
        btnAnimator.setDuration(300).start();
        // Starts the panel one full height above its place and slides it down to rest, matching
        // the backdrop fade's 300 ms.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0);
        translate.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(translate);

    }

}
