/*
 * Shows a paged project list that can be narrowed by three popup filters (a company, a status and
 * a contractor), reloaded by pull-to-refresh and extended by scrolling. onCreate wires the views,
 * prefetches the filter options with getFilter(0) and loads page 0. getList requests one page, and
 * its callback either replaces workerModels (page 0) or appends to it; listGeneration and curPage
 * guard it so stale replies are dropped. Each filter button opens a popup that is built once by
 * createFilterPop and shown by showPop, and picking an entry stores the selection, clears the list
 * and calls refreshList. The company and contractor popups also have a search box that refetches
 * the filter options and pushes them into the open popup.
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
import com.selvetra.ixreto.model.FriendFilterModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.ProgramZygsFilterModel;
import com.selvetra.ixreto.model.ProjectZbfModel;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.ZbfFilterModel;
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
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProjectZygsListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    /**
     * Used by showPop on API 24 and above, both to size the popup to this container's height and
     * as the parent for showAtLocation.
     */
    @ViewInject(R.id.rl_container)
    private View listContainer;

    @ViewInject(R.id.btn_tab_zb)
    private StatusDownButton zbBtn;
    @ViewInject(R.id.btn_tab_status)
    private StatusDownButton statusBtn;
    @ViewInject(R.id.btn_tab_contractor)
    private StatusDownButton contractorBtn;
    /**
     * Anchor for every filter popup: below API 24 the popup drops down under it, otherwise its
     * on-screen bottom edge gives the popup's y position.
     */
    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    private ProjectListZbfAdapter adapter;
    /**
     * Rows shown by the list. It is handed to the adapter at creation, then cleared or appended to
     * in place, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<ProjectZbfModel> workerModels = new ArrayList<>();
    /**
     * Index of the last page merged into workerModels; onLoadMore asks for curPage + 1, and a
     * filter change sets it to -1 until the next first page lands.
     */
    private int curPage = 0;
    /**
     * Incremented by every page-0 request; replies that carry an older value are ignored, so a
     * slow earlier load cannot overwrite a newer one.
     */
    private int listGeneration = 0;

    /**
     * Each popup is built on its first open and reused afterwards, so its filter view and item
     * listener are created only once.
     */
    private PopupWindow zbWindow;
    private PopupWindow statusWindow;
    private PopupWindow contractorWindow;

    /**
     * A null selection means the "all" entry is chosen, and getList then sends a null id (or -1
     * for status) for that filter.
     */
    private ZbfFilterModel selectedZb = null;
    private StatusModel selectedStatus = null;
    private StatusModel selectedContractor = null;

    /**
     * Null until getFilter succeeds; the buttons fetch it first and open their popup only once it
     * exists.
     */
    private ProgramZygsFilterModel filterModel = null;
    /**
     * Filled by getFilter with each status option's value mapped to its display name.
     */
    private HashMap<String, String> statusMap = new HashMap<>();

    /**
     * Search text from a popup's search box, sent with every getFilter call; it stays empty until
     * the user searches.
     */
    private String searchZbName = "";
    private String searchContractorName = "";

    private ArrayList<StatusModel> branchFilterList = new ArrayList<>();

    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), ProjectZygsListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_project_zygs_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ptrFrame.setLastUpdateTimeRelateObject(this);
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
        // Pull-to-refresh stays off until the first page request finishes; both the success path
        // and the first-page error path turn it back on.
        ptrFrame.setEnabled(false);

        // 列表 adapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        adapter = new ProjectListZbfAdapter(this, workerModels);
        adapter.setShowCompany(false);

        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // Keeps the loading state until getList's first reply switches the empty view.
        emptyView.setLoading();

        zbBtn.setOnClickListener(this);
        statusBtn.setOnClickListener(this);
        contractorBtn.setOnClickListener(this);

        // A clickId of zero prefetches the filter options silently: no popup opens afterwards and
        // a failure shows no toast.
        getFilter(0);
        getList(0);
    }

    @Override
    public void onClick(View v) {
        // Each tab opens its popup directly once options are loaded. Otherwise it loads them and
        // passes its own id, so getFilter opens the same popup on success.
        switch (v.getId()) {
            case R.id.btn_tab_zb:
                if (filterModel != null) showZbWindow();
                else getFilter(R.id.btn_tab_zb);
                break;
            case R.id.btn_tab_status:
                if (filterModel != null) showStatusWindow();
                else getFilter(R.id.btn_tab_status);
                break;
            case R.id.btn_tab_contractor:
                if (filterModel != null) showContractWindow();
                else getFilter(R.id.btn_tab_contractor);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // If a reply for this page is already pending, a second reply for the same page is dropped
        // in getList by the curPage check.
        getList(curPage + 1);
    }

    /**
     * Every filter change reloads through here, so each one starts a new generation.
     */
    private void refreshList() {
        getList(0);
    }

    private void getList(final int page) {
        // A page-0 request starts a new generation, while later pages reuse the current one. For
        // example, if page 2 is in flight under generation 3 and the user changes a filter, the
        // new page-0 request takes generation 4 and the late page-2 reply is discarded at the
        // generation check.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // -1 is sent when no status is selected; otherwise the selected value is converted by
        // StringUtil.toInt with -1 as its fallback.
        final int status = selectedStatus != null ? StringUtil.toInt(selectedStatus.value, -1) : -1;
        final String companyId = selectedZb == null ? null : selectedZb.id;
        final String contractorId = selectedContractor == null ? null : selectedContractor.userId;

        Map<String, Object> map = new NetParams.Builder()
                .addParam("page", page)
                .addParam("status", status)
                .addParam("companyId", companyId)
                .addParam("contractorId", contractorId)
                .create();

        RetrofitClient.getNetworkService().getProjectListZygs(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<ProjectZbfModel>>() {
                    @Override
                    public void accept(Page<ProjectZbfModel> data, String message) {
                        if (generation != listGeneration) return;
                        // A first page replaces the list, and data.last decides whether the footer
                        // may still load more.
                        if (page == 0) {
                            curPage = 0;
                            workerModels.clear();
                            if (data.last) recyclerView.setNoMore(true);
                            else recyclerView.resetNoMore();
                        } else {
                            // Only the page right after curPage is accepted. With curPage 2, a
                            // reply for page 3 is merged and moves curPage to 3; a second reply
                            // for page 3 is then dropped because 3 + 1 != 3.
                            if (curPage + 1 != page) return;
                            curPage = page;
                            recyclerView.setNoMore(data.last);
                        }

                        // Reached for first and later pages alike, after the paging state above
                        // has been updated.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        workerModels.addAll(data.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed first page re-enables refresh, switches the empty view with
                        // setEmpty(false) instead of the true used on success, and shows a network
                        // error toast. A failed later page only clears the no-more flag; curPage
                        // is unchanged, so the next scroll asks for the same page again.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(ProjectZygsListActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    private void getFilter(final int clickId) {
        RetrofitClient.getNetworkService()
                .getProgramZygsFilter(searchZbName, searchContractorName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ProgramZygsFilterModel>() {
                    @Override
                    public void accept(ProgramZygsFilterModel data, String message) {
                        // The fetched options replace the previous model. Each of the three lists
                        // gets an entry at index 0 with id "all", marked selected, which the popup
                        // listeners treat as clearing that filter.
                        filterModel = data;

                        ZbfFilterModel allCompany = new ZbfFilterModel();
                        allCompany.simpleName = getString(R.string.all);
                        allCompany.id = "all";
                        allCompany.isSelected = true;
                        filterModel.companys.add(0, allCompany);

                        FriendFilterModel allContractor = new FriendFilterModel();
                        allContractor.name = getString(R.string.all);
                        allContractor.id = "all";
                        allContractor.isSelected = true;
                        filterModel.contractors.add(0, allContractor);

                        StatusModel allStatus = new FriendFilterModel();
                        allStatus.name = getString(R.string.all);
                        allStatus.id = "all";
                        allStatus.isSelected = true;
                        filterModel.status.add(0, allStatus);

                        // The loop also includes the "all" entry added just above.
                        for (StatusModel st : filterModel.status) {
                            statusMap.put(st.value, st.getName());
                        }

                        // clickId picks which popup opens once the options exist; 0 opens none.
                        if (clickId == R.id.btn_tab_zb) showZbWindow();
                        else if (clickId == R.id.btn_tab_status) showStatusWindow();
                        else if (clickId == R.id.btn_tab_contractor) showContractWindow();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only fetches started by a button (a nonzero id) report errors.
                        if (clickId > 0) RetrofitClient.toastNetError(ProjectZygsListActivity.this, throwable);
                    }
                });
    }

    private void showStatusWindow() {
        if (filterModel == null) return;
        // The status popup's list is set only here, at creation; the company and contractor popups
        // instead reload their list each time they are opened.
        if (statusWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<>(this);
            filterView.setList(filterModel.status);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int index, StatusModel item) {
                    // Choosing "all" restores the button's default label and clears the selection.
                    if (item.id.equals("all")) {
                        statusBtn.setText(R.string.status);
                        selectedStatus = null;
                    } else {
                        statusBtn.setText(item.name);
                        selectedStatus = item;
                    }

                    // Paging is reset before the reload: rows are cleared and shown as loading
                    // right away, and refreshList starts a new generation so any reply for the
                    // previous filter is ignored.
                    statusWindow.dismiss();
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
                    // The button highlight follows the popup: it is set just before showing and
                    // cleared whenever the popup closes.
                    statusBtn.setSelected(false);
                }
            });
        }

        statusBtn.setSelected(true);
        showPop(statusWindow);
    }

    private void showZbWindow() {
        if (filterModel == null) return;
        if (zbWindow == null) {
            StatusFilterView<ZbfFilterModel> filterView = new StatusFilterView<>(this, true);
            filterView.setList(filterModel.companys);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<ZbfFilterModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int index, ZbfFilterModel item) {
                    if (item.id.equals("all")) {
                        zbBtn.setText(R.string.name_zb);
                        selectedZb = null;
                    } else {
                        zbBtn.setText(item.getItemName());
                        selectedZb = item;
                    }

                    zbWindow.dismiss();
                    curPage = -1;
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
                    zbBtn.setSelected(false);
                }
            });

            // A search stores the text and refetches the options with this button's id, so the
            // result comes back through showZbWindow.
            filterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String content) {
                    searchZbName = content;
                    getFilter(R.id.btn_tab_zb);
                }
            });
        } else {
            // Reached again after a search. The existing view gets the freshly fetched companys
            // list, and an already open popup is left as is rather than shown a second time.
            StatusFilterView<ZbfFilterModel> filterView = (StatusFilterView<ZbfFilterModel>) zbWindow.getContentView();
            filterView.setList(filterModel.companys);
            if (zbWindow.isShowing()) return;
        }

        zbBtn.setSelected(true);
        showPop(zbWindow);
    }

    private void showContractWindow() {
        if (filterModel == null) return;
        if (contractorWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<>(this, true);
            filterView.setList(filterModel.contractors);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int index, StatusModel item) {
                    if (item.id.equals("all")) {
                        contractorBtn.setText(R.string.contractor);
                        selectedContractor = null;
                    } else {
                        contractorBtn.setText(item.name);
                        selectedContractor = item;
                    }

                    contractorWindow.dismiss();
                    curPage = -1;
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
                    contractorBtn.setSelected(false);
                }
            });

            // Same search flow as the company popup, using searchContractorName.
            filterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String content) {
                    searchContractorName = content;
                    getFilter(R.id.btn_tab_contractor);
                }
            });
        } else {
            // As with the company popup, new contractor options replace the list, and an already
            // open popup is not shown again.
            StatusFilterView<StatusModel> filterView = (StatusFilterView<StatusModel>) contractorWindow.getContentView();
            filterView.setList(filterModel.contractors);
            if (contractorWindow.isShowing()) return;
        }

        contractorBtn.setSelected(true);
        showPop(contractorWindow);
    }

    private PopupWindow createFilterPop(View view) {
        // Full-size focusable popup whose dismiss runs a closing animation first; every close,
        // including the tap handler below, goes through the overridden dismiss().
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            // True while the closing animation runs, so repeated dismiss calls during it do not
            // start hide() again.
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
                    // Once the animation has finished, the flag is reset so the reused popup can
                    // animate its next close, and then the window really closes.
                    isDismiss = false;
                    super.dismiss();
                }
            }

            private void hide() {
                // Fades the dim from alpha 152 to 0 over 300 ms; halfway, a value of 0.5 gives
                // alpha 76.
                ValueAnimator backgroundAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                backgroundAnimator.setTarget(getContentView());
                backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        getContentView().setBackgroundColor(Color.argb((int) (152 * value), 0, 0, 0));
                    }
                });
                backgroundAnimator.setDuration(300).start();

                // Slides ll_container up by its own height, and dismiss(false) closes the window
                // when it ends. The content view must contain a view with id ll_container.
                TranslateAnimation popAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
                popAnim.setDuration(300);
                popAnim.setAnimationListener(new Animation.AnimationListener() {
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

                View rlContainer = getContentView().findViewById(R.id.ll_container);
                rlContainer.startAnimation(popAnim);
            }
        };

        popupWindow.setOutsideTouchable(true);//设置非PopupWindow区域可触摸
        popupWindow.setFocusable(true);//使其聚焦
        // The window background is transparent; the dim comes from the content view's own color,
        // animated in showPop and hide.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // A tap that reaches the content view itself closes the popup through the animated
        // dismiss.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Zero turns off the window's own animation so only the custom fade and slide run.
        popupWindow.setAnimationStyle(0);

        return popupWindow;
    }

    private void showPop(final PopupWindow popupWindow) {
        // 判断系统版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below API 24 the popup drops down from the tab line.
            popupWindow.showAsDropDown(tabLine);
        } else {
            // From API 24 on, the popup is placed at the tab line's bottom edge in screen
            // coordinates and given listContainer's height instead of a full-screen height.
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            int h = listContainer.getHeight();
            popupWindow.setHeight(h);
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }

        // Opening mirrors hide(): the dim fades in from alpha 0 to 152, and ll_container slides
        // down from one height above into place, both over 300 ms.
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
        View rlContainer = popupWindow.getContentView().findViewById(R.id.ll_container);
        rlContainer.startAnimation(popAnim);
    }
}
