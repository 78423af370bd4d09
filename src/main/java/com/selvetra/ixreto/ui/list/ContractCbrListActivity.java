/*
 * Shows a paged, filterable contract list with pull-to-refresh, load-more and three drop-down
 * filter tabs. onCreate wires up the refresh frame and the list, then starts a silent filter fetch
 * and the request for the first page. getList pages through results and uses a generation counter
 * plus a curPage check to drop stale or out-of-order responses. getFilter stores the filter
 * options, puts an "all" entry at the head of each option list, fills statusMap for the adapter,
 * and opens the popup of whichever tab was waiting for it. Each tab builds its popup once with
 * createFilterPop and shows it with showPop. Picking an option updates that tab's selection and
 * restarts the list from page 0.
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
import com.selvetra.ixreto.model.ContractCbrFilterModel;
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
import java.util.Map;

public class ContractCbrListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    private ContractCbrListAdapter adapter;
    /**
     * The same list instance is shared with the adapter; it is cleared and refilled in place, and
     * notifyDataSetChanged makes the changes visible.
     */
    private ArrayList<ProjectModel> workerModels = new ArrayList<>();

    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;

    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    @ViewInject(R.id.btn_tab_zbf)
    private StatusDownButton zbfBtn;
    /**
     * Each popup is built on its first opening and reused afterwards, so its option list is the
     * one filterModel held at that time.
     */
    private PopupWindow zbfWindow;

    @ViewInject(R.id.btn_tab_status)
    private StatusDownButton statusBtn;
    private PopupWindow statusWindow;

    @ViewInject(R.id.btn_tab_zygs)
    private StatusDownButton zygsBtn;
    private PopupWindow zygsWindow;

    @ViewInject(R.id.v_tab_line)
    private View tabLine;

    @ViewInject(R.id.rl_container)
    private View listContainer;


    /**
     * Index of the last page appended to the list. Filter changes set it to -1.
     */
    private int curPage = 0;
    /**
     * Increased once per page-0 request. Later pages reuse the current value, so any response
     * tagged with an older number is discarded.
     */
    private int listGeneration = 0;
    /**
     * A null selection means "all", which leaves that filter unset in the list request.
     */
    private ZbfFilterModel selectedZbf = null;
    private StatusModel selectedStatus = null;
    private StatusModel selectedZygs = null;

    /**
     * Stays null until getFilter succeeds; tab clicks test it to decide between opening the popup
     * and fetching the filters first.
     */
    private ContractCbrFilterModel filterModel = null;

    /**
     * Maps a status value to its display name. It is given to the adapter in onCreate and filled
     * later by getFilter.
     */
    private HashMap<String, String> statusMap = new HashMap<>();


    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), ContractCbrListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_contract_cbr_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle(R.string.contract);

        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull starts a fresh page-0 request, which also begins a new generation.
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // header
        PtrHeader header = new PtrHeader(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the width and wraps its
        // height.
        PtrFrameLayout.LayoutParams params = new PtrFrameLayout.LayoutParams(-1, -2);
        header.setLayoutParams(params);
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));

        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays off until the first page request completes, whether it succeeds or
        // fails.
        ptrFrame.setEnabled(false);

        // 绑定RecyclerView
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        recyclerView.addItemDecoration(new ListDecoration(this));

        adapter = new ContractCbrListAdapter(this, workerModels);
        adapter.setStatusMap(statusMap);

        // 点击列表事件
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View itemView, int position, long id) {
                ProjectModel model = workerModels.get(position);
                ContractDetailActivity.start(ContractCbrListActivity.this, workerModels.get(position));
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // The loading state shows until the first response changes it.
        emptyView.setLoading();

        zbfBtn.setOnClickListener(this);
        zygsBtn.setOnClickListener(this);
        statusBtn.setOnClickListener(this);

        // 刷新筛选条件
        getFilter(0);

        // 获取列表
        getList(0);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_tab_zbf:
                // When the filters are not loaded yet, the click fetches them and passes the tab
                // id along, so the popup opens once they arrive.
                if (filterModel != null) {
                    showZbfWindow();
                } else {
                    getFilter(R.id.btn_tab_zbf);
                }
                break;
            case R.id.btn_tab_status:
                if (filterModel != null) {
                    showStatusWindow();
                } else {
                    getFilter(R.id.btn_tab_status);
                }
                break;
            case R.id.btn_tab_zygs:
                if (filterModel != null) {
                    showZygsWindow();
                } else {
                    getFilter(R.id.btn_tab_zygs);
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after curPage. Just after a filter change curPage is -1, so this asks
        // for page 0, which is handled as a fresh first page.
        getList(curPage + 1);
    }

    private void refreshList() {
        getList(0);
    }

    private void getList(final int page) {
        // Example: listGeneration is 3 and a refresh makes it 4; requests for pages 1 and 2 also
        // carry 4. If a filter change raises it to 5 before the page-2 response arrives, that
        // response is ignored.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        Map<String, Object> param = new NetParams.Builder()
                .addParam("page", page)
                .addParam("contractStatus", selectedStatus == null ? null : StringUtil.toInt(selectedStatus.value))
                .addParam("manager", selectedZygs == null ? null : selectedZygs.id)
                .addParam("companyId", selectedZbf == null ? null : selectedZbf.id)
                .create();
        RetrofitClient.getNetworkService().getZygsContractList(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<ProjectModel>>() {
                    @Override
                    public void accept(Page<ProjectModel> projectModelPage, String msg) {
                        // Drops responses from before the latest page-0 request, so results for an
                        // old filter never mix into the new list.
                        if (generation != listGeneration) return;
                        // A first page resets paging and replaces the list, and reopens load-more
                        // unless this page is already the last one.
                        if (page == 0) {
                            curPage = 0;
                            workerModels.clear();
                            if (projectModelPage.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else {
                            // Only the next page in sequence is accepted. Example: with curPage 2,
                            // a response for page 3 is appended, and a second page-3 response
                            // arriving afterwards is dropped.
                            if (curPage + 1 == page) {
                                curPage = page;
                                recyclerView.setNoMore(projectModelPage.last);
                            } else {
                                return;
                            }
                        }

                        emptyView.setEmpty(true);
                        // Enabled here, after the first success, and also on a page-0 error.
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        workerModels.addAll(projectModelPage.content);
                        adapter.notifyDataSetChanged();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A page-0 error ends the refresh spinner and enables pulling so the user
                        // can retry. A later-page error clears no-more so load-more can be tried
                        // again. This path does not check the generation.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(ContractCbrListActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    private void getFilter(final int clickId) {
        RetrofitClient.getNetworkService().getContractCbrFilter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ContractCbrFilterModel>() {
                    @Override
                    public void accept(ContractCbrFilterModel filterModelResult, String msg) {
                        // The result object is stored first and then changed in place, so the
                        // popups and statusMap see the added "all" entries.
                        filterModel = filterModelResult;
                        // 全部——标签
                        ZbfFilterModel zbfFilterModel = new ZbfFilterModel();
                        zbfFilterModel.simpleName = getString(R.string.all);
                        zbfFilterModel.id = "all";
                        zbfFilterModel.isSelected = true;
                        filterModel.companys.add(0, zbfFilterModel);
                        // 全部——状态
                        FriendFilterModel friendFilterModel = new FriendFilterModel();
                        friendFilterModel.name = getString(R.string.all);
                        friendFilterModel.id = "all";
                        friendFilterModel.isSelected = true;
                        filterModel.status.add(0, friendFilterModel);
                        // 全部——标签
                        StatusModel statusModel = new StatusModel();
                        statusModel.name = getString(R.string.all);
                        statusModel.id = "all";
                        statusModel.isSelected = true;
                        filterModel.labors.add(0, statusModel);
                        // 状态信息
                        for (StatusModel model : filterModel.status) {
                            statusMap.put(model.value, model.getName());
                        }
                        // Opens the popup of the tab that triggered this fetch; the silent preload
                        // passes 0 and opens nothing.
                        if (clickId == R.id.btn_tab_zbf) {
                            showZbfWindow();
                        } else if (clickId == R.id.btn_tab_status) {
                            showStatusWindow();
                        } else if (clickId == R.id.btn_tab_zygs) {
                            showZygsWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a fetch started by a tab click shows an error; the preload with
                        // clickId 0 fails silently.
                        if (clickId > 0)
                            RetrofitClient.toastNetError(ContractCbrListActivity.this, throwable);
                    }
                });
    }

    private void showZbfWindow() {
        if (filterModel == null)
            return;
        // Built on the first opening only, with the company list, which feeds the companyId
        // parameter.
        if (zbfWindow == null) {
            StatusFilterView<ZbfFilterModel> statusFilterView = new StatusFilterView<>(this);
            statusFilterView.setList(filterModel.companys);
            statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<ZbfFilterModel>() {
                @Override
                public void onItemClick(StatusFilterView statusFilterView, int position, ZbfFilterModel dataModel) {
                    // Picking "all" puts back the tab's default label and clears the company
                    // filter; any other item shows its name and becomes the filter.
                    if (dataModel.id.equals("all")) {
                        zbfBtn.setText(R.string.service_area);
                        selectedZbf = null;
                    } else {
                        zbfBtn.setText(dataModel.getItemName());
                        selectedZbf = dataModel;
                    }
                    zbfWindow.dismiss();
                    // 刷新列表
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            zbfWindow = createFilterPop(statusFilterView);

            zbfWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    zbfBtn.setSelected(false);
                }
            });
        }

        // The button stays highlighted while the popup is open; the dismiss listener clears it.
        zbfBtn.setSelected(true);

        showPop(zbfWindow);
    }

    private void showStatusWindow() {
        if (filterModel == null)
            return;
        // Built on the first opening only, with the status list; the chosen item's value becomes
        // the contractStatus parameter.
        if (statusWindow == null) {
            StatusFilterView<StatusModel> statusFilterView = new StatusFilterView<>(this);
            statusFilterView.setList(filterModel.status);
            statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView statusFilterView, int position, StatusModel dataModel) {
                    // Picking "all" puts back the default label and clears the status filter.
                    if (dataModel.id.equals("all")) {
                        statusBtn.setText(R.string.service_scope);
                        selectedStatus = null;
                    } else {
                        statusBtn.setText(dataModel.name);
                        selectedStatus = dataModel;
                    }
                    statusWindow.dismiss();
                    // 刷新列表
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

        statusBtn.setSelected(true);

        showPop(statusWindow);
    }

    private void showZygsWindow() {
        if (filterModel == null)
            return;
        // Built on the first opening only, with the labors list; the chosen item's id becomes the
        // manager parameter.
        if (zygsWindow == null) {
            StatusFilterView<StatusModel> statusFilterView = new StatusFilterView<>(this);
            statusFilterView.setList(filterModel.labors);
            statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView statusFilterView, int position, StatusModel dataModel) {
                    // Picking "all" puts back the default label and clears this filter.
                    if (dataModel.id.equals("all")) {
                        zygsBtn.setText(R.string.friend_num);
                        selectedZygs = null;
                    } else {
                        zygsBtn.setText(dataModel.name);
                        selectedZygs = dataModel;
                    }
                    zygsWindow.dismiss();
                    // 刷新列表
                    curPage = -1;
                    workerModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            zygsWindow = createFilterPop(statusFilterView);

            zygsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    zygsBtn.setSelected(false);
                }
            });
        }

        zygsBtn.setSelected(true);

        showPop(zygsWindow);
    }


    /**
     * Builds a full-size focusable popup whose dismiss plays a 300 ms fade-and-slide before the
     * window actually closes.
     */
    private PopupWindow createFilterPop(View view) {
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true) {
            // True while the hide animation runs, so further dismiss calls (for example an outside
            // tap during an item click) do nothing until it ends.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                // Every dismiss, whether from an item click, an outside tap or a tap on the dim
                // area, goes through the animated path.
                dismiss(true);
            }

            private void dismiss(boolean needHide) {
                if (needHide) {
                    if (!isDismiss) {
                        isDismiss = true;
                        hide();
                    }
                } else {
                    // Clearing the flag lets the same popup be shown and dismissed again the next
                    // time its tab is opened.
                    isDismiss = false;
                    super.dismiss();
                }
            }

            private void hide() {
                // Fades the black backdrop from alpha 152 to 0. Example: an animated value of 0.25
                // gives alpha (int)(0.25 * 152) = 38.
                ValueAnimator va = ValueAnimator.ofFloat(1, 0);
                va.setTarget(getContentView());
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        getContentView()
                                .setBackgroundColor(Color.argb((int) ((float)valueAnimator.getAnimatedValue() * 152), 0, 0, 0));
                    }
                });
                va.setDuration(300).start();

                // Slides ll_container up by its own height, and closes the real window only when
                // the slide ends.
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f);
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

        // The popup takes focus and accepts outside touches, so back and outside taps reach the
        // overridden dismiss.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Color 0 gives a fully transparent background drawable, so the only visible dimming is
        // the animated backdrop color.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // A tap on the root view, the dim area around the options, closes the popup.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // Style 0 turns off the window's own animation, so only the custom fade and slide run.
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }

    private void showPop(PopupWindow popupWindow) {
        // Below API 24 the popup drops down from the tab divider. From API 24 on it is placed at
        // the absolute y of the divider's visible bottom, with its height set to the list
        // container's height. Example: if the divider's bottom is at y 300 px, the popup's top is
        // at 300.
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            Rect bound = new Rect();
            tabLine.getGlobalVisibleRect(bound);
            popupWindow.setHeight(listContainer.getHeight());
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, bound.bottom);
        }

        // Fades the backdrop in from alpha 0 to 152, about 60 percent black, over 300 ms.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setTarget(popupWindow.getContentView());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                popupWindow.getContentView()
                        .setBackgroundColor(Color.argb((int) ((float)valueAnimator.getAnimatedValue() * 152), 0, 0, 0));
            }
        });
        va.setDuration(300).start();

        // Slides ll_container down from one full height above its place, the reverse of the hide
        // slide.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(animation);
    }

}
