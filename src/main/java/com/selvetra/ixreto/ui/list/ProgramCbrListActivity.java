/*
 * Shows a paged list of projects from the network, filtered by a status and a company chosen in
 * two drop-down popups. onCreate wires pull-to-refresh, the recycler with load-more, and the item
 * and row-button clicks, then asks for the filter options and page 0. getList does both full
 * reloads (page 0) and appends (later pages) on the shared workerModels list, using listGeneration
 * and curPage to drop stale or out-of-order replies. Filter options are loaded into filterModel,
 * and picking a popup entry clears the list and reloads page 0. Each popup slides its panel in and
 * out over a fading dark background.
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
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.ProgramCbrFilterModel;
import com.selvetra.ixreto.model.ProjectModel;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.ZbfFilterModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.WebActivity;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.me.ContractDetailActivity;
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
 * 项目列表
 */
public class ProgramCbrListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    /**
     * Built in onCreate over workerModels; every change to that list below is followed by
     * notifyDataSetChanged so the rows match it.
     */
    private ProgramCbrListAdapter adapter;
    /**
     * Rows in display order; row and button positions index straight into this list.
     */
    private ArrayList<ProjectModel> workerModels = new ArrayList<>();

    @ViewInject(R.id.rl_container)
    private View listContainer;
    @ViewInject(R.id.btn_tab_status)
    private StatusDownButton statusBtn;
    @ViewInject(R.id.btn_tab_zbf)
    private StatusDownButton zbfBtn;
    @ViewInject(R.id.v_tab_line)
    private View tabLine;

    /**
     * Index of the last page applied to the list. A reply for page p is appended only when p
     * equals curPage + 1, so with curPage 2 only page 3 is accepted; set to -1 when a filter
     * changes so no load-more reply can match until page 0 arrives.
     */
    private int curPage = 0;
    /**
     * Raised by each page-0 request and captured by every request; replies whose captured value
     * differs are ignored. Example: a refresh starts generation 4, then a filter change starts 5,
     * so the late reply for 4 is dropped.
     */
    private int listGeneration = 0;

    /**
     * Null means the "all" entry is chosen; getList then sends status -1.
     */
    private StatusModel selectedStatus = null;
    /**
     * Null means the "all" entry is chosen; getList then sends a null companyId.
     */
    private ZbfFilterModel selectedZbf = null;

    private ProgramCbrFilterModel filterModel = null;
    private PopupWindow statusWindow;
    private PopupWindow zbfWindow;

    /**
     * Status value to display name, handed to the adapter in onCreate while still empty and filled
     * once filter options arrive.
     */
    private HashMap<String, String> statusMap = new HashMap<>();

    /**
     * Builds the intent from the application context rather than the calling activity.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity.getApplicationContext(), ProgramCbrListActivity.class));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_program_cbr_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ptrFrame.setLastUpdateTimeRelateObject(this);
        // Pulling down reloads page 0, and a pull is allowed only when the content cannot scroll
        // further up.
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
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT values: full width, height fitted to the
        // header.
        PtrFrameLayout.LayoutParams layoutParams = new PtrFrameLayout.LayoutParams(-1, -2);
        ptrHeader.setLayoutParams(layoutParams);
        ptrHeader.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(ptrHeader);
        ptrFrame.addPtrUIHandler(ptrHeader);
        // Pulling stays off until the first page-0 reply or failure turns it on, so no refresh can
        // start over the first load.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));

        adapter = new ProgramCbrListAdapter(this, workerModels);
        adapter.setStatusMap(statusMap);
        adapter.setBtnOnClickListener(this);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View itemView, int position, long id) {
                // The click position indexes workerModels directly; the row opens the bidding page
                // built from biddingsId, titled with biddingsName.
                ProjectModel model = workerModels.get(position);

                RedirectInfo info = new RedirectInfo();
                info.title = model.biddingsName;
                info.url = HtUrl.Companion.bid(model.biddingsId);
                WebActivity.start(ProgramCbrListActivity.this, info);
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // The empty view shows a loading state until the first reply replaces it.
        emptyView.setLoading();

        statusBtn.setOnClickListener(this);
        zbfBtn.setOnClickListener(this);

        // Id 0 marks a load not started by a tab, so no popup opens on success and errors stay
        // silent.
        getFilter(0);
        getList(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With options already loaded the popup opens at once; otherwise they are fetched and
            // the button id makes the popup open when they arrive.
            case R.id.btn_tab_status:
                if (filterModel != null) showStatusWindow();
                else getFilter(R.id.btn_tab_status);
                break;
            case R.id.btn_tab_zbf:
                if (filterModel != null) showZbfWindow();
                else getFilter(R.id.btn_tab_zbf);
                break;
            case R.id.tv_btn_member: //项目管理人员
                // Row buttons carry their adapter position as an Integer tag; the cast fails if
                // the tag holds anything else.
                int pos = (int) v.getTag();
                ClerkListCbrActivity.start(ProgramCbrListActivity.this, workerModels.get(pos));
                break;
            case R.id.tv_btn_evaluation: //考评项目
                pos = (int) v.getTag();
                EvaluationListActivity.start(ProgramCbrListActivity.this, workerModels.get(pos));
                break;
            case R.id.tv_btn_notice:
                pos = (int) v.getTag();
                NoticeListActivity.start(ProgramCbrListActivity.this, workerModels.get(pos));
                break;
            case R.id.tv_btn_instalments:
                pos = (int) v.getTag();
                FundCbrListActivity.start(ProgramCbrListActivity.this, 1, workerModels.get(pos));
                break;
            case R.id.tv_btn_contract: //劳务合同
                pos = (int) v.getTag();
                ContractDetailActivity.start(ProgramCbrListActivity.this, workerModels.get(pos));
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last applied one; the reply is kept only if curPage has not
        // moved meanwhile.
        getList(curPage + 1);
    }

    private void refreshList() {
        getList(0);
    }

    /**
     * 获取列表
     *
     * @param page cur page
     */
    private void getList(final int page) {
        // Only page 0 starts a new generation; load-more reuses the current one, so any later
        // page-0 request voids pending load-more replies.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        int status = -1;
        // The status value is read through toInt with -1 as its fallback, the same value sent when
        // no status is selected.
        if (selectedStatus != null) status = StringUtil.toInt(selectedStatus.value, -1);

        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("status", status)
                .addParam("companyId", selectedZbf == null ? null : selectedZbf.id)
                .create();

        RetrofitClient.getNetworkService()
                .getZygsProgramList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<ProjectModel>>() {
                    @Override
                    public void accept(Page<ProjectModel> models, String msg) {
                        // A newer page-0 request was made after this one, so this reply is
                        // outdated and changes nothing.
                        if (generation != listGeneration) return;
                        // Page 0 replaces the whole list and sets the no-more flag from the page's
                        // last marker, clearing it when more pages exist.
                        if (page == 0) {
                            curPage = 0;
                            workerModels.clear();
                            if (models.last) recyclerView.setNoMore(true);
                            else recyclerView.resetNoMore();
                        } else {
                            // Drops duplicate or out-of-order pages: with curPage 1, a reply for
                            // page 2 is applied, while a second reply for page 2 then finds
                            // curPage 2 and is dropped.
                            if (curPage + 1 != page) return;
                            curPage = page;
                            recyclerView.setNoMore(models.last);
                        }

                        // Success passes true to the empty view and ends any pull-to-refresh
                        // animation in progress.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();

                        // Appended after the clear on page 0, so the list holds only the new
                        // content.
                        workerModels.addAll(models.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed page 0 ends the refresh, re-enables pulling, passes false to
                        // the empty view and shows the network error; a failed later page only
                        // turns the no-more flag off.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();

                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(ProgramCbrListActivity.this, throwable);
                        } else recyclerView.setNoMore(false);
                    }
                });
    }

    /**
     * 获取筛选条件
     */
    private void getFilter(final int clickId) {
        // Each success replaces filterModel and prepends its own "all" entries, so the fetch runs
        // again only while filterModel is still null.
        RetrofitClient.getNetworkService()
                .getProgramCbrFilter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ProgramCbrFilterModel>() {
                    @Override
                    public void accept(ProgramCbrFilterModel model, String msg) {
                        filterModel = model;

                        // The "all" entry goes first with id "all", which the popup click handlers
                        // test to clear the filter, and starts marked selected.
                        ZbfFilterModel defaultZbf = new ZbfFilterModel();
                        defaultZbf.simpleName = getString(R.string.all);
                        defaultZbf.id = "all";
                        defaultZbf.isSelected = true;
                        filterModel.companys.add(0, defaultZbf);

                        StatusModel defaultStatus = new StatusModel();
                        defaultStatus.name = getString(R.string.all);
                        defaultStatus.id = "all";
                        defaultStatus.isSelected = true;
                        filterModel.status.add(0, defaultStatus);

                        // Fills statusMap from every status entry, the prepended "all" entry
                        // included.
                        for (StatusModel statusModel : filterModel.status) {
                            statusMap.put(statusModel.value, statusModel.getName());
                        }

                        // Opens the popup for the tab that asked for this load; id 0 opens none.
                        if (clickId == R.id.btn_tab_status) showStatusWindow();
                        else if (clickId == R.id.btn_tab_zbf) showZbfWindow();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a load started by a tab tap reports its failure.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(ProgramCbrListActivity.this, throwable);
                        }
                    }
                });
    }

    /**
     * 显示状态筛选popupWindow
     */
    private void showStatusWindow() {
        // Both callers check filterModel first; this guard covers any other call.
        if (filterModel == null) return;

        // The popup is built once and reused, bound to the status list of the filterModel present
        // at that moment.
        if (statusWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<>(this);
            filterView.setList(filterModel.status);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int pos, StatusModel item) {
                    // Choosing "all" restores the default button text and clears the filter; any
                    // other entry shows its name on the button.
                    if (item.id.equals("all")) {
                        statusBtn.setText(R.string.status);
                        selectedStatus = null;
                    } else {
                        statusBtn.setText(item.name);
                        selectedStatus = item;
                    }
                    // Starts the animated hide; the window closes when the slide ends.
                    statusWindow.dismiss();

                    // Clears the shown rows at once and voids pending load-more replies;
                    // refreshList then raises listGeneration so earlier page-0 replies are dropped
                    // too.
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();

                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();

                    refreshList();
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
        // The button stays in its selected state while the popup is open; the dismiss listener
        // clears it.
        statusBtn.setSelected(true);

        showPop(statusWindow);
    }

    /**
     * 显示公司筛选popupWindow
     */
    private void showZbfWindow() {
        if (filterModel == null) return;

        // Same build-once pattern as the status popup, over the company list.
        if (zbfWindow == null) {
            StatusFilterView<ZbfFilterModel> filterView = new StatusFilterView<>(this);
            filterView.setList(filterModel.companys);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<ZbfFilterModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int pos, ZbfFilterModel item) {
                    // "all" restores the default label and clears the company filter; other
                    // entries show their item name.
                    if (item.id.equals("all")) {
                        zbfBtn.setText(R.string.name_zbf);
                        selectedZbf = null;
                    } else {
                        zbfBtn.setText(item.getItemName());
                        selectedZbf = item;
                    }
                    zbfWindow.dismiss();

                    // Same reset as for status: clear the rows, void pending replies, show
                    // loading, reload page 0.
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();

                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();

                    refreshList();
                }
            });

            zbfWindow = createFilterPop(filterView);
            zbfWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    zbfBtn.setSelected(false);
                }
            });
        }
        zbfBtn.setSelected(true);

        showPop(zbfWindow);
    }

    /**
     * 创建筛选popupWindow
     *
     * @param view popupView
     */
    private PopupWindow createFilterPop(View view) {
        // A PopupWindow whose public dismiss plays a slide-up and fade-out first; the real
        // dismissal runs from the slide's end callback.
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true) {
            // Set once the hide animation starts, so repeated dismiss calls during it do not start
            // it again; cleared on the real dismissal so the reused popup can hide next time.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            private void dismiss(boolean isHide) {
                if (isHide) {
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
                // Fades the dark background alpha from 152 to 0 over 300 ms; halfway the value 0.5
                // gives alpha 76.
                ValueAnimator colorAnim = ValueAnimator.ofFloat(1f, 0f);
                colorAnim.setTarget(getContentView());
                colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getContentView().setBackgroundColor(Color.argb(
                                (int) (((float) animation.getAnimatedValue()) * 152),
                                0, 0, 0));
                    }
                });
                colorAnim.setDuration(300).start();

                // Moves the panel from its own position up by its full height, from y 0 to -1
                // relative to itself.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                translateAnimation.setDuration(300);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The real close happens only here, after the slide finishes.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // The content view must hold a child with id ll_container; only that panel slides
                // while the background fades.
                getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
            }
        };
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // A transparent background is set together with outside-touch and focus so touches outside
        // the popup close it.
        pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // A tap on the content view itself, the dim area around the panel, closes the popup
        // through the animated dismiss.
        pop.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        // Style 0 turns off the window's own animations, leaving only the custom slide and fade.
        pop.setAnimationStyle(0);

        return pop;
    }

    private void showPop(PopupWindow window) {
        // Below API 24 the popup drops down from tabLine; from 24 on it is placed at tabLine's
        // bottom screen edge, sized to listContainer's height.
        if (Build.VERSION.SDK_INT < 24) window.showAsDropDown(tabLine);
        else {
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);

            window.setHeight(listContainer.getHeight());
            window.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }

        // Fades the dark background in from alpha 0 to 152 over 300 ms, the reverse of the hide.
        ValueAnimator colorAnim = ValueAnimator.ofFloat(0f, 1f);
        colorAnim.setTarget(window.getContentView());
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                window.getContentView().setBackgroundColor(Color.argb(
                        (int) (((float) animation.getAnimatedValue()) * 152),
                        0, 0, 0));
            }
        });
        colorAnim.setDuration(300).start();

        // Slides the panel down from one panel-height above into place, matching the 300 ms fade.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(300);
        window.getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
    }

}
