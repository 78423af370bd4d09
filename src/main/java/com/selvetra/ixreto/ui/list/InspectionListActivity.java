/*
 * Shows a paged inspection list with three filter tabs (project, result, inspector). Each tab
 * opens a dropdown PopupWindow built from filter data that getFilter fetches. Picking a filter
 * entry stores the selection, clears the list and reloads page 0, and getList builds its query
 * parameters from those selections. Pull-to-refresh and load-more both go through getList. A
 * generation counter drops page-0 responses that a newer page-0 request has overtaken, and curPage
 * makes sure load-more pages are merged only in order. Only a user with type 0 and role 6 gets the
 * add button.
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
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.InspectionModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.TourFilterModel;
import com.selvetra.ixreto.model.User;
import com.selvetra.ixreto.model.UserFilterModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.network.ZrFunc;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ScreenUtils;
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
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

public class InspectionListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.ll_project_name_container)
    private View projectNameContainer;
    @ViewInject(R.id.tv_project_name)
    private TextView projectNameTv;
    @ViewInject(R.id.iv_btn_right)
    private View rightBtn;

    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    @ViewInject(R.id.btn_tab_project)
    private StatusDownButton projectBtn;
    @ViewInject(R.id.btn_tab_result)
    private StatusDownButton resultBtn;
    @ViewInject(R.id.btn_tab_inspector)
    private StatusDownButton inspectorBtn;
    /**
     * 显示列表
     */
    @ViewInject(R.id.rl_container)
    private View listContainer;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    /**
     * Shares inspectionList with this activity, so every change to the list must be followed by a
     * notify call.
     */
    private TourListAdapter adapter;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;


    /**
     * Each popup is created the first time its tab is shown and reused after that.
     */
    private PopupWindow projectWindow;
    private PopupWindow resultWindow;
    private PopupWindow inspectorWindow;
    /**
     * Project search text, sent with every getFilter call, so later filter fetches keep the last
     * search.
     */
    private String searchProjectName = "";
    /**
     * Null until the first successful getFilter; each show method returns early while it is null.
     */
    private TourFilterModel filterModel = null;
    /**
     * A null selection means "all", and getList then sends null for that parameter.
     */
    private StatusModel selectedProject = null;
    private UserFilterModel selectedInspector = null;
    private StatusModel selectedResult = null;


    /**
     * Index of the last page merged into the list; set to -1 when a filter change clears the list,
     * until page 0 arrives.
     */
    private int curPage = 0;
    /**
     * Bumped by each page-0 request. Example: a pull refresh takes generation 1, then a filter
     * change takes 2; when the refresh reply arrives, 1 != 2, so it is ignored.
     */
    private int listGeneration = 0;
    private ArrayList<InspectionModel> inspectionList = new ArrayList<>();


    /**
     * Starts with no extras; the screen loads its filters and list by itself.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity.getApplicationContext(), InspectionListActivity.class));
    }


    @Override
    protected void initLayout() {
        setContentView(R.layout.act_tour_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar.getTitleView().setText(R.string.inspection);
        User loginUser = AppManager.shared.getUser();
        // Users who fail this check get an invisible button, which still keeps its layout space.
        if (loginUser != null && loginUser.type == 0 && loginUser.role == 6) {
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddInspectionActivity.start(InspectionListActivity.this);
                }
            });
        } else {
            rightBtn.setVisibility(View.INVISIBLE);
        }

        projectBtn.setOnClickListener(this);
        resultBtn.setOnClickListener(this);
        inspectorBtn.setOnClickListener(this);

        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getList(0);
            }
        });
        PtrHeader header = new PtrHeader(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        PtrFrameLayout.LayoutParams layoutParams = new PtrFrameLayout.LayoutParams(-1, -2);
        header.setLayoutParams(layoutParams);
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays disabled until the first getList reply or failure enables it, so
        // the user cannot pull during the initial load.
        ptrFrame.setEnabled(false);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        adapter = new TourListAdapter(this, inspectionList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // The clicked position indexes the same list the adapter shows.
                TourDetailActivity.start(InspectionListActivity.this, inspectionList.get(position).id);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);

        recyclerView.setEmptyView(emptyView);
        // The loading state stays until the first list response replaces it.
        emptyView.setLoading();

        // Passing 0 means a failed start-up fetch shows no toast and opens no popup.
        getFilter(0);
        getList(0);
    }


    /**
     * Fetches filter options for the current searchProjectName and replaces filterModel with the
     * reply. It then puts a selected "all" entry at the front of the projects, statusList and
     * users lists. Finally it opens the popup named by clickId, so a tab tapped before the data
     * arrived still opens once it loads.
     */
    private void getFilter(final int clickId) {
        Disposable disposable = RetrofitClient.getNetworkService().getTourFilter(null, this.searchProjectName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<TourFilterModel>() {
                    @Override
                    public void accept(TourFilterModel model, String msg) {
                        filterModel = model;

                        StatusModel projectStatus = new StatusModel();
                        projectStatus.name = getString(R.string.all);
                        // The id "all" is the marker that the item click handlers check in order
                        // to clear a selection.
                        projectStatus.id = "all";
                        projectStatus.isSelected = true;
                        filterModel.projects.add(0, projectStatus);

                        StatusModel statusModel = new StatusModel();
                        statusModel.name = getString(R.string.all);
                        statusModel.id = "all";
                        statusModel.isSelected = true;
                        filterModel.statusList.add(0, statusModel);

                        UserFilterModel user = new UserFilterModel();
                        user.id = "all";
                        user.realname = getString(R.string.all);
                        user.isSelected = true;
                        filterModel.users.add(0, user);

                        // A clickId of 0 matches no branch, so the start-up fetch opens nothing.
                        if (clickId == R.id.btn_tab_project) {
                            showProjectWindow();
                        } else if (clickId == R.id.btn_tab_inspector) {
                            showInspectWindow();
                        } else if (clickId == R.id.btn_tab_result) {
                            showResultWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are toasted only when clickId is above 0; the start-up call
                        // passes 0.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(InspectionListActivity.this, throwable);
                        }
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    /**
     * On the first call, builds the project filter view with a search box and wraps it in a popup.
     * Later calls push the current filterModel.projects into the existing view. If the popup is
     * already open, as after a search, those later calls only refresh the rows and do not show it
     * again.
     */
    private void showProjectWindow() {
        if (filterModel == null) {
            return;
        }
        if (projectWindow == null) {
            StatusFilterView<StatusModel> view = new StatusFilterView<>(this, true);
            view.setList(filterModel.projects);
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(com.selvetra.ixreto.widget.StatusFilterView view, int position, StatusModel model) {
                    // Choosing "all" clears the project filter and hides the project name bar; any
                    // other entry shows its name there.
                    if (model.id.equals("all")) {
                        selectedProject = null;
                        projectNameContainer.setVisibility(View.GONE);
                    } else {
                        selectedProject = model;
                        projectNameContainer.setVisibility(View.VISIBLE);
                        projectNameTv.setText(model.name);
                    }
                    // This dismiss runs the animated close from createFilterPop, and the list
                    // reset below starts at once.
                    projectWindow.dismiss();

                    // The reset clears rows, the no-more flag and the empty view before page 0 is
                    // requested, so old results are not shown under the new filter.
                    curPage = -1;
                    inspectionList.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            projectWindow = createFilterPop(view);
            projectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    projectBtn.setSelected(false);
                }
            });
            view.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String name) {
                    // A search refetches the filters with the tab's id. On success
                    // showProjectWindow runs again, finds the popup already showing, and only
                    // swaps in the new project list.
                    searchProjectName = name;
                    getFilter(R.id.btn_tab_project);
                }
            });
        } else {
            // The cast holds because this popup's content view is always the StatusFilterView
            // created above.
            StatusFilterView<StatusModel> view = (StatusFilterView<StatusModel>) projectWindow.getContentView();
            view.setList(filterModel.projects);
            if (projectWindow.isShowing()) {
                return;
            }
        }
        projectBtn.setSelected(true);
        showPop(projectWindow);
    }

    /**
     * Builds the result popup once, with the statusList from the filterModel present at that time.
     * Unlike the project popup, later filter fetches do not push a new list into it.
     */
    private void showResultWindow() {
        if (filterModel == null) {
            return;
        }
        if (resultWindow == null) {
            StatusFilterView<StatusModel> view = new StatusFilterView<>(this);
            view.setList(filterModel.statusList);
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(com.selvetra.ixreto.widget.StatusFilterView view, int position, StatusModel model) {
                    if (model.id.equals("all")) {
                        // "all" restores the tab's default label; any other entry puts its name on
                        // the tab.
                        resultBtn.setText(R.string.result);
                        selectedResult = null;
                    } else {
                        resultBtn.setText(model.name);
                        selectedResult = model;
                    }
                    resultWindow.dismiss();

                    curPage = -1;
                    inspectionList.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            resultWindow = createFilterPop(view);
            resultWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    resultBtn.setSelected(false);
                }
            });
        }
        resultBtn.setSelected(true);
        showPop(resultWindow);
    }

    /**
     * Builds the inspector popup once from filterModel.users and reuses it on later taps. Choosing
     * an entry sets the tab label and selectedInspector, then resets and reloads the list from
     * page 0.
     */
    private void showInspectWindow() {
        if (filterModel == null) {
            return;
        }
        if (inspectorWindow == null) {
            StatusFilterView<UserFilterModel> view = new StatusFilterView<>(this);
            view.setList(filterModel.users);
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<UserFilterModel>() {
                @Override
                public void onItemClick(com.selvetra.ixreto.widget.StatusFilterView view, int position, UserFilterModel model) {
                    if (model.id.equals("all")) {
                        inspectorBtn.setText(R.string.inspector);
                        selectedInspector = null;
                    } else {
                        inspectorBtn.setText(model.realname);
                        selectedInspector = model;
                    }
                    inspectorWindow.dismiss();
                    curPage = -1;
                    inspectionList.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            inspectorWindow = createFilterPop(view);
            inspectorWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    inspectorBtn.setSelected(false);
                }
            });
        }
        inspectorBtn.setSelected(true);
        showPop(inspectorWindow);
    }

    private void getList(final int page) {
        // Only page-0 requests start a new generation; load-more requests share the current one,
        // so a filter change also voids any pending load-more reply.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // The result filter sends the model's value and the inspector filter sends userId, not the
        // "all" marker id; "all" selections send null. The type is fixed at 2.
        NetParams.Builder builder = new NetParams.Builder()
                .addParam("page", page)
                .addParam("type", 2)
                .addParam("projectId", selectedProject == null ? null : selectedProject.id)
                .addParam("result", selectedResult == null ? null : selectedResult.value)
                .addParam("userId", selectedInspector == null ? null : selectedInspector.userId);

        Map<String, Object> params = builder.create();
        Disposable disposable = RetrofitClient.getNetworkService().getTourList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<Page<InspectionModel>>())
                .subscribe(new Consumer<Result<Page<InspectionModel>>>() {
                    @Override
                    public void accept(Result<Page<InspectionModel>> result) throws Exception {
                        // Drops replies that belong to an older generation.
                        if (generation != listGeneration) return;
                        // Page 0 replaces the list and sets the no-more flag from the page's last
                        // marker.
                        if (page == 0) {
                            curPage = 0;
                            inspectionList.clear();
                            if (result.data.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else {
                            // Only the page right after curPage is merged. Example: with curPage
                            // 2, a reply for page 3 is accepted, but a late reply for page 2 or a
                            // reply for page 5 is dropped.
                            if (curPage + 1 != page) {
                                return;
                            }
                            curPage = page;
                            recyclerView.setNoMore(result.data.last);
                        }
                        // Success and failure pass different flags to setEmpty, which ends the
                        // loading state either way.
                        emptyView.setEmpty(true);
                        // Enables pull-to-refresh on the first reply and ends any refresh in
                        // progress.
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        inspectionList.addAll(result.data.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A page-0 failure ends the refresh and shows a toast. A load-more failure
                        // only clears the no-more flag and leaves curPage unchanged, so the next
                        // onLoadMore asks for the same page again.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(InspectionListActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
        getCompositeDisposable().add(disposable);
    }


    /**
     * Reloads from page 0 with the current filter selections.
     */
    private void refreshList() {
        getList(0);
    }

    /**
     * Builds a full-screen, focusable popup whose dismiss animates out before the window really
     * closes. isDismiss ignores repeated dismiss calls during the 300 ms exit animation. When the
     * slide ends, dismiss(false) resets the flag and calls the real dismiss, so the popup can be
     * shown and closed again.
     */
    private PopupWindow createFilterPop(View contentView) {
        final PopupWindow popupWindow = new PopupWindow(contentView, -1, -1, true) {
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            private void dismiss(boolean animation) {
                if (animation) {
                    if (isDismiss) {
                        return;
                    }
                    isDismiss = true;
                    hide();
                } else {
                    isDismiss = false;
                    super.dismiss();
                }
            }

            private void hide() {
                // Fades the dim backdrop alpha from 152 to 0 out of 255; halfway through, the
                // value 0.5 gives alpha 76.
                ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
                animator.setTarget(this.getContentView());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getContentView().setBackgroundColor(Color.argb((int) ((Float) animation.getAnimatedValue() * 152.0f), 0, 0, 0));
                    }
                });
                animator.setDuration(300).start();
                // Type 1 is Animation.RELATIVE_TO_SELF, so the panel slides up by its own full
                // height (0 to -100%).
                TranslateAnimation translateAnimation = new TranslateAnimation(1, 0f, 1, 0f, 1, 0f, 1, -1f);
                translateAnimation.setDuration(300);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The real dismiss runs only after the slide finishes, so the panel stays
                        // visible while it animates.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The content view must contain a view with id ll_container, which is the panel
                // that slides.
                this.getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
            }
        };

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A transparent background is used; the visible dimming comes from the content view's
        // animated background color.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Tapping the dim area, which is the content root, closes the popup; taps on child views
        // are handled by those views.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Window animations are turned off so that only the manual fade and slide run.
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }

    /**
     * Below API 24 the popup drops down from tabLine. From API 24 on, it is placed at tabLine's
     * on-screen bottom edge and sized to the list container's height.
     */
    private void showPop(PopupWindow pop) {
        if (Build.VERSION.SDK_INT < 24) {
            pop.showAsDropDown(tabLine);
        } else {
            Rect visibleFrame = new Rect();
            tabLine.getGlobalVisibleRect(visibleFrame);

            pop.setHeight(listContainer.getHeight());
            pop.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, visibleFrame.bottom);
        }
        final View container = pop.getContentView();

        // Fades the backdrop in from alpha 0 to 152 over 300 ms while the panel slides down from
        // -100% of its height into place.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setTarget(container);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                container.setBackgroundColor(Color.argb((int) ((Float) animation.getAnimatedValue() * 152.0f), 0, 0, 0));
            }
        });
        animator.setDuration(300).start();
        TranslateAnimation translateAnimation = new TranslateAnimation(1, 0f, 1, 0f, 1, -1f, 1, 0f);
        translateAnimation.setDuration(300);
        container.findViewById(R.id.ll_container).startAnimation(translateAnimation);
    }

    /**
     * If filters are not loaded yet, the tap fetches them with the tab's id so that the matching
     * popup opens when they arrive; otherwise the popup opens at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tab_project:
                if (filterModel == null) {
                    getFilter(v.getId());
                    return;
                }
                showProjectWindow();
                break;
            case R.id.btn_tab_inspector:
                if (filterModel == null) {
                    getFilter(v.getId());
                    return;
                }
                showInspectWindow();
                break;
            case R.id.btn_tab_result:
                if (filterModel == null) {
                    getFilter(v.getId());
                    return;
                }
                showResultWindow();
                break;
        }
    }


    @Override
    public void onLoadMore() {
        // Asks for the page after the last one merged; for example, curPage 1 requests page 2.
        getList(curPage + 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK reply reloads from page 0, whatever the request code, and keeps the
        // current filters.
        if (resultCode == RESULT_OK) {
            inspectionList.clear();
            adapter.notifyDataSetChanged();
            emptyView.setLoading().show();
            getList(0); // 需要重新获取数据
        }
    }
}
