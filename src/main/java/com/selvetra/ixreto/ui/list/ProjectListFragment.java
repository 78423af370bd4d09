/*
 * Shows a paged list of projects fetched from the network service, with pull-to-refresh, load-more
 * paging and three drop-down filters for area, status and project type. onCreateView wires the
 * views, then requests the filter options and the first page at the same time. Every fetch goes
 * through getList, which reads the three selected filters and merges each response into
 * workerModels, the rows the adapter draws from. curPage and listGeneration decide whether a
 * response may still be applied. Each filter popup is built on first open by createFilterPop and
 * shown by showPop with slide and dimming animations, and picking an item clears the list and
 * fetches page 0 again.
 */
package com.selvetra.ixreto.ui.list;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.ProjectFilterModel;
import com.selvetra.ixreto.model.ProjectModel;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.WebActivity;
import com.selvetra.ixreto.ui.base.HRBaseFragment;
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

public class ProjectListFragment extends HRBaseFragment implements View.OnClickListener, OnLoadMoreListener {
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    @ViewInject(R.id.btn_tab_status)
    private StatusDownButton statusBtn;
    @ViewInject(R.id.btn_tab_service_area)
    private StatusDownButton areaBtn;
    @ViewInject(R.id.btn_tab_type)
    private StatusDownButton typeBtn;
    @ViewInject(R.id.rl_container)
    private View listContainer;

    private ProjectListAdapter adapter;
    /**
     * Rows handed to the adapter at creation; it is only cleared and appended in place, each time
     * followed by notifyDataSetChanged, and never reassigned.
     */
    private ArrayList<ProjectModel> workerModels = new ArrayList<>();
    /**
     * The three popups are created on first open and reused afterwards; friendWindow holds the
     * project type filter.
     */
    private PopupWindow areaWindow;
    private PopupWindow statusWindow;
    private PopupWindow friendWindow;

    /**
     * Index of the last page merged into workerModels; 0 after the first page, so load-more asks
     * for curPage + 1.
     */
    private int curPage = 0;
    /**
     * Increased by every page-0 request; a response whose captured generation no longer matches is
     * dropped, so an older refresh cannot overwrite the rows of a newer one.
     */
    private int listGeneration = 0;
    /**
     * Null means no filter for that field, and the matching request parameter is then sent as
     * null.
     */
    private StatusModel selectedArea = null;
    private StatusModel selectedStatus = null;
    private StatusModel selectedType = null;

    /**
     * Null until getFilter succeeds; while it is missing, the status and type tabs fetch it before
     * opening.
     */
    private ProjectFilterModel filterModel = null;
    /**
     * Service areas, read from AppManager the first time the area popup opens and kept afterwards.
     */
    private ArrayList<StatusModel> areaList = null;

    @Override
    protected View initLayout(LayoutInflater inflater, final ViewGroup container) {
        // Inflated without a parent, so layout params of the XML root are not applied by this
        // call.
        return inflater.inflate(R.layout.fgm_project_list, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pulling down always restarts from page 0 with the current filters.
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        PtrHeader header = new PtrHeader(getActivity());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(getActivity(), 15), 0, ScreenUtils.dip2px(getActivity(), 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays off until the first page request succeeds or fails; both paths in
        // getList turn it back on.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(getActivity()));
        adapter = new ProjectListAdapter(getActivity(), workerModels);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects the clicked view to carry its ProjectModel as its tag; any other tag
                // type throws ClassCastException here.
                ProjectModel model = (ProjectModel) v.getTag();
                RedirectInfo redirectInfo = new RedirectInfo();
                redirectInfo.title = "工程";
                // Opens the project detail page in WebActivity, keyed by the model's biddingsId.
                redirectInfo.url = "/app.html#/detail/project/project_show/" + model.biddingsId;
                WebActivity.start(getActivity(), redirectInfo);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        // The empty view starts in its loading state; getList later switches it with setEmpty.
        recyclerView.setEmptyView(emptyView);
        emptyView.setLoading();

        statusBtn.setOnClickListener(this);
        areaBtn.setOnClickListener(this);
        typeBtn.setOnClickListener(this);

        // Filter options and the first page load in parallel; clickId 0 makes getFilter open no
        // popup and keep errors silent.
        getFilter(0);
        getList(0);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The area tab needs no server data; status and type need filterModel, and when it is
        // missing they fetch it and open their popup once it arrives.
        switch (v.getId()) {
            case R.id.btn_tab_service_area:
                showAreaWindow();
                break;
            case R.id.btn_tab_status:
                if (filterModel != null) {
                    showStatusWindow();
                } else {
                    getFilter(R.id.btn_tab_status);
                }
                break;
            case R.id.btn_tab_type:
                if (filterModel != null) {
                    showTypeWindow();
                } else {
                    getFilter(R.id.btn_tab_type);
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last merged one; getList still discards the result unless it
        // follows curPage when it arrives.
        getList(curPage + 1);
    }


    private void refreshList() {
        getList(0);
    }

    private void getList(final int page) {
        // A page-0 request starts a new generation and later pages join the current one. Example:
        // while generation 3 loads page 2 the user refreshes, listGeneration becomes 4, and the
        // page-2 response fails the check and is dropped.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // Unselected filters go out as null; the status value is converted to an int before
        // sending.
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("searchType", 2)
                .addParam("projectAreaNames", selectedArea == null ? null : selectedArea.name)
                .addParam("status", selectedStatus == null ? null : StringUtil.toInt(selectedStatus.value))
                .addParam("projectTypeId", selectedType == null ? null : selectedType.id)
                .create();

        getCompositeDisposable().add(RetrofitClient.getNetworkService()
                .getProjectList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<ProjectModel>>() {
                    @Override
                    public void accept(Page<ProjectModel> model, String msg) {
                        if (generation != listGeneration) return;
                        // A first page replaces all rows and uses model.last to decide whether
                        // load-more stays available.
                        if (page == 0) {
                            curPage = 0;
                            workerModels.clear();
                            if (model.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else {
                            // Only the page right after curPage is applied. With curPage 2 a
                            // page-3 response is applied and sets curPage to 3; a second page-3
                            // response then fails 3 + 1 != 3 and is dropped.
                            if (curPage + 1 != page) return;
                            curPage = page;
                            recyclerView.setNoMore(model.last);
                        }
                        // Common to every applied response: the empty view leaves its loading
                        // state, pull-to-refresh is re-enabled and a running refresh ends before
                        // the new rows are appended.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        workerModels.addAll(model.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed first page ends the refresh, calls setEmpty(false) instead of
                        // true and shows a network error toast. A failed later page leaves curPage
                        // unchanged, so the next load-more asks for the same page again.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(getActivity(), throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                }));
    }

    /**
     * clickId names the tab that triggered the fetch, or is 0 for the background fetch from
     * onCreateView.
     */
    private void getFilter(final int clickId) {
        getCompositeDisposable().add(RetrofitClient.getNetworkService()
                .getProjectFilter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ProjectFilterModel>() {
                    @Override
                    public void accept(ProjectFilterModel model, String msg) {
                        filterModel = model;
                        // Prepends an entry with id "all", selected by default, to both the status
                        // and type lists; the popup click handlers treat that id as clearing the
                        // filter.
                        StatusModel allModel = new StatusModel();
                        allModel.name = getString(R.string.all);
                        allModel.id = "all";
                        allModel.isSelected = true;
                        filterModel.status.add(0, allModel);
                        StatusModel allTypeModel = new StatusModel();
                        allTypeModel.name = getString(R.string.all_type);
                        allTypeModel.id = "all";
                        allTypeModel.isSelected = true;
                        filterModel.projectTypeList.add(0, allTypeModel);
                        // Opens the popup the user asked for now that the data is there; clickId 0
                        // matches no case.
                        switch (clickId) {
                            case R.id.btn_tab_status:
                                showStatusWindow();
                                break;
                            case R.id.btn_tab_type:
                                showTypeWindow();
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only failures of a fetch started by a tab tap are shown to the user.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(getActivity(), throwable);
                        }
                    }
                }));
    }


    private void showAreaWindow() {
        if (areaList == null) {
            areaList = AppManager.shared.getServiceArea();
        }

        // Built once with the list at that moment; later opens reuse the same popup.
        if (areaWindow == null) {
            StatusFilterView statusFilterView = new StatusFilterView(getActivity());
            statusFilterView.setList(areaList);
            statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int index, StatusModel model) {
                    // The "all" entry clears the filter and restores the default tab label.
                    if (model.id.equals("all")) {
                        areaBtn.setText(R.string.all_area);
                        selectedArea = null;
                    } else {
                        areaBtn.setText(model.name);
                        selectedArea = model;
                    }
                    areaWindow.dismiss();
                    // The popup animates out while the list is emptied, load-more is reset and the
                    // loading state is shown; refreshList then requests page 0 with the new
                    // filter.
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
                    // Un-highlights the tab whenever the popup closes, whether by a pick or by a
                    // tap outside it.
                    areaBtn.setSelected(false);
                }
            });
        }
        // The tab stays highlighted while its popup is open.
        areaBtn.setSelected(true);
        showPop(areaWindow);
    }

    private void showStatusWindow() {
        // Guard for calls made before the filter data has loaded.
        if (filterModel == null) {
            return;
        }

        if (statusWindow == null) {
            StatusFilterView statusFilterView = new StatusFilterView(getActivity());
            statusFilterView.setList(filterModel.status);
            statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int index, StatusModel model) {
                    if (model.id.equals("all")) {
                        statusBtn.setText(R.string.all_status);
                        selectedStatus = null;
                    } else {
                        statusBtn.setText(model.name);
                        selectedStatus = model;
                    }
                    statusWindow.dismiss();
                    // Same reset-and-reload sequence as in the area popup.
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            statusWindow = createFilterPop(statusFilterView);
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

    private void showTypeWindow() {
        if (filterModel == null) {
            return;
        }
        // A copy of projectTypeList is made on every call, but it is only used when the popup is
        // first built.
        ArrayList<StatusModel> typeList = new ArrayList<>();
        typeList.addAll(filterModel.projectTypeList);

        if (friendWindow == null) {
            StatusFilterView statusFilterView = new StatusFilterView(getActivity());
            statusFilterView.setList(typeList);
            statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int index, StatusModel model) {
                    if (model.id.equals("all")) {
                        typeBtn.setText(R.string.all_type);
                        selectedType = null;
                    } else {
                        typeBtn.setText(model.name);
                        selectedType = model;
                    }
                    friendWindow.dismiss();
                    // Same reset-and-reload sequence as in the area popup.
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
                    typeBtn.setSelected(false);
                }
            });
        }
        typeBtn.setSelected(true);
        showPop(friendWindow);
    }

    private PopupWindow createFilterPop(View contentView) {
        // Full-screen focusable popup whose dismiss is overridden so the window animates out
        // before it is removed.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {

            // Set while the exit animation runs, so further dismiss calls, such as a second tap,
            // start no second animation.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            // true runs the exit animation. false is the real removal, called when that animation
            // ends, and it clears the flag so the reused popup can be dismissed again next time.
            private void dismiss(boolean withAnimation) {
                if (withAnimation) {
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
                // Fades the dim backdrop from alpha 152 down to 0 over 300 ms; halfway through,
                // 0.5 * 152 gives alpha 76.
                ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
                animator.setTarget(getContentView());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getContentView().setBackgroundColor(Color.argb((int) ((float) animation.getAnimatedValue() * 152), 0, 0, 0));
                    }
                });
                animator.setDuration(300).start();

                // Slides the panel up by its own height, from offset 0 to -1, over the same 300
                // ms.
                TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, -1);
                translateAnimation.setDuration(300);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only here is the window actually removed.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


                // The content view must contain ll_container; otherwise findViewById returns null
                // and this call throws.
                getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
            }
        };

        // Outside touches and the transparent background let the popup close when the user touches
        // outside it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps that reach the content view itself also close the popup through the animated
        // dismiss.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // 0 turns off the window's own animation, so only the custom animations in showPop and
        // hide run.
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }

    private void showPop(final PopupWindow popupWindow) {
        // Below API 24 the popup drops down from tabLine. From 24 on it is placed at the bottom
        // edge of tabLine's on-screen rect, with a height of listContainer's height plus 53.5 dp.
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            popupWindow.setHeight(listContainer.getHeight() + ScreenUtils.dip2px(getActivity(), 53.5f));
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }

        // Mirrors hide: the backdrop fades in from alpha 0 to 152 and the panel slides down from
        // -1 to 0 of its own height, both over 300 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setTarget(popupWindow.getContentView());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                popupWindow.getContentView().setBackgroundColor(Color.argb((int) ((float) animation.getAnimatedValue() * 152), 0, 0, 0));
            }
        });
        animator.setDuration(300).start();

        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(300);

        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
    }
}
