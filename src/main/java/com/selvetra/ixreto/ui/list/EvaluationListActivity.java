/*
 * Shows a paged, pull-to-refresh list of evaluations that can be narrowed by a project-and-bidding
 * popup and a status popup, and sends each row to either a submit screen or a detail screen.
 * getList fetches one page using the current selectProject, selectGroup and selectStatus; page 0
 * replaces the rows and later pages append to them. listGeneration and curPage together discard
 * replies that no longer match the list. getFilter loads the filter choices into filterModel and
 * prepends the "all" entries the popups use to clear a filter. Picking a filter updates the
 * selection fields and calls reloadList, and the popups animate in through showPop and out through
 * the overridden dismiss.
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
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.BidModel;
import com.selvetra.ixreto.model.ClerkFilterModel;
import com.selvetra.ixreto.model.ClerkTeamFilterModel;
import com.selvetra.ixreto.model.EvaluationModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.ProjectModel;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.me.EvaluationDetailActivity;
import com.selvetra.ixreto.ui.me.EvaluationSubmitActivity;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.util.StringUtil;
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

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

/**
 * Evaluation list of the company roles (user types 0, 1 and 2), filtered by project and bidding
 * and by status; the filter comes from the endpoint of the signed-in user's type. Started with a
 * bid or a project, the list opens filtered by its bidding.
 */
public class EvaluationListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    /**
     * Request code for the submit screen; onActivityResult acts only on replies that carry it
     * together with RESULT_OK.
     */
    private static final int REQ_GO_EVALUATE = 0;

    /**
     * Each popup is built on its first opening and kept, so later openings show the same view
     * without rebuilding it.
     */
    private PopupWindow statusWindow, groupWindow;

    private ArrayList<EvaluationModel> evaluationModels = new ArrayList<>();
    private EvaluationListAdapter adapter;
    /**
     * Null until getFilter succeeds; while it is null, a tab click fetches it first and opens the
     * popup only after the reply arrives.
     */
    private ClerkFilterModel filterModel = null;
    /**
     * Last page appended; -1 while a filter change reloads, so a late load-more reply is dropped.
     */
    private int curPage = 0;
    /**
     * Incremented by every page-0 request, whether from onCreate, a pull or reloadList; a reply
     * whose captured generation differs is ignored, so only the newest page-0 request and its
     * follow-up pages fill the list.
     */
    private int listGeneration = 0;

    /**
     * Null means no filter on that field, and getList then sends null for that parameter.
     */
    private ClerkTeamFilterModel selectProject = null;
    private StatusModel selectGroup = null;
    private StatusModel selectStatus = null;

    @ViewInject(R.id.btn_tab_status)
    private StatusDownButton statusBtn;
    @ViewInject(R.id.btn_tab_team_group)
    private StatusDownButton groupBtn;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.rl_container)
    private View listContainer;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    @ViewInject(R.id.v_tab_line)
    private View tabLine;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), EvaluationListActivity.class);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, BidModel bidModel) {
        Intent intent = new Intent(activity.getApplicationContext(), EvaluationListActivity.class);
        intent.putExtra("bidModel", bidModel);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, ProjectModel projectModel) {
        Intent intent = new Intent(activity.getApplicationContext(), EvaluationListActivity.class);
        intent.putExtra("projectModel", projectModel);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_evaluation_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The starting bid or project preselects its bidding, so the first page is already
        // filtered by it.
        BidModel bidModel = getIntent().getParcelableExtra("bidModel");
        if (bidModel != null) {
            selectGroup = new StatusModel();
            selectGroup.id = bidModel.biddingsId;
            selectGroup.name = bidModel.name;
            groupBtn.setText(bidModel.name);
        }
        ProjectModel projectModel = getIntent().getParcelableExtra("projectModel");
        // Checked after the bid, so if both extras were present the project's bidding would be the
        // one kept; selectProject stays null in both cases.
        if (projectModel != null) {
            selectGroup = new StatusModel();
            selectGroup.id = projectModel.biddingsId;
            selectGroup.name = projectModel.biddingsName;
            groupBtn.setText(projectModel.biddingsName);
        }

        groupBtn.setOnClickListener(this);
        statusBtn.setOnClickListener(this);

        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always restarts from page 0 with the current filters, which also
                // increments listGeneration and so overrides any reply still pending.
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        PtrHeader ptrHeader = new PtrHeader(this);
        ptrHeader.setLayoutParams(new PtrFrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ptrHeader.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(ptrHeader);
        ptrFrame.addPtrUIHandler(ptrHeader);
        // Off until the first list reply, so no pull starts before the initial load ends.
        ptrFrame.setEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));

        adapter = new EvaluationListAdapter(this, evaluationModels);
        adapter.setWaitReview(true);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                EvaluationModel model = evaluationModels.get(position);
                // Only commentStatus 1 opens the read-only detail; any other value opens the
                // submit screen.
                if (model.commentStatus != 1) {
                    EvaluationSubmitActivity.startForResult(EvaluationListActivity.this, model, REQ_GO_EVALUATE);
                } else {
                    EvaluationDetailActivity.start(EvaluationListActivity.this, model);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);

        emptyView.setLoading();

        // Preloads the filters without opening a popup or toasting a failure.
        getFilter(0);
        getList(0);
    }

    @Override
    public void onClick(View v) {
        // Both tabs work the same way: with filters loaded the popup opens at once, otherwise the
        // tab's id goes to getFilter so that popup opens when the filters arrive.
        switch (v.getId()) {
            case R.id.btn_tab_team_group:
                if (filterModel != null) {
                    showGroupWindow();
                } else {
                    getFilter(v.getId());
                }
                break;
            case R.id.btn_tab_status:
                if (filterModel != null) {
                    showStatusWindow();
                } else {
                    getFilter(v.getId());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The evaluated member comes back under "model"; its rows are marked as commented.
        if (requestCode == REQ_GO_EVALUATE && resultCode == RESULT_OK) {
            // Every row with the same projectMemberId is marked, so duplicate rows for one member
            // all change, and the list is redrawn locally instead of being fetched again.
            EvaluationModel model = data.getParcelableExtra("model");
            for (EvaluationModel model1 : evaluationModels) {
                if (model1.projectMemberId.equals(model.projectMemberId)) {
                    model1.commentStatus = 1;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void getList(final int page) {
        // Page 0 starts a new generation and later pages reuse the current one. For example, with
        // listGeneration 3 a refresh carries 4; a page-2 request sent afterwards also carries 4
        // and is dropped if another refresh moves the counter to 5.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        Map<String, Object> postMap = new NetParams.Builder()
                .addParam("page", page)
                .addParam("projectId", selectProject == null ? null : selectProject.project.id)
                .addParam("biddingsId", selectGroup == null ? null : selectGroup.id)
                .addParam("status", selectStatus == null ? null : StringUtil.toInt(selectStatus.value))
                .create();
        RetrofitClient.getNetworkService().getEvaluationList(postMap)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<EvaluationModel>>() {
                    @Override
                    public void accept(Page<EvaluationModel> list, String msg) {
                        // The reply belongs to a list that a newer refresh or filter change has
                        // already replaced.
                        if (generation != listGeneration) return;
                        if (page == 0) {
                            curPage = 0;
                            evaluationModels.clear();
                            // list.last tells whether the server has no further pages; if so,
                            // load-more stays off from the first page on.
                            if (list.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else if (curPage + 1 != page) {
                            // A later page is appended only if it directly follows curPage. With
                            // curPage 1, page 2 is appended and curPage becomes 2; a repeated
                            // page-2 reply then fails the check (3 != 2) and is ignored. Every
                            // later-page reply also fails while reloadList holds curPage at -1.
                            return;
                        } else {
                            curPage = page;
                            recyclerView.setNoMore(list.last);
                        }
                        // Success calls setEmpty with true and a page-0 failure with false, so the
                        // empty view can tell an empty result from a failed load.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        evaluationModels.addAll(list.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed page 0 keeps the old rows and only ends the refresh and toasts.
                        // A failed later page calls setNoMore(false) and leaves curPage unchanged,
                        // so the next load-more asks for the same page again.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(EvaluationListActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    /**
     * clickId is the tab that asked for the filters, or 0 for the silent preload; that tab's popup
     * opens once they load.
     */
    private void getFilter(final int clickId) {
        // The user's type selects one of three filter endpoints; any type other than 1 or 2 uses
        // the last one.
        int type = AppManager.shared.getUserModel().user.type;
        Observable<Result<ClerkFilterModel>> request;
        if (type == 1) {
            request = RetrofitClient.getNetworkService().getEvaluationZygsFilter();
        } else if (type == 2) {
            request = RetrofitClient.getNetworkService().getEvaluationCbrFilter();
        } else {
            request = RetrofitClient.getNetworkService().getEvaluationZbfFilter();
        }
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ClerkFilterModel>() {
                    @Override
                    public void accept(ClerkFilterModel m, String s) {
                        // Stored before the "all" entries are added; both popups read from this
                        // same object.
                        filterModel = m;

                        // Every project gets an "all" bidding first, and an "all" project with
                        // only an "all" bidding goes first, preselected; the id "all" clears.
                        for (ClerkTeamFilterModel project : filterModel.projects) {
                            StatusModel model = new StatusModel();
                            model.name = getString(R.string.all);
                            model.id = "all";
                            project.biddingsList.add(0, model);
                        }
                        ClerkTeamFilterModel allProject = new ClerkTeamFilterModel();
                        allProject.project = new StatusModel();
                        allProject.project.id = "all";
                        allProject.project.name = getString(R.string.all);
                        allProject.isSelected = true;
                        StatusModel allBidding = new StatusModel();
                        allBidding.name = getString(R.string.all);
                        allBidding.id = "all";
                        allProject.biddingsList.add(allBidding);
                        filterModel.projects.add(0, allProject);

                        StatusModel allStatus = new StatusModel();
                        allStatus.name = getString(R.string.all);
                        allStatus.id = "all";
                        allStatus.isSelected = true;
                        filterModel.status.add(0, allStatus);

                        // Only a tab click opens a popup here; the preload passes 0, which matches
                        // neither id.
                        if (clickId == R.id.btn_tab_team_group) {
                            showGroupWindow();
                        } else if (clickId == R.id.btn_tab_status) {
                            showStatusWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Resource ids are positive, so only a tab click toasts. A failed preload
                        // stays silent and leaves filterModel null, so the next tab click fetches
                        // the filters again.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(EvaluationListActivity.this, throwable);
                        }
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last appended one; getList drops the reply if curPage has
        // changed in the meantime.
        getList(curPage + 1);
    }

    private void showStatusWindow() {
        // Returns early if called directly before the filters have loaded.
        if (filterModel == null) return;
        if (statusWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<>(this);
            filterView.setList(filterModel.status);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int pos, StatusModel model) {
                    // The prepended "all" status restores the button's default label and removes
                    // the status filter.
                    if (model.id.equals("all")) {
                        statusBtn.setText(R.string.status);
                        selectStatus = null;
                    } else {
                        statusBtn.setText(model.name);
                        selectStatus = model;
                    }
                    // This goes through the animated dismiss from createFilterPop, whose end also
                    // clears the tab's selected state.
                    statusWindow.dismiss();
                    reloadList();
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

    private void showGroupWindow() {
        if (filterModel == null) return;
        if (groupWindow == null) {
            DoubleDeckFilterView<ClerkTeamFilterModel, StatusModel> filterView = new DoubleDeckFilterView<>(this);
            filterView.setParentList(filterModel.projects);
            filterView.setOnItemSelectListener(new DoubleDeckFilterView.OnItemSelectListener() {
                @Override
                public void onItemSelect(DoubleDeckFilterView list, int parentPosition, int childPosition) {
                    // The listener is not generic, so the items are cast back to the types given
                    // to setParentList and to the biddings lists inside them.
                    ClerkTeamFilterModel project = (ClerkTeamFilterModel) list.getParentItem(parentPosition);
                    StatusModel bidding = (StatusModel) list.getChildItem(parentPosition, childPosition);
                    // The "all" project clears both; a project's "all" bidding keeps the project.
                    if ("all".equals(project.project.id)) {
                        selectProject = null;
                        selectGroup = null;
                        groupBtn.setText(R.string.type_of_worker);
                    } else if ("all".equals(bidding.id)) {
                        selectProject = project;
                        selectGroup = null;
                        groupBtn.setText(project.getItemName());
                    } else {
                        selectProject = project;
                        selectGroup = bidding;
                        groupBtn.setText(bidding.getItemName());
                    }
                    groupWindow.dismiss();
                    reloadList();
                }
            });
            groupWindow = createFilterPop(filterView);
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
     * Clears the rows and shows loading before page 0 is asked for again with the new filter.
     */
    private void reloadList() {
        // At -1, curPage + 1 is 0, so any later-page reply still in flight fails the page check in
        // getList until the new page 0 resets curPage.
        curPage = -1;
        evaluationModels.clear();
        // Clears any no-more state left by a previous last page, so load-more works again after
        // the filter change.
        recyclerView.resetNoMore();
        emptyView.setLoading();
        adapter.notifyDataSetChanged();
        getList(0);
    }

    /**
     * Full-size focusable popup; dismiss plays the 300 ms fade and slide-up before really closing.
     */
    private PopupWindow createFilterPop(View view) {
        // The fourth argument makes the window focusable. dismiss is overridden so that every call
        // to it, from the item listeners and from the tap handler below, runs the closing
        // animation first.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true) {
            // Set when the closing animation starts, so a second dismiss during its 300 ms is
            // ignored; it is cleared again when the window really closes.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            // true starts the animated hide; false, used when the slide ends, performs the real
            // PopupWindow dismiss.
            private void dismiss(boolean animation) {
                if (animation) {
                    if (isDismiss) return;
                    isDismiss = true;
                    hide();
                } else {
                    isDismiss = false;
                    super.dismiss();
                }
            }

            private void hide() {
                ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);
                va.setTarget(getContentView());
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The dim alpha falls from 0x98 to 0 with the animated value; for example,
                        // at 0.5 it is (int) (152 * 0.5) = 76.
                        getContentView().setBackgroundColor(Color.argb(
                                (int) (0x98 * (float) animation.getAnimatedValue()), 0, 0, 0));
                    }
                });
                va.setDuration(300).start();

                // Slides the ll_container panel up by its own height, from offset 0 to -1 in
                // relative units.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
                translateAnimation.setDuration(300);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The window is really dismissed only after the slide ends, and that real
                        // dismiss also fires the OnDismissListener that unselects the tab.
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
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // A tap on the content view itself closes the popup through the animated dismiss.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The window animation is turned off because showPop and hide animate the content
        // directly.
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }

    private void showPop(final PopupWindow popupWindow) {
        // Before Android N the popup drops down from tabLine. From N on it is placed by hand at
        // the bottom of tabLine's visible rect and sized to the list container's height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            popupWindow.setHeight(listContainer.getHeight());
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }

        // The dim rises from alpha 0 to 0x98 over 300 ms while the panel slides down from one
        // height above its place, the reverse of hide.
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.setTarget(popupWindow.getContentView());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                popupWindow.getContentView().setBackgroundColor(Color.argb(
                        (int) (0x98 * (float) animation.getAnimatedValue()), 0, 0, 0));
            }
        });
        va.setDuration(300).start();

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
    }
}
