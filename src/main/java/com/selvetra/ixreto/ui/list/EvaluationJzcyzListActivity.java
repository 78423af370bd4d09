/*
 * Shows a paged list of evaluations that can be filtered by group and by status, with
 * pull-to-refresh and load-more. onCreate wires the views and then requests the filter options and
 * page 0 in parallel. Each list response is merged into evaluationModels, the list that backs the
 * adapter. curPage and listGeneration decide whether a response still applies. Choosing a filter
 * in either popup clears the list and reloads from page 0. Tapping an item opens either the submit
 * screen or the detail screen, and a submit result updates the matching rows in place.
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
import com.selvetra.ixreto.model.ClerkTeamFilterModel;
import com.selvetra.ixreto.model.EvaluationJzcyzFilterModel;
import com.selvetra.ixreto.model.EvaluationModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.me.EvaluationDetailActivity;
import com.selvetra.ixreto.ui.me.EvaluationSubmitActivity;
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
import java.util.Map;

public class EvaluationJzcyzListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    /**
     * Request code for EvaluationSubmitActivity; onActivityResult only acts on results that carry
     * this code.
     */
    private static final int REQ_GO_EVALUATE = 0;

    /**
     * Both popups are built lazily on first use and then reused, so each keeps the option list it
     * was created with.
     */
    private PopupWindow statusWindow, groupWindow;

    private ArrayList<EvaluationModel> evaluationModels = new ArrayList<>();
    private EvaluationListAdapter adapter;
    private EvaluationJzcyzFilterModel filterModel = null;
    /**
     * Index of the last page merged into the list. A filter change sets it to -1 until the page-0
     * response resets it to 0.
     */
    private int curPage = 0;
    /**
     * Raised by every page-0 request. Responses that carry an older value are dropped, so a slow
     * reply from a previous filter cannot overwrite the current list.
     */
    private int listGeneration = 0;

    /**
     * Sent as projectId when not null; no shown code assigns it.
     */
    private ClerkTeamFilterModel selectProject = null;
    private StatusModel selectGroup = null;
    private StatusModel selectStatus = null;
    private StatusModel selectContractor = null;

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

    /**
     * Builds the intent from the application context rather than the calling activity.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), EvaluationJzcyzListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_evaluation_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        groupBtn.setOnClickListener(this);
        statusBtn.setOnClickListener(this);

        // Pull-to-refresh calls getList(0), which clears and replaces the list instead of
        // appending.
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
        ptrHeader.setLayoutParams(new PtrFrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ptrHeader.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(ptrHeader);
        ptrFrame.addPtrUIHandler(ptrHeader);
        // Pulling stays disabled until the first page-0 request succeeds or fails; both list
        // callbacks turn it back on.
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
                // position indexes evaluationModels directly, so the adapter must show exactly
                // this list in this order.
                EvaluationModel model = evaluationModels.get(position);
                // Items already commented (commentStatus 1) open read-only details. Any other
                // status opens the submit screen, whose result comes back to onActivityResult.
                if (model.commentStatus != 1) {
                    EvaluationSubmitActivity.startForResult(EvaluationJzcyzListActivity.this, model, REQ_GO_EVALUATE);
                } else {
                    EvaluationDetailActivity.start(EvaluationJzcyzListActivity.this, model);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);

        emptyView.setLoading();

        // evId 0 matches neither tab button, so this prefetch opens no popup and shows no toast on
        // failure.
        getFilter(0);
        getList(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tab_team_group:
                // If the filter options are not loaded yet, they are fetched again and the popup
                // for this button opens once they arrive.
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
        if (requestCode == REQ_GO_EVALUATE && resultCode == RESULT_OK) {
            // Rows are matched by projectMemberId, and every matching row is marked as commented
            // so a later tap opens the detail screen. The adapter is refreshed once per match.
            EvaluationModel model = data.getParcelableExtra("model");
            for (EvaluationModel model1 : evaluationModels) {
                if (model1.projectMemberId.equals(model.projectMemberId)) {
                    model1.commentStatus = 1;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void getList(final int page) {
        // Page 0 starts a new generation. Later pages reuse the current one, so they are also
        // dropped once a refresh or filter change begins.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // A null filter selection sends a null value for that key; "all" choices leave their
        // selection null.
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
                        // Drops a response when a newer page-0 request was started after this one
                        // was sent.
                        if (generation != listGeneration) return;
                        // Page 0 replaces the list. list.last decides whether load-more stays
                        // available.
                        if (page == 0) {
                            curPage = 0;
                            evaluationModels.clear();
                            if (list.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else if (curPage + 1 != page) {
                            // Ignore pages that no longer follow the current one
                            return;
                        } else {
                            curPage = page;
                            recyclerView.setNoMore(list.last);
                        }
                        // The empty view is only shown when the list has no items. The argument
                        // selects its plain empty state rather than the error state set on
                        // failure.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        evaluationModels.addAll(list.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed first page ends the refresh, shows the error state and a toast.
                        // A failed later page only clears the no-more flag so load-more can try
                        // again.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(EvaluationJzcyzListActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    private void getFilter(final int evId) {
        RetrofitClient.getNetworkService().getEvaluationJzcyzFilter()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<EvaluationJzcyzFilterModel>() {
                    @Override
                    public void accept(EvaluationJzcyzFilterModel m, String s) {
                        // Stored before the "all" entries are added, so the popups always find
                        // "all" at index 0 and pre-selected.
                        filterModel = m;

                        StatusModel model = new StatusModel();
                        model.name = getString(R.string.all);
                        model.id = "all";
                        model.isSelected = true;
                        filterModel.biddings.add(0, model);

                        StatusModel model2 = new StatusModel();
                        model2.name = getString(R.string.all);
                        model2.id = "all";
                        model2.isSelected = true;
                        filterModel.status.add(0, model2);

                        // Only a request started from a tab click opens a popup; the startup call
                        // passes 0.
                        if (evId == R.id.btn_tab_team_group) {
                            showGroupWindow();
                        } else if (evId == R.id.btn_tab_status) {
                            showStatusWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are reported only for clicks, which pass a positive view id; the
                        // silent startup fetch passes 0.
                        if (evId > 0) {
                            RetrofitClient.toastNetError(EvaluationJzcyzListActivity.this, throwable);
                        }
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Requests the page after curPage. If curPage is -1 after a filter change, this asks for
        // page 0 and starts a new generation.
        getList(curPage + 1);
    }

    private void showStatusWindow() {
        // Guards calls made before the filter options arrive.
        if (filterModel == null) return;
        if (statusWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<>(this);
            filterView.setList(filterModel.status);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int pos, StatusModel model) {
                    // The "all" entry clears the status filter and restores the default button
                    // label. Any other entry becomes the filter and labels the button.
                    if (model.id.equals("all")) {
                        statusBtn.setText(R.string.status);
                        selectStatus = null;
                    } else {
                        statusBtn.setText(model.name);
                        selectStatus = model;
                    }
                    statusWindow.dismiss();
                    // Marks the list as having no merged page while the page-0 reload is in
                    // flight. The list is cleared at once so results from the old filter disappear
                    // before the new ones arrive.
                    curPage = -1;
                    evaluationModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            // The dismiss listener resets the button's selected state however the popup closes,
            // whether by choice, outside touch or a tap on the dimmed area.
            statusWindow = createFilterPop(filterView);
            statusWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    statusBtn.setSelected(false);
                }
            });
        }
        // The button shows as selected for as long as the popup is open.
        statusBtn.setSelected(true);
        showPop(statusWindow);
    }

    private void showGroupWindow() {
        if (filterModel == null) return;
        if (groupWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<>(this);
            filterView.setList(filterModel.biddings);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int pos, StatusModel model) {
                    // Same flow as the status popup, applied to the group filter sent as
                    // biddingsId.
                    if (model.id.equals("all")) {
                        groupBtn.setText(R.string.type_of_worker);
                        selectGroup = null;
                    } else {
                        groupBtn.setText(model.name);
                        selectGroup = model;
                    }
                    groupWindow.dismiss();
                    // Resets paging and clears the list before reloading, in the same order as the
                    // status popup.
                    curPage = -1;
                    evaluationModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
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

    private void refreshList() {
        getList(0);
    }

    private PopupWindow createFilterPop(View view) {
        // Full-screen focusable popup whose dismiss() first plays a slide-up and fade-out, then
        // closes the window for real.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true) {
            // True while the closing animation runs. Repeated dismiss() calls during it are
            // ignored, so only one animation plays and the window closes once.
            private boolean isDismiss = false;
            @Override
            public void dismiss() {
                dismiss(true);
            }
            // With animation, plays the hide animation first; without, actually dismisses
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
                // Fades the dim backdrop from alpha 0x98 (152) down to 0 over 300 ms. For example,
                // an animated value of 0.5 gives alpha (int)(152 * 0.5) = 76.
                ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);
                va.setTarget(getContentView());
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getContentView().setBackgroundColor(Color.argb(
                                (int) (0x98 * (float) animation.getAnimatedValue()), 0, 0, 0));
                    }
                });
                va.setDuration(300).start();

                // Slides ll_container up by its own full height (0 to -100%) over the same 300 ms
                // as the fade.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
                translateAnimation.setDuration(300);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The real dismiss runs only after the slide finishes, so the window stays
                        // visible for the whole animation.
                        dismiss(false);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
            }
        };
        // Outside touches and focus both go to the popup; the transparent background lets the
        // content view draw its own animated dim colour.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Tapping the dimmed area outside the option list closes the popup through the animated
        // dismiss.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Turns off the window's default animation, so only the custom fade and slide play.
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }

    private void showPop(final PopupWindow popupWindow) {
        // Before API 24 the popup is anchored below tabLine. From API 24 it is placed at the
        // bottom edge of tabLine's on-screen rect and sized to listContainer's height, so it
        // covers the list area below the tabs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            popupWindow.setHeight(listContainer.getHeight());
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }

        // Mirror of hide(): the backdrop fades in from alpha 0 to 0x98 (152) over 300 ms.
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

        // Slides ll_container down from one full height above its position into place, matching
        // the 300 ms fade.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(300);

        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
    }
}
