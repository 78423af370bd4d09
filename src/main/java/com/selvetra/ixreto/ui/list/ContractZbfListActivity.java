/*
 * Shows a paged, pull-to-refresh list of contracts (BidModel items) that the user narrows with
 * four drop-down filters: project, status, labor member and labor company. getList fetches one
 * page using the current selections. Each first-page request bumps a generation counter, so late
 * replies from replaced queries are dropped, and later pages are accepted only when they directly
 * follow curPage. getFilter loads the option lists, prepends an "all" entry to each, and can open
 * the popup whose tab asked for it. Each popup is created lazily, reused afterwards and built by
 * createFilterPop with an animated close, while showPop places it under the tab line with a
 * fade-in dim and slide-down. Picking an option stores the selection, empties the list and reloads
 * from page 0.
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.BidModel;
import com.selvetra.ixreto.model.BidZbfFilterModel;
import com.selvetra.ixreto.model.FriendFilterModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.UserFilterModel;
import com.selvetra.ixreto.model.UserModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.me.ContractZbfDetailActivity;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.util.StringUtil;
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

/**
 * 分包合同管理列表
 */
public class ContractZbfListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    /**
     * Builds the intent from the application context but starts it from the given activity, so the
     * new screen joins that activity's task.
     */
    public static void start(Activity act) {
        Intent intent = new Intent(act.getApplicationContext(), ContractZbfListActivity.class);
        act.startActivity(intent);
    }

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.tv_project_name)
    private TextView projectNameTv;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.ll_project_name_container)
    private View projectNameContainer;
    @ViewInject(R.id.btn_tab_project)
    private StatusDownButton projectBtn;
    @ViewInject(R.id.btn_tab_status)
    private StatusDownButton statusBtn;
    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    @ViewInject(R.id.btn_tab_labor_company)
    private StatusDownButton laborCompanyBtn;
    @ViewInject(R.id.btn_tab_labor_member)
    private StatusDownButton laborMemberBtn;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    @ViewInject(R.id.rl_container)
    private View listContainer;

    /**
     * Backing list given to the adapter in onCreate and then changed in place. getList clears and
     * appends to it, the filter handlers clear it, and item clicks index into it by position.
     */
    private ArrayList<BidModel> workerModels = new ArrayList<>();
    private ContractZbfListAdapter adapter;

    /**
     * Index of the last page appended: 0 after a first-page reply, -1 while a filter change is
     * reloading.
     */
    private int curPage = 0;
    /**
     * Incremented by each first-page request. Each reply carries the value current when it was
     * sent and is ignored once a newer first-page request has raised it.
     */
    private int listGeneration = 0;

    /**
     * Current project and status picks; null means "all" and sends a null value for that query
     * key.
     */
    private StatusModel selectedProject = null, selectedStatus = null;
    /**
     * Current labor member and labor company picks; null means "all", as above.
     */
    private UserFilterModel selectedUser = null, selectedLaborCompany = null;

    /**
     * Option lists from the server, null until the first successful getFilter; while it is null, a
     * tab click fetches it before opening its popup.
     */
    private BidZbfFilterModel filterModel = null;

    /**
     * Lazily created popups for the project, status, labor member and labor company tabs, in that
     * order; each is built once and reused.
     */
    private PopupWindow areaWindow, scopeWindow, friendWindow, specCorporationWindow;

    /**
     * Maps status values to display names; filled by getFilter and handed to the adapter in
     * onCreate.
     */
    private HashMap<String, String> statusMap = new HashMap<>();

    /**
     * Search keys typed in the popups. All three are sent on every filter fetch, so a search in
     * one popup keeps the keys of the others.
     */
    private String searchProjectName = "";
    private String searchUserName = "";
    private String searchLaborCompanyName = "";

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_contract_zbf_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar.setTitle(R.string.contract_sub);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        // Pulling down reloads from page 0, which starts a new generation, and only begins when
        // the list cannot scroll up any further.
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
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Starts disabled; getList enables it after the first first-page reply or first-page
        // failure.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));


        // workerModels is passed in here and later mutated in place, with each mutation followed
        // by notifyDataSetChanged.
        adapter = new ContractZbfListAdapter(this, workerModels);
        adapter.setStatusMap(statusMap);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup viewGroup, View view, int i, long l) {
                // Position i indexes workerModels, so the detail screen receives the tapped
                // BidModel.
                ContractZbfDetailActivity.start(ContractZbfListActivity.this, workerModels.get(i));
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // Shows loading until a reply arrives; getList then switches it with setEmpty.
        emptyView.setLoading();

        UserModel userModel = AppManager.shared.getUserModel();

        // Users whose type and role are both 0 get no labor-member filter: the tab is hidden and
        // never gets a click listener, so selectedUser stays null and the manager key is always
        // sent as null.
        if (userModel.user.type == 0 && userModel.user.role == 0) {
            laborMemberBtn.setVisibility(View.GONE);
            laborMemberBtn.setVisibility(View.GONE);
        } else {
            laborMemberBtn.setOnClickListener(this);
        }

        projectBtn.setOnClickListener(this);
        statusBtn.setOnClickListener(this);
        laborCompanyBtn.setOnClickListener(this);

        // Prefetches the filters with click id 0, which opens no popup and, because of the clickId
        // > 0 check, shows no toast if the fetch fails.
        getFilter(0);

        // The first page loads at the same time as the filter prefetch; neither waits for the
        // other.
        getList(0);
    }

    @Override
    public void onClick(View v) {
        // Once filterModel is loaded, each tab opens its popup directly. Before that, the tab
        // requests the filters and passes its own id, so the success callback opens the matching
        // popup.
        if (v.getId() == R.id.btn_tab_project) {
            if (filterModel == null) {
                getFilter(R.id.btn_tab_project);
            } else {
                showProjectWindow();
            }
        } else if (v.getId() == R.id.btn_tab_status) {
            if (filterModel == null) {
                getFilter(R.id.btn_tab_status);
            } else {
                showStatusWindow();
            }
        } else if (v.getId() == R.id.btn_tab_labor_member) {
            if (filterModel == null) {
                getFilter(R.id.btn_tab_labor_member);
            } else {
                showUserWindow();
            }
        } else if (v.getId() == R.id.btn_tab_labor_company) {
            if (filterModel == null) {
                getFilter(R.id.btn_tab_labor_company);
            } else {
                showLaborCompanyWindow();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one appended. For example, with pages 0 and 1 shown,
        // curPage is 1 and this requests page 2.
        getList(curPage + 1);
    }

    /**
     * Used by the filter handlers after they set curPage to -1 and clear the list.
     */
    private void refreshList() {
        getList(0);
    }

    private void getList(final int page) {
        // Only page 0 starts a new generation; load-more keeps the current one. For example, if a
        // refresh raises listGeneration from 3 to 4, a later page-1 request is also tagged 4.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // Builds the query from the four selections. A null selection passes null for its key, and
        // the status value string is converted with StringUtil.toInt for contractStatus.
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("contractStatus", selectedStatus == null ? null : StringUtil.toInt(selectedStatus.value))
                .addParam("manager", selectedUser == null ? null : selectedUser.id)
                .addParam("projectId", selectedProject == null ? null : selectedProject.id)
                .addParam("laborId", selectedLaborCompany == null ? null : selectedLaborCompany.id)
                .create();
        RetrofitClient.getNetworkService()
                .getZbfContractList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<BidModel>>() {
                    @Override
                    public void accept(Page<BidModel> projectModelPage, String msg) {
                        // Drops replies from an older first-page round. For example, a refresh
                        // sent at generation 3 that returns after a filter change raised the
                        // counter to 4 is ignored.
                        if (generation != listGeneration) return;
                        // A first-page reply replaces the list and resets curPage; its last flag
                        // decides whether load-more stays available.
                        if (page == 0) {
                            curPage = 0;
                            workerModels.clear();

                            if (projectModelPage.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else if (curPage + 1 == page) {
                            curPage = page;
                            recyclerView.setNoMore(projectModelPage.last);
                        } else {
                            return;
                        }

                        // Reached only for accepted replies: leaves the loading state, enables
                        // pull-to-refresh and ends any running refresh before the new items are
                        // added.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        workerModels.addAll(projectModelPage.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A first-page failure restores the refresh UI, passes false to the empty
                        // view and shows a network toast. A load-more failure only calls
                        // setNoMore(false) and keeps the items already shown.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(ContractZbfListActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    /**
     * Fetches the filter options using the three search keys. clickId names the tab whose popup
     * opens afterwards, or 0 to open none.
     */
    private void getFilter(final int clickId) {
        RetrofitClient.getNetworkService()
                .getContractZbfFilter(searchProjectName, searchLaborCompanyName, searchUserName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<BidZbfFilterModel>() {
                    @Override
                    public void accept(BidZbfFilterModel filterModel, String msg) {
                        // Replaces any earlier model. Popups that already exist get the new lists
                        // only when their show method runs again.
                        ContractZbfListActivity.this.filterModel = filterModel;

                        // Each of the four lists gets a locally made entry at index 0, marked
                        // selected and with id "all", so the item handlers can tell it apart from
                        // server entries. Its label goes in name for projects and status, in
                        // realname for users and in fullName for labors.
                        FriendFilterModel friendFilterModel = new FriendFilterModel();
                        friendFilterModel.name = getString(R.string.all);
                        friendFilterModel.id = "all";
                        friendFilterModel.isSelected = true;
                        ContractZbfListActivity.this.filterModel.projects.add(0, friendFilterModel);

                        // The status "all" entry is also created as a FriendFilterModel, held
                        // through its StatusModel type.
                        StatusModel statusModel = new FriendFilterModel();
                        statusModel.name = getString(R.string.all);
                        statusModel.id = "all";
                        statusModel.isSelected = true;
                        ContractZbfListActivity.this.filterModel.status.add(0, statusModel);

                        UserFilterModel userFilterModel = new UserFilterModel();
                        userFilterModel.realname = getString(R.string.all);
                        userFilterModel.id = "all";
                        userFilterModel.isSelected = true;
                        ContractZbfListActivity.this.filterModel.users.add(0, userFilterModel);

                        // Covers every status entry, including the "all" entry just inserted. Keys
                        // are overwritten on each reload and never removed.
                        for (StatusModel s : ContractZbfListActivity.this.filterModel.status) {
                            statusMap.put(s.value, s.getName());
                        }

                        UserFilterModel laborModel = new UserFilterModel();
                        laborModel.fullName = getString(R.string.all);
                        laborModel.id = "all";
                        laborModel.isSelected = true;
                        ContractZbfListActivity.this.filterModel.labors.add(0, laborModel);

                        // Opens the popup of the tab that triggered this fetch; a search inside an
                        // open popup passes that popup's tab id, so it is refreshed in place.
                        if (clickId == R.id.btn_tab_project) {
                            showProjectWindow();
                        } else if (clickId == R.id.btn_tab_status) {
                            showStatusWindow();
                        } else if (clickId == R.id.btn_tab_labor_member) {
                            showUserWindow();
                        } else if (clickId == R.id.btn_tab_labor_company) {
                            showLaborCompanyWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only failures of a user-triggered fetch show a toast; such fetches pass
                        // a resource id, which Android makes positive, while the silent prefetch
                        // passes 0.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(ContractZbfListActivity.this, throwable);
                        }
                    }
                });
    }

    private void showProjectWindow() {
        if (filterModel == null) {
            return;
        }
        // The popup, its filter view and listeners are built only on the first call; later calls
        // go to the else branch.
        if (areaWindow == null) {
            StatusFilterView statusFilterView = new StatusFilterView<>(this, true);
            statusFilterView.setList(filterModel.projects);

            statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel statusModel) {
                    // The inserted entry is recognised by its id "all": choosing it clears the
                    // project filter and hides the project name banner. Any other entry shows its
                    // name in that banner instead of on the tab.
                    if (statusModel.id.equals("all")) {
                        projectBtn.setText(R.string.project);
                        selectedProject = null;
                        projectNameContainer.setVisibility(View.GONE);
                    } else {
                        projectNameContainer.setVisibility(View.VISIBLE);
                        projectNameTv.setText(statusModel.name);
                        selectedProject = statusModel;
                    }
                    // This dismiss() is the animated override, so the popup slides away while the
                    // reload starts.
                    areaWindow.dismiss();
                    // With curPage at -1, a pending load-more reply for page p ≥ 1 fails the
                    // curPage + 1 == page test (0 ≠ p) and is dropped. The generation bump in
                    // getList rejects it as well.
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();

                    refreshList();
                }
            });
            areaWindow = createFilterPop(statusFilterView);
            areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    projectBtn.setSelected(false);
                }
            });
            // A search stores the key and refetches every filter list. The reply replaces
            // filterModel and calls showProjectWindow again, which takes the else branch below.
            statusFilterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String searchKey) {
                    searchProjectName = searchKey;
                    getFilter(R.id.btn_tab_project);
                }
            });
        } else {
            // On reuse, the view gets the current filterModel.projects, which after a search is a
            // new list. If the popup is already open (the search case), it only refreshes the list
            // instead of showing the window again.
            StatusFilterView filterView = (StatusFilterView) areaWindow.getContentView();
            filterView.setList(filterModel.projects);
            if (areaWindow.isShowing()) {
                return;
            }
        }
        // Marks the tab as selected while its popup is open; the dismiss listener clears it.
        projectBtn.setSelected(true);
        showPop(areaWindow);
    }

    private void showStatusWindow() {
        if (filterModel == null) {
            return;
        }
        // The status popup has no search and no else branch: it keeps the status list it was built
        // with, and later calls just show it again.
        if (scopeWindow == null) {
            StatusFilterView<StatusModel> statusFilterView = new StatusFilterView<>(this);
            statusFilterView.setList(filterModel.status);
            statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel statusModel) {
                    // Same pattern as the project tab: "all" restores the default tab label and
                    // clears the filter, and any other entry becomes the tab label.
                    if (statusModel.id.equals("all")) {
                        statusBtn.setText(R.string.status);
                        selectedStatus = null;
                    } else {
                        statusBtn.setText(statusModel.name);
                        selectedStatus = statusModel;
                    }
                    scopeWindow.dismiss();
                    // Same reset as in the project handler, so replies for the old selection are
                    // dropped.
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();

                    refreshList();
                }
            });
            scopeWindow = createFilterPop(statusFilterView);
            scopeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    statusBtn.setSelected(false);
                }
            });
        }
        statusBtn.setSelected(true);
        showPop(scopeWindow);
    }

    private void showUserWindow() {
        if (filterModel == null) {
            return;
        }
        // Built once, like the project popup, with a search box that stores searchUserName.
        if (friendWindow == null) {
            StatusFilterView<UserFilterModel> statusFilterView = new StatusFilterView<>(this, true);
            statusFilterView.setList(filterModel.users);
            statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<UserFilterModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, UserFilterModel userFilterModel) {
                    // A chosen member labels the tab with getItemName(); the "all" entry restores
                    // the default label.
                    if (userFilterModel.id.equals("all")) {
                        laborMemberBtn.setText(R.string.labor_member);
                        selectedUser = null;
                    } else {
                        laborMemberBtn.setText(userFilterModel.getItemName());
                        selectedUser = userFilterModel;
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
            friendWindow = createFilterPop(statusFilterView);
            friendWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    laborMemberBtn.setSelected(false);
                }
            });

            // Refetches every filter list with the member key and reopens this tab, which
            // refreshes the open popup through the else branch.
            statusFilterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String searchKey) {
                    searchUserName = searchKey;
                    getFilter(R.id.btn_tab_labor_member);
                }
            });
        } else {
            // Gives the reused view the current users list and returns without showing again if
            // the popup is already open.
            StatusFilterView filterView = (StatusFilterView) friendWindow.getContentView();
            filterView.setList(filterModel.users);
            if (friendWindow.isShowing()) {
                return;
            }
        }
        laborMemberBtn.setSelected(true);
        showPop(friendWindow);
    }

    private void showLaborCompanyWindow() {
        if (filterModel == null) {
            return;
        }
        // Built once, with a search box that stores searchLaborCompanyName.
        if (specCorporationWindow == null) {
            StatusFilterView<UserFilterModel> statusFilterView = new StatusFilterView<>(this, true);
            statusFilterView.setList(filterModel.labors);
            statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<UserFilterModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, UserFilterModel userFilterModel) {
                    if (userFilterModel.id.equals("all")) {
                        laborCompanyBtn.setText(R.string.specialized_corporation);
                        selectedLaborCompany = null;
                    } else {
                        // A chosen company labels the tab with its fullName, the same field that
                        // holds the "all" entry's label.
                        laborCompanyBtn.setText(userFilterModel.fullName);
                        selectedLaborCompany = userFilterModel;
                    }
                    specCorporationWindow.dismiss();
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();

                    refreshList();
                }
            });
            specCorporationWindow = createFilterPop(statusFilterView);
            specCorporationWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    laborCompanyBtn.setSelected(false);
                }
            });

            // Refetches every filter list with the company key and reopens this tab.
            statusFilterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String searchKey) {
                    searchLaborCompanyName = searchKey;
                    getFilter(R.id.btn_tab_labor_company);
                }
            });
        } else {
            // Gives the reused view the current labors list and returns without showing again if
            // the popup is already open.
            StatusFilterView filterView = (StatusFilterView) specCorporationWindow.getContentView();
            filterView.setList(filterModel.labors);
            if (specCorporationWindow.isShowing()) {
                return;
            }
        }

        laborCompanyBtn.setSelected(true);
        showPop(specCorporationWindow);
    }

    /**
     * Wraps a filter view in a full-screen, focusable popup whose dismiss is animated: the dim
     * fades and the inner ll_container slides up before the window really closes.
     */
    private PopupWindow createFilterPop(View view) {
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true) {
            // Set when the closing animation starts, so repeated dismiss calls while it runs do
            // not start a second one; reset just before the real dismiss.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            // With anim true, hide() starts at most once. With anim false, the animation has ended
            // and PopupWindow's own dismiss runs, which fires the OnDismissListener that deselects
            // the tab.
            private void dismiss(boolean anim) {
                if (anim) {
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
                // Fades the black backdrop from alpha 152 to 0 over 300 ms; at animated value 0.5,
                // for example, the colour is argb(76, 0, 0, 0).
                ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);
                va.setTarget(getContentView());
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getContentView().setBackgroundColor(Color.argb((int) (((float) animation.getAnimatedValue()) * 152), 0, 0, 0));
                    }
                });
                va.setDuration(300).start();

                // Slides the container from its place to one full height above it (toY -1,
                // relative to itself) in the same 300 ms. The end of this slide, not of the fade,
                // triggers the real dismiss.
                TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                transAnim.setDuration(300);
                transAnim.setAnimationListener(new Animation.AnimationListener() {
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
                // Every view passed to createFilterPop must contain a child with id ll_container,
                // or findViewById returns null and this call fails.
                getContentView().findViewById(R.id.ll_container).startAnimation(transAnim);
            }
        };
        // With outside touch and focus on, touches outside the popup and key events such as back
        // reach it and can close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Fully transparent drawable, so the only visible shade comes from the content view's
        // animated colour.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Taps that reach the full-screen content view itself, and are not consumed by its
        // children, close the popup with the animation.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Style 0 turns off the window's own enter and exit animations, so only the custom ones
        // run.
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }

    /**
     * Opens a popup just below the tab divider and runs the reverse of hide(): backdrop alpha goes
     * from 0 to 152, and the container slides down from one full height above.
     */
    private void showPop(PopupWindow popupWindow) {
        // Before Android 7.0, the popup is anchored under tabLine with showAsDropDown. From 7.0
        // on, it is placed at the divider's bottom edge in screen coordinates, with its height set
        // to listContainer's current height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            popupWindow.setHeight(listContainer.getHeight());
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }
        // The fade-in mirrors hide(); at animated value 0.25, for example, the backdrop is
        // argb(38, 0, 0, 0).
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.setTarget(popupWindow.getContentView());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                popupWindow.getContentView().setBackgroundColor(Color.argb((int) (((float) animation.getAnimatedValue()) * 152), 0, 0, 0));
            }
        });
        va.setDuration(300).start();

        TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        transAnim.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(transAnim);
    }
}
