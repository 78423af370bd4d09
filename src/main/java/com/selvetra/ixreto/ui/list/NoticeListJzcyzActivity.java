/*
 * Shows a paged notice list with pull-to-refresh, load-more and two drop-down filters whose
 * choices become request parameters. A page-0 request clears and reloads the list. Later pages are
 * appended only if they follow the last accepted page and no newer reload has started;
 * listGeneration and curPage track this. The filter options come from a separate request. They are
 * fetched at startup, or when a filter button is tapped and no options are loaded yet. Each filter
 * popup is built once, kept, and animated in and out by hand instead of by a window animation
 * style.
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
import com.selvetra.ixreto.model.ClerkTeamFilterModel;
import com.selvetra.ixreto.model.NoticeJzcyzFilterModel;
import com.selvetra.ixreto.model.NoticeModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.me.NoticeDetailActivity;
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

public class NoticeListJzcyzActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    @ViewInject(R.id.btn_tab_team_group)
    private StatusDownButton groupBtn;

    @ViewInject(R.id.btn_tab_publisher)
    private StatusDownButton publisherBtn;

    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;

    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;

    @ViewInject(R.id.v_tab_line)
    private View tabLine;

    @ViewInject(R.id.rl_container)
    private View listContainer;

    /**
     * The same list instance is handed to the adapter and is only cleared and appended to, never
     * replaced, so each change must be followed by notifyDataSetChanged.
     */
    private ArrayList<NoticeModel> memberList = new ArrayList<>();

    private NoticeListAdapter adapter;

    private PopupWindow publisherWindow;

    private PopupWindow groupWindow;

    /**
     * Stays null until getFilter succeeds; the two filter buttons check it to decide between
     * showing a popup and fetching the options first.
     */
    private NoticeJzcyzFilterModel filterModel = null;

    /**
     * Index of the last page accepted into memberList; load-more asks for curPage + 1, and a
     * filter change sets it to -1.
     */
    private int curPage = 0;

    /**
     * Incremented by every page-0 request; responses carrying an older value are dropped so a
     * slow, stale reload cannot overwrite a newer one.
     */
    private int listGeneration = 0;

    private ClerkTeamFilterModel selectProject = null;

    /**
     * Null means no group filter ("all" chosen), and biddingsId is then sent as null.
     */
    private StatusModel selectGroup = null;

    /**
     * Null means the "all" publisher entry; otherwise its value is sent as creatorType.
     */
    private StatusModel selectType = null;

    private StatusModel selectContractor = null;

    public static void start(Activity activity){
        activity.startActivity(new Intent(activity.getApplicationContext(), NoticeListJzcyzActivity.class));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_notice_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        groupBtn.setOnClickListener(this);
        publisherBtn.setOnClickListener(this);

        // The header's LayoutParams (-1, -2) are match-parent width and wrap-content height.
        // Pull-to-refresh stays disabled until the first page-0 response, success or error,
        // re-enables it.
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list content cannot be scrolled further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        PtrHeader header = new PtrHeader(this);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));

        adapter = new NoticeListAdapter(this, memberList);
        adapter.setWaitReview(true);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // position indexes memberList, which holds exactly what the adapter shows.
                NoticeDetailActivity.start(NoticeListJzcyzActivity.this, memberList.get(position).id);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // The loading state is shown first; getFilter(0) only preloads the options and neither
        // opens a popup nor toasts on failure.
        emptyView.setLoading();
        getFilter(0);
        getList(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tab_team_group:
                // When options are missing, the tapped button's id is passed on so that the popup
                // opens once the fetch succeeds.
                if (filterModel != null) {
                    showGroupWindow();
                } else {
                    getFilter(R.id.btn_tab_team_group);
                }
                break;
            case R.id.btn_tab_publisher:
                if (filterModel != null) {
                    showPublisherWindow();
                } else {
                    getFilter(R.id.btn_tab_publisher);
                }
                break;
        }
    }

    private void getList(final int page) {
        // A reload starts a new generation, while load-more joins the current one. For example,
        // with listGeneration 3, a pull-to-refresh makes it 4, and a page-2 answer still tagged 3
        // is then ignored.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("projectId", selectProject == null ? null : selectProject.project.id)
                .addParam("biddingsId", selectGroup == null ? null : selectGroup.id)
                .addParam("creatorType", selectType == null ? null : selectType.value)
                .create();

        RetrofitClient.getNetworkService().getNoticeList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<NoticeModel>>() {

                    @Override
                    public void accept(Page<NoticeModel> model, String type) {
                        // Drops responses from a request older than the latest reload, whether
                        // they were reloads or load-more pages.
                        if (generation != listGeneration) return;
                        if (page == 0) {
                            curPage = 0;
                            memberList.clear();
                            // For a reload, the last flag decides whether load-more remains
                            // available, so a one-page result shows no footer for more.
                            if (model.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else {
                            // Ignore out-of-order pages
                            if (curPage + 1 != page) {
                                return;
                            } else {
                                curPage = page;
                                recyclerView.setNoMore(model.last);
                            }
                        }

                        // Any success leaves the empty view in its "no data" state, which appears
                        // only if the list stays empty.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        memberList.addAll(model.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed reload ends the refresh, re-enables pulling, switches the empty
                        // view to its error state and shows a toast. A failed load-more only
                        // resets the no-more flag so the user can try again.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(NoticeListJzcyzActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    /**
     * clickId is 0 for the silent preload, or a button id whose popup should open when the data
     * arrives.
     */
    private void getFilter(final int clickId) {
        RetrofitClient.getNetworkService().getNoticeJzcyzFilter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<NoticeJzcyzFilterModel>() {
                    @Override
                    public void accept(NoticeJzcyzFilterModel model, String type) {
                        filterModel = model;
                        // Inserts a synthetic "all" entry, marked selected, at position 0; the
                        // popups recognise it by the id "all" and clear the matching selection.
                        StatusModel projectStatus = new StatusModel();
                        projectStatus.name = getString(R.string.all);
                        projectStatus.id = "all";
                        projectStatus.isSelected = true;
                        filterModel.projects.add(0, projectStatus);

                        StatusModel status = new StatusModel();
                        status.name = getString(R.string.all);
                        status.id = "all";
                        status.isSelected = true;
                        filterModel.creator.add(0, status);

                        if (clickId == R.id.btn_tab_team_group) {
                            showGroupWindow();
                        } else if (clickId == R.id.btn_tab_publisher) {
                            showPublisherWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a fetch triggered by a tap reports the error, so a failed startup
                        // preload stays silent.
                        if (clickId > 0) {
                            RetrofitClient.toastNetError(NoticeListJzcyzActivity.this, throwable);
                        }
                    }
                });
    }

    @Override
    public void onLoadMore() {
        getList(curPage + 1);
    }

    private void showPublisherWindow() {
        if (filterModel == null) {
            return;
        }
        // The popup and its view are built on first use and reused afterwards, so the option list
        // bound here is the one loaded at that moment.
        if (publisherWindow == null) {
            StatusFilterView<StatusModel> statusFilterView = new StatusFilterView<>(this);
            statusFilterView.setList(filterModel.creator);
            statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel model) {
                    if (model.id.equals("all")) {
                        publisherBtn.setText(R.string.publisher);
                        selectType = null;
                    } else {
                        publisherBtn.setText(model.name);
                        selectType = model;
                    }

                    publisherWindow.dismiss();
                    // Resets paging and shows the loading state before reloading with the new
                    // filter. The page-0 request then starts a new generation, so in-flight
                    // responses for the old filter are ignored.
                    curPage = -1;
                    memberList.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            publisherWindow = createFilterPop(statusFilterView);
            publisherWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    publisherBtn.setSelected(false);
                }
            });
        }
        // The button stays highlighted while the popup is open; the dismiss listener clears it.
        publisherBtn.setSelected(true);
        showPop(publisherWindow);
    }

    private void showGroupWindow() {
        if (filterModel == null) {
            return;
        }
        // Works like showPublisherWindow, but uses the projects list and sets selectGroup.
        if (groupWindow == null) {
            StatusFilterView<StatusModel> statusFilterView = new StatusFilterView<>(this);
            statusFilterView.setList(filterModel.projects);
            statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel model) {
                    if (model.id.equals("all")) {
                        groupBtn.setText(R.string.publisher);
                        selectGroup = null;
                    } else {
                        groupBtn.setText(model.name);
                        selectGroup = model;
                    }

                    groupWindow.dismiss();
                    curPage = -1;
                    memberList.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            groupWindow = createFilterPop(statusFilterView);
            groupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    groupBtn.setSelected(false);
                }
            });
        }
        groupBtn.setSelected(true);
        showPop(groupWindow);
    }

    private void refreshList(){
        getList(0);
    }

    private PopupWindow createFilterPop(View content) {
        // Width and height -1 make the popup match its parent. Passing true makes it focusable.
        PopupWindow popupWindow = new PopupWindow(content, -1, -1, true) {

            // Set while the exit animation runs, so repeated dismiss calls, such as a second tap
            // during the animation, do not start it again.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            // Plays the exit animation first; the real dismiss runs once it ends
            private void dismiss(boolean animationOut) {
                // true starts the animated exit. false performs the real dismiss and clears the
                // flag so the next show can close again.
                if (animationOut) {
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
                // Fades the dim backdrop from alpha 152 to 0 over 300 ms; at value 0.5 the colour
                // is argb(76, 0, 0, 0).
                ValueAnimator colorAnim = ValueAnimator.ofFloat(1.f, 0.f);
                colorAnim.setTarget(getContentView());
                colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getContentView().setBackgroundColor(Color.argb((int) ((float) animation.getAnimatedValue() * 152),
                                0, 0, 0));
                    }
                });
                colorAnim.setDuration(300).start();
                // Slides the inner panel up by its own height. When that ends, the real dismiss
                // runs, so the window stays up for the full 300 ms.
                TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, -1);
                translateAnimation.setDuration(300);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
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

                // The content view is expected to contain a child with id ll_container, which is
                // the panel that moves.
                getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
            }
        };
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable, here fully transparent, is set so that outside touches reach the
        // popup and can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // A tap on the dim area around the panel closes the popup through the animated dismiss.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Style 0 turns off the window's own animation so that only the hand-made ones in hide and
        // showPop play.
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }

    private void showPop(final PopupWindow popupWindow) {
        // Below API N the popup drops down from the tab line. From N on, it is sized to the list
        // container's height and placed at the tab line's bottom edge in screen coordinates.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            Rect tabRect = new Rect();
            tabLine.getGlobalVisibleRect(tabRect);
            popupWindow.setHeight(listContainer.getHeight());
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, tabRect.bottom);
        }

        // Fades the backdrop in from alpha 0 to 152 (out of 255) over 300 ms, the mirror image of
        // hide.
        ValueAnimator colorAnimator = ValueAnimator.ofFloat(0.f, 1.f);
        colorAnimator.setTarget(popupWindow.getContentView());
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                popupWindow.getContentView().setBackgroundColor(
                        Color.argb((int) ((float) animation.getAnimatedValue() * 152), 0, 0, 0));
            }
        });
        colorAnimator.setDuration(300).start();
        // Slides the panel down from one own height above into its resting place over the same 300
        // ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
    }
}
