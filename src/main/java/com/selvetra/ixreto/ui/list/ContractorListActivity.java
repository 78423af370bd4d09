/*
 * Shows a paged contractor list with pull-to-refresh and load-more, filtered by service area,
 * service scope and a friend-count range chosen from three drop-down popups. onCreate preloads the
 * filter options and page 0. getList builds the query from the current selections and merges each
 * response into the list shared with the adapter. A generation counter discards responses from
 * superseded reloads, and curPage keeps appended pages in order. Choosing a filter clears the list
 * and reloads from page 0. Each popup is built once on first use and slides and fades in and out
 * through createFilterPop and showPop.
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
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HtUrl;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.ContractorFilterModel;
import com.selvetra.ixreto.model.ContractorModel;
import com.selvetra.ixreto.model.FriendFilterModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.WebActivity;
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

/**
 * 承包商列表
 */

public class ContractorListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    private ContractorListAdapter adapter;

    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    @ViewInject(R.id.btn_tab_service_area)
    private StatusDownButton areaBtn;
    @ViewInject(R.id.btn_tab_service_scope)
    private StatusDownButton scopeBtn;
    @ViewInject(R.id.btn_tab_friend_num)
    private StatusDownButton friendBtn;
    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    /**
     * Its height sizes the popups on API 24 and above, and it is the parent view passed to
     * showAtLocation.
     */
    @ViewInject(R.id.rl_container)
    private View listContainer;

    /**
     * Each is created on first open and reused, so its item list and click handler are fixed from
     * then on.
     */
    private PopupWindow areaWindow;
    private PopupWindow scopeWindow;
    private PopupWindow friendWindow;

    /**
     * This same list instance is handed to the adapter, so every clear or addAll here must be
     * followed by notifyDataSetChanged.
     */
    private ArrayList<ContractorModel> workerModels = new ArrayList<>();
    /**
     * Index of the last page merged into the list. Filter changes set it to -1 while the list
     * reloads.
     */
    private int curPage = 0;
    /**
     * Incremented by each page-0 request. Page-0 and load-more responses whose captured value no
     * longer matches are ignored, so only the newest reload writes to the list.
     */
    private int listGeneration = 0;

    /**
     * A null selection means no filter, and the matching request parameter is sent as null.
     */
    private StatusModel selectedArea = null;
    private StatusModel selectedScope = null;
    private FriendFilterModel selectedFriend = null;

    /**
     * Stays null until getFilter succeeds; the scope and friend popups cannot open before then.
     */
    private ContractorFilterModel filterModel = null;

    private ArrayList<StatusModel> areaList = null;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), ContractorListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_contractor_list);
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
        PtrHeader ptrHeader = new PtrHeader(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        ptrHeader.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        ptrHeader.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(ptrHeader);
        ptrFrame.addPtrUIHandler(ptrHeader);
        // Pull-to-refresh stays off until the first page-0 response, success or failure, turns it
        // on.
        ptrFrame.setEnabled(false);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        ((LinearLayoutManager) manager).setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        adapter = new ContractorListAdapter(this, workerModels);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // The position indexes workerModels directly, so it must match the adapter's data.
                ContractorModel model = workerModels.get(position);

                RedirectInfo redirectInfo = new RedirectInfo();
                redirectInfo.title = model.realName;
                redirectInfo.url = HtUrl.Companion.contractor(model.id);
                WebActivity.start(ContractorListActivity.this, redirectInfo);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // The empty view shows a loading state until a response replaces it.
        emptyView.setLoading();

        areaBtn.setOnClickListener(this);
        scopeBtn.setOnClickListener(this);
        friendBtn.setOnClickListener(this);

        // Passing 0 as clickId preloads the filters silently: no popup opens on success and no
        // toast appears on failure.
        getFilter(0);
        getList(0);
    }

    /**
     * Scope and friend options come from the server. If they have not loaded yet, the tap starts a
     * fetch and passes its own id, so the popup opens once the data arrives.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tab_service_area:
                showAreaWindow();
                break;
            case R.id.btn_tab_service_scope:
                if (filterModel == null) {
                    getFilter(R.id.btn_tab_service_scope);
                } else {
                    showScopeWindow();
                }
                break;
            case R.id.btn_tab_friend_num:
                if (filterModel == null) {
                    getFilter(R.id.btn_tab_friend_num);
                } else {
                    showFriendWindow();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // For example, after pages 0 and 1 have loaded, curPage is 1 and this requests page 2.
        getList(curPage + 1);
    }

    private void refreshList() {
        getList(0);
    }

    /**
     * Page 0 starts a new generation, while later pages reuse the current one. So if a refresh
     * starts while page 3 is loading, the page 3 response carries the old generation and is
     * dropped. Friend bounds are sent only when positive. For example, min 0 and max 50 send only
     * friendCountMax=50.
     */
    private void getList(final int page) {
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("serviceAreaNames", selectedArea == null ? null : selectedArea.name)
                .addParam("serviceScopeId", selectedScope == null ? null : selectedScope.id)
                .addParam("friendCountMax", selectedFriend != null && selectedFriend.maxValue > 0
                        ? selectedFriend.maxValue : null)
                .addParam("friendCountMin", selectedFriend != null && selectedFriend.minValue > 0
                        ? selectedFriend.minValue : null)
                .create();
        Disposable disposable = RetrofitClient.getNetworkService().getContractorList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<ContractorModel>>() {
                    @Override
                    public void accept(Page<ContractorModel> page1, String msg) {
                        // Checked first, so a stale success touches neither the list nor the
                        // refresh and empty views.
                        if (generation != listGeneration) return;
                        // A page-0 response replaces the whole list and resets paging, so it
                        // clears before the addAll below.
                        if (page == 0) {
                            curPage = 0;
                            workerModels.clear();
                            if (page1.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else {
                            // Drop out-of-order page responses
                            if (curPage + 1 != page) {
                                return;
                            }
                            // After a filter change sets curPage to -1, only page 0 is accepted
                            // here, because -1 + 1 is 0; a response for page 1 or later is dropped
                            // until the reload completes.
                            curPage = page;
                            recyclerView.setNoMore(page1.last);
                        }
                        // Runs after the generation and order checks, so only accepted responses
                        // update these views.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        // Appends the response's content whether the list was just cleared or is
                        // being extended.
                        workerModels.addAll(page1.content);

                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A page-0 failure ends the refresh spinner, sets the empty view with
                        // false instead of true, and shows a network error toast. A failed later
                        // page only clears the no-more flag and leaves the list as it was.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);

                            RetrofitClient.toastNetError(ContractorListActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    /**
     * On success, an "all" entry is inserted at position 0 of both option lists. Its id "all" is
     * what the popup click handlers test to clear a filter.
     */
    private void getFilter(final int clickId) {
        Disposable disposable = RetrofitClient.getNetworkService().getContractorFilter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ContractorFilterModel>() {
                    @Override
                    public void accept(ContractorFilterModel contractorFilterModel, String msg) {
                        filterModel = contractorFilterModel;

                        FriendFilterModel allFriend = new FriendFilterModel();
                        allFriend.name = getString(R.string.all);
                        allFriend.id = "all";
                        allFriend.isSelected = true;
                        // Marked selected, so "all" starts out as the highlighted choice.
                        filterModel.rangeTypeList.add(0, allFriend);

                        StatusModel allProject = new FriendFilterModel();
                        allProject.name = getString(R.string.all);
                        allProject.id = "all";
                        allProject.isSelected = true;
                        filterModel.projectTypeList.add(0, allProject);

                        // Only a fetch started by a tab tap opens a popup; the silent preload with
                        // 0 opens nothing.
                        if (clickId == R.id.btn_tab_service_scope) {
                            showScopeWindow();
                        } else if (clickId == R.id.btn_tab_friend_num) {
                            showFriendWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Preload failures stay silent, and filterModel stays null, so a later tab
                        // tap fetches again.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(ContractorListActivity.this, throwable);
                        }
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    private void showAreaWindow() {
        if (areaList == null) {
            // Read from AppManager once and kept for the life of the activity.
            areaList = AppManager.shared.getServiceArea();
        }
        if (areaWindow == null) {
            StatusFilterView filterView = new StatusFilterView(this);
            filterView.setList(areaList);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int pos, StatusModel item) {
                    // Picking "all" restores the tab's default label and clears the selection; any
                    // other item puts its name on the tab.
                    if (item.id.equals("all")) {
                        areaBtn.setText(R.string.service_area);
                        selectedArea = null;
                    } else {
                        areaBtn.setText(item.name);
                        selectedArea = item;
                    }

                    // The reset sequence: setting curPage to -1 makes any later-page response fail
                    // the order check, the list is cleared and the adapter notified, the no-more
                    // state is reset, the empty view shows loading, and a page-0 request starts a
                    // new generation.
                    areaWindow.dismiss();
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();

                }
            });
            areaWindow = createFilterPop(filterView);
            areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    areaBtn.setSelected(false);
                }
            });
        }
        // Highlights the tab while its popup is open; the dismiss listener set above removes the
        // highlight.
        areaBtn.setSelected(true);
        showPop(areaWindow);
    }

    private void showScopeWindow() {
        // Guards direct calls made before the filters have loaded.
        if (filterModel == null) return;
        if (scopeWindow == null) {
            StatusFilterView filterView = new StatusFilterView(this);
            filterView.setList(filterModel.projectTypeList);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int pos, StatusModel item) {
                    if (item.id.equals("all")) {
                        scopeBtn.setText(R.string.service_scope);
                        selectedScope = null;
                    } else {
                        scopeBtn.setText(item.name);
                        selectedScope = item;
                    }

                    scopeWindow.dismiss();
                    curPage = -1;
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
                    scopeBtn.setSelected(false);
                }
            });
        }
        scopeBtn.setSelected(true);
        showPop(scopeWindow);
    }

    private void showFriendWindow() {
        if (filterModel == null) return;
        // Copies the friend options into a list typed as StatusModel, which is what setList
        // receives here. The copy is made on every call but used only when the window is first
        // built.
        ArrayList<StatusModel> list = new ArrayList<>();
        list.addAll(filterModel.rangeTypeList);
        if (friendWindow == null) {
            StatusFilterView filterView = new StatusFilterView(this);
            filterView.setList(list);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int pos, StatusModel item) {
                    if (item.id.equals("all")) {
                        friendBtn.setText(R.string.friend_num);
                        selectedFriend = null;
                    } else {
                        friendBtn.setText(item.name);
                        // The cast holds because every item in this popup came from rangeTypeList,
                        // including the "all" entry, which was built as a FriendFilterModel.
                        selectedFriend = (FriendFilterModel) item;
                    }

                    friendWindow.dismiss();
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            friendWindow = createFilterPop(filterView);
            friendWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    friendBtn.setSelected(false);
                }
            });
        }
        friendBtn.setSelected(true);
        showPop(friendWindow);
    }

    /**
     * Creates a full-screen focusable popup whose dismiss runs an exit animation before the window
     * closes. Tapping the dimmed area outside the content panel dismisses it.
     */
    private PopupWindow createFilterPop(View view) {
        final PopupWindow popupWindow = new PopupWindow(view, -1, -1, true) {
            // Set when the exit animation starts, so repeated dismiss calls during those 300 ms do
            // not start it again; cleared on the real dismiss.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            // withAnim: play the hide animation first; otherwise really dismiss
            private void dismiss(boolean withAnim) {
                // With true, this only starts the exit animation. The animation's end callback
                // calls it again with false, which closes the window.
                if (withAnim) {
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
                // Fades the dim from alpha 152 to 0 over 300 ms. For example, an animated value of
                // 0.5 gives alpha 76.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
                valueAnimator.setTarget(getContentView());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getContentView().setBackgroundColor(Color.argb((int) ((float) animation.getAnimatedValue() * 152f),
                                0, 0, 0));
                    }
                });
                valueAnimator.setDuration(300).start();

                // Slides the inner container up by its own height while the dim fades out.
                Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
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
                getContentView().findViewById(R.id.ll_container).startAnimation(animation);
            }
        };
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Style 0 turns off the window's own animation, so only the slide and fade here and in
        // showPop are seen.
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }

    private void showPop(PopupWindow popupWindow) {
        // Below API 24 the popup drops down from the tab divider. From API 24 it is placed at the
        // divider's bottom edge in screen coordinates, with a height of the list container plus
        // 53.5 dp.
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            popupWindow.setHeight(listContainer.getHeight() + ScreenUtils.dip2px(this, 53.5f));
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }


        // The entry animation mirrors hide(): the dim fades from alpha 0 up to 152 while the
        // container slides down from one height above its place, both over 300 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setTarget(popupWindow.getContentView());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                popupWindow.getContentView().setBackgroundColor(Color.argb((int) ((float) animation.getAnimatedValue() * 152f),
                        0, 0, 0));
            }
        });
        valueAnimator.setDuration(300).start();

        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(animation);
    }
}
