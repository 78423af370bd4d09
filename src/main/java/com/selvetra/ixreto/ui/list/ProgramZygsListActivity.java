/*
 * Shows a paged, filterable list of projects loaded over the network, with pull-to-refresh,
 * load-more and three drop-down filters for company, status and contractor. Loading starts in
 * onCreate with getFilter(0) and getList(0). Filter picks and pull-to-refresh call getList(0),
 * which starts a new list generation, while scrolling to the end calls getList(curPage + 1). The
 * filter popups are built on first use from filterModel, which getFilter fills after putting an
 * "all" entry at the head of each list; picking an entry updates selectedZb, selectedStatus or
 * selectedContractor and reloads page 0. createFilterPop and showPop share a 300 ms slide-and-dim
 * animation for closing and opening each popup.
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
import com.selvetra.ixreto.model.ProgramZygsFilterModel;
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

@SuppressWarnings("all")
public class ProgramZygsListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {
    /**
     * Launches this screen; the intent is built on the application context rather than on the
     * passed activity.
     */
    public static void start(Activity activity){
        activity.startActivity(new Intent(activity.getApplicationContext(), ProgramZygsListActivity.class));
    }

    @ViewInject(R.id.rl_container)
    private View listContainer;
    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    @ViewInject(R.id.btn_tab_zb)
    private StatusDownButton zbBtn;
    @ViewInject(R.id.btn_tab_status)
    private StatusDownButton statusBtn;
    @ViewInject(R.id.btn_tab_contractor)
    private StatusDownButton contractorBtn;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    private ProgramZygsListAdapter adapter;
    /**
     * Backing list handed to the adapter; it is only cleared and appended to, never replaced, and
     * click handlers index into it by row position.
     */
    private ArrayList<ProjectModel> workerModels = new ArrayList<ProjectModel>();

    /**
     * Last page number merged into workerModels; a load-more response is kept only when its page
     * equals curPage + 1.
     */
    private int curPage = 0;
    /**
     * Incremented by every page-0 request; responses carrying an older value are dropped.
     */
    private int listGeneration = 0;
    /**
     * Current company filter; null stands for the "all" entry and is sent as a null companyId.
     */
    private ZbfFilterModel selectedZb = null;
    private StatusModel selectedStatus = null;
    private StatusModel selectedContractor = null;
    /**
     * Filter choices from the server, each list headed by an "all" entry; null until getFilter
     * succeeds, and while null the tab buttons fetch it on demand.
     */
    private ProgramZygsFilterModel filterModel = null;

    /**
     * Maps each status value to its display name; filled in getFilter and given to the adapter.
     */
    private HashMap<String, String> statusMap = new HashMap<>();
    /**
     * Search text sent with getFilter to narrow the company list; the contractor field below does
     * the same for contractors.
     */
    private String searchZbName = "";
    private String searchContractorName = "";


    @Override
    protected void initLayout() {
        setContentView(R.layout.act_program_zygs_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        // Pulling down always reloads page 0, which makes any in-flight load-more response stale
        // through the generation check.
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
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: a full-width header that wraps its own
        // height.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(this, 15f), 0, ScreenUtils.dip2px(this, 10f));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays off until the first list response or error turns it on, so the
        // first load cannot overlap a user refresh.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        adapter = new ProgramZygsListAdapter(this, workerModels);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // position is used directly as an index into workerModels, so the adapter's row
                // positions must match this list.
                ProjectModel model = workerModels.get(position);
                RedirectInfo info = new RedirectInfo();
                info.title = model.biddingsName;
                // Opens the bidding page of the tapped project in WebActivity, titled with the
                // project's name.
                info.url = HtUrl.Companion.bid(model.biddingsId);

                WebActivity.start(ProgramZygsListActivity.this, info);
            }
        });
        // This activity also handles the per-row buttons; see the tv_btn_* cases in onClick.
        adapter.setBtnOnClickListener(this);
        adapter.setStatusMap(statusMap);

        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // Loading state stays until a list response or error updates the empty view.
        emptyView.setLoading();

        zbBtn.setOnClickListener(this);
        statusBtn.setOnClickListener(this);
        contractorBtn.setOnClickListener(this);

        //初始化筛选器
        getFilter(0);
        //初始化列表数据
        getList(0);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tab_zb:
                // Filters not loaded yet: fetch them and pass this button's id, so the matching
                // popup opens once they arrive.
                if (filterModel == null) {
                    getFilter(v.getId());
                    return;
                }
                showZbWindow();
                break;
            case R.id.btn_tab_status:
                if (filterModel == null) {
                    getFilter(v.getId());
                    return;
                }
                showStatusWindow();
                break;
            case R.id.btn_tab_contractor:
                if (filterModel == null) {
                    getFilter(v.getId());
                    return;
                }
                showContractWindow();
                break;
            case R.id.tv_btn_notice:
                // Row buttons carry their row position as an Integer tag, which is cast and used
                // as an index into workerModels.
                NoticeListActivity.start(this, workerModels.get(((int) v.getTag())));
                break;
            case R.id.tv_btn_member:
                ClerkListZygsActivity.start(this, workerModels.get(((int) v.getTag())));
                break;
            case R.id.tv_btn_evaluation:
                EvaluationListActivity.start(this, workerModels.get(((int) v.getTag())));
                break;
            case R.id.tv_btn_instalments:
                FundZygsListActivity.start(this, 1, workerModels.get(((int) v.getTag())));
                break;
            case R.id.tv_btn_contract:
                ContractDetailActivity.start(this, workerModels.get(((int) v.getTag())));
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last merged one; e.g. with curPage 2 this requests page 3,
        // kept only if curPage is still 2 when it returns.
        getList(curPage + 1);
    }


    /**
     * 请求数据
     *
     * @param page 页号
     */
    private void getList(final int page) {
        // Page 0 starts a new generation and later pages reuse the current one; e.g. a refresh
        // moves listGeneration from 3 to 4, so a page-2 response requested under 3 is ignored when
        // it arrives.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        NetParams.Builder pBuilder = new NetParams.Builder();
        // -1 is sent when no status is chosen, and is also the fallback passed to StringUtil.toInt
        // for the chosen status value.
        int  status = this.selectedStatus != null ? StringUtil.toInt(this.selectedStatus.value, -1) : -1;
        // A null id means the "all" entry is selected for that filter.
        String zbId = this.selectedZb == null ? null : this.selectedZb.id;
        String contractorId = this.selectedContractor == null ? null : this.selectedContractor.userId;
        pBuilder.addParam("page", page)
                .addParam("status", status)
                .addParam("companyId", zbId)
                .addParam("contractorId", contractorId);

        // The request runs on an IO thread and results arrive on the main thread, where the fields
        // and views below are touched.
        RetrofitClient.getNetworkService().getZygsProgramList(pBuilder.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<ProjectModel>>() {
                    @Override
                    public void accept(Page<ProjectModel> data, String info) {
                        // Response from a superseded page-0 request or its load-mores: discard it.
                        if (generation != listGeneration) return;
                        // Page 0 replaces the list and sets the no-more flag from data.last.
                        if (page == 0) {
                            curPage = 0;
                            workerModels.clear();
                            if (data.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else if (curPage + 1 != page) {
                            // Out-of-order or repeated load-more pages are dropped; e.g. with
                            // curPage 1 only page 2 is accepted.
                            return;
                        } else {
                            curPage = page;
                            recyclerView.setNoMore(data.last);
                        }
                        // Reached for page 0 and for in-order pages: ends the loading state, turns
                        // on pull-to-refresh and finishes any running refresh before the rows are
                        // appended.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        workerModels.addAll(data.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a failed page 0 turns on pull-to-refresh and reports the error;
                        // setEmpty gets false here instead of true as on success.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(ProgramZygsListActivity.this, throwable);
                        } else {
                            // A failed later page leaves curPage and the list unchanged and clears
                            // the no-more flag, so scrolling can request the same page again.
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        getList(0);
    }

    /**
     * 获取筛选器
     * @param clickId 代表单击的button id，用于获取成功后打开相关弹窗
     *                获取筛选器失败时，该值>0,将toast提醒用户
     */
    private void getFilter(final int clickId) {
        // Fetches the filter lists narrowed by the two search strings; each success replaces
        // filterModel entirely.
        RetrofitClient.getNetworkService().getProgramZygsFilter(searchZbName, searchContractorName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ProgramZygsFilterModel>() {
                    @Override
                    public void accept(ProgramZygsFilterModel model, String info) {
                        filterModel = model;
                        // An "all" entry with id "all", marked selected, goes at index 0 of each
                        // list; the popup click handlers check that id to clear the matching
                        // selection.
                        ZbfFilterModel all = new ZbfFilterModel();
                        all.simpleName = getString(R.string.all);
                        all.id = "all";
                        all.isSelected = true;
                        filterModel.companys.add(0, all);

                        FriendFilterModel all2 = new FriendFilterModel();
                        all2.name = getString(R.string.all);
                        all2.id = "all";
                        all2.isSelected = true;
                        filterModel.contractors.add(0, all2);

                        StatusModel all3 = new FriendFilterModel();
                        all3.name = getString(R.string.all);
                        all3.id = "all";
                        all3.isSelected = true;
                        filterModel.status.add(0, all3);
                        // The loop also covers the "all" entry just added at index 0.
                        for (StatusModel model1 : filterModel.status) {
                            statusMap.put(model1.value, model1.getName());
                        }

                        //自动打开弹窗
                        if (clickId == R.id.btn_tab_zb)
                            showZbWindow();
                        else if (clickId == R.id.btn_tab_status)
                            showStatusWindow();
                        else if (clickId == R.id.btn_tab_contractor)
                            showContractWindow();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // clickId is 0 only for the call from onCreate, so a failure there stays
                        // silent while one from a tab click is shown.
                        if (clickId > 0)
                            RetrofitClient.toastNetError(ProgramZygsListActivity.this, throwable);
                    }
                });
    }

    private PopupWindow statusWindow;

    /**
     * 状态筛选器
     */
    private void showStatusWindow() {
        // Guard for callers that run before filterModel is loaded.
        if (filterModel == null) {
            return;
        }
        // The popup and its view are built once and reused; unlike the other two popups, the
        // status list is set only at creation.
        if (statusWindow == null) {
            StatusFilterView statusFilterView = new StatusFilterView<>(this);
            statusFilterView.setList(filterModel.status);
            statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int pos, StatusModel data) {
                    if (data.id.equals("all")) {
                        statusBtn.setText(R.string.status);
                        selectedStatus = null;
                    } else {
                        statusBtn.setText(data.name);
                        selectedStatus = data;
                    }
                    statusWindow.dismiss();
                    // Resets paging and empties the list before reloading page 0, so old rows
                    // vanish and the loading state shows until the new response.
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
        // Marks the tab as selected; the dismiss listener clears it again.
        statusBtn.setSelected(true);
        showPop(statusWindow);
    }

    private PopupWindow zbWindow;

    /**
     * Opens the company filter popup, which also has a search box; search results come back
     * through getFilter, which calls this method again.
     */
    private void showZbWindow() {
        if (filterModel == null) {
            return;
        }
        if (zbWindow == null) {
            StatusFilterView statusFilterView = new StatusFilterView<>(this, true);
            statusFilterView.setList(filterModel.companys);
            statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<ZbfFilterModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int pos, ZbfFilterModel data) {
                    if (data.id.equals("all")) {
                        zbBtn.setText(R.string.name_zb);
                        selectedZb = null;
                    } else {
                        zbBtn.setText(data.getItemName());
                        selectedZb = data;
                    }
                    zbWindow.dismiss();
                    // Same reset as the status popup: clear rows and paging, show loading, then
                    // reload page 0 with the new company.
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            zbWindow = createFilterPop(statusFilterView);
            zbWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    zbBtn.setSelected(false);
                }
            });

            /**
             * 添加搜索功能
             */
            statusFilterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String content) {
                    // Stores the search text and refetches filters with this tab's id; on success
                    // getFilter calls showZbWindow again, which swaps in the new company list.
                    searchZbName = content;
                    getFilter(R.id.btn_tab_zb);
                }
            });
        } else {
            ((StatusFilterView)zbWindow.getContentView()).setList(filterModel.companys);
            // When the popup is already open, as after a search, only its list is replaced and
            // showing it again is skipped.
            if (zbWindow.isShowing())
                return;
        }
        zbBtn.setSelected(true);
        showPop(zbWindow);
    }

    private PopupWindow contractorWindow;

    /**
     * Same flow as showZbWindow for contractors; the chosen entry's userId becomes contractorId in
     * getList.
     */
    private void showContractWindow() {
        if (filterModel == null) {
            return;
        }
        if (contractorWindow == null) {
            StatusFilterView statusFilterView = new StatusFilterView<>(this, true);
            statusFilterView.setList(filterModel.contractors);
            statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int pos, StatusModel data) {
                    if (data.id.equals("all")) {
                        contractorBtn.setText(R.string.contractor);
                        selectedContractor = null;
                    } else {
                        contractorBtn.setText(data.name);
                        selectedContractor = data;
                    }
                    contractorWindow.dismiss();
                    // Same reset before reloading page 0 with the new contractor.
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
                    contractorBtn.setSelected(false);
                }
            });

            /**
             * 添加搜索功能
             */
            statusFilterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String content) {
                    // Stores the search text and refetches filters; on success getFilter calls
                    // back into showContractWindow with the new contractor list.
                    searchContractorName = content;
                    getFilter(R.id.btn_tab_contractor);
                }
            });
        } else {
            ((StatusFilterView)contractorWindow.getContentView()).setList(filterModel.contractors);
            // If the popup is open, only its list is replaced and it is not shown a second time.
            if (contractorWindow.isShowing())
                return;
        }
        contractorBtn.setSelected(true);
        showPop(contractorWindow);
    }

    /**
     * Builds a full-screen, focusable popup whose dismiss first runs a 300 ms slide-up and
     * fade-out and only then closes the window.
     */
    private PopupWindow createFilterPop(View view) {
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                , true) {
            // True while the closing animation runs, so repeated dismiss calls don't restart it.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            // hide true starts the closing animation at most once; hide false, called when it
            // ends, resets the flag and really closes the window.
            private void dismiss(boolean hide) {
                if (hide) {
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
                // Fades the dim from alpha 152 of 255 down to 0; e.g. halfway, 0.5 × 152 gives
                // alpha 76.
                ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1f, 0f);
                alphaAnimator.setTarget(getContentView());
                alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getContentView().setBackgroundColor(Color.argb(
                                (int) ((float) animation.getAnimatedValue() * 152f), 0, 0, 0
                        ));
                    }
                });
                alphaAnimator.setDuration(300).start();
                // Slides ll_container from its place upward by its own full height.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, -1f);
                translateAnimation.setDuration(300);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The window closes only after the slide finishes, so the animation stays
                        // visible.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
            }
        };
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Transparent background drawable; the dimming comes from the content view's animated
        // background colour instead.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Clicks that reach the content root close the popup through the animated dismiss.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Zero turns off the window's own animation so only the custom slide and fade run.
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }

    /**
     * Shows the popup just below tabLine, then slides ll_container down and fades the dim in over
     * 300 ms, mirroring hide().
     */
    private void showPop(final PopupWindow popupWindow) {
        // Before API 24 the popup is anchored with showAsDropDown; from API 24 it is placed at
        // tabLine's bottom in screen coordinates, with its height set to listContainer's height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            popupWindow.setHeight(listContainer.getHeight());
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }
        //初始背景透明度为0
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        // Alpha rises from 0 to 152 of 255, the same dim level that hide() fades out.
        alphaAnimator.setTarget(popupWindow.getContentView());
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                popupWindow.getContentView().setBackgroundColor(Color.argb(
                        (int) ((float) animation.getAnimatedValue() * 152f), 0, 0, 0
                ));
            }
        });
        alphaAnimator.setDuration(300).start();
        // Starts ll_container one own-height above its place and slides it down to rest.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                -1f, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
    }
}
