/*
 * Shows a paged list of members that can be filtered, searched and removed in batches, backed by
 * network calls that refill one shared list. onCreate wires the views and starts getFilter(0) and
 * getList(0). Pull-to-refresh, search, filter choices and load-more all go through getList, which
 * rebuilds or appends to memberList, and the adapter redraws that list. getFilter loads the filter
 * options and adds "all" entries to them. The two filter popups are built lazily from those
 * options, and their selections set the select* fields that getList sends as query parameters.
 * Batch mode lets the user check rows and remove them through a confirmation dialog.
 */
package com.selvetra.ixreto.ui.list;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HtUrl;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.manager.ToastManager;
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
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.util.Utility;
import com.selvetra.ixreto.widget.DoubleDeckFilterView;
import com.selvetra.ixreto.widget.EmptyView;
import com.selvetra.ixreto.widget.ListDecoration;
import com.selvetra.ixreto.widget.PtrHeader;
import com.selvetra.ixreto.widget.StatusButton;
import com.selvetra.ixreto.widget.StatusDownButton;
import com.selvetra.ixreto.widget.StatusFilterView;
import com.selvetra.ixreto.widget.TitleBar;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ClerkListCbrActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener, StatusButton.OnCheckedChangeListener {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.ll_search_container)
    private View searchContainer;
    @ViewInject(R.id.rl_container)
    private View listContainer;
    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    @ViewInject(R.id.edit_search)
    private EditText editSearch;
    @ViewInject(R.id.iv_btn_search)
    private Button searchBtn;
    @ViewInject(R.id.btn_tab_team_group)
    private StatusDownButton groupBtn;
    @ViewInject(R.id.btn_tab_worker_type)
    private StatusDownButton typeBtn;
    @ViewInject(R.id.btn_tab_contractor)
    private StatusDownButton contractorBtn;
    @ViewInject(R.id.cb_select_all)
    private StatusButton selectAllCb;
    @ViewInject(R.id.tv_btn_remove)
    private View removeBtn;
    @ViewInject(R.id.ll_btn_container)
    private View btnContainer;
    @ViewInject(R.id.tab_divider)
    private View tabDivider;
    @ViewInject(R.id.ll_tab_search_container)
    private View tabSearchContainer;
    @ViewInject(R.id.ll_tab_search_btn)
    private TextView tabSearchBtn;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    /**
     * Built in onCreate over memberList, so the adapter and this activity share one list; every
     * change to memberList is followed by notifyDataSetChanged.
     */
    private ClerkListZbfAdapter adapter;
    private MenuItem batchProgressMit;

    /**
     * Sent as the searchKey parameter on every list request; set only by the search button, from
     * the search field's current text.
     */
    private String searchKey = null;
    /**
     * Backing list for the adapter: cleared on a page-0 response or a filter change, appended to
     * on each accepted page, and trimmed locally after a removal.
     */
    private ArrayList<MemberModel> memberList = new ArrayList<>();
    /**
     * Null until getFilter succeeds; the tab click handlers fetch it on demand while it is still
     * null, and the popups refuse to open without it.
     */
    private ClerkFilterModel filterModel = null;
    /**
     * Batch mode flag, flipped by the toolbar menu; while true the adapter is in edit mode and the
     * remove/select-all bar is visible.
     */
    private boolean batchProgress = false;
    /**
     * Index of the last page merged into memberList. A page response is accepted only if it is
     * page 0 or exactly curPage + 1. Setting it to -1 after a filter change makes every stale
     * later-page response fail that test.
     */
    private int curPage = 0;

    /**
     * Created once on first use and reused, so their option lists are the filterModel lists
     * present when each window was first shown.
     */
    private PopupWindow typeWindow, groupWindow;
    /**
     * Null means no filter on that field; getList then sends null for the matching parameter.
     */
    private ClerkTeamFilterModel selectProject = null;
    private StatusModel selectGroup = null, selectType = null, selectContractor = null;

    /**
     * Opens the list with no preselected group.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity.getApplicationContext(), ClerkListCbrActivity.class));
    }

    /**
     * Passes the project under the "projectModel" extra, which onCreate reads to preselect a
     * group.
     */
    public static void start(Activity activity, ProjectModel projectModel) {
        Intent intent = new Intent(activity.getApplicationContext(), ClerkListCbrActivity.class);
        intent.putExtra("projectModel", projectModel);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        // Sets the layout whose view ids the @ViewInject fields above refer to.
        setContentView(R.layout.act_clerk_zygs_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A passed project preselects its biddings entry as the group filter and labels the tab
        // with it; selectProject stays null, so the first request sends biddingsId without
        // projectId.
        ProjectModel projectModel = getIntent().getParcelableExtra("projectModel");
        if (null != projectModel) {
            selectGroup = new StatusModel();
            selectGroup.id = projectModel.biddingsId;
            selectGroup.name = projectModel.biddingsName;
            groupBtn.setText(projectModel.biddingsName);
        }

        setSupportActionBar(titleBar.getToolbar());
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Toolbar toolbar = titleBar.getToolbar();
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each menu click flips batch mode and updates the adapter's edit state, the
                // item's title and the bottom button bar together, so the three stay in step.
                batchProgress = !batchProgress;
                adapter.setEdit(batchProgress);
                item.setTitle(batchProgress ? R.string.cancel : R.string.batch_progress);
                btnContainer.setVisibility(batchProgress ? View.VISIBLE : View.GONE);
                return true;
            }
        });

        groupBtn.setOnClickListener(this);
        typeBtn.setOnClickListener(this);
        removeBtn.setOnClickListener(this);
        selectAllCb.setOnCheckedChangeListener(this);

        // This screen has no contractor filter, so the tab and its divider are hidden.
        contractorBtn.setVisibility(View.GONE);
        tabDivider.setVisibility(View.GONE);

        //初始化下拉刷新
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads from page 0, which replaces the list rather than appending to it.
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
        // Pull-to-refresh stays disabled until the first list response, success or page-0 failure,
        // enables it. This stops a pull racing the initial load.
        ptrFrame.setEnabled(false);

        //初始化列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        // The adapter reports row checkbox changes and phone clicks back to this activity's
        // onCheckedChanged and onClick, using the row position stored as the view tag.
        adapter = new ClerkListZbfAdapter(this, memberList);
        adapter.setWaitReview(true);
        adapter.setOnCheckedChangeListener(this);
        adapter.setOnClickListener(this);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // Only member types 2, 3 and 4 have a detail page: type 2 opens the contractor URL
                // and types 3 and 4 open the worker URL, both built from infoId. Any other type
                // returns without opening anything.
                MemberModel model = memberList.get(position);
                RedirectInfo redirectInfo = new RedirectInfo();
                switch (model.type) {
                    case 2: {
                        redirectInfo.url = HtUrl.Companion.contractor(model.infoId);
                        break;
                    }
                    case 3:
                    case 4: {
                        redirectInfo.url = HtUrl.Companion.worker(model.infoId);
                        break;
                    }
                    default: {
                        return;
                    }
                }

                redirectInfo.title = getString(R.string.member_info);
                WebActivity.start(ClerkListCbrActivity.this, redirectInfo);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);

        //搜索container
        emptyView.setLoading();
        tabSearchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search tab toggles the search box, colouring its label green while the box
                // is open and grey while it is closed.
                if (searchContainer.getVisibility() == View.GONE) {
                    tabSearchBtn.setTextColor(getResColor(R.color.color39AC6A));
                    searchContainer.setVisibility(View.VISIBLE);
                } else {
                    tabSearchBtn.setTextColor(getResColor(R.color.colorTextGray));
                    searchContainer.setVisibility(View.GONE);
                }
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting closes the search box and reloads from page 0 using whatever the
                // field holds, including an empty string.
                tabSearchBtn.setTextColor(getResColor(R.color.colorTextGray));
                searchContainer.setVisibility(View.GONE);
                searchKey = editSearch.getText().toString();
                refreshList();
            }
        });

        // Passing 0 as the click id means nothing opens after the filter loads and a failure shows
        // no toast.
        getFilter(0);
        getList(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.batch_process, menu);
        // Kept so the batch menu item can be reached later; the click listener itself acts on the
        // item it is given.
        batchProgressMit = menu.findItem(R.id.mit_batch_progress);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Handles the filter tabs, the bottom remove button and the phone views inside list rows,
        // which the adapter routes here.
        switch (v.getId()) {
            case R.id.btn_tab_team_group: {
                // Before the filter options have loaded, the tap fetches them and passes this
                // tab's id, so the popup opens once the data arrives.
                if (null == filterModel) {
                    getFilter(R.id.btn_tab_team_group);
                    return;
                }
                showGroupWindow();
                break;
            }
            case R.id.btn_tab_worker_type: {
                if (null == filterModel) {
                    getFilter(R.id.btn_tab_worker_type);
                    return;
                }
                showTypeWindow();
                break;
            }
            case R.id.tv_mobile_icon:
            case R.id.tv_mobile_text: {
                // The adapter stores the row position in the tag; that position indexes memberList
                // to find the phone number to call.
                int position = (int) v.getTag();
                Utility.callPhone(this, memberList.get(position).contactPhone);
                break;
            }
            case R.id.tv_btn_remove: {
                // Collects projectMemberId for every checked member. With nothing checked, a
                // prompt is shown and no dialog opens.
                ArrayList<String> list = new ArrayList<>();
                for (MemberModel model : memberList) {
                    if (!model.isChecked)
                        continue;
                    list.add(model.projectMemberId);
                }

                if (list.isEmpty()) {
                    ToastManager.show(this, R.string.pls_select_object);
                    return;
                }

                showRemoveDialog(list);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Asks for confirmation; only the positive button calls remove, and the negative button just
     * closes the dialog.
     */
    private void showRemoveDialog(final ArrayList<String> ids) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.fire_sure)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remove(ids);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void remove(final ArrayList<String> ids) {
        // The progress dialog is dismissed in both the success and the error callbacks.
        showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService().memberFireCbr(ids.toArray(new String[ids.size()]))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object result, String message) {
                        dismissCustomDialog();
                        // On success the removed members are dropped from memberList by
                        // projectMemberId, without reloading. For example, ids [a, c] against rows
                        // a, b, c leaves only b.
                        ArrayList<MemberModel> removeList = new ArrayList<>();
                        for (MemberModel model : memberList) {
                            if (ids.contains(model.projectMemberId)) {
                                removeList.add(model);
                            }
                        }
                        memberList.removeAll(removeList);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(ClerkListCbrActivity.this, throwable);
                    }
                });

        // Registered with the base activity's composite disposable so the subscription can be
        // disposed with the activity.
        getCompositeDisposable().add(disposable);
    }

    @Override
    public void onCheckedChanged(StatusButton button, boolean isChecked) {
        // Two sources arrive here: per-row checkboxes, tagged with their position, and the
        // select-all checkbox.
        switch (button.getId()) {
            case R.id.cb_select: {
                int position = (int) button.getTag();
                // Acts only when the state really changes; this skips redundant callbacks that
                // would cause extra redraws.
                if (memberList.get(position).isChecked != isChecked) {
                    memberList.get(position).isChecked = isChecked;
                    adapter.notifyDataSetChanged();
                    //判断是否全选/非全选
                    boolean hasFalse = false;
                    for (MemberModel model : memberList) {
                        if (!model.isChecked) {
                            hasFalse = true;
                            break;
                        }
                    }

                    // The select-all listener is detached while select-all is synced to the rows.
                    // Otherwise setChecked would re-enter the cb_select_all branch and overwrite
                    // every row. With three rows all checked, unchecking one gives hasFalse =
                    // true; select-all is checked, so true == true and it is set to unchecked.
                    selectAllCb.setOnCheckedChangeListener(null);
                    if (selectAllCb.isChecked() == hasFalse)
                        selectAllCb.setChecked(!hasFalse);

                    selectAllCb.setOnCheckedChangeListener(this);
                }
                break;
            }
            case R.id.cb_select_all: {
                //全选/非全选
                for (MemberModel model : memberList) {
                    // Select-all copies its state to every loaded member; members on pages not yet
                    // loaded are not affected.
                    model.isChecked = isChecked;
                }
                adapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 获取数据列表
     */
    private void getList(final int page) {
        // Each selection field that is null sends a null parameter. The project filter sends the
        // id of the chosen project's own StatusModel.
        Map<String, Object> map = new NetParams.Builder()
                .addParam("page", page)
                .addParam("searchKey", searchKey)
                .addParam("projectId", selectProject == null ? null : selectProject.project.id)
                .addParam("biddingsId", selectGroup == null ? null : selectGroup.id)
                .addParam("jobId", selectType == null ? null : selectType.id)
                .addParam("contractorId", selectContractor == null ? null : selectContractor.id)
                .create();
        RetrofitClient.getNetworkService().getClerkListZygs(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<MemberModel>>() {
                    @Override
                    public void accept(Page<MemberModel> pageData, String msg) {
                        // Page 0 resets curPage and clears the list before appending, and sets the
                        // load-more footer from pageData.last. A later page is accepted only if it
                        // follows curPage directly. Anything else is a stale response, for example
                        // page 3 arriving after a filter change set curPage to -1, and it is
                        // dropped before touching the views.
                        if (page == 0) {
                            curPage = 0;
                            memberList.clear();
                            if (pageData.last)
                                recyclerView.setNoMore(true);
                            else
                                recyclerView.resetNoMore();
                        } else if (curPage + 1 == page) {
                            curPage = page;
                            recyclerView.setNoMore(pageData.last);
                        } else {
                            return;
                        }

                        // Reached only for accepted pages: it sets the empty view's empty state,
                        // re-enables and completes pull-to-refresh, then appends the page content.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        memberList.addAll(pageData.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A failed first page ends the refresh, sets the empty view with false and
                        // reports the error. A failed later page only clears the no-more flag, so
                        // another load-more can ask for the same page again.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(ClerkListCbrActivity.this, e);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    /**
     * 获取过滤分类数据
     */
    private void getFilter(final int clickId) {
        // The response is changed in place before use, and the popups read these lists when they
        // are built.
        Disposable disposable = RetrofitClient.getNetworkService().getClerkListFilterCbr()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ClerkFilterModel>() {
                    @Override
                    public void accept(ClerkFilterModel model, String message) {
                        filterModel = model;

                        // Every real project gets an "all" child at index 0, which means the whole
                        // project with no specific group.
                        for (ClerkTeamFilterModel teamModel : filterModel.projects) {
                            StatusModel statusModel = new StatusModel();
                            statusModel.name = getString(R.string.all);
                            statusModel.id = "all";
                            teamModel.biddingsList.add(0, statusModel);
                        }

                        // A synthetic "all" project, selected by default, goes first. Its only
                        // child is "all", so picking it clears both project and group.
                        ClerkTeamFilterModel teamModel = new ClerkTeamFilterModel();
                        teamModel.project = new StatusModel();
                        teamModel.project.id = "all";
                        teamModel.project.name = getString(R.string.all);
                        teamModel.isSelected = true;

                        StatusModel statusModel = new StatusModel();
                        statusModel.name = getString(R.string.all);
                        statusModel.id = "all";
                        teamModel.biddingsList.add(statusModel);
                        filterModel.projects.add(0, teamModel);

                        // An "all" job, selected by default, is put first in the worker-type list.
                        statusModel = new StatusModel();
                        statusModel.name = getString(R.string.all);
                        statusModel.id = "all";
                        statusModel.isSelected = true;
                        filterModel.jobs.add(0, statusModel);

                        // Maps each status value to its display name for the adapter to use when
                        // labelling rows.
                        HashMap<String, String> statusMap = new HashMap<>();
                        for (StatusModel sModel : filterModel.status) {
                            statusMap.put(sModel.value, sModel.getName());
                        }
                        adapter.setStatusMap(statusMap);

                        // Completes a tab tap that arrived before the data had loaded by opening
                        // the popup that was asked for.
                        if (clickId == R.id.btn_tab_team_group) {
                            showGroupWindow();
                        } else if (clickId == R.id.btn_tab_worker_type) {
                            showTypeWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only fetches started by a tab tap, which pass a nonzero view id, report
                        // errors; the silent fetch from onCreate passes 0.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(ClerkListCbrActivity.this, throwable);
                        }
                    }
                });

        getCompositeDisposable().add(disposable);
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last accepted one; getList drops the response if curPage has
        // moved on in the meantime.
        getList(curPage + 1);
    }

    /**
     * Needs filterModel, since the popup lists filterModel.jobs.
     */
    private void showTypeWindow() {
        if (null == filterModel) {
            return;
        }

        if (null == typeWindow) {
            StatusFilterView<StatusModel> typeFilterView = new StatusFilterView<>(this);
            typeFilterView.setList(filterModel.jobs);
            typeFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int pos, StatusModel data) {
                    // The "all" entry clears the worker-type filter and restores the tab's default
                    // label; any other entry filters by it and labels the tab with its name.
                    if (data.id.equals("all")) {
                        typeBtn.setText(R.string.type_of_worker);
                        selectType = null;
                    } else {
                        typeBtn.setText(data.name);
                        selectType = data;
                    }

                    typeWindow.dismiss();
                    // Resetting to -1 and clearing the list before refreshList makes any late
                    // response for a later page fail the curPage + 1 check. Only the new page-0
                    // response then fills the list.
                    curPage = -1;
                    memberList.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });

            typeWindow = createFilterPop(typeFilterView);
            typeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The tab's selected state follows the popup: set when it is shown, cleared in
                    // this dismiss callback.
                    typeBtn.setSelected(false);
                }
            });
        }

        typeBtn.setSelected(true);
        showPop(typeWindow);
    }

    private void showGroupWindow() {
        if (null == filterModel) {
            return;
        }

        if (null == groupWindow) {
            // Shows projects on one side and each project's groups on the other, using the "all"
            // entries that getFilter inserted.
            DoubleDeckFilterView groupFilterView = new DoubleDeckFilterView<>(this);
            groupFilterView.setParentList(filterModel.projects);
            groupFilterView.setOnItemSelectListener(new DoubleDeckFilterView.OnItemSelectListener() {
                @Override
                public void onItemSelect(DoubleDeckFilterView view, int parentPos, int childPos) {
                    ClerkTeamFilterModel teamModel = (ClerkTeamFilterModel) view.getParentItem(parentPos);
                    StatusModel groupModel = (StatusModel) view.getChildItem(parentPos, childPos);
                    // Three cases. The "all" project clears both fields and restores the default
                    // label. A project's "all" child filters by project only and shows the project
                    // name. A specific group sets both fields and shows the group name.
                    if ("all".equals(teamModel.project.id)) {
                        selectProject = null;
                        selectGroup = null;
                        groupBtn.setText(R.string.team_group);
                    } else if ("all".equals(groupModel.id)) {
                        selectProject = teamModel;
                        selectGroup = null;
                        groupBtn.setText(teamModel.getItemName());
                    } else {
                        selectProject = teamModel;
                        selectGroup = groupModel;
                        groupBtn.setText(groupModel.getItemName());
                    }

                    groupWindow.dismiss();
                    curPage = -1;
                    memberList.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });

            groupWindow = createFilterPop(groupFilterView);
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
     * Builds a full-screen popup that fades in a dark backdrop and slides its content in and out
     * itself. The content view must contain a view with id ll_container, since both animations
     * target it.
     */
    private PopupWindow createFilterPop(View view) {
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            // 防止关闭动画重复触发
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                // Every outside call, including back presses, backdrop taps and item selection,
                // goes through the animated path.
                dismiss(true);
            }

            // true starts the closing animation once; false, used when that animation ends, resets
            // the flag and closes the window.
            private void dismiss(boolean animation) {
                if (animation) {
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
                ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f); // 透明度动画
                animator.setTarget(getContentView());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float f = (float) animation.getAnimatedValue();
                        // The backdrop alpha goes from 152 down to 0, so halfway, at f = 0.5, it
                        // is (int) (0.5 * 152) = 76.
                        getContentView().setBackgroundColor(Color.argb((int) (f * 152), 0, 0, 0));
                    }
                });
                animator.setDuration(300).start();

                // Slides ll_container from its place up by one full height of itself over the same
                // 300 ms as the fade.
                TranslateAnimation popAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -1);
                popAnim.setDuration(300);
                popAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The window is closed only after the slide ends, so the slide-up plays
                        // before the window disappears.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                getContentView().findViewById(R.id.ll_container).startAnimation(popAnim);
            }
        };
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable is set so that outside touches dismiss the popup. Its colour 0 is
        // transparent, leaving the animated content background as the only visible dimming.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // A tap on the backdrop reaches this listener and closes the popup through the animated
        // dismiss.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Turns off the window's own animation so only the custom fade and slide run.
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }

    private void showPop(final PopupWindow popupWindow) {
        // Before Android N the popup drops down under tabLine. From N on it is placed with
        // showAtLocation at the bottom of tabLine's on-screen rectangle, with its height set to
        // match listContainer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            popupWindow.setHeight(listContainer.getHeight());
            popupWindow.showAtLocation(listContainer, 0, 0, rect.bottom);
        }

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f); // 透明度动画
        animator.setTarget(popupWindow.getContentView());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // Fades the backdrop alpha from 0 up to 152 over 300 ms, the reverse of the
                // closing fade.
                popupWindow.getContentView().setBackgroundColor(Color.argb((int) (f * 152), 0, 0, 0));
            }
        });
        animator.setDuration(300).start();

        // Slides ll_container down from one own height above into place, matching the slide-up
        // when the popup closes.
        TranslateAnimation popAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        popAnim.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(popAnim);
    }

}
