/*
 * Shows a paged list of fund records for one expense type, with three drop-down filters: group (a
 * two-level project/biddings choice), status and labor. getList fetches a page and merges it into
 * the list shared with the adapter, dropping responses that a newer first-page request or a page
 * mismatch has made stale. getFilter loads the filter options once, inserts the "all" choices and
 * can then open the tab that asked for them. Each filter popup is built on first use and reused.
 * Picking an option clears the list and reloads from page 0, and the popups slide and fade in and
 * out through createFilterPop and showPop.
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

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.ClerkFilterModel;
import com.selvetra.ixreto.model.ClerkTeamFilterModel;
import com.selvetra.ixreto.model.FundModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.ProjectModel;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.util.StringUtil;
import com.selvetra.ixreto.widget.DoubleDeckFilterView;
import com.selvetra.ixreto.widget.EmptyView;
import com.selvetra.ixreto.widget.ListDecoration;
import com.selvetra.ixreto.widget.PtrHeader;
import com.selvetra.ixreto.widget.StatusDownButton;
import com.selvetra.ixreto.widget.StatusFilterView;
import com.selvetra.ixreto.widget.TitleBar;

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

public class FundCbrListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    /**
     * Sentinel id that getFilter gives to the synthetic "all" entries; the selection handlers
     * compare against it to clear a filter rather than apply it.
     */
    private static final String FILTER_ALL = "all";

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    @ViewInject(R.id.rl_container)
    private View listContainer;
    @ViewInject(R.id.btn_tab_team_group)
    private StatusDownButton groupBtn;
    @ViewInject(R.id.btn_tab_status)
    private StatusDownButton statusBtn;
    @ViewInject(R.id.btn_tab_contractor)
    private StatusDownButton contractorBtn;
    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    @ViewInject(R.id.tab_divider)
    private View tabDivider;

    /**
     * The adapter holds a reference to fundModels, so the list is changed in place and then
     * announced with notifyDataSetChanged instead of being passed again.
     */
    private FundCbrListAdapter adapter;
    private ArrayList<FundModel> fundModels = new ArrayList<>();

    private PopupWindow groupWindow;
    private PopupWindow statusWindow;
    private PopupWindow contractorWindow;
    /**
     * Last page merged into fundModels. The filter handlers set it to -1 while the new first page
     * is pending, so onLoadMore in that gap asks for page 0 again, which starts a fresh first-page
     * load.
     */
    private int curPage = 0;
    /**
     * Bumped by every page-0 request. Responses carry the value they were issued with, and getList
     * drops any whose value no longer matches.
     */
    private int listGeneration = 0;
    /**
     * Group (biddings) filter; sent as biddingsId and cleared whenever the "all" entry is chosen.
     */
    private StatusModel selectGroup = null;
    private StatusModel selectedStatus = null;
    private StatusModel selectContractor = null;
    private ClerkFilterModel filterModel = null;
    /**
     * Project chosen in the group popup; sent as projectId, with null meaning no project filter.
     */
    private ClerkTeamFilterModel selectProject;
    /**
     * Initially empty map handed to the adapter; getFilter later gives the adapter a new map
     * filled from the server's status list, so this field itself stays empty.
     */
    private HashMap<String, String> statusMap = new HashMap<>();

    /**
     * Read from the intent in onCreate; 2 hides the labor tab and changes the title, and any other
     * value keeps all three tabs.
     */
    private int expensesType;

    /**
     * The extra key must match the one onCreate reads; without it onCreate falls back to expense
     * type 1.
     */
    public static void start(Activity activity, int expensesType) {
        Intent intent = new Intent(activity.getApplicationContext(), FundCbrListActivity.class);
        intent.putExtra("expensesType", expensesType);

        activity.startActivity(intent);
    }

    /**
     * Also passes a project so the list opens pre-filtered to that project's biddings group.
     */
    public static void start(Activity activity, int expensesType, ProjectModel projectModel) {
        Intent intent = new Intent(activity.getApplicationContext(), FundCbrListActivity.class);
        intent.putExtra("expensesType", expensesType);
        intent.putExtra("projectModel", projectModel);

        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_fund_cbr_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default 1 applies when the launching intent has no "expensesType" extra.
        expensesType = getIntent().getIntExtra("expensesType", 1);
        ProjectModel projectModel = getIntent().getParcelableExtra("projectModel");
        // Only the biddings id and name are preset; selectProject stays null, so the first request
        // sends biddingsId but no projectId.
        if (projectModel != null) {
            selectGroup = new StatusModel();
            selectGroup.id = projectModel.biddingsId;
            selectGroup.name = projectModel.biddingsName;
            groupBtn.setText(projectModel.biddingsName);
        }

        // Type 2 has no labor filter, so the contractor tab and its divider are hidden; otherwise
        // the tab gets the labor label it returns to when "all" is picked.
        if (expensesType == 2) {
            tabDivider.setVisibility(View.GONE);
            contractorBtn.setVisibility(View.GONE);
            titleBar.setTitle(R.string.my_wages);
        } else {
            contractorBtn.setText(R.string.labor);
        }

        ptrFrame.setLastUpdateTimeRelateObject(this);
        // Pulling down always reloads from page 0, which also invalidates any older in-flight
        // page-0 request through listGeneration.
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        PtrHeader header = new PtrHeader(this);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(this, 15.0f), 0, ScreenUtils.dip2px(this, 10.0f));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays disabled until the first list response, success or failure,
        // enables it.
        ptrFrame.setEnabled(false);

        LinearLayoutManager ll = new LinearLayoutManager(this);
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(ll);
        recyclerView.addItemDecoration(new ListDecoration(this));
        // The activity listens for item clicks too, but onClick reacts only to the three tab ids,
        // so other ids do nothing here.
        adapter = new FundCbrListAdapter(this, fundModels);
        adapter.setStatusMap(statusMap);
        adapter.setExpensesType(expensesType);
        adapter.setOnClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // Loading state shows until the first response replaces it through setEmpty.
        emptyView.setLoading();

        groupBtn.setOnClickListener(this);
        statusBtn.setOnClickListener(this);
        contractorBtn.setOnClickListener(this);

        // Prefetches the filter options silently (clickId 0 opens no popup and shows no error
        // toast) alongside the first page.
        getFilter(0);
        getList(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tab_team_group:
                // Each tab fetches the filters on demand if the prefetch has not finished or
                // failed, and the fetch then opens the tab's own popup; once filterModel is set,
                // the popup opens at once.
                if (filterModel == null) {
                    getFilter(R.id.btn_tab_team_group);
                } else {
                    showGroupWindow();
                }
                break;
            case R.id.btn_tab_status:
                if (filterModel == null) {
                    getFilter(R.id.btn_tab_status);
                } else {
                    showStatusWindow();
                }
                break;
            case R.id.btn_tab_contractor:
                if (filterModel == null) {
                    getFilter(R.id.btn_tab_contractor);
                } else {
                    showContractorWindow();
                }
                break;
        }
    }

    /**
     * Requests the page after the last merged one; with curPage at -1 this becomes page 0.
     */
    @Override
    public void onLoadMore() {
        getList(curPage + 1);
    }

    private void refreshList() {
        getList(0);
    }

    /**
     * 获取账单列表
     *
     * @param page 请求页
     */
    private void getList(final int page) {
        // A page-0 request starts a new generation, so earlier responses are ignored; later pages
        // join the current generation. Example: a refresh gets generation 3, then a filter change
        // gets 4, and when the generation-3 reply arrives late it is dropped.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // -1 is sent when no status is selected, and it is also the fallback given to
        // StringUtil.toInt.
        int status = (selectedStatus != null) ? StringUtil.toInt(selectedStatus.value, -1) : -1;
        // Each filter goes out as null when unset: projectId from the selected project's inner
        // project, biddingsId from the group, laborId from the contractor's userId.
        Map<String, Object> linkedHashMap = new NetParams.Builder()
                .addParam("expensesType", expensesType)
                .addParam("page", page)
                .addParam("status", status)
                .addParam("projectId", selectProject == null ? null : selectProject.project.id)
                .addParam("biddingsId", selectGroup == null ? null : selectGroup.id)
                .addParam("laborId", selectContractor == null ? null : selectContractor.userId)
                .create();

        RetrofitClient.getNetworkService().getFundList(linkedHashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<FundModel>>() {
                    @Override
                    public void accept(Page<FundModel> k, String desc) {
                        // Stale generation: a newer first-page load has started since this request
                        // went out.
                        if (generation != listGeneration) return;
                        // A current first-page response always wins: it resets the page counter
                        // and replaces the list, so a refresh or filter change discards whatever
                        // was loaded before it.
                        if (page == 0) {
                            curPage = 0;
                            fundModels.clear();
                            if (k.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else if (curPage + 1 == page) {
                            // A later page is merged only if it directly follows the last merged
                            // one. Example: with curPage 1, a reply for page 2 is added and
                            // curPage becomes 2, while a second reply for page 2 then fails the
                            // check and is discarded.
                            curPage = page;
                            recyclerView.setNoMore(k.last);
                        } else {
                            // Out-of-order or duplicate page: nothing is merged and no view state
                            // changes.
                            return;
                        }

                        // Every accepted response takes the empty view out of loading, re-enables
                        // pull-to-refresh and ends any running refresh before the rows are
                        // appended.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        fundModels.addAll(k.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed first page ends the refresh, shows the empty view's failure
                        // state and toasts the error. A failed later page only clears the no-more
                        // flag, so the user can trigger load-more and request the same page again.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(FundCbrListActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    /**
     * 获取筛选列表
     */
    private void getFilter(final int clickId) {
        // The reply is turned into the popup lists by inserting "all" choices, and it becomes
        // filterModel, which the three show methods require.
        RetrofitClient.getNetworkService().getFundCbrFilter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ClerkFilterModel>() {
                    @Override
                    public void accept(ClerkFilterModel model, String desc) {
                        filterModel = model;
                        // Each server project gets an "all" biddings entry at the top, so a user
                        // can filter by the project without picking a group.
                        for (ClerkTeamFilterModel project : filterModel.projects) {
                            StatusModel statusModel = new StatusModel();
                            statusModel.name = getString(R.string.all);
                            statusModel.id = FILTER_ALL;
                            project.biddingsList.add(0, statusModel);
                        }
                        // A synthetic project, preselected and placed first, whose only child is
                        // also "all"; picking it clears both the project and group filters.
                        ClerkTeamFilterModel teamFilterModel = new ClerkTeamFilterModel();
                        teamFilterModel.project = new StatusModel();
                        teamFilterModel.project.id = FILTER_ALL;
                        teamFilterModel.project.name = getString(R.string.all);
                        teamFilterModel.isSelected = true;
                        StatusModel statusModel = new StatusModel();
                        statusModel.name = getString(R.string.all);
                        statusModel.id = FILTER_ALL;
                        teamFilterModel.biddingsList.add(statusModel);
                        filterModel.projects.add(0, teamFilterModel);

                        // The labor list gets a preselected "all" entry at position 0; choosing it
                        // clears selectContractor.
                        StatusModel labor = new StatusModel();
                        labor.name = getString(R.string.all);
                        labor.id = FILTER_ALL;
                        labor.isSelected = true;
                        filterModel.labors.add(0, labor);

                        // The first server status is marked selected; no "all" entry is added to
                        // the status list.
                        if (!filterModel.status.isEmpty()) {
                            filterModel.status.get(0).isSelected = true;
                        }

                        // Maps each status value to its display name for the adapter; duplicate
                        // values keep the last name.
                        HashMap<String, String> statusMap = new HashMap<>();
                        for (StatusModel status : filterModel.status) {
                            statusMap.put(status.value, status.getName());
                        }
                        adapter.setStatusMap(statusMap);

                        // Opens the popup for the tab whose click started this fetch; clickId 0
                        // from onCreate matches none and opens nothing.
                        if (clickId == R.id.btn_tab_team_group) {
                            showGroupWindow();
                        } else if (clickId == R.id.btn_tab_status) {
                            showStatusWindow();
                        } else if (clickId == R.id.btn_tab_contractor) {
                            showContractorWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures of the onCreate prefetch (clickId 0) stay silent; a fetch
                        // started by a tab click shows the network error.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(FundCbrListActivity.this, throwable);
                        }
                    }
                });
    }

    /**
     * Needs filterModel. The popup and its filter view are built once and reused, so the view
     * keeps its selection between openings.
     */
    private void showGroupWindow() {
        if (filterModel == null) {
            return;
        }
        if (groupWindow == null) {
            DoubleDeckFilterView<ClerkTeamFilterModel, StatusModel> filterView = new DoubleDeckFilterView<>(this);
            filterView.setParentList(filterModel.projects);
            filterView.setOnItemSelectListener(new DoubleDeckFilterView.OnItemSelectListener() {
                @Override
                public void onItemSelect(DoubleDeckFilterView list, int parentPosition, int childPosition) {
                    ClerkTeamFilterModel clerkTeamFilterModel = ((DoubleDeckFilterView<ClerkTeamFilterModel, StatusModel>) list).getParentItem(parentPosition);
                    StatusModel childItem = ((DoubleDeckFilterView<ClerkTeamFilterModel, StatusModel>) list).getChildItem(parentPosition, childPosition);
                    // Three cases: the synthetic "all" project clears both filters and restores
                    // the tab label; an "all" child keeps the project but no group; any other
                    // child sets both and shows the child's name.
                    if (FILTER_ALL.equals(clerkTeamFilterModel.project.id)) {
                        selectProject = null;
                        selectGroup = null;
                        groupBtn.setText(R.string.team_group);
                    } else if (FILTER_ALL.equals(childItem.id)) {
                        selectProject = clerkTeamFilterModel;
                        selectGroup = null;
                        groupBtn.setText(clerkTeamFilterModel.getItemName());
                    } else {
                        selectProject = clerkTeamFilterModel;
                        selectGroup = childItem;
                        groupBtn.setText(childItem.getItemName());
                    }
                    // Every selection resets paging and the list before reloading: curPage -1,
                    // empty rows, no-more cleared and loading shown, so old rows never mix with
                    // the new filter's results.
                    groupWindow.dismiss();
                    curPage = -1;
                    fundModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });

            // The dismiss listener clears the tab's selected look; it runs only when the animated
            // close finally calls the real dismiss.
            groupWindow = createFilterPop(filterView);
            groupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    groupBtn.setSelected(false);
                }
            });
        }
        // Marks the tab as active while its popup is shown.
        groupBtn.setSelected(true);
        showPop(groupWindow);
    }

    private void showStatusWindow() {
        if (filterModel == null) {
            return;
        }
        if (statusWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<>(this);
            filterView.setList(filterModel.status);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView list, int position, StatusModel item) {
                    // Picking an item whose id is the "all" sentinel clears the status filter and
                    // restores the default tab label; any other item becomes selectedStatus, whose
                    // value getList parses into the status parameter.
                    if (item.id.equals(FILTER_ALL)) {
                        statusBtn.setText(R.string.service_scope);
                        selectedStatus = null;
                    } else {
                        statusBtn.setText(item.name);
                        selectedStatus = item;
                    }
                    statusWindow.dismiss();
                    curPage = -1;
                    fundModels.clear();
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

    /**
     * Same structure as the status popup, but over the labor list, where getFilter added the "all"
     * entry. The chosen item's userId is sent as laborId.
     */
    private void showContractorWindow() {
        if (filterModel == null) {
            return;
        }
        if (contractorWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<>(this);
            filterView.setList(filterModel.labors);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView list, int position, StatusModel item) {
                    if (item.id.equals(FILTER_ALL)) {
                        contractorBtn.setText(R.string.labor);
                        selectContractor = null;
                    } else {
                        contractorBtn.setText(item.name);
                        selectContractor = item;
                    }
                    contractorWindow.dismiss();
                    curPage = -1;
                    fundModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });

            contractorWindow = createFilterPop(filterView);
            contractorWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    contractorBtn.setSelected(false);
                }
            });
        }
        contractorBtn.setSelected(true);
        showPop(contractorWindow);
    }

    /**
     * Wraps a filter view in a full-size, focusable popup. The filter view itself is the dim
     * backdrop, and the child with id ll_container is the sliding panel that both this method and
     * showPop animate, so every filter view's layout must contain that id.
     */
    private PopupWindow createFilterPop(View filterView) {
        final PopupWindow popupWindow = new PopupWindow(filterView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            // True while the close animation runs, so repeated dismiss calls during those 300 ms
            // do not start it again.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                // Any call to dismiss() is routed to the animated path; the window is really
                // removed only when the slide-out ends.
                dismiss(true);
            }

            private void dismiss(boolean isAnimate) {
                if(isAnimate) {
                    // First animated request starts hide; later ones are ignored until the real
                    // dismissal resets the flag.
                    if (isDismiss) return;

                    isDismiss = true;
                    hide();
                } else {
                    // Clearing the flag lets the reused popup animate its close again the next
                    // time it is shown.
                    isDismiss = false;
                    super.dismiss();
                }
            }

            private void hide() {
                // Fades the backdrop from black at alpha 152 down to 0 over 300 ms, the reverse of
                // showPop's fade.
                ValueAnimator fadeIn = ValueAnimator.ofFloat(1f, 0f);
                fadeIn.setTarget(getContentView());
                fadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        getContentView().setBackgroundColor(Color.argb((int)(((float)animator.getAnimatedValue()) * 152.0f), 0, 0, 0));
                    }
                });
                fadeIn.setDuration(300).start();

                // Slides the panel from its place to one full panel height above it (-1 relative
                // to itself), in step with the fade.
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only here does the window really close, after the slide-out has
                        // finished.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                getContentView().findViewById(R.id.ll_container).startAnimation(animation);
            }
        };

        // Outside touches and focus let the popup be closed from outside it, and the transparent
        // background leaves the backdrop colour to the animators.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps on the backdrop around the panel close the popup with the animation.
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //去掉popupWindow自带的动画
        popupWindow.setAnimationStyle(0);
        // The built-in window animation is turned off so only the custom slide and fade play.
        return popupWindow;
    }

    private void showPop(PopupWindow popupWindow) {
        // Below API 24 the popup simply drops down under the tab line. From 24 on, it is placed by
        // hand at the tab line's bottom edge and sized to the list container.
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            //把窗口的位置设置在tabLine控件的下方
            Rect rect = new Rect();
            // Example: if the tab line ends at y = 300 px on screen and the list container is 1500
            // px tall, the popup spans screen y 300 to 1800, covering only the list under the
            // tabs.
            tabLine.getGlobalVisibleRect(rect);
            popupWindow.setHeight(listContainer.getHeight());
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }
        //控制屏幕背景颜色
        ValueAnimator fadeIn = ValueAnimator.ofFloat(0f, 1f);
        // Dims the backdrop from alpha 0 to 152 (out of 255) over 300 ms while the panel slides
        // in.
        fadeIn.setTarget(popupWindow.getContentView());
        fadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                popupWindow.getContentView().setBackgroundColor(Color.argb((int)(((float)animator.getAnimatedValue()) * 152.0f), 0, 0, 0));
            }
        });
        fadeIn.setDuration(300).start();

        // Starts the panel one full panel height above its place (-1 relative to itself) and
        // slides it down into position.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(animation);
    }
}
