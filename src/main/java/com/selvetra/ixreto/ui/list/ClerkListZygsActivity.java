/*
 * Shows a paged, filterable list of members, with pull-to-refresh and load-more, and drop-down
 * filter popups for team group, worker type and contractor. Filter options come from getFilter and
 * rows come from getList; both requests run on an IO thread and deliver on the main thread.
 * Picking a filter or running a search clears the list and calls refreshList, which asks for page
 * 0 again. The fields listGeneration and curPage are shared by every getList response and decide
 * which responses are applied. Row buttons and the three tab buttons all route through onClick,
 * which reads the row position from the view tag.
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
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HtUrl;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.model.ClerkFilterModel;
import com.selvetra.ixreto.model.ClerkTeamFilterModel;
import com.selvetra.ixreto.model.MemberModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.ProjectModel;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.WebActivity;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.util.Utility;
import com.selvetra.ixreto.utils.DownloadUtils;
import com.selvetra.ixreto.widget.DoubleDeckFilterView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for the tab buttons and the adapter's row buttons, and as the
 * load-more listener of the recycler view, so one instance drives all list paging.
 */
public class ClerkListZygsActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    @ViewInject(R.id.rl_container)
    private View listContainer;
    @ViewInject(R.id.ll_tab_search_btn)
    private TextView tabSearchBtn;

    @ViewInject(R.id.btn_tab_team_group)
    private StatusDownButton groupBtn;
    @ViewInject(R.id.btn_tab_worker_type)
    private StatusDownButton typeBtn;
    @ViewInject(R.id.btn_tab_contractor)
    private StatusDownButton contractorBtn;

    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    @ViewInject(R.id.ll_search_container)
    private View searchContainer;
    @ViewInject(R.id.edit_search)
    private EditText editSearch;
    @ViewInject(R.id.iv_btn_search)
    private Button searchBtn;
    @ViewInject(R.id.ll_tab_search_container)
    private View tabSearchContainer;

    /**
     * Keyword sent as searchKey in each getList request; set from the search box when the search
     * button is pressed.
     */
    private String searchKey = null;
    /**
     * Renders memberList directly, so each change to memberList must be followed by
     * notifyDataSetChanged.
     */
    private ClerkListZbfAdapter adapter;
    private ArrayList<MemberModel> memberList = new ArrayList<>();
    /**
     * Stays null until a getFilter response arrives; the show*Window methods return early while it
     * is null.
     */
    private ClerkFilterModel filterModel = null;
    /**
     * Index of the last page applied to memberList; load-more asks for curPage + 1, and a
     * non-first page is applied only when it is exactly that next page.
     */
    private int curPage = 0;
    /**
     * Bumped by every first-page request; responses that carry an older value are dropped, so a
     * slow reply to an earlier search or filter cannot overwrite a newer one.
     */
    private int listGeneration = 0;
    /**
     * The selected project, team group, worker type and contractor; null means no restriction, and
     * getList then sends null for that parameter.
     */
    private ClerkTeamFilterModel selectProject = null;
    private StatusModel selectGroup = null;
    private StatusModel selectType = null;
    private StatusModel selectContractor = null;

    /**
     * Name typed into the contractor popup's search box; it is sent with every filter request, so
     * later filter loads keep the contractor search.
     */
    private String searchContractorName = "";
    /**
     * Used to move the file-reader launch back onto the main looper after a contract download
     * finishes.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Opens the list with no preselected team group.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context.getApplicationContext(), ClerkListZygsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passes the project under the "projectModel" extra, which onCreate reads to preselect that
     * project's team group.
     */
    public static void start(Activity context, ProjectModel project) {
        Intent intent = new Intent(context.getApplicationContext(), ClerkListZygsActivity.class);
        intent.putExtra("projectModel", project);
        context.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_clerk_zygs_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A passed project sets only selectGroup, from its biddings fields, and leaves
        // selectProject null, so the first request filters by biddingsId alone.
        ProjectModel projectModel = getIntent().getParcelableExtra("projectModel");
        if (projectModel != null) {
            selectGroup = new StatusModel();
            selectGroup.id = projectModel.biddingsId;
            selectGroup.name = projectModel.biddingsName;
            groupBtn.setText(projectModel.biddingsName);
        }
        groupBtn.setOnClickListener(this);
        typeBtn.setOnClickListener(this);
        contractorBtn.setOnClickListener(this);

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
        // Pull-to-refresh stays off until the first getList response or failure re-enables it, so
        // a pull cannot start a second first-page load while the first one is still running.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        adapter = new ClerkListZbfAdapter(this, memberList);
        adapter.setWaitReview(false);
        adapter.setShowContractAndAttendanceBtn(true);
        adapter.setOnClickListener(this);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // Only member types 2 (contractor) and 3 or 4 (worker) open a detail page; for any
                // other type the tap does nothing.
                MemberModel member = memberList.get(position);
                RedirectInfo info = new RedirectInfo();
                if (member.type == 2) {
                    info.url = HtUrl.Companion.contractor(member.infoId);
                } else if (member.type == 3 || member.type == 4) {
                    info.url = HtUrl.Companion.worker(member.infoId);
                } else {
                    return;
                }
                info.title = getString(R.string.member_info);
                WebActivity.start(ClerkListZygsActivity.this, info);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);

        recyclerView.setEmptyView(emptyView);
        // The empty view shows a loading state until the first page arrives; then setEmpty(true)
        // marks a real empty result, and setEmpty(false) marks a failed load.
        emptyView.setLoading();

        // Toggles the search bar and colours the tab text to match, so the tab shows whether the
        // search bar is open.
        tabSearchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchContainer.getVisibility() == View.GONE) {
                    tabSearchBtn.setTextColor(ClerkListZygsActivity.this.getResColor(R.color.color39AC6A));
                    searchContainer.setVisibility(View.VISIBLE);
                }else {
                    tabSearchBtn.setTextColor(ClerkListZygsActivity.this.getResColor(R.color.colorTextGray));
                    searchContainer.setVisibility(View.GONE);
                }
            }
        });
        // Closes the search bar and stores the typed text. The list reloads from page 0 while the
        // current filters are kept.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabSearchBtn.setTextColor(ClerkListZygsActivity.this.getResColor(R.color.colorTextGray));
                searchContainer.setVisibility(View.GONE);
                searchKey = editSearch.getText().toString();
                refreshList();
            }
        });

        // Both requests start in parallel. A clickId of 0 means the filter load opens no popup and
        // shows no error toast.
        getFilter(0);

        getList(0);
    }

    @Override
    public void onClick(View v) {
        // Filter tabs open their popup at once if filter data is loaded; otherwise they fetch it
        // first, and getFilter opens the matching popup when the response arrives.
        switch (v.getId()) {
            case R.id.btn_tab_team_group:
                if (filterModel != null) {
                    showGroupWindow();
                }else {
                    getFilter(R.id.btn_tab_team_group);
                }
                break;
            case R.id.btn_tab_worker_type:
                if (filterModel != null) {
                    showTypeWindow();
                }else {
                    getFilter(R.id.btn_tab_worker_type);
                }
                break;
            case R.id.btn_tab_contractor:
                if (filterModel != null) {
                    showContractorWindow();
                }else {
                    getFilter(R.id.btn_tab_contractor);
                }
                break;
            case R.id.tv_btn_attendance: {
                // Row buttons carry their adapter position in the view tag, which is used to pick
                // the member from memberList.
                int position = (Integer) v.getTag();
                MemberModel member = memberList.get(position);
                RedirectInfo info = new RedirectInfo();
                info.title = "考勤记录";
                // The attendance page path is built from the member's projectId, biddingsId and
                // userId, in that order.
                info.url = "/app.html#/attendance/member_biddings_attendance/" + member.projectId + "/" + member.biddingsId + "/" + member.userId;
                WebActivity.start(this, info);
                break;
            }
            case R.id.tv_btn_read_contract: {
                int position = (Integer) v.getTag();
                MemberModel member = memberList.get(position);
                // Unsigned members have no contract to open, so the tap is ignored.
                if (!member.signed) {
                    return;
                }
                // The relative contractUrl is expanded to a full URL for the download, and the raw
                // contractUrl is also passed to the download call together with the cache
                // directory.
                String url = ImageUtil.getFullUrl(member.contractUrl);
                String cachePath = StorageUtils.getCacheDirectory(this).getAbsolutePath();
                // A progress dialog stays up while the file downloads; both onFailure and
                // onSuccess dismiss it.
                showCustomDialog();
                DownloadUtils.getObj().getFileByUrl(url, member.contractUrl, cachePath, new DownloadUtils.DownloadCallback() {
                    @Override
                    public void onFailure() {
                        dismissCustomDialog();
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(File file) {
                        dismissCustomDialog();
                        String path = file.getAbsolutePath();
                        // The file reader is launched through mainHandler, so it opens on the main
                        // looper whichever thread delivers onSuccess.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                HashMap<String, String> bundle = new HashMap<>();
                                bundle.put("style", "1");
                                bundle.put("local", "true");
                                QbSdk.openFileReader(ClerkListZygsActivity.this, path, bundle, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });
                            }
                        });
                    }
                });
            }
            break;
            // The phone icon and the phone text both dial the member's contactPhone.
            case R.id.tv_mobile_icon:
            case R.id.tv_mobile_text: {
                int position = (Integer) v.getTag();
                MemberModel member = memberList.get(position);
                Utility.callPhone(this, member.contactPhone);
                break;
            }
        }
    }

    /**
     * Requests one page with the current search key and filters. Page 0 starts a new generation
     * and replaces the list; any other page is appended only if it directly follows curPage.
     */
    private void getList(final int page) {
        // Example: listGeneration 3 and page 0 give generation 4; a later load-more of page 1
        // keeps 4, so it is applied only while no newer first-page request has been made.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        Map<String, Object> body = new NetParams.Builder()
                .addParam("page", page)
                .addParam("searchKey", searchKey)
                .addParam("projectId", selectProject == null ? null : selectProject.project.id)
                .addParam("biddingsId", selectGroup == null ? null : selectGroup.id)
                .addParam("jobName", selectType == null ? null : selectType.name)
                .addParam("contractorId", selectContractor == null ? null : selectContractor.userId)
                .create();
        RetrofitClient.getNetworkService()
                .getClerkListZygs(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<MemberModel>>() {
                    @Override
                    public void accept(Page<MemberModel> result, String s) {
                        // Drops the response if a newer first-page request has been made since
                        // this one was sent.
                        if (generation != listGeneration) return;
                        // A current first-page response always wins. It resets paging and clears
                        // earlier rows before its own rows are added.
                        if (page == 0) {
                            curPage = 0;
                            memberList.clear();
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
                        // Marks the empty view as a real empty result instead of the loading
                        // state, in case no rows are returned.
                        emptyView.setEmpty(true);

                        // Re-enables pull-to-refresh after the first successful load and ends any
                        // running refresh animation.
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();

                        memberList.addAll(result.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed first page ends the refresh, shows the empty view in its failed
                        // state and toasts the error. A failed later page only clears the no-more
                        // flag, so load-more can fire again.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(ClerkListZygsActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    /**
     * Loads filter options for the current contractor search, adds "all" entries to each list and,
     * when clickId names a filter tab, opens that tab's popup.
     */
    private void getFilter(final int clickId) {
        RetrofitClient.getNetworkService()
                .getClerkListFilterZygs(searchContractorName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ClerkFilterModel>() {
                    @Override
                    public void accept(ClerkFilterModel model, String s) {
                        filterModel = model;

                        // Each project's team-group list gets an "all" entry at index 0, which
                        // lets a user pick a whole project without a specific group.
                        for (ClerkTeamFilterModel teamFilterModel : filterModel.projects) {
                            StatusModel statusModel = new StatusModel();
                            statusModel.name = getString(R.string.all);
                            statusModel.id = "all";
                            teamFilterModel.biddingsList.add(0, statusModel);
                        }

                        // A leading "all" project is inserted and preselected; it has a single
                        // "all" group, and choosing it clears both selectProject and selectGroup.
                        ClerkTeamFilterModel clerkTeamFilterModel = new ClerkTeamFilterModel();
                        clerkTeamFilterModel.project = new StatusModel();
                        clerkTeamFilterModel.project.id = "all";
                        clerkTeamFilterModel.project.name = getString(R.string.all);
                        clerkTeamFilterModel.isSelected = true;
                        StatusModel statusModel = new StatusModel();
                        statusModel.name = getString(R.string.all);
                        statusModel.id = "all";
                        clerkTeamFilterModel.biddingsList.add(statusModel);
                        filterModel.projects.add(0, clerkTeamFilterModel);

                        // Contractors and jobs also get a preselected "all" entry at index 0,
                        // which the popups treat as clearing that filter.
                        StatusModel contractor = new StatusModel();
                        contractor.name = getString(R.string.all);
                        contractor.id = "all";
                        contractor.isSelected = true;
                        filterModel.contractors.add(0, contractor);

                        StatusModel type = new StatusModel();
                        type.name = getString(R.string.all);
                        type.id = "all";
                        type.isSelected = true;
                        filterModel.jobs.add(0, type);

                        // Maps each status value to its display name so the adapter can show
                        // status labels.
                        HashMap<String, String> map = new HashMap<>();
                        for (StatusModel status : filterModel.status) {
                            map.put(status.value, status.getName());
                        }
                        adapter.setStatusMap(map);

                        if (clickId == R.id.btn_tab_team_group) {
                            showGroupWindow();
                        } else if (clickId == R.id.btn_tab_worker_type) {
                            showTypeWindow();
                        } else if (clickId == R.id.btn_tab_contractor) {
                            showContractorWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are toasted only for loads started by a tab click; the silent
                        // startup load passes 0.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(ClerkListZygsActivity.this, throwable);
                        }
                    }
                });
    }

    @Override
    public void onLoadMore() {
        getList(curPage + 1);
    }

    private PopupWindow contractorWindow;

    /**
     * The contractor popup is built on first use. Later calls reload its list from filterModel, so
     * results of a contractor search show up in the open popup.
     */
    private void showContractorWindow() {
        if (filterModel == null) {
            return;
        }

        if (contractorWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<StatusModel>(this, true);
            filterView.setList(filterModel.contractors);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel item) {
                    // The "all" entry restores the tab's default label and clears the contractor
                    // filter.
                    if (item.id.equals("all")) {
                        contractorBtn.setText(R.string.contractor);
                        selectContractor = null;
                    } else {
                        contractorBtn.setText(item.name);
                        selectContractor = item;
                    }
                    contractorWindow.dismiss();

                    // Clears the rows and sets curPage to -1 before reloading, so a load-more
                    // fired before the new first page arrives asks for page 0, not for a page of
                    // the old result set.
                    curPage = -1;
                    memberList.clear();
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
            // A contractor search stores the name and refetches filters with the contractor
            // clickId. When the response arrives, showContractorWindow runs again and updates the
            // popup's list.
            filterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String content) {
                    searchContractorName = content;
                    getFilter(R.id.btn_tab_contractor);
                }
            });
        }else {
            // The popup's content view is the filter view given to createFilterPop, so it can be
            // cast back to update its list.
            StatusFilterView<StatusModel> filterView = (StatusFilterView<StatusModel>) contractorWindow.getContentView();
            filterView.setList(filterModel.contractors);
            // If the popup is already open, for example after a search inside it, only the list is
            // refreshed and it is not shown a second time.
            if (contractorWindow.isShowing()) {
                return;
            }
        }

        contractorBtn.setSelected(true);
        showPop(contractorWindow);
    }

    private PopupWindow typeWindow;

    private void showTypeWindow() {
        if (filterModel == null) {
            return;
        }

        // The worker-type popup is built only on first use, and later calls reuse the same window.
        if (typeWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<StatusModel>(this);
            filterView.setList(filterModel.jobs);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel item) {
                    if (item.id.equals("all")) {
                        typeBtn.setText(R.string.type_of_worker);
                        selectType = null;
                    } else {
                        typeBtn.setText(item.name);
                        selectType = item;
                    }
                    typeWindow.dismiss();
                    // Same reset as in the contractor popup: curPage -1 makes an early load-more
                    // request page 0.
                    curPage = -1;
                    memberList.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();

                    refreshList();
                }
            });

            typeWindow = createFilterPop(filterView);
            typeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    typeBtn.setSelected(false);
                }
            });
        }

        typeBtn.setSelected(true);
        showPop(typeWindow);
    }

    private PopupWindow groupWindow;

    private void showGroupWindow() {
        if (filterModel == null) {
            return;
        }

        // The group popup shows projects on one level and each project's team groups on a second
        // level.
        if (groupWindow == null) {
            DoubleDeckFilterView<ClerkTeamFilterModel, StatusModel> teamFilterView
                    = new DoubleDeckFilterView<ClerkTeamFilterModel, StatusModel>(this);
            teamFilterView.setParentList(filterModel.projects);
            teamFilterView.setOnItemSelectListener(new DoubleDeckFilterView.OnItemSelectListener() {
                @Override
                public void onItemSelect(DoubleDeckFilterView view, int parentPosition, int childPosition) {
                    ClerkTeamFilterModel parentModel = (ClerkTeamFilterModel) view.getParentItem(parentPosition);
                    StatusModel childModel = (StatusModel) view.getChildItem(parentPosition, childPosition);
                    // The "all" project clears both filters. A real project with its "all" group
                    // filters by project only, and a real group sets both project and group.
                    if ("all".equals(parentModel.project.id)) {
                        selectProject = null;
                        selectGroup = null;
                        groupBtn.setText(R.string.team_group);
                    } else {
                        if ("all".equals(childModel.id)) {
                            selectProject = parentModel;
                            selectGroup = null;
                            groupBtn.setText(parentModel.getItemName());
                        } else {
                            selectProject = parentModel;
                            selectGroup = childModel;
                            groupBtn.setText(childModel.getItemName());
                        }
                    }
                    groupWindow.dismiss();

                    // Same reset as in the other popups before the list is reloaded from page 0.
                    curPage = -1;
                    memberList.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();

                    refreshList();
                }
            });

            groupWindow = createFilterPop(teamFilterView);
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

    private void refreshList() {
        getList(0);
    }

    /**
     * Wraps a filter view in a full-size focusable popup whose dismiss animates the panel out
     * before the window really closes.
     */
    private PopupWindow createFilterPop(View contentView) {
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {

            // True while the close animation runs, so repeated dismiss calls during those 300 ms
            // do not start a second animation.
            private boolean isDismiss = false;

            // Every outside call to dismiss, including a tap on the dimmed area and the filters'
            // own dismiss calls, goes through the animated path.
            @Override
            public void dismiss() {
                dismiss(true);
            }

            // With hasAnimation true, the close animation starts once. With false, the flag is
            // reset and the window really closes; this happens when the slide-out animation ends.
            private void dismiss(boolean hasAnimation) {
                if (hasAnimation) {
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
                // Fades the dim background from alpha 152 to 0 over 300 ms; at the animated value
                // 0.5 the alpha is (int)(0.5 * 152) = 76.
                ValueAnimator bgAnim = ValueAnimator.ofFloat(1, 0);
                bgAnim.setTarget(getContentView());
                bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getContentView().setBackgroundColor(Color.argb((int) ((Float) animation.getAnimatedValue() * 152), 0, 0, 0));
                    }
                });
                bgAnim.setDuration(300).start();
                // Slides the ll_container panel up by its own height, from 0 to -1 relative to
                // itself, over 300 ms.
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f
                        , Animation.RELATIVE_TO_SELF, 0f
                        , Animation.RELATIVE_TO_SELF, 0f
                        , Animation.RELATIVE_TO_SELF, -1f);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only when the slide-out ends does the popup close for real, so the
                        // animation is not cut off.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                getContentView().findViewById(R.id.ll_container).startAnimation(animation);
            }
        };
        // Outside touches and focus let the popup be dismissed by touches outside it and by the
        // back key. The transparent background drawable lets the dim colour come from the animated
        // content view.
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A tap on the content view outside the inner panel closes the popup through the animated
        // dismiss.
        window.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // The window's own animation is turned off, because the open and close motion is done by
        // the view animations here.
        window.setAnimationStyle(0);
        return window;
    }

    /**
     * Shows a popup just under the tab line, then fades in the dim background and slides the
     * filter panel down into place.
     */
    private void showPop(final PopupWindow popupWindow) {
        // Below API 24 the popup drops down from tabLine. From 24 on it is placed by hand at the
        // bottom of the tab line's on-screen rect, with its height set to the list container's
        // height.
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            popupWindow.setHeight(listContainer.getHeight());
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }
        // Fades the dim background in from alpha 0 to 152 over 300 ms, the reverse of the fade in
        // hide.
        ValueAnimator bgAnim = ValueAnimator.ofFloat(0, 1);
        bgAnim.setTarget(popupWindow.getContentView());
        bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                popupWindow.getContentView().setBackgroundColor(Color.argb((int) ((Float) animation.getAnimatedValue() * 152), 0, 0, 0));
            }
        });
        bgAnim.setDuration(300).start();
        // Slides the ll_container panel from one panel height above its place down to its final
        // spot.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f
                , Animation.RELATIVE_TO_SELF, 0f
                , Animation.RELATIVE_TO_SELF, -1f
                , Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(animation);
    }
}
