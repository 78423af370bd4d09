/*
 * Shows a paged, pull-to-refresh list of labor companies that can be filtered by service area,
 * service scope and a friend-count range; tapping an entry opens its page in WebActivity. getList
 * builds the request from the three current selections and applies each reply to the shared list,
 * using a generation counter and curPage so that only the newest page 0 and the page directly
 * after the last applied one are accepted. Scope and friend-count options come from getFilter,
 * which runs at startup and again when those tabs are tapped before it has finished; area options
 * come from AppManager. Each tab lazily builds its own popup through createFilterPop and opens it
 * with showPop. Picking an item stores the selection, clears the list and reloads from page 0.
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
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.ContractorFilterModel;
import com.selvetra.ixreto.model.FriendFilterModel;
import com.selvetra.ixreto.model.LaborModel;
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
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implementing OnLoadMoreListener lets the LRecyclerView call onLoadMore when the list is scrolled
 * to its end.
 */
public class FindLaborListActivity extends HRBaseActivity implements View.OnClickListener,
        OnLoadMoreListener {


    @ViewInject(R.id.iv_search)
    private View searchBtn;

    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    /**
     * Its height sizes the popups, and it is their anchor, on API 24 and above.
     */
    @ViewInject(R.id.rl_container)
    private View listContainer;

    @ViewInject(R.id.btn_tab_service_area)
    private StatusDownButton areaBtn;
    @ViewInject(R.id.btn_tab_service_scope)
    private StatusDownButton scopeBtn;
    @ViewInject(R.id.btn_tab_friend_num)  //好友数量
    private StatusDownButton friendBtn;

    /**
     * The popups are placed directly below this line.
     */
    @ViewInject(R.id.v_tab_line)
    private View tabLine;

    private LaborListAdapter adapter;

    /**
     * Mutated in place, always followed by adapter.notifyDataSetChanged, and indexed directly by
     * the item click handler.
     */
    private ArrayList<LaborModel> laborModels = new ArrayList<>();

    /**
     * Index of the last page applied to the list; set to -1 on a filter change so that no paging
     * reply can match until a fresh page 0 arrives.
     */
    private int curPage = 0;
    /**
     * Incremented by every page-0 request, while later pages reuse the current value. Example: a
     * refresh is sent as generation 3, then a filter change sends generation 4, so the
     * generation-3 reply is ignored whenever it arrives.
     */
    private int listGeneration = 0;

    /**
     * A null selection means "all", and that filter is sent as null.
     */
    private StatusModel selectedArea = null;
    private StatusModel selectedScope = null;
    /**
     * Its bounds are sent only when positive; a bound of zero or less means that side is open.
     */
    private FriendFilterModel selectedFriend = null;  //好友数量

    /**
     * Loaded by getFilter; both of its option lists get an "all" entry inserted at index 0.
     */
    private ContractorFilterModel filterModel = null;  //筛选

    private ArrayList<StatusModel> areaList = null;

    /**
     * Each popup is built on first use and kept, so its option list is fixed at that point.
     */
    private PopupWindow areaWindow;
    private PopupWindow scopeWindow;
    private PopupWindow friendWindow;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity.getApplicationContext(), FindLaborListActivity.class));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_find_labor_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchBtn.setOnClickListener(this);

        ptrFrame.setLastUpdateTimeRelateObject(this);

        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always reloads from page 0, which also starts a new generation.
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        PtrHeader header = new PtrHeader(this);
        PtrFrameLayout.LayoutParams lp = new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT,
                PtrFrameLayout.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(lp);
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));

        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays off until the first reply, either a success or a page-0 failure,
        // turns it on, so the user can't pull during the initial load.
        ptrFrame.setEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        adapter = new LaborListAdapter(this, laborModels);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                LaborModel model = laborModels.get(position);
                RedirectInfo info = new RedirectInfo();
                info.title = "专业公司";
                info.url = HtUrl.Companion.labor(model.id);
                WebActivity.start(FindLaborListActivity.this, info);
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // The empty view shows loading until the first reply switches it with setEmpty.
        emptyView.setLoading();

        areaBtn.setOnClickListener(this);
        scopeBtn.setOnClickListener(this);
        friendBtn.setOnClickListener(this);

        // clickId 0 marks the silent startup prefetch: no popup opens afterwards and errors are
        // not toasted.
        getFilter(0);
        getList(0);

    }

    @Override
    public void onClick(View v) {
        // The scope and friend tabs need filterModel, so if it hasn't loaded yet they fetch it and
        // open the popup once it arrives; the area tab reads its list locally.
        switch (v.getId()) {
            case R.id.btn_tab_friend_num:
                if (filterModel != null) {
                    showFriendWindow();
                } else {
                    getFilter(R.id.btn_tab_friend_num);
                }
                break;
            case R.id.btn_tab_service_area:
                showAreaWindow();
                break;
            case R.id.btn_tab_service_scope:
                if (filterModel != null) {
                    showScopeWindow();
                } else {
                    getFilter(R.id.btn_tab_service_scope);
                }
                break;
            case R.id.iv_search:
                SearchLaborActivity.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last applied one; getList drops the reply if curPage has
        // moved on in the meantime.
        getList(curPage + 1);
    }

    private void refreshList(){
        getList(0);
    }

    private void getList(final int page) {
        // Captured for the reply handler, which compares it against the field when the reply
        // arrives.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // Example: a friend option with minValue 0 and maxValue 50 sends friendCountMax=50 and a
        // null friendCountMin.
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("serviceAreaNames", selectedArea == null ? null : selectedArea.name)
                .addParam("serviceScopeId",selectedScope == null ? null : selectedScope.id)
                .addParam("friendCountMax",(selectedFriend == null || selectedFriend.maxValue <= 0) ? null : selectedFriend.maxValue)
                .addParam("friendCountMin",(selectedFriend == null || selectedFriend.minValue <= 0) ? null : selectedFriend.minValue)
                .create();


        RetrofitClient.getNetworkService()
                .getLaborList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<LaborModel>>() {
                               @Override
                               public void accept(Page<LaborModel> result, String msgStr) {
                                   // A newer page 0 has been sent since this request, so its reply
                                   // is stale.
                                   if (generation != listGeneration) return;
                                   // A current page 0 always wins, since it is sent both by
                                   // refresh and by any filter change. It replaces the list and
                                   // resets the no-more state from result.last.
                                   if (page == 0) { // 刷新
                                       curPage = 0;
                                       laborModels.clear();
                                       if (result.last) {
                                           recyclerView.setNoMore(true);
                                       } else {
                                           recyclerView.resetNoMore();
                                       }
                                   } else if (curPage + 1 == page) { // 翻页
                                       curPage = page;
                                       recyclerView.setNoMore(result.last);
                                   } else { // 不合法数据
                                       return;
                                   }
                                   // Reached on every accepted reply, so the empty view changes
                                   // from loading to its empty state, which is visible only while
                                   // the list has no rows.
                                   emptyView.setEmpty(true);

                                   ptrFrame.setEnabled(true);
                                   ptrFrame.refreshComplete();


                                   // On page 0 this follows the clear above, so the new page
                                   // replaces the list; otherwise it is appended.
                                   laborModels.addAll(result.content);
                                   adapter.notifyDataSetChanged();
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // A failed page 0 ends the pull animation, re-enables pulling
                                   // and shows an error state and a toast; a failed later page
                                   // only clears the no-more flag so that load-more can be
                                   // retried.
                                   if (page == 0) { // 刷新
                                       ptrFrame.setEnabled(true);
                                       ptrFrame.refreshComplete();
                                       emptyView.setEmpty(false);
                                       RetrofitClient.toastNetError(FindLaborListActivity.this, throwable);
                                   } else { // 翻页
                                       recyclerView.setNoMore(false);
                                   }
                               }
                           }
                );
    }

    private void getFilter(final int clickId) {
        RetrofitClient.getNetworkService()
                .getLaborFilter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ContractorFilterModel>() {
                    @Override
                    public void accept(ContractorFilterModel model, String msgStr) {
                        // The "all" entries inserted below have id "all", which the popup handlers
                        // turn into a null selection; both start selected.
                        filterModel = model;
                        FriendFilterModel friendModel = new FriendFilterModel();
                        friendModel.name = getString(R.string.all);
                        friendModel.id = "all";
                        friendModel.isSelected = true;
                        filterModel.rangeTypeList.add(0, friendModel);

                        StatusModel projectModel = new FriendFilterModel();
                        projectModel.name = getString(R.string.all);
                        projectModel.id = "all";
                        projectModel.isSelected = true;
                        filterModel.projectTypeList.add(0, projectModel);

                        // Opens the popup the user tapped before the options had loaded.
                        if (clickId == R.id.btn_tab_service_scope) {
                            showScopeWindow();
                        } else if (clickId == R.id.btn_tab_friend_num) {
                            showFriendWindow();
                        }


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                       // Only taps pass a non-zero clickId, so the failure of the startup prefetch
                       // stays silent.
                       if (clickId > 0) {
                           RetrofitClient.toastNetError(FindLaborListActivity.this, throwable);
                       }
                    }
                });
    }

    private void showAreaWindow() {
        // The area list is fetched once and kept.
        if (areaList == null) {
            areaList = AppManager.shared.getServiceArea();
        }
        if (areaWindow == null) {
            StatusFilterView<StatusModel> view = new StatusFilterView<>(this);
            view.setList(areaList);
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView parent, int position, StatusModel data) {
                    // Choosing "all" restores the tab's default label and clears the selection.
                    if (data.id.equals("all")) {
                        areaBtn.setText(R.string.service_area);
                        selectedArea = null;
                    } else {
                        areaBtn.setText(data.name);
                        selectedArea = data;
                    }
                    areaWindow.dismiss();

                    // Resets the list before reloading: curPage -1 blocks stray paging replies,
                    // and refreshList sends page 0 under a new generation so older replies are
                    // dropped.
                    curPage = -1;
                    laborModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            areaWindow = createFilterPop(view);
            areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    areaBtn.setSelected(false);
                }
            });
        }
        areaBtn.setSelected(true);
        showPop(areaWindow);
    }

    private void showScopeWindow() {
        if (filterModel == null) {
            return;
        }
        if (scopeWindow == null) {
            StatusFilterView<StatusModel> view = new StatusFilterView<>(this);
            view.setList(filterModel.projectTypeList);
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView parent, int position, StatusModel data) {
                    if (data.id.equals("all")) {
                        scopeBtn.setText(R.string.service_scope);
                        selectedScope = null;
                    } else {
                        scopeBtn.setText(data.name);
                        selectedScope = data;
                    }
                    scopeWindow.dismiss();

                    curPage = -1;
                    laborModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            scopeWindow = createFilterPop(view);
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
        if (filterModel == null) {
            return;
        }
        // This copy is taken on every call, but it is only used when the window is first built.
        ArrayList<StatusModel> list = new ArrayList<>();
        list.addAll(filterModel.rangeTypeList);
        if (friendWindow == null) {
            StatusFilterView<StatusModel> view = new StatusFilterView<>(this);
            view.setList(list);
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView parent, int position, StatusModel data) {
                    if (data.id.equals("all")) {
                        friendBtn.setText(R.string.friend_num);
                        selectedFriend = null;
                    } else {
                        friendBtn.setText(data.name);
                        // Non-"all" options are cast to FriendFilterModel so that getList can read
                        // their min and max bounds.
                        selectedFriend = (FriendFilterModel)data;
                    }
                    friendWindow.dismiss();

                    curPage = -1;
                    laborModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            friendWindow = createFilterPop(view);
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

    private PopupWindow createFilterPop(View contentView) {
        // An anonymous subclass reroutes every dismiss() call, whether from an item tap, a tap
        // outside ll_container or the framework, into the hide animation; the real dismiss runs
        // only when that animation ends.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {

            // Set when the hide animation starts so that repeated dismiss calls during those 300
            // ms don't start it again; cleared when the real dismiss runs, so the reused popup can
            // be closed again next time.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            private void dismiss(boolean anim) {
                if (anim) {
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
                // Fades the dim background's alpha from 152 to 0 over 300 ms; halfway through, 152
                // × 0.5 gives alpha 76.
                ValueAnimator va = ValueAnimator.ofFloat(1, 0);
                va.setTarget(getContentView());
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getContentView().setBackgroundColor(Color.argb((int) (152 * (float) animation.getAnimatedValue()), 0, 0, 0));
                    }
                });
                va.setDuration(300).start();

                // Slides ll_container up by its own height (y from 0 to -1 of its size) over the
                // same 300 ms, and calls the real dismiss on completion.
                TranslateAnimation top2Bottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -1);
                top2Bottom.setDuration(300);
                top2Bottom.setAnimationListener(new Animation.AnimationListener() {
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
                getContentView().findViewById(R.id.ll_container).startAnimation(top2Bottom);
            }
        };
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A ColorDrawable with color 0 is fully transparent, so the dimming comes only from the
        // content view's animated background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Clicks on the content view outside ll_container's children land here and close the
        // popup.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Style 0 turns off the system window animation, since both show and hide run their own
        // animations.
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }

    private void showPop(PopupWindow popupWindow) {
        // Below API 24 the popup drops down from tabLine. From API 24 on, it is placed at the
        // bottom of tabLine's on-screen rectangle instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            //窗体高度与列表容器一致
            popupWindow.setHeight(listContainer.getHeight());

            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }

        // The reverse of hide: the dim background fades from alpha 0 to 152 while ll_container
        // slides down from one height above to its place, both over 300 ms.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setTarget(popupWindow.getContentView());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                popupWindow.getContentView().setBackgroundColor(Color.argb((int) (152 * (float) animation.getAnimatedValue()), 0, 0, 0));
            }
        });
        va.setDuration(300).start();

        TranslateAnimation top2Bottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        top2Bottom.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(top2Bottom);
    }

}
