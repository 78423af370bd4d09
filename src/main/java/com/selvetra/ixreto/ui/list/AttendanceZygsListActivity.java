/*
 * Shows a list of attendance records that can be narrowed by zb, project and contractor dropdowns
 * and by a free-text search key. The dropdown options come from one network call into filterModel,
 * and getFilter puts an "all" entry at the head of each option list. Each dropdown is a
 * full-screen PopupWindow. It is built once by createFilterPop and opened by showPop with a
 * fade-and-slide animation. Picking an option stores it in selectedZb, selectedProject or
 * selectContractor, clears the list and calls getList(0), which sends the current selections as
 * request parameters. listGeneration lets getList ignore success replies from first-page requests
 * that a newer one has replaced.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.AttendanceModel;
import com.selvetra.ixreto.model.AttendanceZygsModel;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.User;
import com.selvetra.ixreto.model.ZbfFilterModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.me.AttendanceActivity;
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
 * Handles taps on the three filter tab buttons itself, and implements the load-more callback by
 * asking for the page after curPage.
 */
public class AttendanceZygsListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    @ViewInject(R.id.btn_tab_zb)
    private StatusDownButton zbBtn;
    @ViewInject(R.id.btn_tab_program)
    private StatusDownButton programBtn;
    @ViewInject(R.id.btn_tab_contractor)
    private StatusDownButton contractorBtn;
    @ViewInject(R.id.btn_tab_contractor_line)
    private View contractorLine;
    @ViewInject(R.id.ll_tab_search_btn)
    private TextView tabSearchBtn;
    @ViewInject(R.id.ll_tab_search_container)
    private View tabSearchContainer;
    @ViewInject(R.id.rl_container)
    private View listContainer;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    //搜索框
    @ViewInject(R.id.ll_search_container)
    private View searchContainer;
    @ViewInject(R.id.edit_search)
    private EditText editSearch;
    @ViewInject(R.id.iv_btn_search)
    private Button searchBtn;

    /**
     * Each popup is built lazily the first time its tab opens and is then reused. Its content view
     * is the StatusFilterView it was built with, which the show methods cast back to refresh the
     * list.
     */
    private PopupWindow contractorWindow, programWindow, zbWindow;
    private AttendanceZygsListAdapter adapter;
    /**
     * A null selection means "all", and getList then sends null for that parameter.
     */
    private ZbfFilterModel selectedZb = null;
    private StatusModel selectedProject = null, selectContractor = null;
    /**
     * Set only when the search button is pressed. It stays null until then, and an empty box
     * stores "" rather than null.
     */
    private String searchKey = null;

    public static void start(Activity context) {
        context.startActivity(new Intent(context.getApplicationContext(), AttendanceZygsListActivity.class));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_work_attendance_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For a user of type 2, the contractor tab and its divider are hidden, so selectContractor
        // can't be set and stays null.
        User user = AppManager.shared.getUser();
        if (user != null && user.type == 2) {
            contractorLine.setVisibility(View.GONE);
            contractorBtn.setVisibility(View.GONE);
        }
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh reloads page 0, which also starts a new list generation.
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
        // Pull-to-refresh stays off until the first getList reply. Both the success and error
        // paths turn it back on, so a pull can't start during the initial load.
        ptrFrame.setEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        // The adapter keeps this same ArrayList, so the clear and addAll calls below change what
        // it shows and must be followed by notifyDataSetChanged.
        adapter = new AttendanceZygsListAdapter(this, attendanceModels);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View clickItem, int position, long id) {
                AttendanceActivity.start(AttendanceZygsListActivity.this, attendanceModels.get(position));
            }
        });
        recyclerView.setAdapter(adapter);
        // A loading spinner shows until the first reply hides it or switches it to the error
        // state.
        emptyView.setLoading();

        zbBtn.setOnClickListener(this);
        programBtn.setOnClickListener(this);
        contractorBtn.setOnClickListener(this);

        // Toggles the search box. The tab text turns green while the box is open and grey when it
        // is closed.
        tabSearchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchContainer.getVisibility() == View.GONE) {
                    tabSearchBtn.setTextColor(getResColor(R.color.color39AC6A));
                    searchContainer.setVisibility(View.VISIBLE);
                } else {
                    tabSearchBtn.setTextColor(getResColor(R.color.colorTextGray));
                    searchContainer.setVisibility(View.GONE);
                }
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting closes the box as if the tab were tapped again, then reloads page 0
                // with the new key.
                tabSearchBtn.setTextColor(getResColor(R.color.colorTextGray));
                searchContainer.setVisibility(View.GONE);
                searchKey = editSearch.getText().toString();
                refreshList();
            }
        });

        getList(0);
    }

    @Override
    public void onClick(View v) {
        // Filter options are fetched the first time any tab is tapped. Once filterModel is set,
        // later taps open the popup directly without another request.
        switch (v.getId()) {
            case R.id.btn_tab_zb:
                if (filterModel != null)
                    showZbWindow();
                else
                    getFilter(R.id.btn_tab_zb);
                break;
            case R.id.btn_tab_program:
                if (filterModel != null)
                    showProgramWindow();
                else
                    getFilter(R.id.btn_tab_program);
                break;
            case R.id.btn_tab_contractor:
                if (filterModel != null)
                    showContractorWindow();
                else
                    getFilter(R.id.btn_tab_contractor);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // curPage starts at 0 and filter picks set it to -1, so right after a filter change this
        // asks for page 0.
        getList(curPage + 1);
    }

    private void refreshList() {
        getList(0);
    }

    /**
     * Holds all three option lists. It stays null until the first successful getFilter and is
     * replaced by each later one.
     */
    private AttendanceZygsModel filterModel = null;
    /**
     * Sends the three popup search strings and, on success, opens the popup that matches clickId.
     * A popup's own search button calls this again with a new name. The show method then finds its
     * window already built, pushes the narrowed list into it and returns because it is still
     * showing.
     */
    private void getFilter(final int clickId) {
        RetrofitClient.getNetworkService()
                .getAttendanceZygsFilter(searchZbName, searchProjectName, searchContractorName)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<AttendanceZygsModel>() {
                    @Override
                    public void accept(AttendanceZygsModel model, String nothing) {
                        filterModel = model;
                        // The "all" entries carry id "all", which is the value the item click
                        // handlers test to clear a selection. Each is marked selected and put at
                        // index 0.
                        StatusModel allProject = new StatusModel();
                        allProject.name = getString(R.string.all);
                        allProject.id = "all";
                        allProject.isSelected = true;
                        filterModel.projects.add(0, allProject);

                        //zb
                        ZbfFilterModel allCompany = new ZbfFilterModel();
                        allCompany.simpleName = getString(R.string.all);
                        allCompany.id = "all";
                        allCompany.isSelected = true;
                        filterModel.companys.add(0, allCompany);
                        //contractor
                        StatusModel allContractor = new StatusModel();
                        allContractor.name = getString(R.string.all);
                        allContractor.id = "all";
                        allContractor.isSelected = true;
                        filterModel.contractors.add(0, allContractor);

                        // For example, a search inside the open contractor popup leads here to
                        // showContractorWindow, which calls setList with the new contractors and
                        // returns without replaying the open animation.
                        if (clickId == R.id.btn_tab_contractor)
                            showContractorWindow();
                        else if (clickId == R.id.btn_tab_zb)
                            showZbWindow();
                        else if (clickId == R.id.btn_tab_program)
                            showProgramWindow();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network errors are toasted only when clickId is positive.
                        if (clickId > 0)
                            RetrofitClient.toastNetError(AttendanceZygsListActivity.this, throwable);
                    }
                });
    }

    /**
     * Set to -1 by each filter pick, so that onLoadMore then asks for page 0.
     */
    private int curPage = 0;
    /**
     * Goes up by one on each page-0 request, and later pages reuse the current value. For example,
     * two quick refreshes get generations 1 and 2. If the first reply arrives last, its 1 does not
     * match 2, so it is dropped.
     */
    private int listGeneration = 0;
    private ArrayList<AttendanceModel> attendanceModels = new ArrayList<>();
    private void getList(final int pageIndex) {
        final int generation = pageIndex == 0 ? ++listGeneration : listGeneration;
        // Unset filters are sent as null. The contractor filter sends the item's userId, not its
        // id.
        Map<String, Object> param = new NetParams.Builder()
                .addParam("page", pageIndex)
                .addParam("searchKey", searchKey)
                .addParam("companyId", selectedZb == null ? null : selectedZb.id)
                .addParam("projectId", selectedProject == null ? null : selectedProject.id)
                .addParam("contractorId", selectContractor == null ? null : selectContractor.userId)
                .create();
        RetrofitClient.getNetworkService().getAttendanceZygsList(param)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ArrayList<AttendanceModel>>() {
                    @Override
                    public void accept(ArrayList<AttendanceModel> models, String msg) {
                        // A reply from an older generation is dropped before it can touch the list
                        // or the refresh state.
                        if (generation != listGeneration) return;
                        // The response replaces the whole list content rather than being appended.
                        attendanceModels.clear();
                        emptyView.setEmpty(true).setVisibility(View.GONE);
                        // Turns pull-to-refresh back on after the first load, and ends any pull
                        // that is still running.
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        attendanceModels.addAll(models);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the list is left as it was. The empty view switches to its
                        // error state through setEmpty(false) and becomes visible, and a toast
                        // reports the failure.
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        emptyView.setEmpty(false).setVisibility(View.VISIBLE);
                        RetrofitClient.toastNetError(AttendanceZygsListActivity.this, throwable);
                    }
                });
    }

    private String searchContractorName = "";
    /**
     * Does nothing while filterModel is null. The first call builds the popup and wires its
     * handlers. Later calls load the latest contractors into the existing view and return early if
     * it is already showing, so the tab's selected state and animation are not applied twice.
     */
    private void showContractorWindow() {
        if (filterModel == null)
            return;
        if (this.contractorWindow == null) {
            final StatusFilterView filterView = new StatusFilterView<>(this, true);
            filterView.setList(filterModel.contractors);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel item) {
                    // Choosing "all" clears the filter and puts back the tab's default label. Any
                    // other item becomes the filter, and its name becomes the label.
                    if (item.id.equals("all")) {
                        contractorBtn.setText(R.string.contractor);
                        selectContractor = null;
                    } else {
                        contractorBtn.setText(item.name);
                        selectContractor = item;
                    }
                    // The list is cleared and the spinner shown before the reload, so rows from
                    // the old filter don't stay on screen while the new page loads.
                    contractorWindow.dismiss();
                    curPage = -1;
                    attendanceModels.clear();
                    // Clears the recycler view's no-more state so load-more can fire again for the
                    // new results.
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            this.contractorWindow = createFilterPop(filterView);
            // Clears the tab's selected state once the dismiss animation ends. The show path sets
            // it again before each open.
            this.contractorWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    contractorBtn.setSelected(false);
                }
            });
            filterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String key) {
                    // Keeps the name typed in the popup so getFilter sends it, along with the
                    // other two tabs' last search names.
                    searchContractorName = key;
                    getFilter(R.id.btn_tab_contractor);
                }
            });
        } else {
            ((StatusFilterView)this.contractorWindow.getContentView()).setList(filterModel.contractors);
            if (this.contractorWindow.isShowing())
                return;
        }
        contractorBtn.setSelected(true);
        showPop(this.contractorWindow);
    }

    private String searchZbName = "";
    /**
     * Works like showContractorWindow for the zb list, except that the tab label comes from
     * getItemName.
     */
    private void showZbWindow() {
        if (filterModel == null)
            return;
        if (this.zbWindow == null) {
            final StatusFilterView filterView = new StatusFilterView<>(this, true);
            // Rows come from filterModel.companys, which getFilter also heads with an "all" entry.
            filterView.setList(filterModel.companys);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<ZbfFilterModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, ZbfFilterModel item) {
                    if (item.id.equals("all")) {
                        zbBtn.setText(R.string.name_zb);
                        selectedZb = null;
                    } else {
                        zbBtn.setText(item.getItemName());
                        selectedZb = item;
                    }
                    zbWindow.dismiss();
                    curPage = -1;
                    attendanceModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            this.zbWindow = createFilterPop(filterView);
            this.zbWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    zbBtn.setSelected(false);
                }
            });
            filterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String key) {
                    searchZbName = key;
                    getFilter(R.id.btn_tab_zb);
                }
            });
        } else {
            ((StatusFilterView) this.zbWindow.getContentView()).setList(filterModel.companys);
            if (this.zbWindow.isShowing())
                return;
        }
        zbBtn.setSelected(true);
        showPop(this.zbWindow);
    }

    private String searchProjectName = "";
    /**
     * Works like showContractorWindow for the project list.
     */
    private void showProgramWindow() {
        if (filterModel == null)
            return;
        if (this.programWindow == null) {
            final StatusFilterView filterView = new StatusFilterView<>(this, true);
            // Rows come from filterModel.projects. Its "all" entry clears selectedProject when
            // picked.
            filterView.setList(filterModel.projects);
            filterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel item) {
                    if (item.id.equals("all")) {
                        programBtn.setText(R.string.program);
                        selectedProject = null;
                    } else {
                        programBtn.setText(item.name);
                        selectedProject = item;
                    }
                    programWindow.dismiss();
                    curPage = -1;
                    attendanceModels.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            this.programWindow = createFilterPop(filterView);
            this.programWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    programBtn.setSelected(false);
                }
            });
            filterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String key) {
                    searchProjectName = key;
                    getFilter(R.id.btn_tab_program);
                }
            });
        } else {
            ((StatusFilterView) this.programWindow.getContentView()).setList(filterModel.projects);
            if(this.programWindow.isShowing())
                return;
        }
        programBtn.setSelected(true);
        showPop(this.programWindow);
    }

    /**
     * Makes a full-screen, focusable popup around contentView, which must contain a child with id
     * ll_container. dismiss is overridden to first play a 300 ms fade of the dim background and a
     * slide of ll_container up out of view, and only then really close the window.
     */
    private PopupWindow createFilterPop(final View contentView) {
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            // Set while the closing animation runs, so that more dismiss calls during it don't
            // start a second animation.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                // Every dismiss goes through the animated path, including those from outside taps
                // and from the item handlers.
                dismiss(true);
            }

            private void dismiss(boolean animation) {
                if (animation) {
                    if (!isDismiss) {
                        isDismiss = true;
                        hide();
                    }
                } else {
                    // Clears the flag before the real dismiss so the reused popup can animate
                    // closed again next time.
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
                        // The background alpha goes from 152 down to 0. For example, an animated
                        // value of 0.5 gives alpha (int)(0.5 * 152) = 76.
                        getContentView().setBackgroundColor(Color.argb((int) ((float)animation.getAnimatedValue() * 152), 0, 0, 0));
                    }
                });
                valueAnimator.setDuration(300).start();
                // Moves ll_container from its place to one full height of itself above it, in the
                // Y axis only.
                final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -1);
                translateAnimation.setDuration(300);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Closes the window only after the slide ends. The background fade runs
                        // alongside it for the same 300 ms.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
            }
        };
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A transparent background drawable is set together with outside touch and focus.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // A tap that reaches the content view outside the option panel closes the popup through
        // the animated dismiss.
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Style 0 turns off the window's own animation so only the manual fade and slide play.
        popupWindow.setAnimationStyle(0);
        return popupWindow;
    }

    /**
     * Opens the popup just under tabLine. Below API 24 it uses showAsDropDown. From 24 on it takes
     * tabLine's bottom edge on screen, sizes the popup to listContainer's height and places it at
     * that y with no gravity. The background then fades from alpha 0 to 152 while ll_container
     * slides down from one height above its place, both over 300 ms.
     */
    private void showPop(final PopupWindow popWindow) {
        if (Build.VERSION.SDK_INT < 24)
            popWindow.showAsDropDown(tabLine);
        else {
            // Gets tabLine's visible bounds in screen coordinates. vr.bottom is the y where the
            // popup starts.
            Rect vr = new Rect();
            tabLine.getGlobalVisibleRect(vr);
            popWindow.setHeight(listContainer.getHeight());
            popWindow.showAtLocation(listContainer, 0, 0, vr.bottom);
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setTarget(popWindow.getContentView());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                popWindow.getContentView().setBackgroundColor(Color.argb((int) ((float)animation.getAnimatedValue() * 152), 0, 0, 0));
            }
        });
        valueAnimator.setDuration(300).start();
        // The reverse of the closing slide: from -1 to 0 of ll_container's own height.
        final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(300);
        popWindow.getContentView().findViewById(R.id.ll_container).startAnimation(translateAnimation);
    }
}
