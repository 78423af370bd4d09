/*
 * Shows a paged, filterable list of fund expenses with agree and reject actions. Pages come from
 * the network service through RxJava on the IO scheduler, and the results are applied on the main
 * thread. onCreate applies an optional preset filter from the launching intent, wires up
 * pull-to-refresh, load-more and the adapter, then fetches the filter options and the first page.
 * Three tab buttons open popups over the list that are built on first use; each selection stores a
 * filter field, empties the list and reloads page 0 with those fields as query parameters.
 * Reviewing a row updates its status in place and marks the result OK for the caller.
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
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.model.BidModel;
import com.selvetra.ixreto.model.ClerkFilterModel;
import com.selvetra.ixreto.model.ClerkTeamFilterModel;
import com.selvetra.ixreto.model.FundModel;
import com.selvetra.ixreto.model.FundStatisticsModel;
import com.selvetra.ixreto.model.Page;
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
import com.selvetra.ixreto.widget.ReviewDialog;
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

/**
 * Serves as the click listener for both the tab buttons and the adapter's agree and reject
 * buttons, and as the list's load-more listener.
 */
public class FundZbfListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.btn_tab_team_group)
    private StatusDownButton groupBtn;
    @ViewInject(R.id.btn_tab_status)
    private StatusDownButton statusBtn;
    @ViewInject(R.id.btn_tab_pay_way)
    private StatusDownButton payWayBtn;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    @ViewInject(R.id.rl_container)
    private View listContainer;
    private FundZbfListAdapter adapter;
    /**
     * Shared by reference with the adapter, and indexed by the positions that clicks report, so
     * every clear or addAll here must be followed by notifyDataSetChanged.
     */
    private ArrayList<FundModel> fundModels = new ArrayList<>();
    /**
     * Index of the last page merged into fundModels. A filter change sets it to -1, so a load-more
     * response still in flight for the old filter fails the page check in getList and is dropped.
     */
    private int curPage = 0;
    /**
     * Each popup is built on first open and reused afterwards, so its view keeps whatever
     * selection marks it last had.
     */
    private PopupWindow groupWindow;
    private PopupWindow statusWindow;
    private PopupWindow contractorWindow;

    /**
     * Bidding group filter; its id is sent as biddingsId, and null sends null.
     */
    private StatusModel selectGroup = null;
    private StatusModel selectedStatus = null;
    private StatusModel selectContractor = null;
    /**
     * Project filter; its project.id is sent as projectId, and null sends null.
     */
    private ClerkTeamFilterModel selectProject;
    /**
     * Filter options from the server, null until getFilter succeeds; while it is null, a tab tap
     * fetches the options before any popup can open.
     */
    private ClerkFilterModel filterModel = null;

    /**
     * Handed to the adapter at creation while still empty; getFilter later gives the adapter a new
     * map built from the status options, and this field itself is never filled.
     */
    private HashMap<String, String> statusMap = new HashMap<>();

    public static void start(final Activity activity) {
        activity.startActivity(new Intent(activity.getApplicationContext(), FundZbfListActivity.class));
    }

    /**
     * Each overload puts at most one extra; onCreate checks statusModel, then expenseModel, then
     * bidModel, and applies only the first one present.
     */
    public static void start(final Activity activity, StatusModel statusModel) {
        final Intent intent = new Intent(activity.getApplicationContext(), FundZbfListActivity.class);
        intent.putExtra("statusModel", statusModel);
        activity.startActivity(intent);
    }

    public static void start(final Activity activity, FundStatisticsModel.ExpenseModel expenseModel) {
        final Intent intent = new Intent(activity.getApplicationContext(), FundZbfListActivity.class);
        intent.putExtra("expenseModel", expenseModel);
        activity.startActivity(intent);
    }

    public static void start(final Activity activity, BidModel bidModel) {
        final Intent intent = new Intent(activity.getApplicationContext(), FundZbfListActivity.class);
        intent.putExtra("bidModel", bidModel);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_fund_zbf_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For an expense, a project filter carrying only id and name is built; for a bid, a group
        // filter is built. Because this runs before the first getList, the initial request already
        // carries the preset.
        StatusModel statusModel = getIntent().getParcelableExtra("statusModel");
        FundStatisticsModel.ExpenseModel expenseModel = getIntent().getParcelableExtra("expenseModel");
        BidModel bidModel = getIntent().getParcelableExtra("bidModel");

        if (statusModel != null) {
            selectedStatus = statusModel;
            statusBtn.setText(statusModel.name);
        } else if (expenseModel != null) {
            selectProject = new ClerkTeamFilterModel();
            selectProject.project = new StatusModel();
            selectProject.project.id = expenseModel.projectId;
            selectProject.project.name = expenseModel.projectName;
            groupBtn.setText(expenseModel.projectName);
        } else if (bidModel != null) {
            selectGroup = new StatusModel();
            selectGroup.id = bidModel.biddingsId;
            selectGroup.name = bidModel.name;
            groupBtn.setText(bidModel.name);
        }

        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        PtrHeader header = new PtrHeader(this);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays off until the first page response arrives, whether it succeeds or
        // fails, so a refresh cannot start during the initial load.
        ptrFrame.setEnabled(false);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        // The adapter receives this same list instance rather than a copy made here.
        adapter = new FundZbfListAdapter(this, fundModels);
        adapter.setStatusMap(statusMap);
        adapter.setOnClickListener(this);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final ViewGroup parent, final View view, final int position, final long id) {
                // Opens the detail screen for the expenseId of the row at the tapped position.
                FundDetailActivity.start(FundZbfListActivity.this, fundModels.get(position).expenseId);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        emptyView.setLoading();

        groupBtn.setOnClickListener(this);
        statusBtn.setOnClickListener(this);
        payWayBtn.setOnClickListener(this);

        // A clickId of 0 fetches the options without opening any popup and without a toast on
        // failure; the first list request is sent alongside and does not wait for it.
        getFilter(0);
        getList(0);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_btn_agree:
                // The adapter stores the row position as the button tag; the row is read at tap
                // time, so a reload before the confirm does not change which expense is reviewed.
                final FundModel agreeModel = fundModels.get((int) v.getTag());
                new ReviewDialog.Builder(this).setTitle(R.string.agree)
                        .setPositiveButton(new ReviewDialog.OnPositiveButtonClickListener() {
                            @Override
                            public void onClick(final ReviewDialog dialog, final String reason) {
                                agree(agreeModel, reason);
                            }
                        }).create().show();
                break;
            case R.id.tv_btn_reject:
                final FundModel rejectModel = fundModels.get((int) v.getTag());
                new ReviewDialog.Builder(this).setTitle(R.string.reject)
                        .setPositiveButton(new ReviewDialog.OnPositiveButtonClickListener() {
                            @Override
                            public void onClick(final ReviewDialog dialog, final String reason) {
                                reject(rejectModel, reason);
                            }
                        }).create().show();
                break;
            // A tab tap opens its popup at once when the options are cached. Otherwise it fetches
            // them and passes its own button id, so getFilter opens the matching popup on success.
            case R.id.btn_tab_team_group:
                if (filterModel != null) {
                    showGroupWindow();
                } else {
                    getFilter(R.id.btn_tab_team_group);
                }
                break;
            case R.id.btn_tab_status:
                if (filterModel != null) {
                    showStatusWindow();
                } else {
                    getFilter(R.id.btn_tab_status);
                }
                break;
            case R.id.btn_tab_pay_way:
                if (filterModel != null) {
                    showContractorWindow();
                } else {
                    getFilter(R.id.btn_tab_pay_way);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the review with the reason typed in the dialog, behind a blocking progress dialog. On
     * success it sets the row's status to 1 locally and redraws instead of reloading, then sets
     * RESULT_OK for the launching screen. On failure it only hides the progress dialog and shows
     * the network error.
     */
    private void agree(final FundModel model, final String reason) {
        showCustomDialog();
        final Map<String, Object> param = NetParams.fundReview(model.expenseId, reason);
        RetrofitClient.getNetworkService().funAgree(param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(final Object result, final String message) {
                        dismissCustomDialog();
                        model.status = 1;
                        adapter.notifyDataSetChanged();
                        setResult(RESULT_OK);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(FundZbfListActivity.this, throwable);
                    }
                });
    }

    /**
     * Same flow as agree, but against the reject endpoint, and the local status becomes 5 on
     * success.
     */
    private void reject(final FundModel model, final String reason) {
        showCustomDialog();
        final Map<String, Object> param = NetParams.fundReview(model.expenseId, reason);
        RetrofitClient.getNetworkService().fundReject(param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(final Object result, final String message) {
                        dismissCustomDialog();
                        model.status = 5;
                        adapter.notifyDataSetChanged();
                        setResult(RESULT_OK);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(FundZbfListActivity.this, throwable);
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last merged one; getList ignores the response if curPage has
        // moved in the meantime.
        getList(curPage + 1);
    }

    private void refreshList() {
        getList(0);
    }

    private void getList(final int page) {
        // Without a selected status, -1 is sent; -1 is also the default passed to StringUtil.toInt
        // for the selected status value.
        int status = selectedStatus != null ? StringUtil.toInt(selectedStatus.value, -1) : -1;
        // Any unselected project, group or type filter passes null to the builder under its key.
        final Map<String, Object> param = new NetParams.Builder().addParam("page", page).addParam("status", status)
                .addParam("projectId", selectProject == null ? null : selectProject.project.id)
                .addParam("biddingsId", selectGroup == null ? null : selectGroup.id)
                .addParam("type", selectContractor != null ? selectContractor.value : null).create();
        RetrofitClient.getNetworkService().getFundList(param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<FundModel>>() {
                    @Override
                    public void accept(final Page<FundModel> result, final String message) {
                        // A page-0 response always replaces the list and resets curPage, while a
                        // later page is merged only when it is exactly curPage + 1. Example:
                        // curPage is 2 and a load-more asks for page 3, then the user changes a
                        // filter so curPage becomes -1. When page 3 arrives, -1 + 1 is 0, not 3,
                        // so the early return drops it before any view is touched.
                        if (page == 0) {
                            curPage = 0;
                            fundModels.clear();
                            // result.last decides whether load-more stays armed for the next page.
                            if (result.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else if (curPage + 1 == page) {
                            curPage = page;
                            recyclerView.setNoMore(result.last);
                        } else {
                            return;
                        }

                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        fundModels.addAll(result.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        // A failed first page ends the refresh, re-enables pull-to-refresh and
                        // shows the error. A failed later page leaves curPage unchanged, so the
                        // next load-more asks for the same page again; it only resets the no-more
                        // flag.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(FundZbfListActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    /**
     * Fetches the filter options and reshapes them for the popups. Each project's group list gets
     * an "all" entry at index 0, and a synthetic "all" project holding a single "all" group is
     * inserted at index 0 and marked selected. The first type and first status entries are marked
     * selected, and a status value-to-name map replaces the adapter's map. clickId names the tab
     * that asked, so its popup opens when the data arrives; 0 opens nothing.
     */
    private void getFilter(final int clickId) {
        RetrofitClient.getNetworkService().getFundZbfFilter().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ClerkFilterModel>() {
                    @Override
                    public void accept(final ClerkFilterModel result, final String message) {
                        filterModel = result;
                        // This loop must run before the synthetic project is inserted, since that
                        // project already carries its single "all" group and would otherwise get a
                        // second one.
                        for (ClerkTeamFilterModel project : filterModel.projects) {
                            StatusModel group = new StatusModel();
                            group.name = getString(R.string.all);
                            group.id = "all";
                            project.biddingsList.add(0, group);
                        }

                        ClerkTeamFilterModel team = new ClerkTeamFilterModel();
                        team.project = new StatusModel();
                        team.project.id = "all";
                        team.project.name = getString(R.string.all);
                        team.isSelected = true;
                        StatusModel childTeam = new StatusModel();
                        childTeam.name = getString(R.string.all);
                        childTeam.id = "all";
                        team.biddingsList.add(childTeam);
                        filterModel.projects.add(0, team);

                        if (!filterModel.type.isEmpty()) {
                            filterModel.type.get(0).isSelected = true;
                        }
                        if (!filterModel.status.isEmpty()) {
                            filterModel.status.get(0).isSelected = true;
                        }
                        HashMap<String, String> tempMap = new HashMap<>();
                        for (StatusModel m : filterModel.status) {
                            tempMap.put(m.value, m.getName());
                        }
                        adapter.setStatusMap(tempMap);
                        if (clickId == R.id.btn_tab_team_group) {
                            showGroupWindow();
                        } else if (clickId == R.id.btn_tab_status) {
                            showStatusWindow();
                        } else if (clickId == R.id.btn_tab_pay_way) {
                            showContractorWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        // Android resource ids are positive, so only tab-triggered fetches show a
                        // toast. A failed silent fetch from onCreate leaves filterModel null, and
                        // the next tab tap retries.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(FundZbfListActivity.this, throwable);
                        }
                    }
                });
    }

    private void showGroupWindow() {
        if (filterModel == null) {
            return;
        }
        // Selection marks are synced from the preset filters only when the popup is first built;
        // after that, the filter view keeps its own marks.
        if (groupWindow == null) {
            // For a project preset, the matching project and its first group (the "all" entry
            // added in getFilter) are marked. Every other project, including the synthetic "all"
            // one, is unmarked.
            if (selectProject != null) {
                for (ClerkTeamFilterModel model : filterModel.projects) {
                    if (model.project.id.equals(selectProject.project.id)) {
                        model.isSelected = true;
                        if (!model.biddingsList.isEmpty()) {
                            model.biddingsList.get(0).isSelected = true;
                        }
                    } else {
                        model.isSelected = false;
                    }
                }
            } else if (selectGroup != null) {
                // For a group preset, a group is marked only if its id matches, and a project is
                // marked only when one of its groups matched.
                for (ClerkTeamFilterModel model : filterModel.projects) {
                    boolean isProjectSelected = false;
                    for (StatusModel child : model.biddingsList) {
                        child.isSelected = child.id.equals(selectGroup.id);
                        if (child.isSelected) {
                            isProjectSelected = true;
                        }
                    }
                    model.isSelected = isProjectSelected;
                }
            }

            final DoubleDeckFilterView view = new DoubleDeckFilterView<>(this);
            view.setParentList(filterModel.projects);
            view.setOnItemSelectListener(new DoubleDeckFilterView.OnItemSelectListener() {
                @Override
                public void onItemSelect(final DoubleDeckFilterView view, final int parentPosition, final int childPosition) {
                    final ClerkTeamFilterModel project = (ClerkTeamFilterModel) view.getParentItem(parentPosition);
                    final StatusModel group = (StatusModel) view.getChildItem(parentPosition, childPosition);

                    // The synthetic "all" project clears both filters, and a real project with its
                    // "all" group filters by project only. Any other group filters by both.
                    // Example: picking project P and group G sends P's id as projectId and G's id
                    // as biddingsId.
                    if ("all".equals(project.project.id)) {
                        selectProject = null;
                        selectGroup = null;
                        groupBtn.setText(R.string.team_group);
                    } else {
                        if ("all".equals(group.id)) {
                            selectProject = project;
                            selectGroup = null;
                            groupBtn.setText(project.getItemName());
                        } else {
                            selectProject = project;
                            selectGroup = group;
                            groupBtn.setText(group.getItemName());
                        }
                    }

                    // The same reset runs in all three popups. curPage -1 makes stale load-more
                    // responses fail the page check, the list is emptied and shown as loading, and
                    // page 0 is requested with the new filter.
                    groupWindow.dismiss();
                    curPage = -1;
                    fundModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });

            groupWindow = createFilterPop(view);
            groupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    groupBtn.setSelected(false);
                }
            });
        }
        groupBtn.setSelected(true);
        showPop(groupWindow);
    }

    private void showStatusWindow() {
        if (filterModel == null) {
            return;
        }
        if (statusWindow == null) {
            // Status entries are matched to the preset by name rather than value, and this sync
            // happens only on the first build.
            if (selectedStatus != null) {
                for (StatusModel model : filterModel.status) {
                    model.isSelected = model.name.equals(selectedStatus.name);
                }
            }

            final StatusFilterView<StatusModel> view = new StatusFilterView<>(this);
            view.setList(filterModel.status);
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(final StatusFilterView view, final int position, final StatusModel item) {
                    // The entry whose id is "all" clears the status filter and restores the tab's
                    // default label.
                    if (item.id.equals("all")) {
                        statusBtn.setText(R.string.status);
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
            statusWindow = createFilterPop(view);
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

    private void showContractorWindow() {
        if (filterModel == null) {
            return;
        }
        if (contractorWindow == null) {
            final StatusFilterView<StatusModel> view = new StatusFilterView<>(this);
            view.setList(filterModel.type);
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(final StatusFilterView view, final int position, final StatusModel item) {
                    // Same rule for the type filter; clearing it makes the tab show the labor
                    // label.
                    if (item.id.equals("all")) {
                        payWayBtn.setText(R.string.labor);
                        selectContractor = null;
                    } else {
                        payWayBtn.setText(item.name);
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
            contractorWindow = createFilterPop(view);
            contractorWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    payWayBtn.setSelected(false);
                }
            });
        }
        payWayBtn.setSelected(true);
        showPop(contractorWindow);
    }

    /**
     * Wraps a filter view in a full-size, focusable popup whose dismiss plays a fade and a
     * slide-up before the window closes. The content view must contain R.id.ll_container, which is
     * the part that slides.
     */
    private PopupWindow createFilterPop(final View contentView) {
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {

            // Set while the closing animation runs, so repeated dismiss calls from outside taps or
            // selections do not start a second animation.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                // Every public dismiss takes the animated path; the real window dismiss happens
                // only through dismiss(false) when the slide ends, which also clears the flag for
                // the next opening.
                dismiss(true);
            }

            private void dismiss(boolean fadeAnim) {
                if (fadeAnim) {
                    if (!isDismiss) {
                        isDismiss = true;
                        hide();
                    }
                } else {
                    isDismiss = false;
                    super.dismiss();
                }
            }

            private void hide() {
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
                valueAnimator.setTarget(getContentView());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Fades the black backdrop from alpha 152 down to 0; halfway through, 0.5
                        // × 152 gives alpha 76.
                        getContentView().setBackgroundColor(Color.argb(((int) (((Float) animation.getAnimatedValue()) * 152)), 0, 0, 0));
                    }
                });
                valueAnimator.setDuration(300).start();

                // Slides the container from its own position to one full height of itself above.
                // It finishes together with the fade, since both last 300 ms.
                TranslateAnimation translateAnimation =
                        new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1f);
                translateAnimation.setDuration(300);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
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
                getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
            }
        };
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // The background drawable is fully transparent, so all dimming comes from the content
        // view's animated color.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        // Taps that reach the content view itself, such as on the dimmed area, close the popup
        // through the animated dismiss.
        popup.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                popup.dismiss();
            }
        });
        // Style 0 turns off the window's own animation, so only the custom fade and slide run.
        popup.setAnimationStyle(0);
        return popup;
    }

    /**
     * Below API 24, the popup drops down from the tab line. From 24 on, it is sized to the list
     * container's current height and placed at the tab line's bottom screen edge, so it covers the
     * list below the tabs. Both paths then fade the backdrop in from 0 to 152 alpha and slide the
     * container down from one height above over 300 ms, mirroring hide.
     */
    private void showPop(PopupWindow popupWindow) {
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            // The height is read on every show, so a popup reused after a layout change still
            // matches the list container.
            popupWindow.setHeight(listContainer.getHeight());
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setTarget(popupWindow.getContentView());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                popupWindow.getContentView()
                        .setBackgroundColor(Color.argb(((int) (((Float) animation.getAnimatedValue()) * 152)), 0, 0, 0));
            }
        });
        valueAnimator.setDuration(300).start();

        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1f, TranslateAnimation.RELATIVE_TO_SELF,
                0);
        translateAnimation.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
    }

}
