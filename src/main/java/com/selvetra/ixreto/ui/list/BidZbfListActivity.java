/*
 * Shows a paged list of bids that can be filtered by project, labor company, labor member and
 * contractor, each picked from a drop-down popup under a tab bar. onCreate wires pull-to-refresh,
 * load-more and the tab buttons, then asks for the filter options and the first page at the same
 * time. getList sends the current selections with a page number and merges the reply into
 * workerModels, using listGeneration and curPage to drop stale or out-of-order replies. getFilter
 * stores the option lists, puts an "all" entry at the front of four of them, and when a tab or a
 * search called it, opens or refreshes that tab's popup. createFilterPop builds each popup once
 * and showPop shows it; both animate a dimmed backdrop and a sliding panel.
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HtUrl;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.BidModel;
import com.selvetra.ixreto.model.BidZbfFilterModel;
import com.selvetra.ixreto.model.FriendFilterModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.UserFilterModel;
import com.selvetra.ixreto.model.UserModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.WebActivity;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.me.ContractDetailActivity;
import com.selvetra.ixreto.util.ScreenUtils;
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
 * Acts as the click listener for the tab buttons and for the per-row buttons the adapter forwards,
 * and as the list's load-more listener.
 */
public class BidZbfListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener{
    /**
     * Starts the screen with no extras, so every filter starts cleared.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity.getApplicationContext(), BidZbfListActivity.class));
    }
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    private BidZbfListAdapter adapter;

    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    @ViewInject(R.id.btn_tab_project)
    private StatusDownButton projectBtn;
    @ViewInject(R.id.btn_tab_lwgs)
    private StatusDownButton lwgsBtn;
    @ViewInject(R.id.btn_tab_contractor)
    private StatusDownButton contractorBtn;
    @ViewInject(R.id.btn_tab_labor_member)
    private StatusDownButton laborBtn;
    @ViewInject(R.id.v_tab_line)
    private View tabLine;

    @ViewInject(R.id.ll_project_name_container)
    private View projectNameContainer;
    @ViewInject(R.id.tv_project_name)
    private TextView projectNameTv;
    @ViewInject(R.id.rl_container)
    private View listContainer;
    /**
     * Backing list handed to the adapter; getList and the popup handlers change it in place and
     * then notify the adapter, and onClick indexes it by row position.
     */
    private ArrayList<BidModel> workerModels = new ArrayList<>();
    /**
     * Index of the last page merged into workerModels; getList accepts a later page only if it is
     * exactly one past this value.
     */
    private int curPage = 0;
    /**
     * Bumped by every first-page request; replies tagged with an older value are ignored, so the
     * newest refresh wins over one still in flight.
     */
    private int listGeneration = 0;

    /**
     * Null means no filter on that field; getList reads all four selections each time it builds
     * its request parameters.
     */
    private StatusModel selectedProject = null;
    private UserFilterModel selectedLaborCompany = null;
    private UserFilterModel selectedUser = null;
    private UserFilterModel selectedContractor = null;
    /**
     * Option lists for the popups, null until the first getFilter reply; while null, a tab click
     * fetches options instead of opening a popup.
     */
    private BidZbfFilterModel filterModel = null;
    /**
     * Each popup is created on first use and kept, so later openings reuse the same view and only
     * swap in a new list.
     */
    private PopupWindow areaWindow;
    private PopupWindow scopeWindow;
    private PopupWindow friendWindow;
    private PopupWindow contractorWindow;
    @ViewInject(R.id.btn_tab_line3)
    private View tabLine3;


    /**
     * Maps a status value to its display name; filled from the filter reply and handed to the
     * adapter in onCreate.
     */
    private HashMap<String, String> statusMap = new HashMap<>();

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_bid_zbf_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ptrFrame.setLastUpdateTimeRelateObject(this);
        // Pull-to-refresh reloads page 0, and PtrDefaultHandler allows the pull only when the
        // content is scrolled to the top.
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

        PtrHeader header = new PtrHeader(this);
        PtrFrameLayout.LayoutParams params = new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(params);
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays off until the first page request finishes, either way; getList
        // turns it on in both its success and first-page error paths.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        // The adapter receives workerModels itself, so changes made by getList and the popup
        // handlers appear after notifyDataSetChanged.
        adapter = new BidZbfListAdapter(this, workerModels);
        adapter.setStatusMap(statusMap);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // position indexes workerModels directly; the row opens the bid's web page, titled
                // with the bid name.
                final BidModel model = workerModels.get(position);

                RedirectInfo redirectInfo = new RedirectInfo();
                redirectInfo.title = model.name;
                redirectInfo.url = HtUrl.Companion.bid(model.biddingsId);
                WebActivity.start(BidZbfListActivity.this, redirectInfo);
            }
        });
        adapter.setBtnOnClickListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // The empty view shows loading until getList calls setEmpty(true) on a successful reply or
        // setEmpty(false) on a first-page failure.
        emptyView.setLoading();

        projectBtn.setOnClickListener(this);
        lwgsBtn.setOnClickListener(this);
        contractorBtn.setOnClickListener(this);
        final UserModel userModel = AppManager.shared.getUserModel();
        // 普通员工tab bar 不显示劳务人员
        if (userModel.user.type == 0 && userModel.user.role == 0) {
            tabLine3.setVisibility(View.GONE);
            laborBtn.setVisibility(View.GONE);
        } else {
            // When the labor tab is hidden it gets no click listener, so its branch in onClick is
            // reached only for other accounts.
            laborBtn.setOnClickListener(this);
        }

        // Startup passes 0 as the click id, which matches no tab id, so the reply only caches
        // options and a failure shows no toast.
        getFilter(0);
        getList(0);
    }


    @Override
    public void onClick(View view) {
        // A tab opens its popup if options are cached; otherwise it fetches options and passes its
        // own id, so the popup opens when the reply arrives.
        switch (view.getId()) {
            case R.id.btn_tab_project:
                if (filterModel != null) {
                    showProjectWindow();
                } else {
                    getFilter(R.id.btn_tab_project);
                }
                break;

            case R.id.btn_tab_lwgs:
                if (filterModel != null) {
                    showLaborCompanyWindow();
                } else {
                    getFilter(R.id.btn_tab_lwgs);
                }
                break;

            case R.id.btn_tab_labor_member:
                if (filterModel != null) {
                    showUserWindow();
                } else {
                    getFilter(R.id.btn_tab_labor_member);
                }
                break;

            case R.id.btn_tab_contractor:
                if (filterModel != null) {
                    showContractorWindow();
                } else {
                    getFilter(R.id.btn_tab_contractor);
                }
                break;

            case R.id.tv_btn_contract:
                // Row buttons carry their row position as an Integer tag, which picks the BidModel
                // passed to the next screen; a tag of any other type makes the cast throw.
                ContractDetailActivity.start(this, workerModels.get((int) view.getTag()));
                break;

            case R.id.tv_btn_notice:
                NoticeListActivity.start(this, workerModels.get((int) view.getTag()));
                break;

            case R.id.tv_btn_instalments:
                FundZbfListActivity.start(this, workerModels.get((int) view.getTag()));
                break;

            case R.id.tv_btn_member:
                ClerkListZbfActivity.start(this, workerModels.get((int) view.getTag()));
                break;

            case R.id.tv_btn_evaluation:
                EvaluationListActivity.start(this, workerModels.get((int) view.getTag()));
                break;

            case R.id.tv_btn_edit: {
                BidModel model = workerModels.get((int) view.getTag());
                ToastManager.show(this, "暂不支持此操作!");
            }
            break;
            case R.id.tv_btn_close: {
                BidModel model = workerModels.get((int) view.getTag());
                ToastManager.show(this, "暂不支持此操作!");
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last merged one; getList drops the reply if a different page
        // has been merged in the meantime.
        getList(curPage + 1);
    }

    /**
     * Reloads from the first page with the current selections.
     */
    private void refreshList() {
        getList(0);
    }

    /**
     * 获取记录列表数据
     */
    private void getList(final int page) {
        // A first-page call starts a new generation, while later pages reuse the current one.
        // Example: a refresh with listGeneration 3 makes it 4, so a page-2 reply tagged 3 that
        // arrives afterwards is dropped.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // A cleared selection passes null as the value for its key.
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("laborId", selectedLaborCompany == null ? null : selectedLaborCompany.id)
                .addParam("manager", selectedUser == null ? null : selectedUser.id)
                .addParam("projectId", selectedProject == null ? null : selectedProject.id)
                .addParam("contractorId", selectedContractor == null ? null : selectedContractor.id)
                .create();
        // The request runs on the io scheduler and the reply is handled on the main thread, where
        // the views and workerModels are touched.
        RetrofitClient.getNetworkService().getZbfBidList(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<BidModel>>() {
                    @Override
                    public void accept(Page<BidModel> result, String code) {
                        // The reply belongs to a request superseded by a newer first-page request.
                        if (generation != listGeneration) return;
                        // The first page replaces the list and resets paging; result.last decides
                        // whether load-more stops or is re-armed.
                        if (page == 0) {
                            curPage = 0;
                            workerModels.clear();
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

                        // Any accepted reply ends the loading state and the pull, and turns
                        // pull-to-refresh on if this was the startup load.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        // Rows are appended after the page-0 clear, so the merged order follows
                        // the curPage checks above.
                        workerModels.addAll(result.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A first-page failure ends the pull, switches the empty view to its error
                        // state and shows the network error. A later-page failure calls
                        // setNoMore(false) so scrolling can request the page again.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(BidZbfListActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    /**
     * Fetches the option lists using all four search strings; clickId names the tab whose popup
     * should open or refresh on success, and 0 names none.
     */
    private void getFilter(final int clickId) {
        RetrofitClient.getNetworkService().getBidZbfFilter(searchProjectName, searchLaborCompanyName, searchUserName, searchContractorName)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<BidZbfFilterModel>() {
                    @Override
                    public void accept(BidZbfFilterModel filterModel, String s) {
                        // The reply replaces every option list at once; popups not being refreshed
                        // now pick up the new lists the next time they open, because each show
                        // method calls setList again.
                        BidZbfListActivity.this.filterModel = filterModel;

                        // Four lists get a new entry with id "all", marked selected and put first;
                        // picking it clears that filter in the popup handlers.
                        FriendFilterModel projectFilterModel = new FriendFilterModel();
                        projectFilterModel.name = BidZbfListActivity.this.getString(R.string.all);
                        projectFilterModel.id = "all";
                        projectFilterModel.isSelected = true;
                        BidZbfListActivity.this.filterModel.projects.add(0, projectFilterModel);

                        UserFilterModel userFilterModel = new UserFilterModel();
                        userFilterModel.realname = BidZbfListActivity.this.getString(R.string.all);
                        userFilterModel.id = "all";
                        userFilterModel.isSelected = true;
                        BidZbfListActivity.this.filterModel.labors.add(0, userFilterModel);

                        UserFilterModel laborMemberFilterModel = new UserFilterModel();
                        laborMemberFilterModel.realname = BidZbfListActivity.this.getString(R.string.all);
                        laborMemberFilterModel.id = "all";
                        laborMemberFilterModel.isSelected = true;
                        BidZbfListActivity.this.filterModel.users.add(0, laborMemberFilterModel);

                        // Statuses only fill the name lookup; they get no "all" entry and no popup
                        // here.
                        for (StatusModel status : BidZbfListActivity.this.filterModel.status) {
                            statusMap.put(status.value, status.getName());
                        }

                        UserFilterModel contractorFilterModel = new UserFilterModel();
                        contractorFilterModel.realname = BidZbfListActivity.this.getString(R.string.all);
                        contractorFilterModel.id = "all";
                        contractorFilterModel.isSelected = true;
                        BidZbfListActivity.this.filterModel.contractors.add(0, contractorFilterModel);

                        // Opens the popup for the tab that asked, or if it is already showing,
                        // refreshes its list.
                        if (clickId == R.id.btn_tab_lwgs) {
                            showLaborCompanyWindow();
                        } else if (clickId == R.id.btn_tab_project) {
                            showProjectWindow();
                        } else if (clickId == R.id.btn_tab_labor_member) {
                            showUserWindow();
                        } else if (clickId == R.id.btn_tab_contractor) {
                            showContractorWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are shown only for fetches a tab or search started; the silent
                        // startup fetch leaves filterModel null, so the next tab click tries
                        // again.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(BidZbfListActivity.this, throwable);
                        }
                    }
                });
    }


    /**
     * Search text typed in each popup; getFilter always sends all four, so an earlier search on
     * one tab still narrows later fetches for every tab.
     */
    private String searchProjectName = "";
    private String searchLaborCompanyName = "";
    private String searchUserName = "";
    private String searchContractorName = "";

    /**
     * Opens the project popup, creating it on the first call; a chosen project is shown in a
     * separate name bar instead of on the tab button.
     */
    private void showProjectWindow() {
        if (filterModel == null) {
            return;
        }

        if (areaWindow == null) {
            StatusFilterView leftFilterView = new StatusFilterView<>(this, true);
            leftFilterView.setList(filterModel.projects);
            leftFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int index, StatusModel model) {
                    // The "all" entry clears the filter and hides the name bar; any other entry
                    // becomes the filter and its name is shown.
                    if (model.id.equals("all")) {
                        selectedProject = null;
                        projectNameContainer.setVisibility(View.GONE);
                    } else {
                        selectedProject = model;
                        projectNameContainer.setVisibility(View.VISIBLE);
                        projectNameTv.setText(model.name);
                    }

                    areaWindow.dismiss();

                    // The list is emptied and set to loading before the reload, so old rows do not
                    // show under the new filter. Until the first page arrives curPage is -1, so a
                    // load-more in that window asks for page 0 and starts a new generation.
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            areaWindow = createFilterPop(leftFilterView);
            areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    projectBtn.setSelected(false);
                }
            });

            // A search stores the text and refetches options with this tab's id; the reply comes
            // back into showProjectWindow, which puts the new list into this same view and returns
            // because the window is still open.
            leftFilterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String content) {
                    searchProjectName = content;
                    getFilter(R.id.btn_tab_project);
                }
            });

        } else {
            // On reuse the view gets the latest option list; if the window is already open nothing
            // more is done, which is how search results refresh in place.
            StatusFilterView leftFilterView = (StatusFilterView) areaWindow.getContentView();
            leftFilterView.setList(filterModel.projects);
            if (areaWindow.isShowing()) {
                return;
            }
        }

        // The tab stays highlighted until the popup's dismiss listener clears it.
        projectBtn.setSelected(true);
        showPop(areaWindow);
    }

    /**
     * Works like the project popup for labor companies, but the chosen company's full name
     * replaces the tab label, and "all" restores the default label.
     */
    private void showLaborCompanyWindow() {
        if (filterModel == null) {
            return;
        }

        if (scopeWindow == null) {
            StatusFilterView<UserFilterModel> leftFilterView = new StatusFilterView<>(this, true);
            leftFilterView.setList(filterModel.labors);
            leftFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<UserFilterModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int index, UserFilterModel model) {
                    if (model.id.equals("all")) {
                        lwgsBtn.setText(R.string.lwgs);
                        selectedLaborCompany = null;
                    } else {
                        lwgsBtn.setText(model.fullName);
                        selectedLaborCompany = model;
                    }

                    scopeWindow.dismiss();

                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            scopeWindow = createFilterPop(leftFilterView);
            scopeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lwgsBtn.setSelected(false);
                }
            });

            leftFilterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String content) {
                    searchLaborCompanyName = content;
                    getFilter(R.id.btn_tab_lwgs);
                }
            });
        } else {
            // The cast relies on the content view being the StatusFilterView passed to
            // createFilterPop when this window was built.
            StatusFilterView<UserFilterModel> leftFilterView = (StatusFilterView<UserFilterModel>) scopeWindow.getContentView();
            leftFilterView.setList(filterModel.labors);
            if (scopeWindow.isShowing()) {
                return;
            }
        }

        lwgsBtn.setSelected(true);
        showPop(scopeWindow);
    }

    /**
     * Labor member popup, built and refreshed like the others; the chosen member's getItemName
     * text replaces the tab label.
     */
    private void showUserWindow() {
        if (filterModel == null) {
            return;
        }

        if (friendWindow == null) {
            StatusFilterView<UserFilterModel> conditionFilterView = new StatusFilterView<>(this, true);
            conditionFilterView.setList(filterModel.users);
            conditionFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<UserFilterModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int index, UserFilterModel model) {
                    if (model.id.equals("all")) {
                        laborBtn.setText(R.string.labor_member);
                        selectedUser = null;
                    } else {
                        laborBtn.setText(model.getItemName());
                        selectedUser = model;
                    }

                    friendWindow.dismiss();

                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            friendWindow = createFilterPop(conditionFilterView);
            friendWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    laborBtn.setSelected(false);
                }
            });

            conditionFilterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String content) {
                    searchUserName = content;
                    getFilter(R.id.btn_tab_labor_member);
                }
            });
        } else {
            StatusFilterView<UserFilterModel> conditionFilterView = (StatusFilterView<UserFilterModel>) friendWindow.getContentView();
            conditionFilterView.setList(filterModel.users);
            if (friendWindow.isShowing()) {
                return;
            }
        }

        laborBtn.setSelected(true);
        showPop(friendWindow);
    }

    /**
     * Contractor popup, built and refreshed like the others; the chosen contractor's getItemName
     * text labels the tab, and "all" restores the default label.
     */
    private void showContractorWindow() {
        if (filterModel == null) {
            return;
        }

        if (contractorWindow == null) {
            StatusFilterView<UserFilterModel> conditionFilterView = new StatusFilterView<>(this, true);
            conditionFilterView.setList(filterModel.contractors);
            conditionFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<UserFilterModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int index, UserFilterModel model) {
                    if (model.id.equals("all")) {
                        contractorBtn.setText(R.string.contractor);
                        selectedContractor = null;
                    } else {
                        contractorBtn.setText(model.getItemName());
                        selectedContractor = model;
                    }

                    contractorWindow.dismiss();

                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            contractorWindow = createFilterPop(conditionFilterView);
            contractorWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    contractorBtn.setSelected(false);
                }
            });

            conditionFilterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String content) {
                    searchContractorName = content;
                    getFilter(R.id.btn_tab_contractor);
                }
            });
        } else {
            StatusFilterView<UserFilterModel> conditionFilterView = (StatusFilterView<UserFilterModel>) contractorWindow.getContentView();
            conditionFilterView.setList(filterModel.contractors);
            if (contractorWindow.isShowing()) {
                return;
            }
        }

        contractorBtn.setSelected(true);
        showPop(contractorWindow);
    }

    /**
     * Wraps a filter view in a full-screen, focusable popup whose dismiss is animated. The content
     * view also serves as a dimmed backdrop, and a click on it closes the popup.
     */
    private PopupWindow createFilterPop(View filterView) {
        final PopupWindow popupWindow = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            // Set while the closing animation runs, so extra dismiss calls during that time start
            // no second animation.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            private void dismiss(boolean isAnim) {
                if (isAnim) {
                    if (!isDismiss) {
                        isDismiss = true;
                        hide();
                    }
                } else {
                    // The real close resets the flag so the reused popup can animate its next
                    // dismiss.
                    isDismiss = false;
                    super.dismiss();
                }
            }

            private void hide() {
                // Fades the backdrop from alpha 152 to 0 over 300 ms; at an animated value of 0.5
                // the color is argb(76, 0, 0, 0).
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
                valueAnimator.setTarget(getContentView());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getContentView().setBackgroundColor(Color.argb((int) ((float) animation.getAnimatedValue() * 152), 0, 0, 0));
                    }
                });
                valueAnimator.setDuration(300).start();
                // Slides the panel up by its own height while the backdrop fades; the filter view
                // must contain a view with id ll_container for this lookup to succeed.
                TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                ta.setDuration(300);
                ta.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The window really closes only once the slide ends, through the
                        // non-animated path.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                getContentView().findViewById(R.id.ll_container).startAnimation(ta);
            }
        };
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 设置此参数获得焦点，否则无法点击
        popupWindow.setFocusable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Clicks on the content view close the popup with the animation.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Window animation is turned off so only the custom fade and slide run.
        popupWindow.setAnimationStyle(0);

        return popupWindow;
    }

    /**
     * Places the popup right under the tab line and plays the opening animation, the reverse of
     * the closing one in createFilterPop.
     */
    private void showPop(final PopupWindow PopupWindow) {
        // 适配7.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Before Android N the popup drops down from tabLine directly.
            PopupWindow.showAsDropDown(tabLine);
        } else {
            // From N on, the popup is placed at tabLine's bottom edge in screen coordinates and
            // given the list container's height.
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            PopupWindow.setHeight(listContainer.getHeight());
            PopupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }

        // Backdrop alpha rises from 0 to 152 over 300 ms while the panel slides down from one
        // panel height above into place.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setTarget(PopupWindow.getContentView());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PopupWindow.getContentView().setBackgroundColor(Color.argb((int) ((float) animation.getAnimatedValue() * 152), 0, 0, 0));
            }
        });
        valueAnimator.setDuration(300).start();

        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        ta.setDuration(300);
        PopupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(ta);
    }
}
