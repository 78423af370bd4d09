/*
 * Shows a paged list of projects that can be narrowed by a project (bidding) and by a contractor,
 * each picked from a drop-down popup under the tab bar. getList fetches pages on the io scheduler
 * and applies them on the main thread. Page 0 (first load, pull-to-refresh, filter change)
 * replaces the rows, and load-more pages are appended to workerModels, which the adapter shares by
 * reference. A generation counter together with curPage drops responses that no longer match the
 * latest request. getFilter loads both option lists with an "all" entry put first, and each popup
 * is built lazily from them, then reused with custom slide and fade animations.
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
import com.selvetra.ixreto.model.FundModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.ProjectZbfModel;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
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
import java.util.Map;

public class ProjectJzcyzListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {
    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    @ViewInject(R.id.tab_divider)
    private View tabDivider;
    @ViewInject(R.id.btn_tab_project)
    private StatusDownButton projectBtn;
    @ViewInject(R.id.btn_tab_contractor)
    private StatusDownButton contractorBtn;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    @ViewInject(R.id.rl_container)
    private View listContainer;

    private PopupWindow projectWindow;
    private PopupWindow contractorWindow;

    private ArrayList<FundModel> fundModels = new ArrayList<>();
    /**
     * Handed to the adapter by reference, so it is only cleared and filled in place, each time
     * followed by notifyDataSetChanged.
     */
    private ArrayList<ProjectZbfModel> workerModels = new ArrayList<>();

    private int curPage = 0;// 注意从0开始
    /**
     * Raised by every page-0 request; a response carrying an older value is ignored, so a slow
     * earlier refresh cannot overwrite a newer one.
     */
    private int listGeneration = 0;
    private ProjectListZbfAdapter adapter;

    /**
     * Null means no project filter; its id is sent as biddingsId.
     */
    private StatusModel selectProject = null;
    /**
     * Null means no contractor filter; its value field, not its id, is sent as contractorId.
     */
    private StatusModel selectContractor = null;

    /**
     * Stays null until getFilter succeeds, and both popups need it.
     */
    private ClerkFilterModel filterModel = null;

    private ArrayList<StatusModel> branchFilterList = new ArrayList<>();

    /**
     * Opens this screen from the given activity; no extras are passed.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity.getApplicationContext(), ProjectJzcyzListActivity.class));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_project_jzcyz_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected view fields are used right below, so they must be bound by the time
        // super.onCreate returns.
        super.onCreate(savedInstanceState);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The default rule lets a pull start only when the content cannot scroll further
                // up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        PtrHeader header = new PtrHeader(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pulling stays off until getList's handlers turn it on after the first page response.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        adapter = new ProjectListZbfAdapter(this, workerModels);
        adapter.setShowCompany(false);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);

        recyclerView.setEmptyView(emptyView);
        // Starts in the loading state; getList switches it once the first page arrives or fails.
        emptyView.setLoading();

        projectBtn.setOnClickListener(this);
        contractorBtn.setOnClickListener(this);

        // Prefetches the filter options quietly: click id 0 opens no popup and suppresses the
        // error toast, so after a failure the next tab tap simply retries.
        getFilter(0);

        getList(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_tab_project:
                if (filterModel != null) {
                    showProjectWindow();
                } else {
                    getFilter(R.id.btn_tab_project);
                }
                break;
            case R.id.btn_tab_contractor:
                if (filterModel != null) {
                    showContractorWindow();
                } else {
                    getFilter(R.id.btn_tab_contractor);
                }
                break;
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Requests the page after the last applied one, e.g. curPage 2 requests page 3. While a
        // filter change holds curPage at -1 this requests page 0, which starts a new generation
        // like a refresh.
        getList(curPage + 1);
    }


    private void refreshList() {
        getList(0);
    }


    private void getList(int page) {
        // Page 0 starts a new generation, e.g. 3 becomes 4, so a page-0 or load-more response
        // still tagged 3 is dropped below; load-more requests reuse the current generation.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        Map<String, Object> params = new NetParams
                .Builder()
                .addParam("page", page)
                .addParam("biddingsId", selectProject == null ? null : selectProject.id)
                .addParam("contractorId", selectContractor == null ? null : selectContractor.value)
                .create();
        RetrofitClient.getNetworkService().getProjectListJzcyz(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<ProjectZbfModel>>() {
                    @Override
                    public void accept(Page<ProjectZbfModel> model, String msg) {
                        // Stale response from a superseded page-0 request.
                        if (generation != listGeneration) return;
                        // Page 0 replaces the rows and resets curPage, which also recovers from
                        // the -1 set by a filter change.
                        if (page == 0) {
                            curPage = 0;
                            workerModels.clear();

                            // model.last marks the final page, so load-more is shut off when the
                            // first page is already the last.
                            if (model.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else {
                            // Drops out-of-order or repeated pages: with curPage 3, a second
                            // response for page 3 gives 3 + 1 != 3 and is ignored.
                            if (curPage + 1 != page) return;

                            curPage = page;
                            recyclerView.setNoMore(model.last);
                        }

                        // Runs for every applied page, so pulling is enabled and any refresh
                        // indicator is closed even after a load-more.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        // Following the clear above, page 0 replaces the list while later pages
                        // append.
                        workerModels.addAll(model.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A page-0 failure ends the refresh, enables pulling and shows the network
                        // error; rows already present stay unless a filter change cleared them.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(ProjectJzcyzListActivity.this, throwable);
                        } else {
                            // curPage is left unchanged here, so the next load-more asks for the
                            // same page again.
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    /**
     * clickId names the tab whose popup should open once the options arrive; 0 opens none and
     * keeps errors silent.
     */
    private void getFilter(final int clickId) {
        RetrofitClient.getNetworkService().getFundJzcyzFilter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ClerkFilterModel>() {
                    @Override
                    public void accept(ClerkFilterModel model, String msg) {
                        filterModel = model;

                        // A synthetic entry with id "all" goes first in each list; the popup
                        // handlers map it back to a null selection.
                        StatusModel all = new StatusModel();
                        all.name = getString(R.string.all);
                        all.id = "all";
                        filterModel.contractors.add(0, all);

                        StatusModel all2 = new StatusModel();
                        all2.name = getString(R.string.all);
                        all2.id = "all";
                        // Only the project list starts with its "all" entry marked selected.
                        all2.isSelected = true;
                        filterModel.biddings.add(0, all2);
                        if (clickId == R.id.btn_tab_project) {
                            showProjectWindow();
                        } else if (clickId == R.id.btn_tab_contractor) {
                            showContractorWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(ProjectJzcyzListActivity.this, throwable);
                        }
                    }
                });
    }

    private void showProjectWindow() {
        // Nothing to show until getFilter has succeeded.
        if (filterModel == null) return;

        // Built once and reused, so it keeps the biddings list of the filterModel present at first
        // open; a later getFilter does not rebuild it.
        if (projectWindow == null) {
            StatusFilterView<StatusModel> statusFilterView = new StatusFilterView<>(ProjectJzcyzListActivity.this);
            statusFilterView.setList(filterModel.biddings);
            statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel model) {
                    // Picking "all" restores the tab's default label and clears the filter.
                    if (model.id.equals("all")) {
                        projectBtn.setText(R.string.program);
                        selectProject = null;
                    } else {
                        projectBtn.setText(model.name);
                        selectProject = model;
                    }

                    // The hide animation runs while the new request is in flight.
                    projectWindow.dismiss();
                    // Rows are cleared and loading shown at once so old results never appear under
                    // the new filter; curPage -1 means no page applied until the page-0 response
                    // sets it to 0.
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });

            projectWindow = createFilterPop(statusFilterView);
            projectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Called from the real dismiss at the end of the hide animation, so the tab
                    // stays highlighted while it slides away.
                    ProjectJzcyzListActivity.this.projectBtn.setSelected(false);
                }
            });
        }

        projectBtn.setSelected(true);
        showPop(projectWindow);
    }

    /**
     * Same flow as the project popup, but over the contractor list and selectContractor.
     */
    private void showContractorWindow() {
        if (filterModel == null) return;

        if (contractorWindow == null) {
            StatusFilterView<StatusModel> statusFilterView = new StatusFilterView<>(ProjectJzcyzListActivity.this);
            statusFilterView.setList(filterModel.contractors);
            statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel model) {
                    if (model.id.equals("all")) {
                        contractorBtn.setText(R.string.contractor);
                        selectContractor = null;
                    } else {
                        contractorBtn.setText(model.name);
                        selectContractor = model;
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

            contractorWindow = createFilterPop(statusFilterView);
            contractorWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ProjectJzcyzListActivity.this.contractorBtn.setSelected(false);
                }
            });
        }

        contractorBtn.setSelected(true);
        showPop(contractorWindow);
    }

    private PopupWindow createFilterPop(View contentView) {
        // Full-screen focusable popup whose dismiss is replaced by an animated hide.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            // True while the hide animation runs; further dismiss calls then do nothing, so only
            // one animation starts.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                // A dismiss from code, from an outside touch or from back all take the animated
                // path.
                dismiss(true);
            }

            private void dismiss(boolean anim) {
                if (anim) {
                    if (!isDismiss) {
                        isDismiss = true;
                        hide();
                    }
                } else {
                    // Clearing the flag before the real dismiss lets the same window be shown and
                    // hidden again.
                    isDismiss = false;
                    super.dismiss();
                }
            }

            private void hide() {
                // Fades the backdrop from alpha 152 to 0 over 300 ms; at value 0.5 the alpha is
                // (int) 76.0 = 76.
                ValueAnimator animator = ValueAnimator.ofFloat(1, 0f);
                animator.setTarget(getContentView());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        getContentView().setBackgroundColor(Color.argb((int) (value * 152), 0, 0, 0));
                    }
                });
                animator.setDuration(300)
                        .start();

                // Slides ll_container from its place up by its own full height.
                TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1f);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The real dismiss happens only after the slide ends.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                getContentView().findViewById(R.id.ll_container).startAnimation(animation);
            }
        };

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view fills the window, so a tap on its own area around the list dismisses
        // the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Style 0 turns off the window's own transition so only the animations in showPop and hide
        // play.
        popupWindow.setAnimationStyle(0);

        return popupWindow;
    }

    private void showPop(PopupWindow window) {
        // Below Android 7.0 the popup drops down from tabLine. From 7.0 on it is placed at
        // tabLine's bottom edge in screen coordinates, with its height set to listContainer's so
        // it covers the list area.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            window.showAsDropDown(tabLine);
        } else {
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            window.setHeight(listContainer.getHeight());
            window.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }

        // Mirror of hide: the backdrop alpha rises from 0 to 152 over 300 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1);
        animator.setTarget(window.getContentView());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                window.getContentView().setBackgroundColor(Color.argb((int) (value * 152), 0, 0, 0));
            }
        });
        animator.setDuration(300)
                .start();

        // Slides ll_container down from one full height above into place.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        window.getContentView().findViewById(R.id.ll_container).startAnimation(animation);
    }
}
