/*
 * Shows a paged list of workers that can be narrowed by a place tab and a worker-type tab, and
 * opens a worker's page when a row is tapped. Pull-to-refresh and filter changes call getList with
 * page 0, which replaces the shared workerModels list, while the list's load-more callback asks
 * for curPage + 1 and appends it. curPage and the out-of-order check keep appended pages in
 * sequence. Filter data from getFilter feeds the type popup, and the place popup reads
 * AppManager's service areas; each popup is built once by createFilterPop and shown by showPop
 * with a slide-and-dim animation. The adapter reads the same workerModels list this activity
 * changes.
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
import com.selvetra.ixreto.model.FriendFilterModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.WorkerFilterModel;
import com.selvetra.ixreto.model.WorkerModel;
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

public class WorkerListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    @ViewInject(R.id.btn_tab_worker_type)
    private StatusDownButton typeBtn;
    @ViewInject(R.id.btn_tab_birth_place)
    private StatusDownButton placeBtn;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    @ViewInject(R.id.rl_container)
    private View listContainer;

    /**
     * Holds workerModels by reference, so each change to that list is followed by a notify call on
     * this adapter.
     */
    private WorkerListAdapter adapter;

    /**
     * Type-tab popup, created on first open and reused afterwards, so it keeps the skill list of
     * the filter model it was built with.
     */
    private PopupWindow friendWindow;
    /**
     * Place-tab popup, created on first open and reused afterwards.
     */
    private PopupWindow areaWindow;
    private PopupWindow scopeWindow;

    /**
     * Backing list shared with the adapter; getList clears it for page 0 and appends each accepted
     * page.
     */
    private ArrayList<WorkerModel> workerModels = new ArrayList<>();

    /**
     * Index of the last page applied. A filter change sets it to -1 so that any load-more reply
     * still in flight fails the curPage + 1 check in getList.
     */
    private int curPage = 0;

    /**
     * Chosen province; null stands for the "all" entry, otherwise its name is sent as the province
     * parameter.
     */
    private StatusModel selectedArea = null;
    private StatusModel selectedScope = null;
    /**
     * Skill chosen on the type tab; its id is sent as skillId, and null stands for "all".
     */
    private StatusModel selectedFriend = null;

    /**
     * Filter data from getFilter with an "all" skill put first; null until the first successful
     * fetch, and both tabs wait for it.
     */
    private WorkerFilterModel filterModel = null;
    /**
     * Service areas, read from AppManager once on the first place-tab open.
     */
    private ArrayList<StatusModel> areaList = null;

    /**
     * The intent is built with the application context but started from the activity, so no
     * new-task flag is needed.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), WorkerListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.fgm_worker_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always reloads from the first page with the current filters.
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        PtrHeader header = new PtrHeader(this);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays off until getList enables it, after the first accepted page or
        // after a failed first page.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        ListDecoration decoration = new ListDecoration(this);
        recyclerView.addItemDecoration(decoration);

        // The adapter gets this same list instance, so changes made in getList and the filter
        // handlers appear after notifyDataSetChanged.
        adapter = new WorkerListAdapter(this, workerModels);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                RedirectInfo info = new RedirectInfo();
                // position indexes workerModels directly, which matches because the adapter draws
                // its rows from the same list.
                WorkerModel worker = workerModels.get(position);
                info.title = getString(R.string.member_info);
                // The page URL is built from the worker id and opened in WebActivity under the
                // member-info title.
                info.url = HtUrl.Companion.worker(worker.id);
                WebActivity.start(WorkerListActivity.this, info);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);

        // The empty view stays in its loading state until a response from getList calls setEmpty
        // on it.
        recyclerView.setEmptyView(emptyView);
        emptyView.setLoading();

        typeBtn.setOnClickListener(this);
        placeBtn.setOnClickListener(this);

        // Filter data is prefetched so the type tab can open at once; showTypeWindow fetches it
        // on a tap if it has not arrived.
        getFilter(0);
        // First page with no filters, since all selections start as null.
        getList(0);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_tab_worker_type:
                showTypeWindow();
                break;
            case R.id.btn_tab_birth_place:
                // The place tab also waits for filter data; without it, getFilter gets this tab's
                // id and opens the window once the data arrives.
                if (filterModel != null) {
                    showPlaceWindow();
                } else {
                    getFilter(R.id.btn_tab_birth_place);
                }
                break;
        }
    }

    /**
     * Asks for the page after the last applied one; getList drops the reply if curPage has moved
     * in the meantime.
     */
    @Override
    public void onLoadMore() {
        getList(curPage + 1);
    }

    private void refreshList() {
        getList(0);
    }

    /**
     * Page 0 replaces the list and any other page appends to it. Replies are handled on the main
     * thread, which is also where the filter handlers change the same list and views.
     */
    private void getList(final int page) {
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("sort", "normal")
                .addParam("province", selectedArea == null ? null : selectedArea.name)
                .addParam("serviceScopeId", selectedScope == null ? null : selectedScope.id)
                .addParam("skillId", selectedFriend == null ? null : selectedFriend.id)
                .create();

        RetrofitClient.getNetworkService().getWorkerList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<WorkerModel>>() {
                    @Override
                    public void accept(Page<WorkerModel> workerModelPage, String message) {
                        // A first page always applies, including after a filter reset, and moves
                        // curPage from -1 or any higher value back to 0.
                        if (page == 0) {
                            curPage = 0;
                            workerModels.clear();

                            // last marks the final page; resetNoMore re-enables load-more that an
                            // earlier, shorter result may have ended.
                            if (workerModelPage.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else {
                            // Ignore pages that arrive out of order
                            if (curPage + 1 != page) return;
                            // Example: with curPage 2 only a page-3 reply is accepted; a late
                            // page-2 or page-4 reply returns here without touching the list.
                            curPage = page;
                            recyclerView.setNoMore(workerModelPage.last);
                        }
                        // Reached for every accepted page, so the empty view leaves its loading
                        // state even when the page has no rows.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        // For page 0 this follows the clear above, so a first page replaces the
                        // list while later pages extend it.
                        workerModels.addAll(workerModelPage.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed first page stops any pull in progress and toasts the network
                        // error; the list keeps its rows, which after a filter reset are none.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(WorkerListActivity.this, throwable);
                        } else {
                            // A failed load-more only clears the no-more flag and leaves curPage
                            // as it was, so the next load-more asks for the same page again.
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    /**
     * clickId 0 is the silent prefetch from onCreate; a tab's view id means that tab is waiting
     * and opens once the data arrives.
     */
    private void getFilter(final int clickId) {
        RetrofitClient.getNetworkService().getWorkerFilter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<WorkerFilterModel>() {
                    @Override
                    public void accept(WorkerFilterModel workerFilterModel, String message) {
                        filterModel = workerFilterModel;
                        // An entry with id "all", marked selected, goes first in skillList; the
                        // type popup's handler maps that id back to no skill filter.
                        FriendFilterModel totalModel = new FriendFilterModel();
                        totalModel.name = getString(R.string.all);
                        totalModel.id = "all";
                        totalModel.isSelected = true;
                        filterModel.skillList.add(0, totalModel);
                        // Only the tab that started the fetch is opened; the prefetch opens
                        // nothing.
                        if (clickId == R.id.btn_tab_birth_place) {
                            showPlaceWindow();
                        } else if (clickId == R.id.btn_tab_worker_type) {
                            showTypeWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a fetch started by a tab tap reports the failure; the prefetch
                        // passes 0 and fails silently.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(WorkerListActivity.this, throwable);
                        }
                    }
                });
    }

    private void showPlaceWindow() {
        if (areaList == null) {
            areaList = AppManager.shared.getServiceArea();
        }

        // Built only on the first open; later opens reuse the window together with its list and
        // listener.
        if (areaWindow == null) {
            StatusFilterView filterView = new StatusFilterView<>(this);
            filterView.setList(areaList);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel data) {
                    // The "all" entry restores the tab's default label and clears the province
                    // filter.
                    if (data.id.equals("all")) {
                        placeBtn.setText(R.string.birth_place);
                        selectedArea = null;
                    } else {
                        placeBtn.setText(data.name);
                        selectedArea = data;
                    }

                    // This starts the animated hide from createFilterPop; the reload below does
                    // not wait for it to finish.
                    areaWindow.dismiss();
                    // Clearing the rows and showing the loading state at once hides the old
                    // results, and curPage -1 makes any pending load-more reply fail the page
                    // check.
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    // Reloads page 0 with the new selection; its reply sets curPage back to 0.
                    refreshList();
                }
            });
            areaWindow = createFilterPop(filterView);
            areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    placeBtn.setSelected(false);
                }
            });
        }

        // The tab stays highlighted while open; the window's dismiss listener clears it once the
        // hide animation ends.
        placeBtn.setSelected(true);

        showPop(areaWindow);
    }

    /**
     * Works like showPlaceWindow, but for the skill list, setting selectedFriend and the type
     * tab's label.
     */
    private void showTypeWindow() {
        // No filter data means no skill list to show, so the filters are fetched and the window
        // opens from the success callback, with a toast on failure.
        if (filterModel == null) {
            getFilter(R.id.btn_tab_worker_type);
            return;
        }

        if (friendWindow == null) {
            StatusFilterView filterView = new StatusFilterView<>(this);
            filterView.setList(filterModel.skillList);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel data) {
                    // "all" maps back to no skill filter and the default type label.
                    if (data.id.equals("all")) {
                        typeBtn.setText(R.string.type_of_worker);
                        selectedFriend = null;
                    } else {
                        typeBtn.setText(data.name);
                        selectedFriend = data;
                    }

                    friendWindow.dismiss();
                    // Same reset as the place tab: curPage -1 rejects stale load-more replies
                    // until page 0 arrives.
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
                    typeBtn.setSelected(false);
                }
            });
        }

        typeBtn.setSelected(true);

        showPop(friendWindow);
    }

    /**
     * Full-screen popup whose dismiss() is replaced by an animated close; the content-view tap and
     * PopupWindow's own outside-touch and back-key handling all call this override.
     */
    private PopupWindow createFilterPop(View filterView) {
        PopupWindow window = new PopupWindow(filterView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {

            // Set while the hide animation runs so that repeated dismiss calls do not start it
            // again; cleared right before the real dismiss.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            // Animated dismiss first plays the hide animation, then dismisses for real
            private void dismiss(boolean isAnimation) {
                if (isAnimation) {
                    if (!isDismiss) {
                        isDismiss = true;
                        hide();
                    }
                } else {
                    // Cleared so the reused window can animate its next close as well.
                    isDismiss = false;
                    super.dismiss();
                }
            }

            private void hide() {
                // Fades the dim from alpha 152 to 0 over 300 ms; at v = 0.5 the alpha is (int)
                // 76.0 = 76.
                ValueAnimator alphaAnim = ValueAnimator.ofFloat(1, 0);
                alphaAnim.setTarget(getContentView());
                alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float v = (float) valueAnimator.getAnimatedValue();
                        getContentView().setBackgroundColor(Color.argb((int) (v * 152), 0, 0, 0));
                    }
                });
                alphaAnim.setDuration(300).start();

                // Slides the ll_container panel from its place to one of its own heights above, in
                // the same 300 ms as the fade.
                TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                anim.setDuration(300);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The real dismiss waits for the slide to end, so the OnDismissListener
                        // fires only then too.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                getContentView().findViewById(R.id.ll_container).startAnimation(anim);
            }
        };

        // Outside touches and focus let a tap beyond the window or the back key close it through
        // the overridden dismiss.
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        // Transparent, so the only dimming is the colour animated on the content view.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // A tap on the dimmed area of the content view closes the popup.
        window.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
        // 0 turns off the window's own animation, leaving only the custom slide and fade.
        window.setAnimationStyle(0);

        return window;
    }

    /**
     * Places the popup under tabLine and plays the opening animation, the reverse of hide in
     * createFilterPop.
     */
    private void showPop(final PopupWindow window) {
        // Before Android N the popup hangs from tabLine through showAsDropDown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            window.showAsDropDown(tabLine);
        } else {
            // From N on the popup is placed by absolute position: y is tabLine's bottom edge on
            // screen, and the height is set to the list container's height plus 53.5 dp instead of
            // MATCH_PARENT.
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            window.setHeight(listContainer.getHeight() +
                    ScreenUtils.dip2px(this, 53.5f));
            window.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }

        // Fades the dim in from alpha 0 to 152 over 300 ms.
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0, 1);
        alphaAnim.setTarget(window.getContentView());
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float v = (float) valueAnimator.getAnimatedValue();
                window.getContentView().setBackgroundColor(Color.argb((int) (v * 152), 0, 0, 0));
            }
        });
        alphaAnim.setDuration(300).start();

        // Slides ll_container down into place from one of its own heights above.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);

        anim.setDuration(300);

        window.getContentView().findViewById(R.id.ll_container).startAnimation(anim);
    }
}
