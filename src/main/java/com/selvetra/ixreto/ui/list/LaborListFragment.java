/*
 * Shows a paged list of labor entries that the user can narrow with three dropdown filters and
 * pull down to refresh. onCreateView sets up the pull-to-refresh frame, the list and the tab
 * buttons, then prefetches the filter options and loads page 0. getList sends the current filter
 * selections and merges each reply into laborModels, using curPage and listGeneration to drop
 * replies that no longer match the list. Picking an item in any filter popup stores the choice,
 * clears the list and reloads from page 0. Popups are built once by createFilterPop and shown with
 * a dim-and-slide animation by showPop. Both network calls deliver their results on the main
 * thread, the same thread the click handlers use for the fields they share.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.selvetra.ixreto.ui.base.HRBaseFragment;
import com.selvetra.ixreto.util.ScreenUtils;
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
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

/**
 * Also acts as the click listener for the three filter tabs and as the load-more listener of the
 * recycler view.
 */
public class LaborListFragment extends HRBaseFragment implements View.OnClickListener,OnLoadMoreListener{

    @ViewInject(R.id.v_tab_line) private View tabLine ;
    @ViewInject(R.id.btn_tab_service_area) private StatusDownButton areaBtn ;
    @ViewInject(R.id.btn_tab_service_scope) private StatusDownButton scopeBtn ;
    @ViewInject(R.id.btn_tab_friend_num) private StatusDownButton friendBtn ;
    @ViewInject(R.id.rl_container) private View listContainer;
    @ViewInject(R.id.tb_title) private TitleBar titleBar ;
    @ViewInject(R.id.view_empty) private EmptyView emptyView ;
    @ViewInject(R.id.pcf_refresh_layout) private PtrClassicFrameLayout ptrFrame ;
    @ViewInject(R.id.rv_main) private LRecyclerView recyclerView ;
    /**
     * Backing list handed to the adapter by reference, so clearing or appending here followed by
     * notifyDataSetChanged is how the screen changes.
     */
    private ArrayList<LaborModel> laborModels = new ArrayList<>() ;
    private LaborListAdapter adapter ;
    /**
     * Last page accepted from the server. A filter change sets it to -1 while the reload is
     * pending, so a load-more fired in that window asks for page 0 again instead of page 1.
     */
    private int curPage = 0 ;
    /**
     * Bumped by every page-0 request; load-more requests reuse the current value. A reply whose
     * captured generation differs from this field belongs to a superseded reload and is ignored.
     */
    private int listGeneration = 0 ;

    /**
     * Each popup is created on its first use and then reused, so its filter view and item list are
     * fixed at that point.
     */
    private PopupWindow areaWindow , scopeWindow , friendWindow ;

    /**
     * A null selection means no restriction for that filter; the popup's "all" entry resets it to
     * null.
     */
    private StatusModel selectedArea = null ;
    private StatusModel selectedScope = null ;
    private FriendFilterModel selectedFriend = null ;
    /**
     * Filter options from getLaborFilter; null until the first successful fetch, and the scope and
     * capital tabs depend on it.
     */
    private ContractorFilterModel filterModel = null ;

    private ArrayList<StatusModel> areaList = null ;


    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        // The layout is inflated without a parent; the base class is expected to attach it.
        return inflater.inflate(R.layout.fgm_contractor_list,null) ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The injected views are used right after this call, so the base class must have inflated
        // and bound them by the time it returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        titleBar.setTitle(R.string.labor);

        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always restarts from page 0, which also starts a new list generation.
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        PtrHeader header = new PtrHeader(getActivity());
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, ScreenUtils.dip2px(getActivity(), 15),0, ScreenUtils.dip2px(getActivity(), 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays off until the first page-0 reply or failure arrives, so the user
        // can't start a second initial load.
        ptrFrame.setEnabled(false);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity()) ;
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new ListDecoration(getActivity()));
        adapter = new LaborListAdapter(getActivity() , laborModels) ;
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {

                // position indexes straight into laborModels, which matches the adapter's items
                // because both share the same list.
                LaborModel laborModel = laborModels.get(position) ;
                RedirectInfo redirectInfo = new RedirectInfo() ;
                redirectInfo.title = laborModel.fullName;
                redirectInfo.url = HtUrl.Companion.labor(laborModel.id) ;
                WebActivity.start(getActivity(),redirectInfo);

            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // The empty view shows a loading state until the first reply decides between the empty and
        // error states.
        emptyView.setLoading();

        friendBtn.setText(R.string.registered_capital);

        areaBtn.setOnClickListener(this);
        scopeBtn.setOnClickListener(this);
        friendBtn.setOnClickListener(this);

        // Silent prefetch: clickId 0 means no popup opens on success and no toast appears on
        // failure.
        getFilter(0);
        getList(0);


        return view;
    }

    @Override
    public void onClick(View view) {

        // The area tab works without filterModel because its items come from AppManager; the other
        // two tabs fetch the filters on demand and pass their own id, so the matching popup opens
        // once the fetch succeeds.
        switch (view.getId()) {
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
            case R.id.btn_tab_friend_num:
                if (filterModel != null) {
                    showFriendWindow();
                } else {
                    getFilter(R.id.btn_tab_friend_num);
                }

                break;
        }
    }

    @Override
    public void onLoadMore() {
        // With curPage at 2 this asks for page 3; the reply is kept only if curPage is still 2
        // when it arrives.
        getList(curPage + 1);
    }

    private void refreshList() {
        getList(0);
    }

    private void getList( final int page) {
        // Example: the list is at generation 3 and a filter change calls getList(0), making it 4.
        // A page-0 or load-more reply still carrying 3 then fails the check in accept and is
        // discarded.
        final int generation = page == 0 ? ++listGeneration : listGeneration;

        Map<String,Object> params = new NetParams.Builder()
                .addParam("page" , page)
                .addParam("serviceAreaNames",selectedArea == null ? null : selectedArea.name)
                .addParam("serviceScopeId", selectedScope == null ? null : selectedScope.id)
                .addParam("maxValue" , selectedFriend != null && selectedFriend.maxValue > 0 ? selectedFriend.maxValue : null)
                .addParam("minValue" , selectedFriend != null && selectedFriend.minValue > 0 ? selectedFriend.minValue : null)
                .create() ;

        Disposable disposable = RetrofitClient.getNetworkService().getLaborList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<LaborModel>>() {
                    @Override
                    public void accept(Page<LaborModel> data, String info) {
                        if (generation != listGeneration) return;

                        // A current page-0 result always wins and resets paging; a later page is
                        // kept only if it is exactly the next one after curPage, so stale or
                        // duplicate load-more replies are dropped.
                        if (page == 0) {
                            curPage = 0;
                            laborModels.clear();
                            if (data.last) {
                                // The no-more footer is cleared on a fresh first page unless the
                                // server marks that page as the last one.
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else if (curPage + 1 == page) {
                            curPage = page;
                            recyclerView.setNoMore(data.last);
                        } else {
                            return;
                        }

                        // Called after a successful reply; when content is empty the empty view
                        // now shows its empty state instead of loading.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();

                        // Appended after the bookkeeping above, so a page-0 reply replaces the
                        // list and a next-page reply extends it.
                        laborModels.addAll(data.content);
                        adapter.notifyDataSetChanged();


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed first page re-enables pulling and shows the error state so the
                        // user can retry by pulling. A failed later page only clears the no-more
                        // flag, so a further scroll can request the same page again.
                        if (page == 0) {

                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();

                            emptyView.setEmpty(false);

                            RetrofitClient.toastNetError(getActivity(), throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });

        getCompositeDisposable().add(disposable);
    }

    private void getFilter(final int clickId) {

        Disposable disposable = RetrofitClient.getNetworkService().getLaborFilter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ContractorFilterModel>() {
                    @Override
                    public void accept(ContractorFilterModel data, String info) {

                        // The reply object is kept as is and modified below, so the "all" entries
                        // are inserted once per fetched model.
                        filterModel = data;

                        // An "all" entry is inserted at the top of each list with id "all", the
                        // value the popup click handlers test to clear a selection. It starts
                        // selected, matching the empty selection.
                        FriendFilterModel all = new FriendFilterModel();
                        all.name = getString(R.string.all);
                        all.id = "all";
                        all.isSelected = true;
                        filterModel.rangeTypeList.add(0, all);

                        // Built as a FriendFilterModel but stored as StatusModel, which compiles
                        // only because the former extends the latter.
                        StatusModel all2 = new FriendFilterModel();
                        all2.name = getString(R.string.all);
                        all2.id = "all";
                        all2.isSelected = true;
                        filterModel.projectTypeList.add(0, all2);

                        // Only a tap that triggered this fetch opens a popup; the prefetch from
                        // onCreateView passes 0 and opens nothing.
                        if (clickId == R.id.btn_tab_service_scope) {
                            showScopeWindow();
                        } else if (clickId == R.id.btn_tab_friend_num) {
                            showFriendWindow();
                        }


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        // Only user-triggered fetches report errors; a failed silent prefetch just
                        // leaves filterModel null so the next tap retries.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(getActivity(), throwable);
                        }
                    }
                });

        getCompositeDisposable().add(disposable);
    }

    private void showAreaWindow() {

        if (areaList == null) {
            // Read once from AppManager and cached; later changes there are not picked up.
            areaList = AppManager.shared.getServiceArea();
        }

        if (areaWindow == null) {
            StatusFilterView<StatusModel> statusFilterView = new StatusFilterView<>(getActivity());
            statusFilterView.setList((ArrayList) areaList);

            statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView parent, int position, StatusModel item) {


                    // Any item whose id is "all" clears the area filter and restores the default
                    // tab label.
                    if (item.id.equals("all")) {
                        areaBtn.setText(R.string.service_area);
                        selectedArea = null;
                    } else {
                        areaBtn.setText(item.name);
                        selectedArea = item;
                    }

                    areaWindow.dismiss();

                    // Resets paging and empties the list before reloading, so the old rows vanish
                    // immediately and a load-more during the reload maps to page 0.
                    curPage = -1;
                    laborModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();

                    // Goes through getList(0), so the new generation makes any reply still in
                    // flight from the old filters be ignored.
                    refreshList();

                }
            });

            areaWindow = createFilterPop(statusFilterView);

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

        // Guard for direct calls; onClick already fetches the filters before reaching here when
        // they are missing.
        if (filterModel == null) {
            return;
        }


        if (scopeWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<StatusModel>(getActivity());
            filterView.setList((ArrayList) filterModel.projectTypeList);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView parent, int position, StatusModel item) {

                    // Same reset-and-reload sequence as the area popup, but for the service scope.
                    if (item.id.equals("all")) {
                        scopeBtn.setText(R.string.service_scope);
                        selectedScope = null;
                    } else {
                        scopeBtn.setText(item.name);
                        selectedScope = item;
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

        if (filterModel == null) {
            return;
        }

        // The copy is made on every call but is used only when the window is first built.
        ArrayList<StatusModel> list = new ArrayList<>();
        list.addAll(filterModel.rangeTypeList);

        if (friendWindow == null) {
            StatusFilterView<StatusModel> filterView = new StatusFilterView<StatusModel>(getActivity());
            filterView.setList(list);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView parent, int position, StatusModel item) {
                    if (item.id.equals("all")) {
                        friendBtn.setText(R.string.registered_capital);
                        selectedFriend = null;
                    } else {
                        friendBtn.setText(item.name);
                        // Safe only because every item except the inserted "all" entry comes from
                        // rangeTypeList, which holds FriendFilterModel objects.
                        selectedFriend = (FriendFilterModel) item;
                    }

                    friendWindow.dismiss();

                    // Same reset-and-reload sequence as the other popups, keyed on the capital
                    // range.
                    curPage = -1;
                    laborModels.clear();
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

    private PopupWindow createFilterPop(View view) {

        // Full-size focusable popup whose dismiss is overridden to animate first and close for
        // real afterwards.
        final PopupWindow window = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true) {
            // Set while the closing animation runs, so repeated dismiss calls don't start a second
            // animation; cleared on the real close so the reused window can be dismissed again
            // later.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            // true starts the animated close; false performs the real close and is called only
            // when the slide-out finishes.
            private void dismiss(boolean isAnimation) {

                if (isAnimation) {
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
                        // Fades the dim backdrop from alpha 152 to 0; at animated value 0.5 the
                        // alpha is (int)(0.5 * 152) = 76.
                        getContentView().setBackgroundColor(Color.argb((int) ((float) animation.getAnimatedValue() * 152), 0, 0, 0));
                    }
                });
                animator.setDuration(300).start();


                // Slides the inner panel up by its own height (toYDelta -1.0 relative to self)
                // over the same 300 ms as the fade.
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The window closes for real only after the slide-out, so the animation
                        // stays visible.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                getContentView().findViewById(R.id.ll_container).startAnimation(animation);

            }

        };
        // Outside taps and focus let the platform dismiss the window, which also goes through the
        // overridden animated dismiss.
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        // A transparent background drawable, so the dimming comes only from the animated
        // content-view color.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Tapping the dim backdrop of the full-size content view closes the popup.
        window.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        // Turns off the window's own animation so only the custom fade and slide run.
        window.setAnimationStyle(0);

        return window;
    }

    private void showPop(final PopupWindow window) {
        // Below Android N the popup is anchored under the tab line. From N on it is placed at the
        // tab line's bottom edge in window coordinates, with its height set from the list
        // container plus 53.5 dp.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            window.showAsDropDown(tabLine);
        } else {
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);

            window.setHeight(listContainer.getHeight() + ScreenUtils.dip2px(getContext(), 53.5f));
            window.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }

        // Mirror of hide: the backdrop fades in from alpha 0 to 152 over 300 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setTarget(window.getContentView());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                window.getContentView().setBackgroundColor(Color.argb((int) ((float) animation.getAnimatedValue() * 152), 0, 0, 0));
            }
        });
        animator.setDuration(300).start();

        // The panel slides down from one panel height above into place, matching the duration of
        // the fade.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        window.getContentView().findViewById(R.id.ll_container).startAnimation(animation);
    }
}
