/*
 * Shows a paged, pull-to-refresh list of contracts loaded from the network. The list can be
 * filtered by general contractor company, by contractor and by contract status, and tapping a row
 * opens the contract detail screen. onCreate wires the list, then requests both the filter options
 * and page 0. getList builds its request from the three current selections and merges replies into
 * workerModels, using listGeneration to drop replies from superseded page-0 loads and curPage to
 * accept only the next page in sequence. getFilter fetches the options, prepends an "all" entry to
 * each option list and, when a tab triggered it, opens that tab's popup. Picking an option stores
 * the selection, clears the list and reloads from page 0, with every popup built by one helper and
 * shown by one animated routine.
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
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.model.ContractZygsFilterModel;
import com.selvetra.ixreto.model.FriendFilterModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.ProjectModel;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.ZbfFilterModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.me.ContractDetailActivity;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.util.StringUtil;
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
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 专业工种部分的合同列表，点击后进入合同详情 ContractDetailActivity
 */
public class ContractZygsListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    /**
     * Backing list handed to the adapter and read by position on item click; getList and the three
     * filter handlers are the only writers, clearing it or appending to it.
     */
    private ArrayList<ProjectModel> workerModels = new ArrayList<>();
    private ContractZygsListAdapter adapter;
    /**
     * Index of the last page merged into workerModels. The filter handlers set it to -1 so that a
     * load-more fired before the reload lands asks for curPage + 1 = 0, which getList treats as a
     * fresh first page.
     */
    private int curPage = 0;
    /**
     * Incremented by every page-0 request. Success replies carrying an older value are ignored.
     * For example, a pull-refresh takes generation 1, then a filter change takes generation 2, so
     * the refresh reply is dropped and cannot overwrite the filtered list.
     */
    private int listGeneration = 0;

    /**
     * Opens this screen from the given activity; no extras are passed, so every filter starts
     * unset.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity.getApplicationContext(), ContractZygsListActivity.class);
        activity.startActivity(intent);
    }

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    @ViewInject(R.id.btn_tab_zbf)
    private StatusDownButton zbfBtn;
    @ViewInject(R.id.btn_tab_contractor)
    private StatusDownButton contractBtn;
    @ViewInject(R.id.btn_tab_status)
    private StatusDownButton statusBtn;

    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    @ViewInject(R.id.rl_container)
    private View listContainer;

    /**
     * Each of the three popups is built on its first open and reused afterwards; the status one is
     * held here as scopeWindow.
     */
    private PopupWindow scopeWindow;
    private PopupWindow zbWindow;
    private PopupWindow contractorWindow;

    /**
     * A null selection means "all" and sends a null value for that request parameter in getList.
     */
    private ZbfFilterModel selectedZb = null;     //所选的总包
    private StatusModel selectedStatus = null;  //所选合同的状态
    private StatusModel selectedContractor = null;    //所选的承包商

    /**
     * Stays null until the first getFilter success; tab taps fetch it first while it is null.
     */
    private ContractZygsFilterModel filterModel = null;   //筛选需要的数据
    /**
     * Maps each status value to its display name; it is filled in place by getFilter after being
     * handed to the adapter in onCreate.
     */
    private HashMap<String, String> statusMap = new HashMap<>();

    /**
     * Sent with every getFilter call, so a refetch started from another tab keeps both search
     * texts.
     */
    private String searchZbName = "";   //搜索总包名字，每次搜索功能都会更换，保存一下以免丢失
    private String searchContractorName = "";   //搜索承包商名字，每次搜索功能都会更换，保存一下以免丢失

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_contract_zygs_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle(R.string.contract_sub);
        //下拉刷新
        ptrFrame.setLastUpdateTimeRelateObject(this);
        // A pull-down always reloads page 0 with the current selections; checkCanDoRefresh uses
        // the library default, which allows the pull only when the content can be pulled down.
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
        PtrFrameLayout.LayoutParams params = new PtrFrameLayout.LayoutParams(
                PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(params);
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull is disabled until the first reply arrives; both the success and page-0 error paths
        // of getList turn it back on.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new ListDecoration(this));
        // The adapter shares workerModels, so list changes reach the screen through
        // adapter.notifyDataSetChanged calls made after each change.
        adapter = new ContractZygsListAdapter(this, workerModels);
        adapter.setStatusMap(statusMap);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                ProjectModel item = workerModels.get(position);
                ContractDetailActivity.start(ContractZygsListActivity.this, item);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // The loading state stays until getList reports success or a page-0 failure.
        emptyView.setLoading();

        zbfBtn.setOnClickListener(this);
        contractBtn.setOnClickListener(this);
        statusBtn.setOnClickListener(this);

        //默认获取筛选项和第一页列表
        getFilter( 0);
        getList(0);
    }

    @Override
    public void onClick(View v) {
        // Each tab opens its popup at once if the options are loaded; otherwise it fetches them
        // and the popup opens in the success callback.
        switch (v.getId()){
            case R.id.btn_tab_zbf:
                if(filterModel != null) {
                    showZbfWindow();
                } else {
                    getFilter(R.id.btn_tab_zbf);
                }
                break;
            case R.id.btn_tab_contractor:
                if(filterModel != null) {
                    showContractorWindow();
                } else {
                    getFilter(R.id.btn_tab_contractor);
                }
                break;
            case R.id.btn_tab_status:
                if(filterModel != null) {
                    showStatusWindow();
                } else {
                    getFilter(R.id.btn_tab_status);
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last merged one; getList drops the reply if another page has
        // been merged first.
        getList(curPage + 1);
    }

    //刷新列表，从第一页开始
    private void refreshList() {
        getList(0);
    }

    //获取筛选项目合同列表
    private void getList(final int page){
        // Only page 0 starts a new generation; later pages reuse the current one, so a load-more
        // reply that arrives after a refresh began fails the check and is discarded.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // Unselected filters send null; the status value is a string converted with
        // StringUtil.toInt, while the contractor and company ids are sent as they are.
        NetParams.Builder param = new NetParams.Builder()
                .addParam("page", page)
                .addParam("contractStatus", selectedStatus == null ? null : StringUtil.toInt(selectedStatus.value)) //所选的状态
                .addParam("contractorId", selectedContractor == null ? null : selectedContractor.userId) //所选的承包商ID
                .addParam("companyId", selectedZb == null ? null: selectedZb.id);    //所选的总包ID
        RetrofitClient.getNetworkService()
                .getZygsContractList(param.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<ProjectModel>>() {
                    @Override
                    public void accept(Page<ProjectModel> data, String message) {
                        // Stale reply from a superseded load; nothing on screen changes.
                        if (generation != listGeneration) return;
                        // Page 0 replaces the whole list and sets the no-more flag from data.last,
                        // clearing any flag left by an earlier query.
                        if(page == 0) {
                            //第一页率先加载成功，更新页码标记和加载视图
                            curPage = 0;
                            workerModels.clear();
                            if(data.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else if(curPage + 1 == page) {
                            //确保未来加入的分页，必须是前面一页已经完成，才能开始读取
                            curPage = page;
                            recyclerView.setNoMore(data.last);
                        } else {
                            return;
                        }
                        //显示为空视图，刷新完成
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        // Runs after the clear for page 0, so page 0 yields exactly its own items
                        // and later pages append.
                        workerModels.addAll(data.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A page-0 failure ends the pull, shows the error state and a toast. A
                        // later-page failure clears the no-more flag so load-more can fire again,
                        // and because curPage is unchanged the retry asks for the same page.
                        if(page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(ContractZygsListActivity.this, throwable);
                        } else {
                            //显示加载出错，重新加载标记
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    //获取筛选项
    private void getFilter(final int clickId) {
        // Fetches the options using both saved search texts.
        RetrofitClient.getNetworkService()
                .getContractZygsFilter(searchZbName, searchContractorName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ContractZygsFilterModel>() {
                    @Override
                    public void accept(ContractZygsFilterModel data, String message) {
                        // The whole model is replaced, so a popup opened after this reads the
                        // fresh lists and the new "all" entries.
                        filterModel = data;

                        //插入“全部”选项，成为默认
                        ZbfFilterModel allCompany = new ZbfFilterModel();
                        allCompany.simpleName = getString(R.string.all);
                        allCompany.id = "all";
                        allCompany.isSelected = true;
                        filterModel.companys.add(0, allCompany);

                        StatusModel allStatus = new FriendFilterModel();
                        allStatus.name = getString(R.string.all);
                        allStatus.id = "all";
                        allStatus.isSelected = true;
                        filterModel.status.add(0, allStatus);

                        StatusModel allContractor= new StatusModel();
                        allContractor.name = getString(R.string.all);
                        allContractor.id = "all";
                        allContractor.isSelected = true;
                        filterModel.contractors.add(0, allContractor);

                        // Rebuilt from the fetched status list, "all" entry included; statuses
                        // sharing a value keep the last name put.
                        for (StatusModel item : filterModel.status) {
                            statusMap.put(item.value, item.getName());
                        }

                        //显示筛选框
                        if(clickId == R.id.btn_tab_zbf) {
                            showZbfWindow();
                        } else if(clickId == R.id.btn_tab_status) {
                            showStatusWindow();
                        } else if(clickId == R.id.btn_tab_contractor) {
                            showContractorWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //点击筛选按钮调用时，clickId > 0
                        if(clickId > 0) {
                            RetrofitClient.toastNetError(ContractZygsListActivity.this, throwable);
                        }
                    }
                });
    }

    //显示总包选择框，有则刷新数据，没有就创建
    private void showZbfWindow() {
        // Guards callers that run before any options have loaded.
        if (filterModel == null) {
            return;
        }

        //显示总包筛选
        if(zbWindow == null) {
            StatusFilterView<ZbfFilterModel> filterView = new StatusFilterView<>(this, true);
            filterView.setList(filterModel.companys);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<ZbfFilterModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, ZbfFilterModel element) {
                    // The "all" entry restores the tab's default label and clears the selection;
                    // any other entry labels the tab with its name.
                    if (element.id.equals("all")) {
                        zbfBtn.setText(R.string.name_zb);
                        selectedZb = null;
                    } else {
                        zbfBtn.setText(element.getItemName());
                        selectedZb = element;
                    }

                    zbWindow.dismiss();
                    // Resets paging, clears the visible rows and shows loading before requesting
                    // page 0, so old results never mix with the new query.
                    curPage = -1;   //每次改变筛选值，都要从头刷新
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            zbWindow = createFilterPop(filterView);
            zbWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    zbfBtn.setSelected(false);
                }
            });

            // Saves the search text, then refetches options with this tab's id, so success calls
            // showZbfWindow again and reloads the company list into this popup.
            filterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String text) {
                    searchZbName = text;
                    getFilter( R.id.btn_tab_zbf);
                }
            });

        }else {
            // A reused popup gets the latest company list; if it is already showing, as after a
            // search, it returns without showing or animating it again.
            StatusFilterView<ZbfFilterModel> contentView = (StatusFilterView<ZbfFilterModel>) zbWindow.getContentView();
            contentView.setList(filterModel.companys);

            if (zbWindow.isShowing()) {
                return;
            }
        }

        zbfBtn.setSelected(true);
        showPop(zbWindow);
    }

    //显示所选合同状态选择框，没有就创建
    private void showStatusWindow() {
        if (filterModel == null) {
            return;
        }

        //显示状态筛选
        if(scopeWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<>(this, true);
            filterView.setList(filterModel.status);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel element) {
                    if (element.id.equals("all")) {
                        statusBtn.setText(R.string.status);
                        selectedStatus = null;
                    } else {
                        statusBtn.setText(element.name);
                        selectedStatus = element;
                    }

                    scopeWindow.dismiss();
                    // Same reset as the company filter: clear, show loading, reload page 0.
                    curPage = -1;   //每次改变筛选值，都要从头刷新
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            scopeWindow = createFilterPop(filterView);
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

    //显示所选承包商选择框，有则刷新数据，没有就创建
    private void showContractorWindow() {
        if (filterModel == null) {
            return;
        }

        // The first build gets this copy of the contractor list, while later calls pass
        // filterModel.contractors itself.
        ArrayList<StatusModel> newList = new ArrayList<>();
        newList.addAll(filterModel.contractors);

        //显示承包商筛选
        if(contractorWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<>(this, true);
            filterView.setList(newList);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel element) {
                    if (element.id.equals("all")) {
                        contractBtn.setText(R.string.contractor);
                        selectedContractor = null;
                    } else {
                        contractBtn.setText(element.name);
                        selectedContractor = element;
                    }

                    contractorWindow.dismiss();
                    // Same reset as the other filters before reloading page 0.
                    curPage = -1;   //每次改变筛选值，都要从头刷新
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            contractorWindow = createFilterPop(filterView);
            contractorWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    contractBtn.setSelected(false);
                }
            });

            // Saves the contractor search text and refetches, which re-enters this method and
            // reloads the existing popup's list.
            filterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String text) {
                    searchContractorName = text;
                    getFilter(R.id.btn_tab_contractor);
                }
            });

        }else {
            // Reloads the contractor list into the existing view and returns early if the popup is
            // already showing.
            StatusFilterView<StatusModel> contentView = (StatusFilterView<StatusModel>) contractorWindow.getContentView();
            contentView.setList(filterModel.contractors);

            if (contractorWindow.isShowing()) {
                return;
            }
        }

        contractBtn.setSelected(true);
        showPop(contractorWindow);
    }

    /**
     * Builds a full-size, focusable popup that closes on outside touch; its dismiss is overridden
     * to play an exit animation before the window really closes.
     */
    private PopupWindow createFilterPop(View view) {
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true){
            // Set when the exit animation starts, so repeated dismiss calls during the 300 ms
            // slide do nothing; it is cleared when the real dismissal runs.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            // dismiss(true) only starts the exit animation; dismiss(false), called when that
            // animation ends, closes the window.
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

            /**
             * 隐藏动画，准备移除
             */
            private void hide() {
                // Fades the backdrop alpha from 152 down to 0 over 300 ms; for example, an
                // animated value of 0.5 gives alpha (int)(152 × 0.5) = 76.
                ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
                animator.setTarget(getContentView());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getContentView().setBackgroundColor(Color.argb((int) (152 * ((Float) animation.getAnimatedValue())), 0x00, 0x00, 0x00));
                    }
                });
                animator.setDuration(300).start();

                // Slides ll_container upward by its own height, Y going from 0 to -1 relative to
                // itself; when it ends, the real dismissal runs.
                TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                ta.setDuration(300);
                ta.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dismiss(false);
                    }
                });
                getContentView().findViewById(R.id.ll_container).startAnimation(ta);
            }
        };

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The popup is given a transparent background drawable, and the dimmed backdrop comes only
        // from the color animations.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A tap on the content view outside the inner panel goes through the animated dismiss.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Turns off the window's own animation so that only the custom fade and slide play.
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }

    /**
     * 显示PopWindow，并开启显示动画
     */
    private void showPop(final PopupWindow popWindow) {
        // Below API 24 the popup drops down under tabLine. From API 24 it is placed at the
        // absolute y of tabLine's visible bottom edge, with its height set to listContainer's
        // height.
        if (Build.VERSION.SDK_INT < 24) {
            popWindow.showAsDropDown(tabLine);
        }else{
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            popWindow.setHeight(listContainer.getHeight());
            popWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }

        // Mirrors the exit animation: the backdrop alpha rises from 0 to 152 and the panel slides
        // down from minus its own height to 0, both over 300 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setTarget(popWindow.getContentView());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                popWindow.getContentView().setBackgroundColor(Color.argb((int) (152 * ((Float) animation.getAnimatedValue())), 0x00, 0x00, 0x00));
            }
        });
        animator.setDuration(300).start();

        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        ta.setDuration(300);
        popWindow.getContentView().findViewById(R.id.ll_container).startAnimation(ta);
    }

}
