/*
 * Shows a paged contractor list with three filter tabs (service area, service scope and friend
 * count), pull-to-refresh and load-more. Every load goes through getList, which builds request
 * parameters from the current selections and fetches one page off the main thread. Each page-0
 * request starts a new generation, so replies to older requests are dropped. The scope and friend
 * filters come from a model fetched by getFilter, which puts an "all" entry first in each list,
 * while areas come from AppManager. Each filter opens in a popup that is built once and slid in
 * below the tab line, and picking an entry clears the list and reloads page 0.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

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
import com.selvetra.ixreto.ui.base.HRBaseFragment;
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
 * 包工列表
 */
public class ContractorListFragment extends HRBaseFragment implements View.OnClickListener, OnLoadMoreListener {

    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;

    /**
     * The adapter is created in onCreateView over workerModels itself, so every change to that
     * list must be followed by notifyDataSetChanged.
     */
    private ContractorListAdapter adapter;

    /**
     * This is the one list shared with the adapter: it is cleared by page-0 replies and filter
     * changes, and appended to by load-more replies.
     */
    private ArrayList<ContractorModel> workerModels = new ArrayList<>();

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

    @ViewInject(R.id.rl_container)
    private View listContainer;

    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;

    /**
     * The three popups are built on first open and then reused, so each filter view keeps the list
     * it was first given.
     */
    private PopupWindow areaWindow;

    private PopupWindow scopeWindow;

    private PopupWindow friendWindow;

    /**
     * Holds the index of the last page merged into the list; -1 after a filter change means none
     * yet, so a load-more in that state asks for page 0.
     */
    private int curPage = 0;
    /**
     * Incremented by every page-0 request; a reply is applied only if its captured generation
     * still equals this value, so a slow reply from before a refresh or filter change is ignored.
     */
    private int listGeneration = 0;

    /**
     * null means no filter of this kind; choosing the "all" entry sets it back to null.
     */
    private StatusModel selectedArea = null;

    private StatusModel selectedScope = null;

    private FriendFilterModel selectedFriend = null;

    /**
     * Stays null until getFilter succeeds, and the scope and friend popups cannot open before
     * then.
     */
    private ContractorFilterModel filterModel = null;

    /**
     * Loaded from AppManager the first time the area popup opens.
     */
    private ArrayList<StatusModel> areaList = null;

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fgm_contractor_list, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The injected views below are used only after the super call has returned.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull starts a new generation at page 0, which replaces the list when its reply
                // arrives.
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

        });

        PtrHeader header = new PtrHeader(getActivity());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(getActivity(), 15), 0, ScreenUtils.dip2px(getActivity(), 10));

        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays off until the first page-0 reply or failure turns it on.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(getActivity()));
        adapter = new ContractorListAdapter(getActivity(), workerModels);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // The position indexes workerModels directly, so the list and the adapter must be
                // kept in step.
                ContractorModel model = workerModels.get(position);
                RedirectInfo redirectInfo = new RedirectInfo();
                redirectInfo.title = model.realName;
                // Details open as a web page whose URL is built from the contractor id, titled
                // with the contractor's name.
                redirectInfo.url = HtUrl.Companion.contractor(model.id);
                WebActivity.start(getActivity(), redirectInfo);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);

        recyclerView.setEmptyView(emptyView);
        // The empty view stays in its loading state until the first page-0 result arrives.
        emptyView.setLoading();

        areaBtn.setOnClickListener(this);
        scopeBtn.setOnClickListener(this);
        friendBtn.setOnClickListener(this);

        // Prefetches the filter model while page 0 loads; click id 0 means no popup opens and no
        // error toast is shown.
        getFilter(0);
        getList(0);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tab_friend_num:
                // Without the filter model, the tab fetches it and passes its own id, so its popup
                // opens once the data arrives.
                if (filterModel != null) {
                    showFriendWindow();
                } else {
                    getFilter(R.id.btn_tab_friend_num);
                }
                break;
            case R.id.btn_tab_service_area:
                // The area tab needs no network data, so it always opens directly.
                showAreaWindow();
                break;
            case R.id.btn_tab_service_scope:
                if (filterModel != null) {
                    showScopeWindow();
                } else {
                    getFilter(R.id.btn_tab_service_scope);
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one merged; the reply handler drops it unless curPage
        // is still one less than that page.
        getList(curPage + 1);
    }

    private void refreshList() {
        getList(0);
    }

    private void getList(int page) {
        // Only page 0 starts a new generation; load-more shares the current one, so it is
        // discarded if a refresh begins in the meantime.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // Unset filters pass null, and friend bounds are sent only when positive. For example, a
        // range with min 0 and max 50 sends friendCountMax=50 and leaves friendCountMin null.
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("serviceAreaNames", selectedArea == null ? null : selectedArea.name)
                .addParam("serviceScopeId", selectedScope == null ? null : selectedScope.id)
                .addParam("friendCountMax", selectedFriend != null && selectedFriend.maxValue > 0 ? selectedFriend.maxValue : null)
                .addParam("friendCountMin", selectedFriend != null && selectedFriend.minValue > 0 ? selectedFriend.minValue : null)
                .create();

        Disposable disposable = RetrofitClient.getNetworkService()
                .getContractorList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<ContractorModel>>() {
                    @Override
                    public void accept(Page<ContractorModel> page1, String s) {
                        // Drops a reply from an earlier generation.
                        if (generation != listGeneration) return;
                        // A current page-0 response always replaces the list, so a pull-to-refresh
                        // or a filter change resets paging regardless of earlier requests.
                        if (page == 0) {
                            curPage = 0;
                            workerModels.clear();
                            // last marks the final page, so load-more is switched off when page 0
                            // is already the only page.
                            if (page1.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else if (curPage + 1 == page) {
                            // Only the page directly after the last merged one is appended. For
                            // example, with curPage 2 a page-3 reply is added, while a repeated
                            // page-3 reply arriving afterwards (curPage now 3) is dropped.
                            curPage = page;
                            recyclerView.setNoMore(page1.last);
                        } else {
                            // A page that does not follow on changes neither the list nor any
                            // view.
                            return;
                        }

                        // Reached only for applied replies: paging state is already settled, the
                        // rows are appended, and then the whole adapter redraws.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        workerModels.addAll(page1.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed page 0 ends any pull animation, turns pulling on so the user
                        // can retry, and shows a network error toast; a failed load-more only
                        // resets the no-more flag.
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

    /**
     * @param clickId 触发获取的按钮 id，为 0 时获取后不打开筛选，失败也不提示
     */
    private void getFilter(final int clickId) {
        Disposable disposable = RetrofitClient.getNetworkService()
                .getContractorFilter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ContractorFilterModel>() {
                    @Override
                    public void accept(ContractorFilterModel model, String s) {
                        // The "all" entries are inserted into the stored model, so both popup
                        // lists start with an entry whose id is "all" and which starts out
                        // selected.
                        filterModel = model;
                        FriendFilterModel allFriend = new FriendFilterModel();
                        allFriend.name = getString(R.string.all);
                        allFriend.id = "all";
                        allFriend.isSelected = true;
                        filterModel.rangeTypeList.add(0, allFriend);

                        StatusModel allScope = new FriendFilterModel();
                        allScope.name = getString(R.string.all);
                        allScope.id = "all";
                        allScope.isSelected = true;
                        filterModel.projectTypeList.add(0, allScope);

                        // Opens only the popup whose tab click caused the fetch; the startup
                        // prefetch (0) opens nothing.
                        if (clickId == R.id.btn_tab_service_scope) {
                            showScopeWindow();
                        } else if (clickId == R.id.btn_tab_friend_num) {
                            showFriendWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // clickId is 0 for the startup prefetch, so only fetches started by a
                        // click report a failure.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(getActivity(), throwable);
                        }
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    private void showAreaWindow() {
        if (areaList == null) {
            // Taken from AppManager once and reused on later opens.
            areaList = AppManager.shared.getServiceArea();
        }
        if (areaWindow == null) {
            StatusFilterView filterView = new StatusFilterView<StatusModel>(getActivity());
            filterView.setList(areaList);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView target, int position, StatusModel value) {
                    // An entry with id "all" clears the filter and restores the tab's default
                    // label; any other entry becomes the selection and labels the tab.
                    if (value.id.equals("all")) {
                        areaBtn.setText(R.string.service_area);
                        selectedArea = null;
                    } else {
                        areaBtn.setText(value.name);
                        selectedArea = value;
                    }
                    areaWindow.dismiss();
                    // Marks no page as loaded and empties the list and the view at once, so rows
                    // from the old filter never show while the new page 0 loads.
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    // Starts a new generation, so replies still pending for the old filter are
                    // ignored.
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
        // The tab stays highlighted while its popup is open, and the dismiss listener clears the
        // highlight.
        areaBtn.setSelected(true);
        showPop(areaWindow);
    }

    private void showScopeWindow() {
        // Without the filter model there are no entries to list, so nothing opens.
        if (filterModel == null) {
            return;
        }
        if (scopeWindow == null) {
            StatusFilterView filterView = new StatusFilterView<StatusModel>(getActivity());
            filterView.setList(filterModel.projectTypeList);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView target, int position, StatusModel value) {
                    if (value.id.equals("all")) {
                        scopeBtn.setText(R.string.service_scope);
                        selectedScope = null;
                    } else {
                        scopeBtn.setText(value.name);
                        selectedScope = value;
                    }
                    scopeWindow.dismiss();
                    // Same reset and reload as for the area filter.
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
        if (filterModel == null) {
            return;
        }

        // A copy is made on every call, but it reaches the filter view only when the popup is
        // first built; later opens reuse that first view.
        ArrayList<FriendFilterModel> friendList = new ArrayList<>();
        friendList.addAll(filterModel.rangeTypeList);

        if (friendWindow == null) {
            StatusFilterView filterView = new StatusFilterView<StatusModel>(getActivity());
            filterView.setList(friendList);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView target, int position, StatusModel value) {
                    if (value.id.equals("all")) {
                        friendBtn.setText(R.string.friend_num);
                        selectedFriend = null;
                    } else {
                        friendBtn.setText(value.name);
                        // Every entry here comes from a list of FriendFilterModel, including the
                        // inserted "all" entry, so the cast holds.
                        selectedFriend = (FriendFilterModel) value;
                    }
                    friendWindow.dismiss();
                    // Same reset and reload as for the area filter.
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
     * Builds a full-size, focusable popup whose dismiss is animated: the dimmed backdrop fades and
     * the inner container slides up before the window really closes.
     */
    private PopupWindow createFilterPop(View view) {
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true) {
            // True while the closing animation runs, so repeated dismiss calls from an outside
            // touch, the back key or an item click do not start it twice.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                // Every outside dismiss goes through the animated path.
                dismiss(true);
            }

            private void dismiss(boolean isAni) {
                if (isAni) {
                    if (!isDismiss) {
                        isDismiss = true;
                        hide();
                    }
                } else {
                    // Resets the flag so the reused popup can animate closed again the next time
                    // it is shown.
                    isDismiss = false;
                    super.dismiss();
                }
            }

            private void hide() {
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                valueAnimator.setTarget(getContentView());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The black backdrop's alpha follows the animated value from 152 down to
                        // 0; halfway, a value of 0.5 gives alpha 76.
                        getContentView().setBackgroundColor(Color.argb(
                                (int) (152 * (float) animation.getAnimatedValue()), 0, 0, 0));
                    }
                });
                valueAnimator.setDuration(300).start();

                // Moves the container from its place up by one full height of its own over 300 ms.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0.f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.f,
                        TranslateAnimation.RELATIVE_TO_SELF, -1.f);

                translateAnimation.setDuration(300);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The window really closes only once the slide has ended.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
            }
        };

        // With outside touch and focus, taps outside the popup and the back key reach the
        // overridden animated dismiss.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A tap on the backdrop of the content view also closes the popup.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // 0 turns off the window animation, leaving only the fade and slide coded here.
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }

    private void showPop(PopupWindow popupWindow) {
        // Below Android N the popup drops down from the tab line. From N on, its height is set to
        // the list container's height plus 53.5 dp, and it is placed at the tab line's bottom in
        // screen coordinates.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            popupWindow.setHeight(listContainer.getHeight() + ScreenUtils.dip2px(getContext(), 53.5f));
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }

        // Opening mirrors hide(): the backdrop alpha rises from 0 to 152 while the container
        // slides down from one height above into place, both over 300 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setTarget(popupWindow.getContentView());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                popupWindow.getContentView().setBackgroundColor(Color.argb(
                        (int) (152 * (float) animation.getAnimatedValue()), 0, 0, 0));
            }
        });
        valueAnimator.setDuration(300).start();

        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.f);

        translateAnimation.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
    }

}
