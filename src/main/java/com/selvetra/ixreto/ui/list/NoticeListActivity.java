/*
 * Shows a paged list of notices from the network service, filtered by project group, bidding,
 * sub-company and publisher type, which the user picks in drop-down popup windows. onCreate reads
 * the user's role, may preselect a bidding from the launch Intent, wires the buttons, the
 * pull-to-refresh frame and the recycler, then asks for filter data and page 0. getList builds its
 * request from the shared selection fields selectFilialeName, selectProject, selectGroup and
 * selectType, and either replaces or appends to memberList; listGeneration and curPage drop stale
 * or out-of-order replies. Each popup is built the first time it is needed and then reused;
 * picking an item updates the selection fields and usually reloads through refreshList. For roles
 * 0 and 2 a second panel chains sub-company, project and bidding lists, where each fetch enables
 * the next step, and the done button applies the choice.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.BidModel;
import com.selvetra.ixreto.model.ClerkTeamFilterModel;
import com.selvetra.ixreto.model.NoticeFilterModel;
import com.selvetra.ixreto.model.NoticeModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.ProjectModel;
import com.selvetra.ixreto.model.ProjectZbfModel;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.SubCompanyModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.me.NoticeDetailActivity;
import com.selvetra.ixreto.ui.me.PubNoticeActivity;
import com.selvetra.ixreto.util.ScreenUtils;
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
import java.util.Map;

/**
 * Acts as the click listener for every filter tab and the done button, and as the recycler's
 * load-more listener, which asks for the page after curPage.
 */
public class NoticeListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {
    private static final int REQUEST_SELECT_PROJECT = 1000;
    /**
     * Request code passed to PubNoticeActivity; onActivityResult reloads from page 0 when that
     * screen returns RESULT_OK with this code.
     */
    private static final int REQUEST_CODE_PUBLISH = 1001;

    /**
     * Opens the list with no preselected bidding, so the group tab keeps its default text.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), NoticeListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Puts the BidModel under the "bidModel" extra; onCreate turns its biddingsId and name into
     * selectGroup, so the first request is already filtered by that bidding.
     */
    public static void start(Activity activity, BidModel bidModel) {
        Intent intent = new Intent(activity.getApplicationContext(), NoticeListActivity.class);
        intent.putExtra("bidModel", bidModel);
        activity.startActivity(intent);
    }

    /**
     * Same as the BidModel variant, except that onCreate reads biddingsId and biddingsName from
     * the ProjectModel extra.
     */
    public static void start(Activity activity, ProjectModel projectModel) {
        Intent intent = new Intent(activity.getApplicationContext(), NoticeListActivity.class);
        intent.putExtra("projectModel", projectModel);
        activity.startActivity(intent);
    }

    /**
     * Fields annotated with ViewInject are looked up by the ids in their annotations; onCreate
     * uses them right after super.onCreate, so they must be bound by then.
     */
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.btn_tab_team_group)
    private StatusDownButton groupBtn;
    @ViewInject(R.id.btn_tab_publisher)
    private StatusDownButton publisherBtn;
    /**
     * Anchor for the group and publisher popups, which open right below it.
     */
    @ViewInject(R.id.v_tab_line)
    private View tabLine;

    /**
     * On API 24 and above its height becomes the height of the group and publisher popups, so they
     * cover the list area below the tabs.
     */
    @ViewInject(R.id.rl_container)
    private View listContainer;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    private NoticeListAdapter adapter;
    /**
     * Backing list shared with the adapter; every change must be followed by notifyDataSetChanged.
     * Item clicks use the adapter position as an index into it.
     */
    private ArrayList<NoticeModel> memberList = new ArrayList<>();
    private PopupWindow groupWindow;
    private PopupWindow publisherWindow;

    /**
     * Filter data for the group and publisher popups, null until getFilter succeeds; both tabs
     * check it and fetch it first when it is missing.
     */
    private NoticeFilterModel filterModel = null;
    /**
     * Last page merged into memberList. Setting it to -1 when filters change makes pending
     * load-more replies fail the curPage + 1 == page check: a reply for page 3 sees 0 != 3 and is
     * dropped. The next page 0 reply sets it back to 0.
     */
    private int curPage = 0;
    /**
     * Increased by each page 0 request; replies tagged with an older generation are ignored, so a
     * slow reply for old filters cannot overwrite a newer list.
     */
    private int listGeneration = 0;
    /**
     * Project chosen in the group popup or in the project step; its project.id is sent as
     * projectId, and null sends no project filter.
     */
    private ClerkTeamFilterModel selectProject = null;
    /**
     * Sub-company name sent as filialeName; null means no sub-company filter.
     */
    private String selectFilialeName = null;
    /**
     * Bidding filter whose id goes out as biddingsId. It is set from the launch Intent, the group
     * popup or the biddings popup.
     */
    private StatusModel selectGroup = null;
    /**
     * Publisher filter from the publisher popup; its value is sent as creatorType, and null means
     * all publishers.
     */
    private StatusModel selectType = null;

    /**
     * Hook called by the base activity; it sets act_notice_list as the content view.
     */
    @Override
    protected void initLayout() {
        setContentView(R.layout.act_notice_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the role from the shared user model, which must already be loaded when this screen
        // opens. roleType later decides which group filter the tab button opens.
        int type = AppManager.shared.getUserModel().user.type;
        roleType = type;
        // Only roles 0 and 2 install the toolbar as the action bar, so only they get the publish
        // menu and back navigation. The panel buttons are wired here too.
        if (type == 0 || type == 2) {
            setSupportActionBar(titleBar.getToolbar());
            titleBar.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Starts the publish screen for a result, so a successful publish reloads the
                    // list in onActivityResult. Returning false leaves the menu event unconsumed.
                    PubNoticeActivity.start(NoticeListActivity.this, REQUEST_CODE_PUBLISH);
                    return false;
                }
            });
            titleBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            companyBtn.setOnClickListener(this);
            projectBtn.setOnClickListener(this);
            biddingBtn.setOnClickListener(this);
            btnDone.setOnClickListener(this);
        }

        // A bidding passed through start(Activity, BidModel) fills selectGroup and the tab label
        // before the first getList, so page 0 is already filtered.
        BidModel bidModel = getIntent().getParcelableExtra("bidModel");
        if (bidModel != null) {
            selectGroup = new StatusModel();
            selectGroup.id = bidModel.biddingsId;
            selectGroup.name = bidModel.name;
            groupBtn.setText(bidModel.name);
        }

        // If both extras are present, this block runs last and its bidding wins.
        ProjectModel projectModel = getIntent().getParcelableExtra("projectModel");
        if (projectModel != null) {
            selectGroup = new StatusModel();
            selectGroup.id = projectModel.biddingsId;
            selectGroup.name = projectModel.biddingsName;
            groupBtn.setText(projectModel.biddingsName);
        }

        groupBtn.setOnClickListener(this);
        publisherBtn.setOnClickListener(this);

        ptrFrame.setLastUpdateTimeRelateObject(this);
        // Pulling down reloads page 0 with the current filters. A pull is allowed only when the
        // content can no longer scroll up.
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
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the padding of 15dp above and 10dp below is
        // converted to pixels for the screen density.
        PtrHeader header = new PtrHeader(this);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pulling stays off until the first list reply or failure turns it on, so a refresh cannot
        // start while the first load is running.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        adapter = new NoticeListAdapter(this, memberList);
        adapter.setWaitReview(true);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long itemId) {
                // position indexes memberList directly, which works because the adapter was built
                // on this same list.
                NoticeDetailActivity.start(NoticeListActivity.this, memberList.get(position).id);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        // The empty view starts in its loading state; getList later switches it to the empty state
        // on success or to the error state on failure.
        recyclerView.setEmptyView(emptyView);
        emptyView.setLoading();

        // getFilter(0) preloads filter data quietly: 0 matches no tab id, so no popup opens, and
        // the clickId > 0 check keeps errors from being shown.
        getFilter(0);
        getList(0);
    }

    /**
     * Inflates the publish menu. It shows only where onCreate made the toolbar the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.publish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each filter tab either fetches its data first or shows its popup. The done button applies
     * the panel choice.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_tab_team_group:
                // Role 0 opens the sub-company, project and bidding panel. Other roles get the
                // two-level popup, and when getFilter has not yet succeeded it is fetched with
                // this id so that its reply opens the popup.
                if (roleType == 0) {
                    selectBiddingContainer.setVisibility(View.VISIBLE);
                } else {
                    if (filterModel == null) {
                        getFilter(view.getId());
                    } else {
                        showGroupWindow();
                    }
                }
                break;
            // Same pattern for the publisher tab: fetch first if needed, and the reply opens the
            // popup.
            case R.id.btn_tab_publisher: {
                if (filterModel == null) {
                    getFilter(view.getId());
                } else {
                    showPublisherWindow();
                }
                break;
            }

            // Labels the group tab with the most specific choice, checking bidding, then project,
            // then sub-company, else the all string. A project picked without a bidding shows the
            // project name. Then page 0 is reloaded and the panel is hidden.
            case R.id.btn_done: {
                if (selectGroup != null) {
                    groupBtn.setText(selectGroup.name);
                } else if (selectProject != null) {
                    groupBtn.setText(selectProject.project.name);
                } else if (!TextUtils.isEmpty(selectFilialeName)) {
                    groupBtn.setText(selectFilialeName);
                } else {
                    groupBtn.setText(R.string.all);
                }
                refreshList();
                selectBiddingContainer.setVisibility(View.GONE);
                break;
            }
            // Sub-company names are fetched once; later clicks reuse companys.
            case R.id.btn_tab_select_sub_company: {
                if (companys == null) {
                    getSubCompayNames();
                } else {
                    showCompanyWindow();
                }
                break;
            }
            // showProjectWindow and showBiddingsWindow check for themselves that earlier steps are
            // done and tell the user if not.
            case R.id.btn_tab_select_project: {
                showProjectWindow();
                break;
            }
            case R.id.btn_tab_select_bidding: {
                showBiddingsWindow();
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored, whatever their request code.
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == REQUEST_CODE_PUBLISH && resultCode == RESULT_OK) {
            // Clears the list and shows loading before the reload; curPage = -1 makes any pending
            // load-more reply fail its page check.
            curPage = -1;
            memberList.clear();
            recyclerView.resetNoMore();
            emptyView.setLoading();
            adapter.notifyDataSetChanged();
            refreshList();
        }
    }

    /**
     * Fetches one page with the current filters. Page 0 starts a new generation and replaces the
     * list; a higher page keeps the generation and is appended only if it comes right after
     * curPage.
     */
    private void getList(int page) {
        // Example: with listGeneration at 4, a refresh tags its request 5. A later load-more of
        // page 1 also carries 5, while any reply tagged 4 is dropped.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // Filters that are not selected are passed as null.
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("filialeName", selectFilialeName)
                .addParam("projectId", selectProject == null ? null : selectProject.project.id)
                .addParam("biddingsId", selectGroup == null ? null : selectGroup.id)
                .addParam("creatorType", selectType == null ? null : selectType.value)
                .create();

        // The request runs on an io thread and the reply arrives on the main thread, so the
        // callbacks can touch views and memberList directly.
        RetrofitClient.getNetworkService().getNoticeList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<NoticeModel>>() {
                    @Override
                    public void accept(Page<NoticeModel> result, String tip) {
                        if (generation != listGeneration) return;
                        // A page 0 reply resets paging, clears the old items and sets the no-more
                        // flag from result.last.
                        if (page == 0) {
                            curPage = 0;
                            memberList.clear();
                            if (result.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else {
                            // Drops a page that does not follow the last one merged: with curPage
                            // at 1, only a reply for page 2 is appended.
                            if (curPage + 1 != page) return;
                            curPage = page;
                            recyclerView.setNoMore(result.last);
                        }

                        // Moves the empty view from loading to its empty state, for when the list
                        // ends up with no items. The failure path passes false instead.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        // New items are appended after any clearing, so a page 0 reply alone makes
                        // up the list.
                        memberList.addAll(result.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a page 0 failure ends the refresh and shows the error. A load-more
                        // failure just clears the no-more flag so that loading can be tried again.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(NoticeListActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    /**
     * Loads filter data for the group and publisher popups. clickId is the tab that asked for it:
     * on success that popup opens, and failures are shown to the user only when clickId is above
     * 0.
     */
    private void getFilter(final int clickId) {
        RetrofitClient.getNetworkService().getNoticeFilter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<NoticeFilterModel>() {
                    @Override
                    public void accept(final NoticeFilterModel dataModel, String tip) {
                        // Puts an entry with id "all" at the head of each project's biddings list.
                        // The popup listeners treat that id as clearing the bidding filter.
                        filterModel = dataModel;
                        for (ClerkTeamFilterModel clerkTeamFilterModel : filterModel.projects) {
                            StatusModel model = new StatusModel();
                            model.name = NoticeListActivity.this.getString(R.string.all);
                            model.id = "all";
                            clerkTeamFilterModel.biddingsList.add(0, model);
                        }
                        // Adds an all project at index 0, selected by default, holding only an all
                        // bidding. Picking it clears both project and bidding filters.
                        ClerkTeamFilterModel clerkTeamFilterModel = new ClerkTeamFilterModel();
                        clerkTeamFilterModel.project = new StatusModel();
                        clerkTeamFilterModel.project.id = "all";
                        clerkTeamFilterModel.project.name = NoticeListActivity.this.getString(R.string.all);
                        clerkTeamFilterModel.isSelected = true;
                        StatusModel model = new StatusModel();
                        model.name = NoticeListActivity.this.getString(R.string.all);
                        model.id = "all";
                        clerkTeamFilterModel.biddingsList.add(model);
                        filterModel.projects.add(0, clerkTeamFilterModel);

                        // An all publisher at index 0, also selected, lets the publisher popup
                        // clear selectType.
                        model = new StatusModel();
                        model.name = NoticeListActivity.this.getString(R.string.all);
                        model.id = "all";
                        model.isSelected = true;
                        filterModel.creator.add(0, model);

                        // Opens the popup of the tab that triggered the fetch. The preload with 0
                        // opens nothing.
                        if (clickId == R.id.btn_tab_team_group) {
                            showGroupWindow();
                        } else if (clickId == R.id.btn_tab_publisher) {
                            showPublisherWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(NoticeListActivity.this, throwable);
                        }
                    }
                });
    }

    /**
     * Asks for the page after the last one merged. After a filter change curPage is -1, so this
     * becomes a page 0 request with a new generation.
     */
    @Override
    public void onLoadMore() {
        getList(curPage + 1);
    }

    /**
     * Built on first use from filterModel.creator; later calls only mark the tab and show the same
     * window. Choosing an entry sets selectType, or null for the all entry, and reloads page 0.
     */
    private void showPublisherWindow() {
        if (filterModel == null) return;
        if (publisherWindow == null) {
            final StatusFilterView groupView = new StatusFilterView(this);
            groupView.setList(filterModel.creator);
            groupView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView filterView, int position, StatusModel data) {
                    // The all entry puts back the tab's default label and clears the filter.
                    if (data.id.equals("all")) {
                        publisherBtn.setText(R.string.publisher);
                        selectType = null;
                    } else {
                        publisherBtn.setText(data.name);
                        selectType = data;
                    }
                    // Closes the popup, clears the list and shows loading before the reload;
                    // curPage = -1 makes pending load-more replies fail the page check.
                    publisherWindow.dismiss();
                    curPage = -1;
                    memberList.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            publisherWindow = createFilterPop(groupView);
            publisherWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    publisherBtn.setSelected(false);
                }
            });
        }
        // The tab stays selected while the popup is open; the dismiss listener clears it.
        publisherBtn.setSelected(true);
        showPop(publisherWindow);
    }

    /**
     * Two-level popup: parent rows are projects from filterModel.projects, and child rows are each
     * project's biddings.
     */
    private void showGroupWindow() {
        if (filterModel == null) return;
        if (groupWindow == null) {
            // When a bidding is preselected, it is marked in every project that contains it and
            // those projects are marked selected; every other entry, the all project included, is
            // unmarked. This runs only when the window is first built.
            if (selectGroup != null) {
                for (ClerkTeamFilterModel projectZbfModel : filterModel.projects) {
                    boolean hasSelect = false;
                    for (StatusModel model : projectZbfModel.biddingsList) {
                        if (model.id.equals(selectGroup.id)) {
                            model.isSelected = true;
                            hasSelect = true;
                        } else {
                            model.isSelected = false;
                        }
                    }
                    projectZbfModel.isSelected = hasSelect;
                }
            }

            final DoubleDeckFilterView groupView = new DoubleDeckFilterView(this);
            groupView.setParentList(filterModel.projects);
            groupView.setOnItemSelectListener(new DoubleDeckFilterView.OnItemSelectListener() {
                @Override
                public void onItemSelect(DoubleDeckFilterView filterView, int parentPosition, int childPosition) {
                    ClerkTeamFilterModel parentData = (ClerkTeamFilterModel) filterView.getParentItem(parentPosition);
                    StatusModel childData = (StatusModel) filterView.getChildItem(parentPosition, childPosition);

                    // Three cases. The all project clears both filters. A real project with its
                    // all bidding filters by project only. Otherwise project and bidding are both
                    // set and the tab shows the bidding name.
                    if ("all".equals(parentData.project.id)) {
                        selectProject = null;
                        selectGroup = null;
                        groupBtn.setText(R.string.all);
                    } else if ("all".equals(childData.id)) {
                        selectProject = parentData;
                        selectGroup = null;
                        groupBtn.setText(parentData.getItemName());
                    } else {
                        selectProject = parentData;
                        selectGroup = childData;
                        groupBtn.setText(childData.getItemName());
                    }

                    // Same reset and reload as the publisher popup.
                    groupWindow.dismiss();
                    curPage = -1;
                    memberList.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            groupWindow = createFilterPop(groupView);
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

    /**
     * Restarts from page 0 with the current filters. Its new generation makes replies still in
     * flight be ignored.
     */
    private void refreshList() {
        getList(0);
    }

    /**
     * Wraps a filter view in a full-size, focusable popup whose dismiss plays an exit animation
     * first. The content view must hold ll_container, which both showing and hiding animate.
     */
    private PopupWindow createFilterPop(View contentView) {
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true) {
            // Keeps the exit animation from starting twice if dismiss is called again during the
            // 300 ms slide-out, for example by a second tap.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            // dismiss(true) starts the animation. When it ends, dismiss(false) resets the flag and
            // closes the window for real, so the same window can be shown and dismissed again
            // later.
            private void dismiss(boolean isWithAnim) {
                if (isWithAnim) {
                    if (isDismiss) return;
                    isDismiss = true;
                    hide();
                } else {
                    isDismiss = false;
                    super.dismiss();
                }
            }

            private void hide() {
                // Fades the dim overlay from alpha 152 down to 0 over 300 ms; at the halfway value
                // 0.5 the color is argb(76, 0, 0, 0).
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
                valueAnimator.setTarget(getContentView());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        getContentView().setBackgroundColor(Color.argb((int) ((float) valueAnimator.getAnimatedValue() * 152), 0, 0, 0));
                    }
                });
                valueAnimator.setDuration(300).start();

                // Slides ll_container up by its own height, from y offset 0 to -1 of itself.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -1f);
                translateAnimation.setDuration(300);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Closes the window only once the slide has finished, so the animation
                        // stays visible.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
            }
        };
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A fully transparent background, so only the animated overlay color darkens the screen.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // A tap on the content view closes the popup through the animated dismiss.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // Window animations are turned off because showing and hiding animate the content view
        // directly.
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }

    /**
     * Shows a popup below tabLine. On API 24 and above it is placed at the bottom of tabLine's
     * on-screen rect with listContainer's height; older versions use showAsDropDown. The overlay
     * then fades in to alpha 152 while ll_container slides down from -1 to 0 of its height, both
     * over 300 ms.
     */
    private void showPop(PopupWindow popupWindow) {
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            Rect location = new Rect();
            tabLine.getGlobalVisibleRect(location);
            popupWindow.setHeight(listContainer.getHeight());
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, location.bottom);
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setTarget(popupWindow.getContentView());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                popupWindow.getContentView().setBackgroundColor(Color.argb((int) ((float) valueAnimator.getAnimatedValue() * 152), 0, 0, 0));
            }
        });
        valueAnimator.setDuration(300).start();
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
    }

    //<editor-fold desc="zbf">
    @ViewInject(R.id.v_line1)
    private View line1;
    /**
     * line1, line2 and line3 anchor the sub-company, project and bidding popups through
     * showPop(PopupWindow, View).
     */
    @ViewInject(R.id.v_line2)
    private View line2;
    @ViewInject(R.id.v_line3)
    private View line3;
    @ViewInject(R.id.btn_tab_select_sub_company)
    private StatusDownButton companyBtn;
    @ViewInject(R.id.btn_tab_select_project)
    private StatusDownButton projectBtn;
    @ViewInject(R.id.btn_tab_select_bidding)
    private StatusDownButton biddingBtn;
    /**
     * Applies the panel choice to the group tab and reloads the list; see onClick.
     */
    @ViewInject(R.id.btn_done)
    private View btnDone;


    /**
     * Panel holding the sub-company, project and bidding steps. The group tab shows it for role 0,
     * and done hides it.
     */
    @ViewInject(R.id.rl_select_bidding_container)
    private View selectBiddingContainer;

    private PopupWindow companyWindow;
    private PopupWindow projectWindow;
    private PopupWindow biddingsWindow;
    /**
     * Sub-company entries with an all entry first. It is null until the first fetch, which is how
     * onClick decides whether to fetch.
     */
    public ArrayList<StatusModel> companys;
    /**
     * Projects of the chosen sub-company, all entry first. Null means no sub-company has been
     * chosen, and the project and bidding steps then refuse to open.
     */
    public ArrayList<ProjectZbfModel> projects = null;
    /**
     * Biddings of the chosen project, all entry first; null until a project is picked.
     */
    public ArrayList<BidModel> biddingList = null;
    /**
     * Search text from the project and bidding popups. It is kept and sent again with every later
     * fetch of that list.
     */
    private String searchProjectName = "";
    private String searchBiddingName = "";
    /**
     * Copied from the user model in onCreate; onClick uses it to choose between the panel and the
     * popup for the group tab.
     */
    private int roleType = 0;

    /**
     * Fetches sub-company names behind a progress dialog. Each name becomes an entry whose id and
     * name are both that name, a fixed all entry goes first, and the company popup then opens.
     */
    private void getSubCompayNames() {
        showCustomDialog();
        RetrofitClient.getNetworkService().getFilialeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SubCompanyModel>() {
                    @Override
                    public void accept(SubCompanyModel companyModel) {
                        dismissCustomDialog();
                        companys = new ArrayList<>();
                        StatusModel all = new StatusModel();
                        all.id = "all";
                        all.name = "全部";
                        companys.add(all);
                        for (String name : companyModel.list) {
                            StatusModel statusModel = new StatusModel();
                            statusModel.id = name;
                            statusModel.name = name;
                            companys.add(statusModel);
                        }
                        showCompanyWindow();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(NoticeListActivity.this, throwable);
                    }
                });
    }

    /**
     * Loads the projects of selectFilialeName, filtered by searchProjectName, and puts an all
     * entry at index 0. On success the project button gets its enabled border and the project
     * popup opens or refreshes; on failure the company popup is shown again.
     */
    private void getProjectListByFilialeName() {
        showCustomDialog();
        Map<String, Object> params = new NetParams.Builder()
                .addParam("filialeName", selectFilialeName)
                .addParam("projectKey", searchProjectName == null ? null : searchProjectName)
                .create();
        RetrofitClient.getNetworkService().getProjectListZbf(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<ProjectZbfModel>>() {
                    @Override
                    public void accept(Page<ProjectZbfModel> result, String tip) {
                        projectBtn.setBackgroundResource(R.drawable.shape_border_rect_cccccc_4);
                        dismissCustomDialog();
                        projects = result.content;
                        ProjectZbfModel projectZbfModel = new ProjectZbfModel();
                        projectZbfModel.id = "all";
                        projectZbfModel.name = "全部";
                        projects.add(0, projectZbfModel);
                        showProjectWindow();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(NoticeListActivity.this, throwable);
                        showCompanyWindow();
                    }
                });

    }

    /**
     * Loads up to 1000 biddings of the selected project, filtered by searchBiddingName; with no
     * project selected, projectId is null. Success enables the bidding button, adds an all entry
     * and opens or refreshes the bidding popup; failure goes back to the project popup.
     */
    private void getBiddingsList() {
        showCustomDialog();
        Map<String, Object> params = new NetParams.Builder()
                .addParam("size", 1000)
                .addParam("projectId", selectProject == null ? null : selectProject.project.id)
                .addParam("name", searchBiddingName == null ? null : searchBiddingName)
                .create();
        RetrofitClient.getNetworkService().getZbfBidList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<BidModel>>() {
                    @Override
                    public void accept(Page<BidModel> result, String tip) {
                        biddingBtn.setBackgroundResource(R.drawable.shape_border_rect_cccccc_4);
                        dismissCustomDialog();
                        biddingList = result.content;
                        BidModel bidModel = new BidModel();
                        bidModel.biddingsId = "all";
                        bidModel.name = "全部";
                        biddingList.add(0, bidModel);
                        showBiddingsWindow();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(NoticeListActivity.this, throwable);
                        showProjectWindow();
                    }
                });

    }

    /**
     * Needs the list from getSubCompayNames; the popup is built once and then reused.
     */
    private void showCompanyWindow() {
        if (companys == null) return;
        if (companyWindow == null) {
            final StatusFilterView companyView = new StatusFilterView(this);
            companyView.setList(companys);
            companyView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView filterView, int position, StatusModel data) {
                    // The all entry clears the sub-company filter; any other entry filters by its
                    // name.
                    if (data.id.equals("all")) {
                        selectFilialeName = null;
                    } else {
                        StatusModel statusModel = data;
                        selectFilialeName = statusModel.name;
                    }
                    // A new sub-company resets the later steps: the project and bidding labels go
                    // back to their prompts, both buttons get the disabled border, and the cached
                    // lists and the project and bidding choices are cleared. Then projects for the
                    // new choice are fetched.
                    companyBtn.setText(data.name);
                    companyWindow.dismiss();
                    projectBtn.setText(R.string.select_project_please);
                    biddingBtn.setText(R.string.select_bidding_please);
                    projectBtn.setBackgroundResource(R.drawable.shape_border_rect_cccccc_4_disable);
                    biddingBtn.setBackgroundResource(R.drawable.shape_border_rect_cccccc_4_disable);
                    projects = null;
                    biddingList = null;
                    selectProject = null;
                    selectGroup = null;
                    getProjectListByFilialeName();
                }
            });
            companyWindow = createFilterPop(companyView);
            companyWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    companyBtn.setSelected(false);
                }
            });
        }
        companyBtn.setSelected(true);
        // Anchored to line1 through the panel variant of showPop.
        showPop(companyWindow, line1);
    }

    /**
     * Needs a loaded project list; otherwise the user is asked to pick a sub-company first.
     */
    private void showProjectWindow() {
        if (projects == null) {
            Toast.makeText(this, R.string.select_sub_company_please, Toast.LENGTH_SHORT).show();
            return;
        }
        if (projectWindow == null) {
            final StatusFilterView projectView = new StatusFilterView<ProjectZbfModel>(this, true);
            projectView.setList(projects);
            projectView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<ProjectZbfModel>() {
                @Override
                public void onItemClick(StatusFilterView filterView, int position, ProjectZbfModel data) {
                    // The all project clears selectProject, and also sets project to null on the
                    // old object. A real project becomes a new ClerkTeamFilterModel wrapping its
                    // id and name, because getList and getBiddingsList read
                    // selectProject.project.id.
                    if (data.id.equals("all")) {
                        if (selectProject != null) {
                            selectProject.project = null;
                            selectProject = null;
                        }
                    } else {
                        StatusModel model = new StatusModel();
                        model.id = data.id;
                        model.name = data.name;
                        selectProject = new ClerkTeamFilterModel();
                        selectProject.project = model;
                    }
                    // Picking a project clears the bidding step and fetches the biddings of that
                    // project.
                    projectBtn.setText(data.name);
                    projectWindow.dismiss();
                    biddingList = null;
                    selectGroup = null;
                    biddingBtn.setText(R.string.select_bidding_please);

                    projectBtn.setBackgroundResource(R.drawable.shape_border_rect_cccccc_4);
                    getBiddingsList();
                }
            });
            projectWindow = createFilterPop(projectView);
            projectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    projectBtn.setSelected(false);
                }
            });
            // A search keeps the text for later fetches and reloads projects; the reply calls back
            // into this method.
            projectView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String searchName) {
                    searchProjectName = searchName;
                    getProjectListByFilialeName();
                }
            });
        } else {
            // The window already exists. If it is open, only its list is replaced and nothing is
            // shown again; otherwise it is shown and the new list is set 200 ms after this call.
            final StatusFilterView projectView = (StatusFilterView) projectWindow.getContentView();
            if (projectWindow.isShowing()) {
                projectView.setList(projects);
                return;
            } else {
                line2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        projectView.setList(projects);
                    }
                }, 200);
            }
        }
        projectBtn.setSelected(true);
        showPop(projectWindow, line2);
    }

    /**
     * Needs both a project list and a bidding list, and tells the user which earlier step to do
     * first.
     */
    private void showBiddingsWindow() {
        if (projects == null) {
            Toast.makeText(this, R.string.select_sub_company_please, Toast.LENGTH_SHORT).show();
            return;
        } else if (biddingList == null) {
            Toast.makeText(this, R.string.select_project_please, Toast.LENGTH_SHORT).show();
            return;
        }
        if (biddingsWindow == null) {
            final StatusFilterView bidStatusView = new StatusFilterView<BidModel>(this, true);
            bidStatusView.setList(biddingList);
            bidStatusView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<BidModel>() {
                @Override
                public void onItemClick(StatusFilterView filterView, int position, BidModel data) {
                    // Choosing a bidding only sets selectGroup and the label; the list reloads
                    // when done is pressed.
                    if (data.biddingsId.equals("all")) {
                        selectGroup = null;
                    } else {
                        BidModel bidModel = biddingList.get(position);
                        selectGroup = new StatusModel();
                        selectGroup.id = bidModel.biddingsId;
                        selectGroup.name = bidModel.name;
                    }
                    biddingBtn.setText(data.name);
                    biddingsWindow.dismiss();
                }
            });
            biddingsWindow = createFilterPop(bidStatusView);
            biddingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    biddingBtn.setSelected(false);
                }
            });
            // Search keeps the text and fetches again; the reply comes back here and refreshes the
            // open window.
            bidStatusView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String searchName) {
                    searchBiddingName = searchName;
                    getBiddingsList();
                }
            });
        } else {
            // Same reuse as the project popup: an open window only gets the new list, while a
            // closed one is shown and its list is set 200 ms later.
            final StatusFilterView bidStatusView = (StatusFilterView) biddingsWindow.getContentView();
            if (biddingsWindow.isShowing()) {
                bidStatusView.setList(biddingList);
                return;
            } else {
                line3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bidStatusView.setList(biddingList);
                    }
                }, 200);
            }
        }
        biddingBtn.setSelected(true);
        showPop(biddingsWindow, line3);
    }

    /**
     * Panel version of showPop anchored to a line. On API 24 and above the popup is placed at the
     * line's top and given the line's height; older versions drop it below the line. The fade and
     * slide-in are the same as in the other showPop.
     */
    private void showPop(PopupWindow popupWindow, View lineView) {
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(lineView);
        } else {
            Rect location = new Rect();
            lineView.getGlobalVisibleRect(location);
            popupWindow.setHeight(lineView.getHeight());
            popupWindow.showAtLocation(lineView, Gravity.NO_GRAVITY, 0, location.top);
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setTarget(popupWindow.getContentView());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                popupWindow.getContentView().setBackgroundColor(Color.argb((int) ((float) valueAnimator.getAnimatedValue() * 152), 0, 0, 0));
            }
        });
        valueAnimator.setDuration(300).start();
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
    }


    //</editor-fold desc="ZBF">
}
