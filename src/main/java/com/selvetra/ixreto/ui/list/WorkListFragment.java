/*
 * Shows a paged, filterable list of job records fetched from the network, with pull-to-refresh,
 * load-more and three drop-down filters for area, worker type and status. Every load goes through
 * getList: page 0 starts a new list generation and replaces the data, while later pages append
 * only when they directly follow curPage in the same generation. Type and status options come from
 * getFilter and are cached in filterModel, area options come from AppManager, and each popup is
 * built once and then reused. Picking a filter stores the choice in a selected field, clears the
 * list and reloads page 0 with the new parameters. All popups share createFilterPop and showPop,
 * which slide the panel and fade a dark backdrop over 300 ms.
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
import com.selvetra.ixreto.app.HtUrl;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.ClerkFilterModel;
import com.selvetra.ixreto.model.FriendFilterModel;
import com.selvetra.ixreto.model.JobRecordModel;
import com.selvetra.ixreto.model.Page;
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

/**
 * Acts as the load-more listener of the recycler view and as the click listener of the three
 * filter tabs.
 */
public class WorkListFragment extends HRBaseFragment implements View.OnClickListener, OnLoadMoreListener {

    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rl_container)
    private View listContainer;
    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    @ViewInject(R.id.btn_tab_service_area)
    private StatusDownButton areaBtn;
    @ViewInject(R.id.btn_tab_work_type)
    private StatusDownButton typeBtn;
    @ViewInject(R.id.btn_tab_status)
    private StatusDownButton statusBtn;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    /**
     * The adapter is given the same workerModels object, so rows change by editing that list and
     * then calling notifyDataSetChanged.
     */
    private WorkListAdapter adapter;
    private ArrayList<JobRecordModel> workerModels = new ArrayList<>();
    /**
     * Last page accepted into workerModels. A filter change sets it to -1 until the page-0 reply
     * resets it to 0, so a load-more in between asks for page 0 again.
     */
    private int curPage = 0;
    /**
     * Bumped by each page-0 request. A reply whose captured generation differs is ignored, so a
     * slow reply for an older refresh or filter cannot overwrite newer data.
     */
    private int listGeneration = 0;

    /**
     * Null means no filter on that field. Each popup sets its field to null when the item with id
     * "all" is chosen.
     */
    private StatusModel selectedArea = null;
    private StatusModel selectedStatus = null;
    private StatusModel selectedType = null;
    private PopupWindow statusWindow;
    private PopupWindow areaWindow;
    private PopupWindow typeWindow;
    /**
     * Null until the first getFilter reply; while it is null, the type and status buttons fetch it
     * on demand.
     */
    private ClerkFilterModel filterModel = null;
    /**
     * Loaded from AppManager on the first area popup and kept for later opens.
     */
    private ArrayList<StatusModel> areaList = null;

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fgm_work_list, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        ptrFrame.setLastUpdateTimeRelateObject(this);
        //下拉刷新对象，设置下拉刷新监听
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always restarts at page 0, which bumps listGeneration and replaces the
                // whole list.
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        PtrHeader header = new PtrHeader(getActivity());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the header is full width and as tall as its
        // content.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(getActivity(), 15), 0, ScreenUtils.dip2px(getActivity(), 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pulling stays off until the first page-0 reply or error turns it on in getList, so no
        // refresh can start during the first load.
        ptrFrame.setEnabled(false);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // 添加间隔线
        recyclerView.addItemDecoration(new ListDecoration(getActivity()));
        adapter = new WorkListAdapter(getActivity(), workerModels);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                RedirectInfo info = new RedirectInfo();
                info.title = getString(R.string.work_detail);

                // position indexes workerModels directly, which holds because the adapter renders
                // that same list.
                info.url = HtUrl.Companion.work(workerModels.get(position).id);
                WebActivity.start(getActivity(), info);

            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // Shows the loading state until the first reply calls setEmpty.
        emptyView.setLoading();

        typeBtn.setOnClickListener(this);
        statusBtn.setOnClickListener(this);
        areaBtn.setOnClickListener(this);
        // clickId 0 matches no button, so the startup fetch opens no popup and shows no toast on
        // error.
        getFilter(0);
        getList(0);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Type and status need filterModel. While it is null, the click only fetches it, and
        // getFilter opens the matching popup when the reply arrives. The area branch follows the
        // same pattern, but getFilter opens no popup for the area id, so that click just fetches
        // the filters.
        switch (v.getId()) {
            case R.id.btn_tab_work_type:
                if (filterModel != null) {
                    showTypeWindow();
                } else {
                    getFilter(R.id.btn_tab_work_type);
                }
                break;
            case R.id.btn_tab_service_area:
                if (filterModel != null) {
                    showAreaWindow();
                } else {
                    getFilter(R.id.btn_tab_service_area);
                }
                break;
            case R.id.btn_tab_status:
                if (filterModel != null) {
                    showStatusWindow();
                }else {
                    getFilter(R.id.btn_tab_status);
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last accepted one. getList drops the reply if curPage has
        // moved on by then.
        getList(curPage + 1);
    }

    private void refreshList() {
        getList(0);
    }

    private void getList(final int page) {
        // Page 0 opens a new generation; later pages join the current one. For example, with
        // listGeneration at 3, getList(0) captures 4, and a following getList(1) also captures 4.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // Status is sent as an int parsed from value, or as -1 when nothing is selected; -1 is
        // also the default passed to StringUtil.toInt.
        int statusId = selectedStatus != null ? StringUtil.toInt(selectedStatus.value, -1) : -1;
        String area = selectedArea == null ? null : selectedArea.name;


        // Area is sent by name and job type by id, each as null when unselected.
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("status", statusId)
                .addParam("areas", area)
                .addParam("jobId", selectedType != null ? selectedType.id : null)
                .create();
        getCompositeDisposable().add(RetrofitClient.getNetworkService().getWorkList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<JobRecordModel>>() {
                    @Override
                    public void accept(Page<JobRecordModel> model, String message) {
                        // Stale reply: a newer page-0 request has been issued since this one was
                        // sent.
                        if (generation != listGeneration) return;
                        // A current page-0 result always wins: it resets curPage and replaces the
                        // whole list, whether it came from pull-to-refresh, first load or a filter
                        // change.
                        if (page == 0) {
                            curPage = 0;
                            workerModels.clear();
                            // When the reply flags the last page, load-more is switched off;
                            // otherwise any earlier no-more state is reset for the fresh list.
                            if (model.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else if (curPage + 1 == page) {
                            curPage = page;
                            recyclerView.setNoMore(model.last);
                        } else {
                            return;
                        }

                        // Passes true here and false on a failed first load, so the empty view is
                        // told which case it is in.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        // For page 0 this follows the clear above, so the list holds exactly the
                        // new page; for later pages it appends.
                        workerModels.addAll(model.content);
                        adapter.notifyDataSetChanged();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error path checks neither generation nor page order. A failed page-0
                        // load turns pulling back on, ends the refresh spinner and shows a toast.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(getActivity(), throwable);
                        } else {
                            // A failed load-more leaves curPage unchanged, so the next onLoadMore
                            // asks for the same page again.
                            recyclerView.setNoMore(false);
                        }
                    }
                }));
    }

    private void getFilter(final int clickId) {
        getCompositeDisposable().add(RetrofitClient.getNetworkService().getWorkFilter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ClerkFilterModel>() {
                    @Override
                    public void accept(ClerkFilterModel model, String message) {
                        // Each reply replaces filterModel. A popup that is already built keeps the
                        // list it was given at creation.
                        filterModel = model;
                        // These prepended entries carry id "all", which is the id the popups check
                        // to clear a selection. They start out selected.
                        FriendFilterModel allStatus = new FriendFilterModel();
                        allStatus.name = getString(R.string.all);
                        allStatus.id = "all";
                        allStatus.isSelected = true;
                        filterModel.status.add(0, allStatus);
                        FriendFilterModel allWorkType = new FriendFilterModel();
                        allWorkType.name = getString(R.string.all);
                        allWorkType.id = "all";
                        allWorkType.isSelected = true;
                        filterModel.jobs.add(0, allWorkType);

                        // Only status and type clicks open a popup here; the area popup does not
                        // use this data.
                        if (clickId == R.id.btn_tab_status) {
                            showStatusWindow();
                        }else if(clickId == R.id.btn_tab_work_type){
                            showTypeWindow();
                        }


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Button ids are positive resource ids, unlike the startup call's 0, so
                        // only fetches started by a click show a toast.
                        if(clickId > 0){
                            RetrofitClient.toastNetError(getActivity(), throwable);
                        }

                    }
                }));
    }

    private void showAreaWindow() {
        if (areaList == null) {
            areaList = AppManager.shared.getServiceArea();
        }
        // The popup view, its listener and the window are built once and reused on later opens.
        if (areaWindow == null) {
            StatusFilterView popListView = new StatusFilterView<StatusModel>(getActivity());
            popListView.setList(areaList);
            popListView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView parent, int position, StatusModel model) {
                    // model.id is dereferenced, so every item in the list needs a non-null id.
                    if (model.id.equals("all")) {
                        areaBtn.setText(R.string.all_area);
                        selectedArea = null;
                    } else {
                        areaBtn.setText(model.name);
                        selectedArea = model;
                    }
                    // Dismiss first, then clear the rows, reset load-more and show loading before
                    // reloading. curPage -1 marks that no page belongs to the new filter yet.
                    areaWindow.dismiss();
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();

                    emptyView.setLoading();

                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            areaWindow = createFilterPop(popListView);
            areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Any dismissal, whether by item choice, backdrop click or outside touch,
                    // clears the selected state set just before showing.
                    areaBtn.setSelected(false);
                }
            });
        }
        areaBtn.setSelected(true);
        showPop(areaWindow);
    }

    private void showStatusWindow() {
        // Returns early for callers that arrive before getFilter has succeeded.
        if (filterModel == null) {
            return;
        }
        if (statusWindow == null) {
            StatusFilterView popListView = new StatusFilterView<StatusModel>(getActivity());
            popListView.setList(filterModel.status);
            popListView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView parent, int position, StatusModel model) {
                    if (model.id.equals("all")) {
                        statusBtn.setText(R.string.status);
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
            statusWindow = createFilterPop(popListView);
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

    private void showTypeWindow(){
        if (filterModel == null) {
            return;
        }
        if (typeWindow == null) {
            StatusFilterView popListView = new StatusFilterView<StatusModel>(getActivity());
            popListView.setList(filterModel.jobs);
            popListView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView parent, int position, StatusModel model) {
                    if (model.id.equals("all")) {
                        typeBtn.setText(R.string.type_of_worker);
                        selectedType = null;
                    } else {
                        typeBtn.setText(model.name);
                        selectedType = model;
                    }
                    typeWindow.dismiss();
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();

                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            typeWindow = createFilterPop(popListView);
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

    private PopupWindow createFilterPop(View view) {
        // A full-screen, focusable popup whose dismiss is overridden so that it animates out
        // before really closing.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true) {

            // True while the exit animation runs, so repeated dismiss calls start only one hide.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            // true starts the animated hide; false is called when the slide ends, and it resets
            // the flag and really closes the window.
            private void dismiss(boolean isAnim) {
                if (isAnim) {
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
                ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);

                animator.setTarget(getContentView());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Backdrop alpha fades from 152 to 0 on black. At the midpoint value 0.5
                        // it is (int)(0.5*152) = 76.
                        getContentView().setBackgroundColor(Color.argb((int) ((float) animation.getAnimatedValue() * 152), 0, 0, 0));
                    }
                });
                animator.setDuration(300).start();

                // Slides the ll_container panel up from its place by its own full height.
                Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -1);
                anim.setDuration(300);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The window closes only after the 300 ms slide, so the panel stays
                        // visible for its whole exit.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                getContentView().findViewById(R.id.ll_container).startAnimation(anim);
            }
        };
        // With outside touch enabled and a background drawable set, touches outside the window
        // dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clicks on the backdrop around the panel reach the root content view and dismiss the
        // popup through the animated path.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Style 0 turns off the window's system animation, leaving only the custom slide and fade.
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }

    private void showPop(final PopupWindow popupWindow) {
        // Below API 24 the popup drops down under tabLine. From 24 on it is placed explicitly at
        // the bottom of tabLine's on-screen rect, with a computed height.
        if (android.os.Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            Rect visibleRect = new Rect();
            tabLine.getGlobalVisibleRect(visibleRect);
            // Height is the list container plus 53.5 dp. For example, a 1000 px container at
            // density 2 gives about 1000 + 107 = 1107 px.
            popupWindow.setHeight(listContainer.getHeight() + ScreenUtils.dip2px(getActivity(), 53.5f));
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, visibleRect.bottom);
        }

        // Backdrop alpha fades in from 0 to 152 over 300 ms, the reverse of hide.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setTarget(popupWindow.getContentView());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                popupWindow.getContentView().setBackgroundColor(Color.argb((int) ((float) animation.getAnimatedValue() * 152), 0, 0, 0));
            }
        });
        animator.setDuration(300).start();

        // The panel slides down from one own height above its place into position.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        anim.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(anim);
    }
}
