/*
 * Pages through bids with three optional filters: project, labor company and contractor. Filter
 * options come from getBidZbfFilter, and each option list gets an "all" entry prepended. The
 * options appear in popups that slide down under tabLine, and picking one stores the choice and
 * reloads from page 0 through resetList. getList pages through getZbfBidList, and listGeneration
 * together with curPage decides which replies may touch workerModels, so late replies for an older
 * filter or page are dropped. Tapping a row opens the bid page in WebActivity, and the row
 * buttons, whose tags carry the row index, open related screens for that bid.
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
import com.selvetra.ixreto.app.HtUrl;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.BidModel;
import com.selvetra.ixreto.model.BidZbfFilterModel;
import com.selvetra.ixreto.model.FriendFilterModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.UserFilterModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.WebActivity;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.me.ContractDetailActivity;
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
import java.util.HashMap;
import java.util.Map;

/**
 * 劳务专管员（总包方普通员工）的招标列表：与 BidZbfListActivity 同一接口，
 * 但没有劳务员筛选，只按项目、劳务公司、承包人筛选。
 */
public class BidLwzgyListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    /**
     * Plain startActivity: this screen returns no result.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity.getApplicationContext(), BidLwzgyListActivity.class));
    }

    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    private BidLwzgyListAdapter adapter;

    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    @ViewInject(R.id.btn_tab_project)
    private StatusDownButton projectBtn;
    @ViewInject(R.id.btn_tab_lwgs)
    private StatusDownButton lwgsBtn;
    @ViewInject(R.id.btn_tab_contractor)
    private StatusDownButton contractorBtn;
    @ViewInject(R.id.v_tab_line)
    private View tabLine;

    @ViewInject(R.id.ll_project_name_container)
    private View projectNameContainer;
    @ViewInject(R.id.tv_project_name)
    private TextView projectNameTv;
    @ViewInject(R.id.rl_container)
    private View listContainer;
    /**
     * Rows shown by the adapter. Each row button's tag is an index into this list, so the list
     * must stay in the order the adapter displays.
     */
    private ArrayList<BidModel> workerModels = new ArrayList<>();
    /**
     * Last page merged into workerModels. After resetList it is -1, so no load-more reply can pass
     * the curPage + 1 == page check until page 0 lands.
     */
    private int curPage = 0;
    /**
     * Bumped by every page-0 request. Each request captures the value current when it was sent,
     * and any reply carrying an older value is ignored.
     */
    private int listGeneration = 0;

    /**
     * A null selection means "all" and leaves that filter's id null in the list request.
     */
    private StatusModel selectedProject = null;
    private UserFilterModel selectedLaborCompany = null;
    private UserFilterModel selectedContractor = null;
    /**
     * Cached filter options, replaced by every successful getFilter, including the re-fetch after
     * a search.
     */
    private BidZbfFilterModel filterModel = null;
    /**
     * Each popup is built the first time it opens and reused after that. Later openings only swap
     * in the current option list.
     */
    private PopupWindow projectWindow;
    private PopupWindow laborCompanyWindow;
    private PopupWindow contractorWindow;

    /**
     * Search texts typed in each popup. All three are sent with every getBidZbfFilter call, and
     * each one stays set until its popup searches again.
     */
    private String searchProjectName = "";
    private String searchLaborCompanyName = "";
    private String searchContractorName = "";

    /**
     * Maps a status value to its display name. It is filled from filterModel.status on each filter
     * load; entries are overwritten by value and never removed.
     */
    private HashMap<String, String> statusMap = new HashMap<>();

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_bid_lwzgy_list);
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
                // A pull always restarts from page 0, which also bumps listGeneration and voids
                // any pending replies.
                getList(0);
            }
        });

        PtrHeader header = new PtrHeader(this);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pulling stays disabled until the first page-0 reply, or its failure, re-enables it.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        adapter = new BidLwzgyListAdapter(this, workerModels);
        adapter.setStatusMap(statusMap);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // A row tap opens the bid's web page, titled with the bid name.
                BidModel model = workerModels.get(position);

                RedirectInfo redirectInfo = new RedirectInfo();
                redirectInfo.title = model.name;
                redirectInfo.url = HtUrl.Companion.bid(model.biddingsId);
                WebActivity.start(BidLwzgyListActivity.this, redirectInfo);
            }
        });
        // Row buttons report to this activity's onClick, where their view ids pick the
        // destination.
        adapter.setBtnOnClickListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        emptyView.setLoading();

        projectBtn.setOnClickListener(this);
        lwgsBtn.setOnClickListener(this);
        contractorBtn.setOnClickListener(this);

        // Options and the first page load in parallel. The filter call is silent because clickId
        // is 0.
        getFilter(0);
        getList(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_tab_project:
                // Each tab opens its popup from the cached options, or fetches the options first
                // and lets getFilter open the popup.
                if (filterModel != null) {
                    showProjectWindow();
                } else {
                    getFilter(R.id.btn_tab_project);
                }
                break;

            case R.id.btn_tab_lwgs:
                if (filterModel != null) {
                    showLaborCompanyWindow();
                } else {
                    getFilter(R.id.btn_tab_lwgs);
                }
                break;

            case R.id.btn_tab_contractor:
                if (filterModel != null) {
                    showContractorWindow();
                } else {
                    getFilter(R.id.btn_tab_contractor);
                }
                break;

            // 行内按钮的 tag 是行号
            case R.id.tv_btn_contract:
                // (int) view.getTag() unboxes the tag, so the tag must be an Integer row index.
                ContractDetailActivity.start(this, workerModels.get((int) view.getTag()));
                break;

            case R.id.tv_btn_notice:
                NoticeListActivity.start(this, workerModels.get((int) view.getTag()));
                break;

            case R.id.tv_btn_instalments:
                FundZbfListActivity.start(this, workerModels.get((int) view.getTag()));
                break;

            case R.id.tv_btn_member:
                ClerkListZbfActivity.start(this, workerModels.get((int) view.getTag()));
                break;

            case R.id.tv_btn_evaluation:
                EvaluationListActivity.start(this, workerModels.get((int) view.getTag()));
                break;

            case R.id.tv_btn_edit:
            case R.id.tv_btn_close:
                ToastManager.show(this, "暂不支持此操作!");
                break;

            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last merged one. getList decides on arrival whether the
        // reply still applies.
        getList(curPage + 1);
    }

    /**
     * Used after a filter change; it starts a new generation through getList(0).
     */
    private void refreshList() {
        getList(0);
    }

    /**
     * 获取记录列表数据，未选的筛选条件不传
     */
    private void getList(final int page) {
        // Example: page 0 is sent with generation 3, then a new filter sends page 0 with
        // generation 4; the first reply sees 3 ≠ 4 and is discarded. A load-more reuses the
        // current value, so it is dropped too if a page-0 request starts after it.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("laborId", selectedLaborCompany == null ? null : selectedLaborCompany.id)
                .addParam("projectId", selectedProject == null ? null : selectedProject.id)
                .addParam("contractorId", selectedContractor == null ? null : selectedContractor.id)
                .create();
        RetrofitClient.getNetworkService().getZbfBidList(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<BidModel>>() {
                    @Override
                    public void accept(Page<BidModel> result, String code) {
                        if (generation != listGeneration) return;
                        // A page-0 reply replaces the rows and sets the no-more footer from
                        // result.last.
                        if (page == 0) {
                            curPage = 0;
                            workerModels.clear();
                            if (result.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else if (curPage + 1 == page) {
                            curPage = page;
                            recyclerView.setNoMore(result.last);
                        } else {
                            // 过期的加载更多回复（筛选后 curPage 为 -1）
                            return;
                        }

                        // Reached only by an accepted reply, which also ends any pull and
                        // re-enables pulling.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        workerModels.addAll(result.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed page 0 shows the error state and a toast. A failed load-more
                        // leaves curPage unchanged, so the next load-more requests the same page
                        // again.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(BidLwzgyListActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    /**
     * clickId 为请求筛选条件的 tab（0 为静默预取），成功后打开对应弹窗
     */
    private void getFilter(final int clickId) {
        RetrofitClient.getNetworkService().getBidZbfFilter(searchProjectName, searchLaborCompanyName, "", searchContractorName)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<BidZbfFilterModel>() {
                    @Override
                    public void accept(BidZbfFilterModel data, String s) {
                        // The three "all" entries carry id "all", which the popup item handlers
                        // test to clear a selection. They are inserted at index 0 of each newly
                        // received list.
                        filterModel = data;

                        FriendFilterModel projectFilterModel = new FriendFilterModel();
                        projectFilterModel.name = getString(R.string.all);
                        projectFilterModel.id = "all";
                        projectFilterModel.isSelected = true;
                        filterModel.projects.add(0, projectFilterModel);

                        UserFilterModel laborFilterModel = new UserFilterModel();
                        laborFilterModel.realname = getString(R.string.all);
                        laborFilterModel.id = "all";
                        laborFilterModel.isSelected = true;
                        filterModel.labors.add(0, laborFilterModel);

                        UserFilterModel contractorFilterModel = new UserFilterModel();
                        contractorFilterModel.realname = getString(R.string.all);
                        contractorFilterModel.id = "all";
                        contractorFilterModel.isSelected = true;
                        filterModel.contractors.add(0, contractorFilterModel);

                        // adapter 持有同一个 map
                        for (StatusModel status : filterModel.status) {
                            statusMap.put(status.value, status.getName());
                        }

                        // After a search the popup is usually already showing, so these calls only
                        // refresh its list. With clickId 0, nothing opens.
                        if (clickId == R.id.btn_tab_project) {
                            showProjectWindow();
                        } else if (clickId == R.id.btn_tab_lwgs) {
                            showLaborCompanyWindow();
                        } else if (clickId == R.id.btn_tab_contractor) {
                            showContractorWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a tab click or a search toasts a failure. A failed silent prefetch
                        // leaves filterModel null, so the next tab click retries.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(BidLwzgyListActivity.this, throwable);
                        }
                    }
                });
    }

    /**
     * Shows the project popup, building it on first use. When called after a search with the popup
     * open, it only refreshes the options.
     */
    private void showProjectWindow() {
        if (filterModel == null) {
            return;
        }

        if (projectWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<>(this, true);
            filterView.setList(filterModel.projects);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int index, StatusModel model) {
                    // 选中的项目名显示在列表上方
                    if (model.id.equals("all")) {
                        // Choosing "all" clears the project filter and hides the name bar.
                        selectedProject = null;
                        projectNameContainer.setVisibility(View.GONE);
                    } else {
                        selectedProject = model;
                        projectNameContainer.setVisibility(View.VISIBLE);
                        projectNameTv.setText(model.name);
                    }

                    // The popup closes with its exit animation, and the list restarts from page 0
                    // under the new filter.
                    projectWindow.dismiss();
                    resetList();
                }
            });
            projectWindow = createFilterPop(filterView);
            // However the popup ends up closed, its tab button is unselected.
            projectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    projectBtn.setSelected(false);
                }
            });

            filterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String content) {
                    // A search stores the text and re-fetches the options with this tab's id,
                    // which brings the results back into this popup.
                    searchProjectName = content;
                    getFilter(R.id.btn_tab_project);
                }
            });
        } else {
            // 搜索后窗口已打开时只刷新列表
            StatusFilterView<StatusModel> filterView = (StatusFilterView<StatusModel>) projectWindow.getContentView();
            filterView.setList(filterModel.projects);
            // An open popup has just received the new list and needs no second show.
            if (projectWindow.isShowing()) {
                return;
            }
        }

        projectBtn.setSelected(true);
        showPop(projectWindow);
    }

    /**
     * Same pattern for labor companies. The tab shows the chosen company's fullName, or its
     * default label for "all".
     */
    private void showLaborCompanyWindow() {
        if (filterModel == null) {
            return;
        }

        if (laborCompanyWindow == null) {
            StatusFilterView<UserFilterModel> filterView = new StatusFilterView<>(this, true);
            filterView.setList(filterModel.labors);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<UserFilterModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int index, UserFilterModel model) {
                    if (model.id.equals("all")) {
                        lwgsBtn.setText(R.string.lwgs);
                        selectedLaborCompany = null;
                    } else {
                        lwgsBtn.setText(model.fullName);
                        selectedLaborCompany = model;
                    }

                    laborCompanyWindow.dismiss();
                    resetList();
                }
            });
            laborCompanyWindow = createFilterPop(filterView);
            laborCompanyWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lwgsBtn.setSelected(false);
                }
            });

            filterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String content) {
                    searchLaborCompanyName = content;
                    getFilter(R.id.btn_tab_lwgs);
                }
            });
        } else {
            StatusFilterView<UserFilterModel> filterView = (StatusFilterView<UserFilterModel>) laborCompanyWindow.getContentView();
            filterView.setList(filterModel.labors);
            if (laborCompanyWindow.isShowing()) {
                return;
            }
        }

        lwgsBtn.setSelected(true);
        showPop(laborCompanyWindow);
    }

    /**
     * Same pattern for contractors, labelled with getItemName.
     */
    private void showContractorWindow() {
        if (filterModel == null) {
            return;
        }

        if (contractorWindow == null) {
            StatusFilterView<UserFilterModel> filterView = new StatusFilterView<>(this, true);
            filterView.setList(filterModel.contractors);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<UserFilterModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int index, UserFilterModel model) {
                    if (model.id.equals("all")) {
                        contractorBtn.setText(R.string.contractor);
                        selectedContractor = null;
                    } else {
                        contractorBtn.setText(model.getItemName());
                        selectedContractor = model;
                    }

                    contractorWindow.dismiss();
                    resetList();
                }
            });
            contractorWindow = createFilterPop(filterView);
            contractorWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    contractorBtn.setSelected(false);
                }
            });

            filterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String content) {
                    searchContractorName = content;
                    getFilter(R.id.btn_tab_contractor);
                }
            });
        } else {
            StatusFilterView<UserFilterModel> filterView = (StatusFilterView<UserFilterModel>) contractorWindow.getContentView();
            filterView.setList(filterModel.contractors);
            if (contractorWindow.isShowing()) {
                return;
            }
        }

        contractorBtn.setSelected(true);
        showPop(contractorWindow);
    }

    /**
     * 筛选变化后从第 0 页重新加载；curPage 设为 -1 让在途的加载更多回复被丢弃
     */
    private void resetList() {
        curPage = -1;
        // Rows are cleared and the adapter notified at once, so old results vanish while the
        // loading view shows.
        workerModels.clear();
        recyclerView.resetNoMore();
        emptyView.setLoading();
        adapter.notifyDataSetChanged();
        refreshList();
    }

    /**
     * Wraps a filter view in a full-size, focusable popup whose dismiss plays an exit animation
     * before the real close.
     */
    private PopupWindow createFilterPop(View filterView) {
        final PopupWindow popupWindow = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            // isDismiss blocks a second exit animation while one is running. The real dismiss
            // clears it, so the popup can animate out again next time.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                // The public dismiss always takes the animated path. Only the end of the exit
                // animation calls dismiss(false).
                dismiss(true);
            }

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
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
                valueAnimator.setTarget(getContentView());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Fades the dim from alpha 152 to 0. Halfway, the value 0.5 gives (int)
                        // (0.5 × 152) = 76.
                        getContentView().setBackgroundColor(Color.argb((int) ((float) animation.getAnimatedValue() * 152), 0, 0, 0));
                    }
                });
                valueAnimator.setDuration(300).start();
                // Slides ll_container up by its own height over the same 300 ms.
                TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                ta.setDuration(300);
                ta.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The slide's end performs the real close and resets isDismiss.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                getContentView().findViewById(R.id.ll_container).startAnimation(ta);
            }
        };
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 设置此参数获得焦点，否则无法点击
        popupWindow.setFocusable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // A tap on the content view itself, rather than on views that handle their own clicks,
        // closes the popup.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Style 0 turns off the window animation, leaving only the fade and slide done here.
        popupWindow.setAnimationStyle(0);

        return popupWindow;
    }

    private void showPop(final PopupWindow popupWindow) {
        // 适配7.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Before Android N, the popup drops down from tabLine.
            popupWindow.showAsDropDown(tabLine);
        } else {
            // From N on, the height is set to listContainer's height, and the popup is placed at
            // tabLine's bottom edge in screen coordinates.
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            popupWindow.setHeight(listContainer.getHeight());
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }

        // Entry mirrors the exit: the dim rises from alpha 0 to 152 while ll_container slides down
        // from one height above, both over 300 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setTarget(popupWindow.getContentView());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                popupWindow.getContentView().setBackgroundColor(Color.argb((int) ((float) animation.getAnimatedValue() * 152), 0, 0, 0));
            }
        });
        valueAnimator.setDuration(300).start();

        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        ta.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(ta);
    }
}
