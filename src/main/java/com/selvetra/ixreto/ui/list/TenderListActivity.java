/*
 * Shows a paged list of tender projects with three drop-down filters (company, quote status,
 * project) and pull-to-refresh. getList asks the network service for a page and, on the main
 * thread, either replaces the shared workerModels list (page 0) or appends to it. listGeneration
 * and curPage drop responses that no longer match the latest reload or the next expected page.
 * getFilter loads the filter options, puts an "all" entry first in each list, and can open the
 * window of a tab tapped before the options arrived. Picking a filter item stores the choice,
 * clears the list and reloads from page 0, while the popups are built on first use, animated in by
 * showPop and out by their own dismiss override.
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
import com.selvetra.ixreto.app.HtUrl;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.model.FriendFilterModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.ProjectModel;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.TendFilterModel;
import com.selvetra.ixreto.model.ZbfFilterModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.WebActivity;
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
 * Acts as its own tab click listener and as the list's load-more listener, which asks for the page
 * after curPage.
 */
public class TenderListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {
    @ViewInject(R.id.btn_tab_zb)
    private StatusDownButton zbBtn;
    @ViewInject(R.id.btn_tab_status)
    private StatusDownButton statusBtn;
    @ViewInject(R.id.btn_tab_program)
    private StatusDownButton programBtn;
    @ViewInject(R.id.rl_container)
    private View listContainer;
    @ViewInject(R.id.v_tab_line)
    private View tabLine;

    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    /**
     * Each window is built on first use by its show method and reused afterwards; its content view
     * is the StatusFilterView it was created with, which the show methods cast back to swap in a
     * new option list.
     */
    private PopupWindow zbWindow, scopeWindow, programWindow;
    /**
     * The adapter holds this same instance, so every change here must be followed by a notify call
     * on the adapter.
     */
    private ArrayList<ProjectModel> workerModels = new ArrayList<>();
    private TenderListAdapter adapter;
    /**
     * Index of the last page merged into workerModels; it is -1 after a filter change until page 0
     * arrives.
     */
    private int curPage = 0;
    /**
     * Incremented by every page-0 request; callbacks that captured an older value are ignored, so
     * a slow response from an earlier filter or refresh can't overwrite newer results.
     */
    private int listGeneration = 0;

    /**
     * null means the "all" entry is chosen, which sends a null id or -1 for that filter.
     */
    private ZbfFilterModel selectedZb = null;
    private StatusModel selectedStatus = null;
    private StatusModel selectedProgram = null;

    /**
     * Maps a status value to its display name; getFilter fills it, and the adapter receives this
     * same instance.
     */
    private HashMap<String, String> statusMap = new HashMap<>();
    private TendFilterModel filterModel = null;

    /**
     * Search texts sent to the filter endpoint; the search buttons in the company and project
     * windows set them, and later filter requests keep using them.
     */
    private String searchLaborCompanyName = "";

    private String searchProjectName = "";

    /**
     * Starts from the application context and puts no extras in the intent.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity.getApplicationContext(), TenderListActivity.class));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_tender_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh always reloads from the first page, which also starts a new list
                // generation.
                getList(0);
            }
        });
        PtrHeader header = new PtrHeader(this);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants, so the header spans the width
        // and wraps its height.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Stays disabled until the first page-0 request succeeds or fails, so the user can't pull
        // before the first load settles.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));

        // The adapter is given workerModels itself, so getList and the filter handlers change the
        // shown rows by editing this list.
        adapter = new TenderListAdapter(this, workerModels);
        adapter.setStatusMap(statusMap);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // The position indexes workerModels directly; the tap opens the bid page built
                // from biddingsId, titled with the bid name.
                ProjectModel model = workerModels.get(position);
                RedirectInfo info = new RedirectInfo();
                info.title = model.biddingsName;
                info.url = HtUrl.Companion.bid(model.biddingsId);
                WebActivity.start(TenderListActivity.this, info);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // Stays in the loading state until getList's first callback switches the empty view.
        emptyView.setLoading();

        zbBtn.setOnClickListener(this);
        statusBtn.setOnClickListener(this);
        programBtn.setOnClickListener(this);
        // The filter prefetch passes 0, which opens no window and suppresses the error toast; the
        // first page is requested at the same time, not after it.
        getFilter(0);
        getList(0);
    }

    @Override
    public void onClick(View view) {
        // Before the filter options have loaded, a tab tap fetches them and passes its own id so
        // the success callback opens the matching window.
        switch (view.getId()) {
            case R.id.btn_tab_zb: {
                if (filterModel != null) showZbWindow();
                else getFilter(R.id.btn_tab_zb);
            }
            break;
            case R.id.btn_tab_status: {
                if (filterModel != null) showStatusWindow();
                else getFilter(R.id.btn_tab_status);
            }
            break;
            case R.id.btn_tab_program: {
                if (filterModel != null) showProgramWindow();
                else getFilter(R.id.btn_tab_program);
            }
            break;

        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one merged; with curPage at -1 after a filter change
        // this becomes getList(0), a new generation.
        getList(curPage + 1);
    }


    private void refreshList() {
        getList(0);
    }

    private void getList(final int page) {
        // Example: with listGeneration 3, a refresh bumps it to 4 and captures 4, while a later
        // load-more captures 4 without changing it; any callback whose captured value is no longer
        // current returns early.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // -1 when no status is chosen; otherwise the selected status value goes through
        // StringUtil.toInt with -1 as its fallback argument.
        int selectedStatus = this.selectedStatus != null ? StringUtil.toInt(this.selectedStatus.value, -1) : -1;
        // Null ids are sent for the "all" choices of company and project.
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("quotedPriceStatus", selectedStatus)
                .addParam("companyId", selectedZb == null ? null : selectedZb.id)
                .addParam("projectId", selectedProgram != null ? selectedProgram.id : null)
                .create();
        // The request runs on the io scheduler and both callbacks on the main thread, so they may
        // touch views and the shared list directly.
        RetrofitClient.getNetworkService()
                .getTenderList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<ProjectModel>>() {
                    @Override
                    public void accept(Page<ProjectModel> response, String showMsg) {
                        if (generation != listGeneration) return;
                        // A first-page response resets paging and replaces the list, and the
                        // footer's no-more state follows response.last.
                        if (page == 0) {
                            curPage = 0;
                            workerModels.clear();
                            if (response.last)
                                recyclerView.setNoMore(true);
                            else recyclerView.resetNoMore();
                        } else {
                            // Only the page right after curPage is appended; e.g. with curPage 0 a
                            // late response for page 2 is dropped because 0 + 1 != 2.
                            if (curPage + 1 != page) return;
                            curPage = page;
                            recyclerView.setNoMore(response.last);
                        }
                        // Reached only by a response that passed the checks above; it ends any
                        // pull-to-refresh in progress and allows pulling from now on.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();

                        // Appends after the clear above for page 0, or after the existing rows for
                        // later pages.
                        workerModels.addAll(response.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed first page keeps the rows already listed, ends the refresh and
                        // shows a network error toast; a failed later page only clears the no-more
                        // flag and shows no message.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(TenderListActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });

    }


    /**
     * Fetches filter options with the current search texts and replaces filterModel with the
     * result; clickId picks the window to open afterwards, and 0 opens none.
     */
    private void getFilter(final int clickId) {
        RetrofitClient.getNetworkService().getTenderZygsFilter(searchLaborCompanyName, searchProjectName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<TendFilterModel>() {

                    @Override
                    public void accept(TendFilterModel model, String showMsg) {
                        // The fresh model replaces the old one, so the "all" entries below are
                        // added to the new lists on every call.
                        filterModel = model;
                        // Each list gets a pre-selected "all" entry at index 0; its id "all" is
                        // what the item click handlers test to clear the selection.
                        ZbfFilterModel zbfm = new ZbfFilterModel();
                        zbfm.simpleName = getString(R.string.all);
                        zbfm.id = "all";
                        zbfm.isSelected = true;
                        filterModel.companys.add(0, zbfm);

                        FriendFilterModel ffm = new FriendFilterModel();
                        ffm.name = getString(R.string.all);
                        ffm.id = "all";
                        ffm.isSelected = true;
                        filterModel.projects.add(0, ffm);

                        StatusModel status = new FriendFilterModel();
                        status.name = getString(R.string.all);
                        status.id = "all";
                        status.isSelected = true;
                        filterModel.status.add(0, status);

                        // Fills the shared status map, "all" entry included, keyed by each
                        // status's value.
                        for (StatusModel m : filterModel.status) statusMap.put(m.value, m.getName());
                        // For the company and project windows, an existing window gets the new
                        // list here and is not shown a second time if it is already open.
                        switch (clickId) {
                            case R.id.btn_tab_zb:
                                showZbWindow();
                                break;
                            case R.id.btn_tab_status:
                                showStatusWindow();
                                break;
                            case R.id.btn_tab_program:
                                showProgramWindow();
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are reported only for fetches caused by a tap or a search; the
                        // silent prefetch from onCreate passes 0.
                        if (clickId > 0) RetrofitClient.toastNetError(TenderListActivity.this, throwable);
                    }
                });
    }

    /**
     * Builds the company window on the first call; later calls refresh its list from filterModel
     * and show it unless it is already showing.
     */
    private void showZbWindow() {
        if (filterModel == null) return;
        if (zbWindow == null) {
            StatusFilterView<ZbfFilterModel> filterView = new StatusFilterView<>(this, true);
            filterView.setList(filterModel.companys);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<ZbfFilterModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, ZbfFilterModel item) {
                    // Choosing "all" restores the tab's default label and clears the company
                    // filter.
                    if (item.id.equals("all")) {
                        zbBtn.setText(R.string.name_zb);
                        selectedZb = null;
                    } else {
                        zbBtn.setText(item.getItemName());
                        selectedZb = item;
                    }
                    // The dismiss override runs the hide animation first; the window closes only
                    // when it ends.
                    zbWindow.dismiss();

                    // Clears the rows at once and sets curPage to -1, so a pending load-more for
                    // page 1 or later fails the next-page check; refreshList then bumps
                    // listGeneration, which also discards older callbacks.
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();

                    refreshList();
                }
            });
            // The dismiss listener fires when the window really closes, after the hide animation,
            // and un-highlights the tab.
            zbWindow = createFilterPop(filterView);
            zbWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    zbBtn.setSelected(false);
                }
            });
            // A search stores the company text and refetches all filter options with it; the
            // success callback calls this method again, which puts the new list into this view.
            filterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String text) {
                    searchLaborCompanyName = text;
                    getFilter(R.id.btn_tab_zb);
                }
            });
        } else {
            // The cast matches because createFilterPop uses the filter view as the popup's content
            // view.
            StatusFilterView<ZbfFilterModel> filterView = (StatusFilterView<ZbfFilterModel>) zbWindow.getContentView();
            filterView.setList(filterModel.companys);
            if (zbWindow.isShowing()) return;
        }

        zbBtn.setSelected(true);
        showPop(zbWindow);
    }

    /**
     * Follows the same flow as showZbWindow, for the project filter and its search text.
     */
    private void showProgramWindow() {
        if (filterModel == null) return;
        if (programWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<StatusModel>(this, true);
            filterView.setList(filterModel.projects);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel item) {
                    if (item.id.equals("all")) {
                        programBtn.setText(R.string.program);
                        selectedProgram = null;
                    } else {
                        programBtn.setText(item.name);
                        selectedProgram = item;
                    }
                    programWindow.dismiss();

                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();

                    refreshList();
                }
            });
            programWindow = createFilterPop(filterView);
            programWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    programBtn.setSelected(false);
                }
            });
            filterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String text) {
                    searchProjectName = text;
                    getFilter(R.id.btn_tab_program);
                }
            });
        } else {
            StatusFilterView<StatusModel> filterView = (StatusFilterView<StatusModel>) programWindow.getContentView();
            filterView.setList(filterModel.projects);
            if (programWindow.isShowing()) return;
        }

        programBtn.setSelected(true);
        showPop(programWindow);
    }

    /**
     * Follows the same pattern for the quote status window, but with the one-argument constructor
     * and no search; its list is set only when the window is built, and each call shows it again.
     */
    private void showStatusWindow() {
        if (scopeWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<>(this);
            filterView.setList(filterModel.status);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel item) {
                    if (item.id.equals("all")) {
                        statusBtn.setText(R.string.status);
                        selectedStatus = null;
                    } else {
                        statusBtn.setText(item.name);
                        selectedStatus = item;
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
            scopeWindow = createFilterPop(filterView);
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

    /**
     * Wraps a filter view in a full-size focusable popup whose dismiss is replaced by a slide-up
     * and fade-out; the real close happens only when that animation ends.
     */
    private PopupWindow createFilterPop(View view) {
        PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            // True while the hide animation runs, so repeated dismiss calls, such as a root tap
            // followed by an item click, start only one animation.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            // dismiss(true) starts hiding; dismiss(false) resets the flag and closes the window
            // for real, so the same popup can be shown and hidden again.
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
                // The dim background fades from alpha 152 to 0 with the animated value; at 0.5 the
                // alpha is (int)(152 * 0.5) = 76.
                ValueAnimator anim = ValueAnimator.ofFloat(1, 0);
                anim.setTarget(getContentView());
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getContentView().setBackgroundColor(Color.argb((int) (152 * (float) animation.getAnimatedValue()), 0, 0, 0));
                    }
                });
                anim.setDuration(300).start();
                //Build Translate Animation
                TranslateAnimation TA = new TranslateAnimation(1, 0, 1, 0, 1, 0, 1, -1);
                // The animation above uses type 1, Animation.RELATIVE_TO_SELF, for every
                // coordinate: Y goes from 0 to -1, a slide up by the panel's own height over 300
                // ms.
                TA.setDuration(300);
                TA.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Closes for real only after the slide, which then fires the dismiss
                        // listener set by the show method.
                        dismiss(false);
                    }
                });
                // Only the ll_container child slides; the root stays in place and only its
                // background fades.
                getContentView().findViewById(R.id.ll_container).startAnimation(TA);
            }

        };
        // A background drawable is set together with outside touch and focus, so taps outside the
        // window and the back key can close it.
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A tap on the dimmed root that no child handles goes through the animated dismiss.
        pop.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        // Style 0 turns off the window's own animation, leaving showPop and hide to animate the
        // content.
        pop.setAnimationStyle(0);
        return pop;
    }

    /**
     * Places the popup just under tabLine and animates it in: the background fades from
     * transparent to alpha 152 and the panel slides down from one height above.
     */
    private void showPop(final PopupWindow pop) {
        // Below API 24 the window is a drop-down anchored to tabLine; from 24 on it is placed at
        // tabLine's bottom screen edge with the list container's height, e.g. a bottom of 300 px
        // and a 1200 px container give a 1200 px window at y 300.
        if (Build.VERSION.SDK_INT < 24)
            pop.showAsDropDown(tabLine);
        else {
            Rect r = new Rect();
            tabLine.getGlobalVisibleRect(r);
            pop.setHeight(listContainer.getHeight());
            pop.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, r.bottom);
        }
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.setTarget(pop.getContentView());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pop.getContentView().setBackgroundColor(Color.argb((int) (152 * (float) animation.getAnimatedValue()), 0, 0, 0));
            }
        });
        anim.setDuration(300).start();
        //Build Translate Animation
        TranslateAnimation TA = new TranslateAnimation(1, 0, 1, 0, 1, -1, 1, 0);
        TA.setDuration(300);
        pop.getContentView().findViewById(R.id.ll_container).startAnimation(TA);
    }
}
