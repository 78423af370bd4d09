/*
 * Loads projects page by page from getProjectListZbf, filtered by status, branch name and project
 * manager, and lets each row start one of two sync calls. Filter options are fetched into
 * filterModel and branchFilterList, and each list gets a leading entry with id "all". Picking an
 * entry in a pop-up stores it in a selected* field, and resetList then reloads from page 0 with
 * those fields as request parameters. Every page-0 request raises listGeneration and load-more
 * requests reuse it, so replies to an outdated query are dropped, while curPage tracks the last
 * page accepted. The three filter pop-ups are built lazily, once each, and slide down below the
 * tab line over a fading dark backdrop.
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
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.ProjectZbfFilterModel;
import com.selvetra.ixreto.model.ProjectZbfModel;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.UserFilterModel;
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

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

/**
 * 总包方项目列表：按状态、子公司、项目经理筛选，每行可同步监管平台(Ntjg)与设备。
 */
public class ProjectZbfListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    /**
     * Container of the list; on API 24 and later its height becomes the pop-up height and it is
     * the parent passed to showAtLocation.
     */
    @ViewInject(R.id.rl_container)
    private View listContainer;

    @ViewInject(R.id.btn_tab_status)
    private StatusDownButton statusBtn;
    @ViewInject(R.id.btn_tab_branch)
    private StatusDownButton branchBtn;
    @ViewInject(R.id.btn_tab_manager)
    private StatusDownButton managerBtn;
    /**
     * Anchor line under the tabs: every filter pop-up opens just below it.
     */
    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    /**
     * Pull-to-refresh frame; it is disabled in onCreate and enabled once the first page-0 request
     * finishes, whether it succeeds or fails.
     */
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    /**
     * Shares workerModels with this activity, so rows change by clearing or filling that list and
     * calling notifyDataSetChanged; its click listener is this activity, whose onClick handles the
     * two sync buttons by id.
     */
    private ProjectListZbfAdapter adapter;
    /**
     * Rows shown, in server order; a page-0 reply replaces them and later pages append to them.
     */
    private ArrayList<ProjectZbfModel> workerModels = new ArrayList<>();
    /**
     * Last page number accepted into workerModels; resetList sets it to -1 so no load-more reply
     * can match curPage + 1 until a page-0 reply sets it back to 0.
     */
    private int curPage = 0;
    /**
     * Raised by every page-0 request; a reply is applied only if this still holds the value its
     * request captured. Example: a refresh captures 4, a filter change then sends generation 5,
     * and when the older reply arrives 4 != 5, so it is ignored.
     */
    private int listGeneration = 0;

    private PopupWindow statusWindow;
    private PopupWindow branchWindow;
    private PopupWindow managerWindow;

    /**
     * Current filters; null means "all" and sends a null value for that parameter.
     */
    private StatusModel selectedStatus = null;
    private StatusModel selectedBranch = null;
    private UserFilterModel selectedManager = null;

    /**
     * Filter options from getProjectZbfFilter; null until a fetch succeeds, and while it is null a
     * tab tap fetches it first.
     */
    private ProjectZbfFilterModel filterModel = null;

    // filiales 是字符串列表，转成 StatusModel 才能放进筛选弹窗
    private ArrayList<StatusModel> branchFilterList = new ArrayList<>();

    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), ProjectZbfListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_project_zbf_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ptrFrame.setLastUpdateTimeRelateObject(this);
        // A pull always reloads page 0, which starts a new generation and so supersedes any
        // pending load-more.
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

        PtrHeader header = new PtrHeader(this);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Kept off until the first page-0 reply or error, so the user cannot pull while the
        // initial load is running.
        ptrFrame.setEnabled(false);

        // 列表 adapter，显示项目经理/子公司与同步按钮
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        adapter = new ProjectListZbfAdapter(this, workerModels);
        adapter.setOnClickListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // The empty view shows loading until the first reply; success switches it with
        // setEmpty(true), failure with setEmpty(false).
        emptyView.setLoading();

        statusBtn.setOnClickListener(this);
        branchBtn.setOnClickListener(this);
        managerBtn.setOnClickListener(this);

        // Prefetches the filter options silently (clickId 0) alongside the first page, so a later
        // tab tap usually finds filterModel ready.
        getFilter(0);
        getList(0);
    }

    @Override
    public void onClick(View v) {
        // Each tab opens its pop-up if the options are loaded; otherwise it fetches them and
        // passes its own id, so getFilter opens that pop-up when they arrive.
        switch (v.getId()) {
            case R.id.btn_tab_status:
                if (filterModel != null) showStatusWindow();
                else getFilter(R.id.btn_tab_status);
                break;
            case R.id.btn_tab_branch:
                if (filterModel != null) showBranchWindow();
                else getFilter(R.id.btn_tab_branch);
                break;
            case R.id.btn_tab_manager:
                if (filterModel != null) showManagerWindow();
                else getFilter(R.id.btn_tab_manager);
                break;
            case R.id.btn_sync_ntjg:
                // 按钮的 tag 是行号
                sync(RetrofitClient.getNetworkService().syncNtjg(syncParams((int) v.getTag())));
                break;
            case R.id.btn_sync_device:
                sync(RetrofitClient.getNetworkService().syncDevice(syncParams((int) v.getTag())));
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last accepted one; the reply is kept only if curPage has not
        // changed in the meantime.
        getList(curPage + 1);
    }

    private void refreshList() {
        getList(0);
    }

    private void getList(final int page) {
        // Page 0 starts a new generation, while later pages join the current one, so a load-more
        // sent before a refresh or filter change is dropped as well.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // Unset filters go out as null values; the status filter is sent as an int converted from
        // the selected item's value.
        Map<String, Object> map = new NetParams.Builder()
                .addParam("page", page)
                .addParam("status", selectedStatus == null ? null : StringUtil.toInt(selectedStatus.value))
                .addParam("filialeName", selectedBranch == null ? null : selectedBranch.name)
                .addParam("projectManagerId", selectedManager == null ? null : selectedManager.id)
                .create();

        RetrofitClient.getNetworkService().getProjectListZbf(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<ProjectZbfModel>>() {
                    @Override
                    public void accept(Page<ProjectZbfModel> data, String message) {
                        // A reply to a superseded query is ignored entirely, including its effect
                        // on the refresh header and the empty view.
                        if (generation != listGeneration) return;
                        if (page == 0) {
                            curPage = 0;
                            workerModels.clear();
                            // On page 0 the whole list is replaced, and data.last tells the footer
                            // whether more pages exist.
                            if (data.last) recyclerView.setNoMore(true);
                            else recyclerView.resetNoMore();
                        } else {
                            // 不是下一页的回复（筛选后 curPage 为 -1）直接丢弃
                            if (curPage + 1 != page) return;
                            curPage = page;
                            recyclerView.setNoMore(data.last);
                        }

                        // Both branches end here: the empty view is switched to its empty state,
                        // pull-to-refresh is enabled and any running refresh header is closed.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        workerModels.addAll(data.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed page 0 ends the refresh and shows the empty view's failure
                        // state and a toast; a failed later page leaves curPage unchanged and
                        // passes false to setNoMore, so that onLoadMore asks for the same page
                        // again.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(ProjectZbfListActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    /**
     * Sync requests carry only the project id of the row at that position.
     */
    private Map<String, Object> syncParams(int position) {
        return new NetParams.Builder()
                .addParam("projectId", workerModels.get(position).id)
                .create();
    }

    /**
     * 同步请求成功后提示服务端返回的文字
     */
    private void sync(Observable<Result<String>> observable) {
        // The dialog is closed in both the success and the error callback, before the toast.
        showCustomDialog();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String data, String message) {
                        dismissCustomDialog();
                        ToastManager.show(ProjectZbfListActivity.this, data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(ProjectZbfListActivity.this, throwable);
                    }
                });
    }

    /**
     * clickId 为请求筛选条件的 tab，0 表示 onCreate 里的静默预取
     */
    private void getFilter(final int clickId) {
        // On success the options are stored and each list gets a pre-selected entry at index 0
        // with id "all", which the pop-ups turn back into a null filter.
        RetrofitClient.getNetworkService().getProjectZbfFilter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ProjectZbfFilterModel>() {
                    @Override
                    public void accept(ProjectZbfFilterModel data, String message) {
                        filterModel = data;

                        StatusModel allStatus = new StatusModel();
                        allStatus.name = getString(R.string.all);
                        allStatus.id = "all";
                        allStatus.isSelected = true;
                        // This entry is inserted into the server's own status list, so
                        // filterModel.status now starts with it.
                        filterModel.status.add(0, allStatus);

                        // Branch names arrive as plain strings. Each becomes a StatusModel whose
                        // id and name are both the name, and the list is rebuilt from scratch on
                        // every successful fetch.
                        branchFilterList.clear();
                        StatusModel allBranch = new StatusModel();
                        allBranch.name = getString(R.string.all);
                        allBranch.id = "all";
                        allBranch.isSelected = true;
                        branchFilterList.add(allBranch);
                        for (String filiale : filterModel.filiales) {
                            StatusModel item = new StatusModel();
                            item.id = filiale;
                            item.name = filiale;
                            branchFilterList.add(item);
                        }

                        UserFilterModel allManager = new UserFilterModel();
                        allManager.realname = getString(R.string.all);
                        allManager.id = "all";
                        allManager.isSelected = true;
                        filterModel.projectmanagers.add(0, allManager);

                        // Opens the pop-up for the tab that asked; clickId 0 from onCreate matches
                        // none of them.
                        if (clickId == R.id.btn_tab_status) showStatusWindow();
                        else if (clickId == R.id.btn_tab_branch) showBranchWindow();
                        else if (clickId == R.id.btn_tab_manager) showManagerWindow();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a fetch started by a tab tap reports its error. The silent prefetch
                        // fails quietly and filterModel stays null, so the next tap tries again.
                        if (clickId > 0) RetrofitClient.toastNetError(ProjectZbfListActivity.this, throwable);
                    }
                });
    }

    /**
     * The pop-up and its filter view are built on first use and then reused. Choosing an entry
     * stores the selection, relabels the tab, closes the pop-up and reloads the list.
     */
    private void showStatusWindow() {
        if (filterModel == null) return;
        if (statusWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<>(this);
            filterView.setList(filterModel.status);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int index, StatusModel item) {
                    // The "all" entry restores the tab's default label and clears the filter.
                    if (item.id.equals("all")) {
                        statusBtn.setText(R.string.status);
                        selectedStatus = null;
                    } else {
                        statusBtn.setText(item.name);
                        selectedStatus = item;
                    }

                    statusWindow.dismiss();
                    resetList();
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

        // The tab stays highlighted while the pop-up is open; the dismiss listener clears it
        // however the pop-up closes.
        statusBtn.setSelected(true);
        showPop(statusWindow);
    }

    /**
     * Same flow as the status pop-up, over branchFilterList; the selected item's name is sent as
     * filialeName.
     */
    private void showBranchWindow() {
        if (filterModel == null) return;
        if (branchWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<>(this);
            filterView.setList(branchFilterList);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int index, StatusModel item) {
                    if (item.id.equals("all")) {
                        branchBtn.setText(R.string.sub_company);
                        selectedBranch = null;
                    } else {
                        branchBtn.setText(item.name);
                        selectedBranch = item;
                    }

                    branchWindow.dismiss();
                    resetList();
                }
            });
            branchWindow = createFilterPop(filterView);
            branchWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    branchBtn.setSelected(false);
                }
            });
        }

        branchBtn.setSelected(true);
        showPop(branchWindow);
    }

    /**
     * Same flow over the manager list; the label comes from getItemName and the item's id is sent
     * as projectManagerId.
     */
    private void showManagerWindow() {
        if (filterModel == null) return;
        if (managerWindow == null) {
            StatusFilterView<UserFilterModel> filterView = new StatusFilterView<>(this);
            filterView.setList(filterModel.projectmanagers);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<UserFilterModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int index, UserFilterModel item) {
                    if (item.id.equals("all")) {
                        managerBtn.setText(R.string.project_manager);
                        selectedManager = null;
                    } else {
                        managerBtn.setText(item.getItemName());
                        selectedManager = item;
                    }

                    managerWindow.dismiss();
                    resetList();
                }
            });
            managerWindow = createFilterPop(filterView);
            managerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    managerBtn.setSelected(false);
                }
            });
        }

        managerBtn.setSelected(true);
        showPop(managerWindow);
    }

    /**
     * 筛选变化后清空列表从第 0 页重新加载；curPage 设为 -1 让在途的加载更多回复被丢弃
     */
    private void resetList() {
        curPage = -1;
        workerModels.clear();
        // The no-more flag is cleared and loading is shown before the page-0 request, so the
        // emptied list shows neither a stale end of list nor a stale empty state.
        recyclerView.resetNoMore();
        emptyView.setLoading();
        adapter.notifyDataSetChanged();
        refreshList();
    }

    private PopupWindow createFilterPop(View view) {
        // Full-screen focusable pop-up whose dismiss() plays a closing animation first: the
        // backdrop fades out and the ll_container panel slides up by its own height over 300 ms,
        // and only then is the window really dismissed.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            // Set while the closing animation runs, so repeated dismiss calls from an outside
            // touch, a backdrop tap or an item pick start it only once; it is reset when the
            // window really closes.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            private void dismiss(boolean hasAnimation) {
                if (hasAnimation) {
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
                ValueAnimator backgroundAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                backgroundAnimator.setTarget(getContentView());
                backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        // Backdrop alpha falls from 152 to 0 out of 255; at value 0.5 it is
                        // (int)(152 * 0.5) = 76.
                        getContentView().setBackgroundColor(Color.argb((int) (152 * value), 0, 0, 0));
                    }
                });
                backgroundAnimator.setDuration(300).start();

                // Moves the panel from its place up by one full panel height.
                TranslateAnimation popAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
                popAnim.setDuration(300);
                popAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Real dismissal happens only after the slide-out completes.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                getContentView().findViewById(R.id.ll_container).startAnimation(popAnim);
            }
        };

        popupWindow.setOutsideTouchable(true);//设置非PopupWindow区域可触摸
        popupWindow.setFocusable(true);//使其聚焦
        // Transparent window background; the dimming comes from the content view's own background
        // color, which is animated.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // A click on the content view itself closes the pop-up through the animated dismiss.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // 0 turns off the window's own animation, leaving only the animations run in showPop and
        // hide.
        popupWindow.setAnimationStyle(0);

        return popupWindow;
    }

    /**
     * Places the pop-up under the tab line, then fades the backdrop in from alpha 0 to 152 and
     * slides ll_container down from one panel height above, both over 300 ms, the reverse of
     * hide().
     */
    private void showPop(final PopupWindow popupWindow) {
        // 判断系统版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Before API 24 the window is anchored as a drop-down of tabLine.
            popupWindow.showAsDropDown(tabLine);
        } else {
            // From API 24 the window is placed in screen coordinates at the bottom edge of
            // tabLine's visible rectangle and given the list container's height, so it covers the
            // area below the tabs.
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            popupWindow.setHeight(listContainer.getHeight());
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }

        ValueAnimator backgroundAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        backgroundAnimator.setTarget(popupWindow.getContentView());
        backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                popupWindow.getContentView().setBackgroundColor(Color.argb((int) (152 * value), 0, 0, 0));
            }
        });
        backgroundAnimator.setDuration(300).start();

        TranslateAnimation popAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        popAnim.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(popAnim);
    }
}
