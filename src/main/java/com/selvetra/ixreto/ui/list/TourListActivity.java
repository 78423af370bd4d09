/*
 * Shows a paged, filterable list of tours. onCreate wires the pull-to-refresh frame, the recycler
 * view and three filter tabs, then fetches the filter options and page 0. Each tab opens a popup
 * built by createFilterPop and shown by showPop; picking an entry stores the selection, clears the
 * list and reloads page 0 through getList, whose query reads the three selection fields. getList
 * shares curPage and listGeneration with its callbacks so stale or out-of-order responses are
 * dropped, and onLoadMore asks for curPage + 1.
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

public class TourListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {
    /**
     * Opens with a plain startActivity, so this screen returns no result to the caller.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), TourListActivity.class);
        activity.startActivity(intent);
    }
    @ViewInject(R.id.iv_btn_right)
    private View rightBtn;
    @ViewInject(R.id.btn_tab_project)
    private StatusDownButton projectBtn;
    @ViewInject(R.id.btn_tab_inspector)
    private StatusDownButton inspectorBtn;
    @ViewInject(R.id.btn_tab_result)
    private StatusDownButton resultBtn;
    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    @ViewInject(R.id.rl_container)
    private View listContainer;
    @ViewInject(R.id.ll_project_name_container)
    private View projectNameContainer;
    @ViewInject(R.id.tv_project_name)
    private TextView projectNameTv;
    
    /**
     * Project name filter sent with every filter fetch; empty at first, then replaced by the text
     * from the project popup's search button.
     */
    private String searchProjectName = "";

    /**
     * Filter options from the server, null until the first getFilter succeeds; each of its three
     * lists gets a synthetic "all" entry at index 0.
     */
    private TourFilterModel filterModel = null;
    /**
     * Current filter selections; null means no filter (the "all" entry was picked), and getList
     * then sends null for that parameter.
     */
    private StatusModel selectedProject = null;
    private UserFilterModel selectedInspector = null;
    private StatusModel selectedResult = null;

    /**
     * Each popup is created on its first open and reused afterwards.
     */
    private PopupWindow projectWindow;
    private PopupWindow resultWindow;
    private PopupWindow inspectorWindow;
    
    /**
     * Last page merged into inspectionList; it changes only when a response is accepted.
     */
    private int curPage = 0;
    /**
     * Bumped by each page-0 request; responses tagged with an older value are ignored.
     */
    private int listGeneration = 0;

    private TourListAdapter adapter;

    /**
     * The same instance is handed to the adapter, so clearing or appending here, followed by
     * notifyDataSetChanged, is what updates the rows.
     */
    private ArrayList<InspectionModel> inspectionList = new ArrayList<>();
    
    @Override
    protected void initLayout() {
        setContentView(R.layout.act_tour_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        User user = AppManager.shared.getUser();
        // Hidden with INVISIBLE rather than GONE, so the header keeps its layout; the add button
        // gets a click handler only in the else branch.
        if (user == null || user.type != 0 || user.role != 6) {
            rightBtn.setVisibility(View.INVISIBLE);
        } else {
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddTourActivity.start(TourListActivity.this);
                }
            });
        }
        
        projectBtn.setOnClickListener(this);
        resultBtn.setOnClickListener(this);
        inspectorBtn.setOnClickListener(this);
        
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always reloads from page 0, which also starts a new list generation.
                getList(0);
            }
        });

        PtrHeader header = new PtrHeader(this);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays off until the first page-0 response or page-0 error arrives; both
        // paths in getList turn it back on.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        adapter = new TourListAdapter(this, inspectionList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View childView, int position, long id) {
                // position indexes inspectionList directly, which holds because the adapter shows
                // that same list.
                TourDetailActivity.start(TourListActivity.this, inspectionList.get(position).id);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // Stays in the loading state until getList reports data or a page-0 error.
        emptyView.setLoading();

        // clickId 0 matches no tab, so this startup fetch opens no popup and its errors are not
        // toasted.
        getFilter(0);
        getList(0);
    }

    /**
     * Fetches filter options for the current searchProjectName and replaces filterModel on
     * success. clickId names the tab that asked: after success that tab's popup is opened, and on
     * failure a toast is shown only when clickId is positive.
     */
    private void getFilter(final int clickId) {
        Disposable disposable = RetrofitClient.getNetworkService().getTourFilter(null,searchProjectName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<TourFilterModel>() {
                    @Override
                    public void accept(TourFilterModel data, String msg) {
                        filterModel = data;

                        // Each list gets a synthetic entry with id "all" marked selected; the
                        // popup click handlers check that id to clear the matching selection.
                        StatusModel allProject = new StatusModel();
                        allProject.name = getString(R.string.all);
                        allProject.id = "all";
                        allProject.isSelected = true;
                        filterModel.projects.add(0, allProject);

                        StatusModel allStatus = new StatusModel();
                        allStatus.name = getString(R.string.all);
                        allStatus.id = "all";
                        allStatus.isSelected = true;
                        filterModel.statusList.add(0, allStatus);

                        UserFilterModel allUser = new UserFilterModel();
                        allUser.id = "all";
                        allUser.realname = getString(R.string.all);
                        allUser.isSelected = true;
                        filterModel.users.add(0, allUser);
                        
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
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(TourListActivity.this, throwable);
                        }
                    }
                });
        getCompositeDisposable().add(disposable);
    }
    
    /**
     * Opens the project popup, or only refreshes its list when it is already open. A search
     * re-fetches filters and re-enters here, where the else branch binds the new project list to
     * the existing view.
     */
    private void showProjectWindow() {
        if (filterModel == null)
            return;
        if (projectWindow == null) {
            StatusFilterView<StatusModel> view = new StatusFilterView<>(this, true);
            view.setList(filterModel.projects);
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView parent, int position, StatusModel statusModel) {
                    // Choosing "all" clears the project filter and hides the selected-name bar;
                    // any other entry shows its name above the list.
                    if (statusModel.id.equals("all")) {
                        selectedProject = null;
                        projectNameContainer.setVisibility(View.GONE);
                    } else {
                        selectedProject = statusModel;
                        projectNameContainer.setVisibility(View.VISIBLE);
                        projectNameTv.setText(statusModel.name);
                    }
                    projectWindow.dismiss();
                    // The list is emptied and the no-more state reset before the reload so old
                    // rows don't linger; the -1 is overwritten with 0 when the page-0 response is
                    // accepted.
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
                    // Fires from the real dismiss at the end of the slide-out, and clears the tab
                    // highlight.
                    projectBtn.setSelected(false);
                }
            });
            view.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String text) {
                    searchProjectName = text;
                    getFilter(R.id.btn_tab_project);
                }
            });
        } else {
            // Binds the current filterModel.projects, which is a new list after a search; if the
            // popup is already open, that rebind is the whole update.
            StatusFilterView<StatusModel> view = (StatusFilterView<StatusModel>)projectWindow.getContentView();
            view.setList(filterModel.projects);
            if (projectWindow.isShowing())
                return;
        }

        projectBtn.setSelected(true);
        showPop(projectWindow);
    }

    private void showResultWindow() {
        if (filterModel == null)
            return;
        // Same flow as the project popup but without search or a rebind: the view keeps the status
        // list it was first given.
        if (resultWindow == null) {
            StatusFilterView<StatusModel> view = new StatusFilterView<>(this);
            view.setList(filterModel.statusList);
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView parent, int position, StatusModel statusModel) {
                    if (statusModel.id.equals("all")) {
                        // The tab text shows the chosen status, or reverts to the default label
                        // for "all".
                        resultBtn.setText(R.string.result);
                        selectedResult = null;
                    } else {
                        resultBtn.setText(statusModel.name);
                        selectedResult = statusModel;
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
     * Inspector popup; the query sends the chosen entry's userId, while "all" is matched on id.
     */
    private void showInspectWindow() {
        if (filterModel == null)
            return;
        if (inspectorWindow == null) {
            StatusFilterView<UserFilterModel> view = new StatusFilterView<UserFilterModel>(this);
            view.setList(filterModel.users);
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<UserFilterModel>() {
                @Override
                public void onItemClick(StatusFilterView parent, int position, UserFilterModel userModel) {
                    if (userModel.id.equals("all")) {
                        inspectorBtn.setText(R.string.inspector);
                        selectedInspector = null;
                    } else {
                        inspectorBtn.setText(userModel.realname);
                        selectedInspector = userModel;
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
        // Page 0 starts a new generation; later pages reuse the current one. Example:
        // listGeneration 3, a refresh makes it 4, so a page-0 or page-2 response tagged 3 that
        // arrives afterwards is discarded.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // Unselected filters are passed as null; the page size is fixed at 20.
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("size", 20)
                .addParam("type", 1)
                .addParam("projectId", selectedProject == null ? null : selectedProject.id)
                .addParam("result", selectedResult == null ? null : selectedResult.value)
                .addParam("userId", selectedInspector == null ? null : selectedInspector.userId)
                .create();
        
        Disposable disposable = RetrofitClient.getNetworkService().getTourList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<Page<InspectionModel>>())
                .subscribe(new Consumer<Result<Page<InspectionModel>>>() {
                    @Override
                    public void accept(Result<Page<InspectionModel>> tourListPageResult) throws Exception {
                        if (generation != listGeneration) return;
                        // A current page-0 response always wins: it resets curPage, clears the
                        // list, and sets the no-more flag from data.last.
                        if (page == 0) {
                            curPage = 0;
                            inspectionList.clear();
                            if (tourListPageResult.data.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else if (curPage + 1 == page) {
                            curPage = page;
                            recyclerView.setNoMore(tourListPageResult.data.last);
                        } else return;

                        // Success passes true to setEmpty and a page-0 error passes false, so the
                        // two outcomes leave the empty view in different states.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        inspectionList.addAll(tourListPageResult.data.content);
                        adapter.notifyDataSetChanged();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A page-0 failure re-enables pulling, ends the refresh and shows a toast;
                        // a later-page failure clears the no-more flag so scrolling can ask for
                        // the same page again, since curPage was not advanced.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(TourListActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    private void refreshList() {
        getList(0);
    }

    /**
     * Builds a full-screen, focusable popup around contentView whose dismiss is animated. The
     * first dismiss call starts hide, and calls made during the 300 ms animation are ignored
     * through isDismiss. The real super.dismiss runs when the animation ends and resets the flag,
     * so the popup can be shown and closed again.
     */
    private PopupWindow createFilterPop(View contentView) {
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            private void dismiss(boolean isWithAnim) {
                if (isWithAnim) {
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
                ValueAnimator bgAnim = ValueAnimator.ofFloat(1.0f, 0.0f);
                bgAnim.setTarget(getContentView());
                bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Alpha runs from 152 down to 0 over 300 ms, fading the black dim; at
                        // animated value 0.5 the colour is argb(76, 0, 0, 0).
                        getContentView().setBackgroundColor(Color.argb((int)((float)animation.getAnimatedValue() * 152.0f), 0, 0, 0));
                    }
                });
                bgAnim.setDuration(300).start();

                // Slides the inner container up by one full parent height, the reverse of the
                // entry slide in showPop.
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -1f);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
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
                // Only ll_container slides; the content view stays in place and carries the fading
                // background.
                getContentView().findViewById(R.id.ll_container).startAnimation(animation);
            }
        };
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        // A tap that reaches the content view itself closes the popup through the animated
        // dismiss.
        window.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });

        // Style 0 turns off the window's own animation, so only the dim and slide animations run.
        window.setAnimationStyle(0);
        return window;
    }

    /**
     * Places the popup just below tabLine and animates it in. From API 24 the position comes from
     * the bottom of tabLine's on-screen rectangle and the height is set to listContainer's height;
     * below API 24 the popup drops down from tabLine.
     */
    private void showPop(PopupWindow window) {
        if (Build.VERSION.SDK_INT < 24) {
            window.showAsDropDown(tabLine);
        } else {
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            window.setHeight(listContainer.getHeight());
            window.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }
        // The dim fades in from 0 to alpha 152 while ll_container slides down from one parent
        // height above, both over 300 ms to match hide.
        ValueAnimator bgAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        bgAnim.setTarget(window.getContentView());
        bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                window.getContentView().setBackgroundColor(Color.argb((int)((float)animation.getAnimatedValue() * 152.0f), 0, 0, 0));
            }
        });
        bgAnim.setDuration(300).start();

        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(300);
        window.getContentView().findViewById(R.id.ll_container).startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        // Each tab opens its popup directly once filters are loaded; otherwise the fetch starts
        // with the tab's id and the popup opens from its success callback.
        switch (view.getId()) {
            case R.id.btn_tab_inspector:
                if (filterModel == null) {
                    getFilter(view.getId());
                } else {
                    showInspectWindow();
                }
                break;
            case R.id.btn_tab_project:
                if (filterModel == null) {
                    getFilter(view.getId());
                } else{
                    showProjectWindow();
                }
                break;
            case R.id.btn_tab_result:
                if (filterModel == null) {
                    getFilter(view.getId());
                } else {
                    showResultWindow();
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // curPage advances only when a response is accepted, so after a failed load-more the same
        // page is requested again.
        getList(curPage + 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK, whatever the request code, clears the rows, shows loading and reloads
        // from page 0.
        if (resultCode == Activity.RESULT_OK) {
            inspectionList.clear();
            adapter.notifyDataSetChanged();
            emptyView.setLoading().show();
            getList(0);
        }
    }
}
