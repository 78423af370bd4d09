/*
 * Shows a paged list of feedback entries that can be narrowed by project and by status through two
 * drop-down filter panels. onCreate wires pull-to-refresh, load-more and the adapter, then fetches
 * the filter options and page 0. getList is the single loader: pull-to-refresh, the refresh
 * broadcast and a filter choice all go through it with page 0. A generation counter, bumped on
 * each page-0 request, makes stale replies drop out, and curPage records the last page applied so
 * load-more asks for the next one. Both filter panels are built lazily from the fetched options
 * and share one popup factory with slide and dim animations.
 */
package com.selvetra.ixreto.ui.list;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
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
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.FeedbackModel;
import com.selvetra.ixreto.model.FriendFilterModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.TourFilterModel;
import com.selvetra.ixreto.model.User;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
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
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * description:反馈列表
 */
public class ComplaintListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {
    /**
     * Broadcast action registered in onCreate; receiving it clears the list and reloads page 0
     * through onReceive.
     */
    public static final String ACTION_COMPLAINT_REFRESH = "act.complaint.refresh";

    @ViewInject(R.id.rl_container)
    private RelativeLayout listContainer;          // 列表布局的父容器
    @ViewInject(R.id.btn_tab_status)
    private StatusDownButton statusBtn;          //状态筛选
    @ViewInject(R.id.btn_tab_project)
    private StatusDownButton projectBtn;         //项目筛选
    @ViewInject(R.id.v_tab_line)
    private View tabLine;                        //分隔线
    @ViewInject(R.id.tv_btn_right)
    private View rightBtn;                       //右上角按钮

    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    private ComplaintListAdapter adapter;
    /**
     * Same list instance the adapter reads, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<FeedbackModel> contentList = new ArrayList();

    /**
     * Number of the last page whose reply was applied; load-more requests curPage + 1. A filter
     * change sets it to -1 while page 0 reloads.
     */
    private int curPage = 0;
    /**
     * Incremented by each page-0 request; replies tagged with an older value are ignored, so a
     * slow reply from before a refresh or filter change cannot mix into the new list.
     */
    private int listGeneration = 0;
    private PopupWindow areaWindow;
    private PopupWindow scopeWindow;

    /**
     * Null means no filter, so getList sends a null projectId or status; both are set from the
     * filter panels.
     */
    private StatusModel selectedProject = null;   //项目
    private StatusModel selectedStatus = null;   //状态
    private TourFilterModel filterModel = null;   //筛选项目列表
    /**
     * Maps each status option's value to its display name, filled when getFilter succeeds.
     */
    private HashMap<String, String> statusMap = new HashMap<>();

    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), ComplaintListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_complaint_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        User user = AppManager.shared.getUser();
        // Only users of type 2 or 3 see the top-right button, which opens the add-complaint
        // screen.
        if (user.type == 2 || user.type == 3) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(this);
        }

        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getList(0);
            }
        });
        //创建并初始化下拉刷新的HeadView
        PtrHeader ptrHeader = new PtrHeader(this);
        ptrHeader.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        ptrHeader.setPadding(0, ScreenUtils.dip2px(this, 15), 0,
                ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(ptrHeader);
        ptrFrame.addPtrUIHandler(ptrHeader);
        // Pull-to-refresh stays off until the first list reply or page-0 failure re-enables it in
        // getList, so a pull cannot start a second page-0 load during the initial one.
        ptrFrame.setEnabled(false);     //最开始不能下拉刷新

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        adapter = new ComplaintListAdapter(this, contentList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // Marks the entry read locally before the server call finishes so the row turns
                // gray at once; readFeedback ignores the server result either way.
                FeedbackModel feedbackModel = contentList.get(position);
                readFeedback(feedbackModel.id);
                feedbackModel.hasRead = 1;
                adapter.notifyDataSetChanged();
                ComplaintDetailActivity.start(ComplaintListActivity.this, feedbackModel.id);

            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        emptyView.setLoading();         //开始显示loading
        statusBtn.setOnClickListener(this);
        projectBtn.setOnClickListener(this);

        // clickId 0 means no panel opens afterwards and a failure shows no toast; the status tab
        // fetches again later if the options are still missing.
        getFilter(0);                   //获取筛选数据
        getList(0);                     //获取列表数据

        registerBroadcastReceiver(ACTION_COMPLAINT_REFRESH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBroadcastReceiver();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        /*开始刷新列表*/
        curPage = 0;                                //page重置
        contentList.clear();
        adapter.notifyDataSetChanged();
        emptyView.setLoading().show();              //显示loading view
        getList(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_right:
                AddComplaintActivity.start(this);
                break;
            case R.id.btn_tab_project:
                showProjectWindow();
                break;
            case R.id.btn_tab_status:
                // If the options have not arrived yet, fetch them and open the status panel once
                // they succeed; showProjectWindow instead returns without opening anything while
                // options are missing.
                if (filterModel != null)
                    showStatusWindow();
                else {
                    getFilter(R.id.btn_tab_status);
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // While curPage is -1 after a filter change this asks for page 0, which getList handles as
        // a fresh reload with a new generation.
        getList(curPage + 1);
    }

    /**
     * 已读反馈
     *
     * @param feedbackId
     */
    private void readFeedback(String feedbackId) {
        // Tells the server the entry was read; both callbacks are empty, so success and failure
        // change nothing on screen.
        Disposable disposable = RetrofitClient.getNetworkService().feedbackRead(feedbackId)
                .subscribeOn(Schedulers.io())  //请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new ZrConsumer<Object>() {
                               @Override
                               public void accept(Object data, String errorMessage) {

                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });
        getCompositeDisposable().add(disposable);
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        getList(0);
    }

    /**
     * 获取反馈列表
     */
    private void getList(final int page) {
        // Page 0 starts a new generation; later pages reuse the current one and are accepted only
        // until the next reload. Example: with listGeneration 3 a load-more for page 2 is tagged
        // 3; if a pull-to-refresh then makes it 4, the page-2 reply is dropped.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("status", selectedStatus == null ? null : StringUtil.toInt(selectedStatus.value))
                .addParam("projectId", selectedProject == null ? null : selectedProject.id)
                .create();
        Disposable disposable = RetrofitClient.getNetworkService().getFeedbackList(params)
                .subscribeOn(Schedulers.io())  //请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new ZrConsumer<Page<FeedbackModel>>() {
                               @Override
                               public void accept(Page<FeedbackModel> data, String errorMessage) {
                                   if (generation != listGeneration) return;
                                   // A page-0 reply replaces the whole list and sets the no-more
                                   // footer from data.last.
                                   if (page == 0) {
                                       curPage = page;
                                       contentList.clear();
                                       if (data.last)
                                           recyclerView.setNoMore(true);
                                       else
                                           recyclerView.resetNoMore();
                                   } else {
                                       // Drops a reply that is not the page right after the last
                                       // one applied, for example a second page-2 reply arriving
                                       // after page 2 was already added.
                                       if (curPage + 1 != page)
                                           return;
                                       curPage = page;
                                       recyclerView.setNoMore(data.last);
                                   }
                                   emptyView.setEmpty(true);
                                   // Any applied reply re-enables pull-to-refresh and ends a
                                   // running refresh animation.
                                   ptrFrame.setEnabled(true);
                                   ptrFrame.refreshComplete();
                                   contentList.addAll(data.content);
                                   adapter.notifyDataSetChanged();
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A failed page 0 ends the refresh, calls setEmpty(false) on the
                                // empty view and shows a network toast. A failed later page only
                                // calls setNoMore(false) and leaves curPage unchanged, so the next
                                // load-more asks for the same page again.
                                if (page == 0) {
                                    ptrFrame.setEnabled(true);
                                    ptrFrame.refreshComplete();
                                    emptyView.setEmpty(false);
                                    RetrofitClient.toastNetError(ComplaintListActivity.this, throwable);
                                } else {
                                    recyclerView.setNoMore(false);
                                }
                            }
                        });
        getCompositeDisposable().add(disposable);
    }


    /**
     * 获取筛选列表
     *
     * @param clickId 刷新后打开窗口id
     */
    private void getFilter(final int clickId) {
        Disposable disposable = RetrofitClient.getNetworkService().getFeedbackFilter()
                .subscribeOn(Schedulers.io())  //请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(new ZrConsumer<TourFilterModel>() {
                               @Override
                               public void accept(TourFilterModel data, String errorMessage) {
                                   // The reply becomes the options source for both panels; each
                                   // panel keeps the list it was built with, since panels are
                                   // created only once.
                                   filterModel = data;

                                   /*构造全部*/
                                   FriendFilterModel pro = new FriendFilterModel();
                                   pro.name = getString(R.string.all);
                                   pro.id = "all";
                                   pro.isSelected = true;
                                   filterModel.projects.add(0, pro);

                                   StatusModel status = new FriendFilterModel();
                                   status.name = getString(R.string.all);
                                   status.id = "all";
                                   status.isSelected = true;
                                   filterModel.statusList.add(0, status);

                                   for (StatusModel model : filterModel.statusList) {
                                       statusMap.put(model.value, model.getName());
                                   }

                                   // Opens the panel whose tap triggered the fetch; clickId 0 from
                                   // onCreate opens none.
                                   if (clickId == R.id.btn_tab_status)
                                       showStatusWindow();
                                   else if (clickId == R.id.btn_tab_project)
                                       showProjectWindow();
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Only fetches triggered by a tap report errors; the startup fetch
                                // fails silently.
                                if (clickId > 0)
                                    RetrofitClient.toastNetError(ComplaintListActivity.this, throwable);
                            }
                        });
        getCompositeDisposable().add(disposable);
    }


    /**
     * 显示项目选择窗口
     */
    private void showProjectWindow() {
        // Without options there is nothing to show; the panel is built on the first tap and reused
        // on later taps.
        if (filterModel == null)
            return;
        if (areaWindow == null) {
            StatusFilterView popupView = new StatusFilterView<>(this);
            popupView.setList(filterModel.projects);
            popupView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel item) {
                    // The "all" entry restores the tab's default label and removes the project
                    // filter.
                    if (item.id.equals("all")) {
                        projectBtn.setText(R.string.project);
                        selectedProject = null;
                    } else {
                        projectBtn.setText(item.name);
                        selectedProject = item;
                    }
                    areaWindow.dismiss();
                    // Clears the list and sets curPage to -1 before reloading, so the loading view
                    // shows and refreshList starts a new generation that discards replies made
                    // under the old filter.
                    curPage = -1;
                    contentList.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            areaWindow = createFilterPop(popupView);
            areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Deselects the tab whenever the panel closes, whether by an item choice or a
                    // backdrop tap.
                    projectBtn.setSelected(false);
                }
            });
        }
        projectBtn.setSelected(true);
        showPop(areaWindow);
    }


    /**
     * 显示状态选择窗口
     */
    private void showStatusWindow() {
        if (filterModel == null)
            return;
        if (scopeWindow == null) {
            StatusFilterView popupView = new StatusFilterView<>(this);
            popupView.setList(filterModel.statusList);
            popupView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel item) {
                    // Same flow as the project panel, applied to the status filter and the status
                    // tab.
                    if (item.id.equals("all")) {
                        statusBtn.setText(R.string.status);
                        selectedStatus = null;
                    } else {
                        statusBtn.setText(item.name);
                        selectedStatus = item;
                    }
                    scopeWindow.dismiss();
                    curPage = -1;
                    contentList.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            scopeWindow = createFilterPop(popupView);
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
     * 创建筛选弹窗
     */
    private PopupWindow createFilterPop(View contentView) {
        // Full-size focusable window whose dismiss is replaced by an animated exit; the content
        // view acts as the dim backdrop and ll_container inside it as the sliding panel.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true) {
            // Set while the exit animation runs, so repeated dismiss calls, such as a backdrop tap
            // during the slide, do not start a second animation.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            // dismiss(true) plays the exit animation; dismiss(false), called when it ends, clears
            // the flag and really closes the window.
            private void dismiss(boolean hasAnim) {
                if (hasAnim) {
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
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
                valueAnimator.setTarget(getContentView());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        // Fades the backdrop alpha from 152 to 0, about 60% black down to clear;
                        // at value 0.5 the alpha is (int)(0.5 * 152) = 76.
                        getContentView().setBackgroundColor(Color.argb((int) (((float) valueAnimator.getAnimatedValue()) * 152f), 0, 0, 0));
                    }
                });
                valueAnimator.setDuration(300).start();
                // Slides the panel up by its own full height over the same 300 ms as the fade.
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -1);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The window closes only when the slide ends; the fade has the same
                        // duration and finishes at about the same time.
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
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Taps on the content view that reach it, outside the panel, go through the animated
        // dismiss.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Turns off the window's own animation so only the custom slide and fade run.
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }

    /**
     * 显示窗口并执行动画
     */
    private void showPop(final PopupWindow popupWindow) {
        // Before API 24 the window drops down from the tab line; on later versions it is placed by
        // hand at the tab line's screen top plus 0.5 dp and sized to the list container's height.
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            Rect visibleFrame = new Rect();
            tabLine.getGlobalVisibleRect(visibleFrame);
            popupWindow.setHeight(listContainer.getHeight());
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, visibleFrame.top + ScreenUtils.dip2px(this, 0.5f));
        }
        // The entry animation mirrors hide(): the backdrop fades in to alpha 152 and the panel
        // slides down from one panel height above into place, both over 300 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setTarget(popupWindow.getContentView());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                popupWindow.getContentView().setBackgroundColor(Color.argb((int) (((float) valueAnimator.getAnimatedValue()) * 152f), 0, 0, 0));
            }
        });
        valueAnimator.setDuration(300).start();
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(animation);
    }
}
