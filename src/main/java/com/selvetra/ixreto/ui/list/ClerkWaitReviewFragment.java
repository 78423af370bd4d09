/*
 * Shows a paged list of members waiting for review, with multi-select and batch approve or reject.
 * Three filter tabs (project, worker type, status) open drop-down popups built from a filter model
 * that is fetched once up front, and fetched again on tab click if that first fetch failed.
 * Picking a filter clears the list and refetches page 0. memberList is the single list shared by
 * the adapter, the paging callbacks, the checkbox handlers and the agree and reject actions.
 * curPage makes sure only the next expected page is merged, so late responses cannot corrupt the
 * list after a refresh or filter change.
 */
package com.selvetra.ixreto.ui.list;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HtUrl;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.ClerkFilterZbrModel;
import com.selvetra.ixreto.model.FriendFilterModel;
import com.selvetra.ixreto.model.MemberModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.WebActivity;
import com.selvetra.ixreto.ui.base.HRBaseFragment;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.util.StringUtil;
import com.selvetra.ixreto.util.Utility;
import com.selvetra.ixreto.widget.EmptyView;
import com.selvetra.ixreto.widget.ListDecoration;
import com.selvetra.ixreto.widget.PtrHeader;
import com.selvetra.ixreto.widget.StatusButton;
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
import java.util.HashMap;
import java.util.Map;

/**
 * 职员工作伴，资料审批
 */

public class ClerkWaitReviewFragment extends HRBaseFragment implements View.OnClickListener,
        OnLoadMoreListener, StatusButton.OnCheckedChangeListener {

    /**
     * Pull-to-refresh container; it stays disabled until the first list request succeeds or fails.
     */
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;

    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;

    @ViewInject(R.id.v_tab_line)
    private View tabLine;

    @ViewInject(R.id.btn_tab_team_group)
    private StatusDownButton groupBtn;

    @ViewInject(R.id.btn_tab_worker_type)
    private StatusDownButton typeBtn;

    @ViewInject(R.id.btn_tab_status)
    private StatusDownButton statusBtn;

    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    @ViewInject(R.id.rl_container)
    private View listContainer;

    @ViewInject(R.id.ll_btn_container)
    private View btnContainer;

    @ViewInject(R.id.cb_select_all)
    private StatusButton selectAllCb;

    @ViewInject(R.id.tv_btn_reject)
    private View rejectBtn;

    @ViewInject(R.id.tv_btn_agree)
    private View agreeBtn;

    /**
     * Draws memberList, so every change to that list here is followed by notifyDataSetChanged.
     */
    private ClerkListZbfAdapter adapter;

    /**
     * Each of the three popups is built lazily on its first show and then reused, so its filter
     * view keeps its state between openings.
     */
    private PopupWindow statusWindow;

    private PopupWindow groupWindow;

    private PopupWindow typeWindow;

    /**
     * Filled and emptied in place and never reassigned; positions stored in row view tags index
     * into this list.
     */
    private ArrayList<MemberModel> memberList = new ArrayList<>();

    /**
     * Stays null until getFilter succeeds; the tab clicks check it to choose between opening a
     * popup and fetching the filters first.
     */
    private ClerkFilterZbrModel filterModel = null;

    /**
     * Toggled by editClick; controls checkbox mode in the adapter and the visibility of the agree
     * and reject bar.
     */
    private boolean isEdit = false;

    /**
     * Index of the last page merged into memberList. Filter changes set it to -1 so that load-more
     * responses still in flight no longer match curPage + 1 and are dropped.
     */
    private int curPage = 0;

    /**
     * A null selection sends null for the matching request field in getList, which leaves that
     * field unfiltered.
     */
    private StatusModel selectProject = null;
    private StatusModel selectGroup = null;
    private StatusModel selectType = null;
    private StatusModel selectStatus = null;

    @ViewInject(R.id.ll_project_name_container)
    private View projectNameContainer;

    @ViewInject(R.id.tv_project_name)
    private TextView projectNameTv;

    /**
     * Search text from the project popup; it is sent with every filter fetch, so fetching again
     * narrows the project list.
     */
    private String searchProjectName = "";

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fgm_clerk_wait_review_list, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  super.onCreateView(inflater, container, savedInstanceState);

        groupBtn.setOnClickListener(this);
        typeBtn.setOnClickListener(this);
        statusBtn.setOnClickListener(this);
        rejectBtn.setOnClickListener(this);
        agreeBtn.setOnClickListener(this);
        // Row checkboxes report to the same callback, and onCheckedChanged tells the two apart by
        // view id.
        selectAllCb.setOnCheckedChangeListener(this);

        //初始化下拉刷新
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always reloads page 0, which replaces the list instead of appending to
                // it.
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The default check allows a pull only while the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        PtrHeader header = new PtrHeader(getActivity());
        // -1 and -2 are the platform values for MATCH_PARENT and WRAP_CONTENT.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(getActivity(), 15), 0, ScreenUtils.dip2px(getActivity(), 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Blocks pulling during the initial load; getList enables it again in both its success and
        // failure paths.
        ptrFrame.setEnabled(false);

        //初始化列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(getActivity()));
        adapter = new ClerkListZbfAdapter(getActivity(), memberList);
        adapter.setWaitReview(true);
        adapter.setOnCheckedChangeListener(this);
        // Phone icon and phone text clicks inside rows come back to onClick, with the row position
        // in the view tag.
        adapter.setOnClickListener(this);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // Only type 2 (contractor page) and types 3 or 4 (worker page) open a detail web
                // page; any other type returns before anything is launched.
                MemberModel model = memberList.get(position);
                RedirectInfo info = new RedirectInfo();

                if (model.type == 2) {
                    info.url = HtUrl.Companion.contractor(model.infoId);
                } else if (model.type == 3 || model.type == 4) {
                    info.url = HtUrl.Companion.worker(model.infoId);
                } else {
                    return;
                }

                info.title = getString(R.string.member_info);
                WebActivity.start(getActivity(), info);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // The loading state stays visible until the first list response arrives.
        emptyView.setLoading();

        // A click id of 0 means a prefetch: no popup opens on success, and a failure shows no
        // error because of the clickId > 0 check in getFilter.
        getFilter(0);
        getList(0);

        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_tab_team_group:
                // Without loaded filters, the tab's own id is passed along so the matching popup
                // opens as soon as the fetch succeeds.
                if (filterModel != null) {
                    showGroupWindow();
                } else {
                    getFilter(R.id.btn_tab_team_group);
                }
                break;
            case R.id.btn_tab_worker_type:
                if (filterModel != null) {
                    showTypeWindow();
                } else {
                    getFilter(R.id.btn_tab_worker_type);
                }
                break;
            case R.id.btn_tab_status:
                if (filterModel != null) {
                    showStatusWindow();
                } else {
                    getFilter(R.id.btn_tab_status);
                }
                break;
            case R.id.tv_mobile_icon:
            case R.id.tv_mobile_text:
                // The tag is read as the row's index into memberList to find that member's contact
                // phone.
                int listPos = (int) v.getTag();
                String mobile = memberList.get(listPos).contactPhone;
                Utility.callPhone(getContext(), mobile);
                break;
            case R.id.tv_btn_reject:
                // Gathers projectMemberId from every checked row; if none are checked, a toast is
                // shown instead of the confirmation dialog.
                ArrayList<String> rejectIds = new ArrayList<>();
                for (MemberModel model : memberList) {
                    if (model.isChecked) {
                        rejectIds.add(model.projectMemberId);
                    }
                }

                if (rejectIds.isEmpty()) {
                    ToastManager.show(getActivity(), R.string.pls_select_object);
                } else {
                    showRejectDialog(rejectIds);
                }
                break;
            case R.id.tv_btn_agree:
                ArrayList<String> agreeIds = new ArrayList<>();
                for (MemberModel model : memberList) {
                    if (model.isChecked) {
                        agreeIds.add(model.projectMemberId);
                    }
                }

                if (agreeIds.isEmpty()) {
                    ToastManager.show(getActivity(), R.string.pls_select_object);
                } else {
                    showAgreeDialog(agreeIds);
                }
                break;
            default: break;
        }
    }

    //********  通过或驳回  **********************************************************************
    private void showAgreeDialog(final ArrayList<String> ids) {
        // Only the positive button calls pass; cancel just closes the dialog and changes nothing.
        new AlertDialog.Builder(getActivity()).setMessage(R.string.pass_sure).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pass(ids);
            }
        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Shows a blocking progress dialog and sends the ids as an array. On success the approved
     * members are removed from the local list without a refetch, so curPage and paging stay as
     * they were.
     */
    private void pass(final ArrayList<String> ids) {
        showCustomDialog();

        Disposable disposable = RetrofitClient.getNetworkService().memberAgree(ids.toArray(new String[ids.size()]))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object data, String netTip) {
                        dismissCustomDialog();

                        // Matches are collected first and removed afterwards with removeAll,
                        // because removing while iterating memberList would throw
                        // ConcurrentModificationException.
                        ArrayList<MemberModel> tempList = new ArrayList<>();
                        for (MemberModel model : memberList) {
                            if (ids.contains(model.projectMemberId)) {
                                tempList.add(model);
                            }
                        }

                        memberList.removeAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the list is left untouched, so the checked rows stay selected
                        // and the user can try again.
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(getActivity(), throwable);
                    }
                });
        // Tracked in the base fragment's composite disposable, together with every other request
        // here.
        getCompositeDisposable().add(disposable);
    }

    /**
     * Same confirmation flow as showAgreeDialog, but it leads to reject.
     */
    private void showRejectDialog(final ArrayList<String> ids) {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.reject_sure).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reject(ids);
            }
        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Mirrors pass, but calls memberReject; on success the rejected members are removed locally in
     * the same way.
     */
    private void reject(final ArrayList<String> ids) {
        showCustomDialog();

        Disposable disposable = RetrofitClient.getNetworkService().memberReject(ids.toArray(new String[ids.size()]))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object data, String netTip) {
                        dismissCustomDialog();

                        ArrayList<MemberModel> tempList = new ArrayList<>();
                        for (MemberModel model : memberList) {
                            if (ids.contains(model.projectMemberId)) {
                                tempList.add(model);
                            }
                        }

                        memberList.removeAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(getActivity(), throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    /**
     * Request parameters: the zero-based page index, a fixed type of 2, and the current filter
     * selections, with status sent as the integer form of the chosen value.
     */
    private void getList(final int page) {
        NetParams.Builder builder = new NetParams.Builder();
        Map<String, Object> params = builder.addParam("page", page)
                .addParam("type", 2)
                .addParam("projectId", selectProject == null ? null : selectProject.id)
                .addParam("biddingsId", selectGroup == null ? null : selectGroup.id)
                .addParam("jobId", selectType == null ? null : selectType.id)
                .addParam("status", selectStatus == null ? null : StringUtil.toInt(selectStatus.value))
                .create();

        Disposable disposable = RetrofitClient.getNetworkService().getClerkListZbf(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<MemberModel>>() {
                    @Override
                    public void accept(Page<MemberModel> data, String netTip) {
                        // Page 0 is always accepted. It resets curPage, empties the list, and sets
                        // the no-more flag from data.last, so a single-page result stops load-more
                        // straight away.
                        if (page == 0) {
                            curPage = 0;
                            memberList.clear();

                            if (data.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else if (curPage + 1 == page){
                            curPage = page;
                            recyclerView.setNoMore(data.last);
                        } else {
                            // Stale responses return here before any view or list is touched.
                            return;
                        }

                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        // Closes the refresh header whether this load came from a pull or not.
                        ptrFrame.refreshComplete();
                        // Appending after the clear above means page 0 replaces the list and later
                        // pages extend it.
                        memberList.addAll(data.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A page-0 failure re-enables pulling and shows the network error. A later
                        // page only clears the no-more flag, so loading more is not blocked and
                        // the rows already loaded stay.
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
     * Fetches the filter options for the current project search text. clickId names the tab whose
     * popup should open once the data arrives, or is 0 for a silent prefetch.
     */
    private void getFilter(final int clickId) {
        Disposable disposable = RetrofitClient.getNetworkService().getClerkListFilterZbf(searchProjectName, "", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ClerkFilterZbrModel>() {
                    @Override
                    public void accept(ClerkFilterZbrModel data, String netTip) {
                        // Replaces any earlier model, so the popups read their lists from the
                        // latest response.
                        filterModel = data;

                        // An "all" entry with id "all", selected by default, is put at the front
                        // of each list; the popup handlers treat that id as clearing the filter.
                        FriendFilterModel projectModel = new FriendFilterModel();
                        projectModel.name = getString(R.string.all);
                        projectModel.id = "all";
                        projectModel.isSelected = true;
                        filterModel.projects.add(0, projectModel);

                        StatusModel statusModel = new StatusModel();
                        statusModel.name = getString(R.string.all);
                        statusModel.id = "all";
                        statusModel.isSelected = true;
                        filterModel.status.add(0, statusModel);

                        StatusModel jobModel = new StatusModel();
                        jobModel.name = getString(R.string.all);
                        jobModel.id = "all";
                        jobModel.isSelected = true;
                        filterModel.jobs.add(0, jobModel);

                        // Maps each status value to its display name for the adapter's row status
                        // text; the "all" entry is included with its value as set here.
                        HashMap<String, String> statusMap = new HashMap<>();
                        for (StatusModel firendFilterModel : filterModel.status) {
                            statusMap.put(firendFilterModel.value, firendFilterModel.getName());
                        }
                        adapter.setStatusMap(statusMap);

                        // After a project search this calls showGroupWindow again, which takes its
                        // else branch and swaps the new project list into the open window.
                        if (clickId == R.id.btn_tab_team_group) {
                            showGroupWindow();
                        } else if (clickId == R.id.btn_tab_worker_type) {
                            showTypeWindow();
                        } else if (clickId == R.id.btn_tab_status) {
                            showStatusWindow();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (clickId > 0) {      //点击后请求的数据，如果失败则展示网络异常
                            RetrofitClient.toastNetError(getActivity(), throwable);
                        }
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after curPage; the response is merged only if curPage has not changed
        // in the meantime.
        getList(curPage + 1);
    }

    /**
     * Called from outside the fragment; each call flips edit mode and shows or hides the agree and
     * reject bar to match.
     */
    public void editClick() {
        isEdit = !isEdit;
        adapter.setEdit(isEdit);
        btnContainer.setVisibility(isEdit ? View.VISIBLE : View.GONE);
    }

    public boolean isEdit() {
        return isEdit;
    }

//********  状态  ****************************************************************************
    private void showStatusWindow() {
        if (filterModel == null) {
            return;
        }

        // The status list is handed over only when the window is built, so it keeps showing the
        // list from the filter model present at that time.
        if (statusWindow == null) {
            StatusFilterView view = new StatusFilterView(getActivity());
            view.setList(filterModel.status);
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView statusFilterView, int position, StatusModel model) {
                    // Picking "all" clears the selection and restores the tab's default label; any
                    // other pick shows its name on the tab.
                    if (model.id.equals("all")) {
                        statusBtn.setText(R.string.status);
                        selectStatus = null;
                    } else {
                        statusBtn.setText(model.name);
                        selectStatus = model;
                    }

                    // This dismiss goes through the animated override in createFilterPop, so the
                    // popup slides out instead of vanishing.
                    statusWindow.dismiss();

                    // The reset happens before the refetch: curPage -1 makes pending page
                    // responses stale, and the empty list with its loading state is shown right
                    // away.
                    curPage = -1;
                    memberList.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();

                    refreshList();
                }
            });

            statusWindow = createFilterPop(view);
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

    private void showTypeWindow() {
        if (filterModel == null) {
            return;
        }

        // Built once from filterModel.jobs; later openings reuse this window and its list.
        if (typeWindow == null) {
            StatusFilterView view = new StatusFilterView(getActivity());
            view.setList(filterModel.jobs);
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView statusFilterView, int position, StatusModel model) {
                    // "all" clears the worker-type filter and restores the tab label; any other
                    // pick shows its name on the tab.
                    if (model.id.equals("all")) {
                        typeBtn.setText(R.string.type_of_worker);
                        selectType = null;
                    } else {
                        typeBtn.setText(model.name);
                        selectType = model;
                    }

                    typeWindow.dismiss();

                    // Same reset as the status popup: pending page responses become stale, the
                    // list is emptied, and page 0 is reloaded with the new filter.
                    curPage = -1;
                    memberList.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();

                    refreshList();
                }
            });

            typeWindow = createFilterPop(view);
            typeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    typeBtn.setSelected(false);
                }
            });
        }

        typeBtn.setSelected(true);
        showPop(typeWindow);
    }

    private void showGroupWindow() {
        if (filterModel == null) {
            return;
        }

        // The project popup differs from the other two: it has a search box, and the selected
        // project's name is shown in a separate bar instead of on the tab.
        if (groupWindow == null) {
            StatusFilterView view = new StatusFilterView(getActivity(), true);
            view.setList(filterModel.projects);

            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView statusFilterView, int position, StatusModel model) {
                    if (model.id.equals("all")) {
                        // With "all" the project bar is hidden; otherwise it becomes visible and
                        // shows the chosen project's name.
                        selectProject = null;
                        projectNameContainer.setVisibility(View.GONE);
                    } else {
                        selectProject = model;
                        projectNameContainer.setVisibility(View.VISIBLE);
                        projectNameTv.setText(model.name);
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

            groupWindow = createFilterPop(view);
            groupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    groupBtn.setSelected(false);
                }
            });

            // A search saves the text and refetches the filters with the group tab id, so the
            // success path comes back here and refreshes the project list.
            view.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String text) {
                    searchProjectName = text;
                    getFilter(R.id.btn_tab_team_group);
                }
            });
        } else {
            // On reuse the current project list is put into the existing view, so a search result
            // appears without building a new window.
            StatusFilterView view = (StatusFilterView) groupWindow.getContentView();
            view.setList(filterModel.projects);

            // If the window is already open, as it is after a search, return here so it is not
            // shown and animated a second time.
            if (groupWindow.isShowing()) {
                return;
            }
        }

        groupBtn.setSelected(true);
        showPop(groupWindow);
    }

    private void refreshList() {
        getList(0);
    }

    /**
     * Builds a full-size popup whose dismiss plays an exit animation first. isDismiss stops
     * repeated dismiss calls from restarting the animation, and the real dismiss runs only once
     * the slide ends.
     */
    private PopupWindow createFilterPop(View contentView) {
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {

            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            private void dismiss(boolean isAnimator) {
                if (isAnimator) {
                    if (!isDismiss) {
                        isDismiss = true;
                        hide();
                    }
                } else {
                    isDismiss = false;
                    // The flag is reset before the real dismiss so the same window can be shown
                    // and animated out again later.
                    super.dismiss();
                }
            }

            private void hide() {
                final ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
                animator.setTarget(getContentView());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float scale = (float) animation.getAnimatedValue();
                        // The dim alpha falls from 152 to 0 over 300 ms; halfway through it is 76.
                        getContentView().setBackgroundColor(Color.argb((int) (152 * scale), 0, 0, 0));
                    }
                });
                animator.setDuration(300).start();

                // Slides the inner container up by its own full height, mirroring the slide-in in
                // showPop.
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f);

                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Runs the real dismiss only after the slide finishes, so the content does
                        // not disappear mid-animation.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                getContentView().findViewById(R.id.ll_container).startAnimation(animation);
            }
        };
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // A tap on the dimmed root view closes the popup through the same animated dismiss.
        window.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // Setting 0 turns off the window's own transition, so only the custom fade and slide play.
        window.setAnimationStyle(0);

        return window;
    }

    /**
     * Below API 24 the popup is shown as a drop-down under tabLine. From API 24 on it is placed at
     * the bottom of tabLine's on-screen rect and given listContainer's height.
     */
    private void showPop(final PopupWindow popupWindow) {
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(tabLine);
        } else {
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);

            popupWindow.setHeight(listContainer.getHeight());
            popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }

        // The dim fades in from alpha 0 to 152 over 300 ms while the container slides down from
        // one height above into place. These are the exact reverse of hide.
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setTarget(popupWindow.getContentView());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                popupWindow.getContentView().setBackgroundColor(Color.argb((int) (152 * scale), 0, 0, 0));
            }
        });

        animator.setDuration(300).start();

        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f);

        animation.setDuration(300);
        popupWindow.getContentView().findViewById(R.id.ll_container).startAnimation(animation);
    }

    @Override
    public void onCheckedChanged(StatusButton button, boolean isChecked) {
        // Both row checkboxes and select-all arrive here, and the view id tells them apart.
        int id = button.getId();
        switch (id) {
            case R.id.cb_select:
                // A row checkbox tag holds its index into memberList.
                int listPos = (Integer) button.getTag();
                MemberModel model = memberList.get(listPos);
                // The check skips work when the model already holds this state, such as when a
                // rebind reports the same value.
                if (model.isChecked != isChecked) {
                    model.isChecked = isChecked;
                    adapter.notifyDataSetChanged();

                    // Works out whether every row is now checked. For example, with three rows
                    // where two are checked, checking the third makes allChecked true.
                    boolean allChecked = true;
                    for (MemberModel memberModel : memberList) {
                        if (!memberModel.isChecked) {
                            allChecked = false;
                            break;
                        }
                    }

                    // The listener is detached while select-all is updated, so its change is not
                    // handled as a select-all click that would overwrite every row's state.
                    selectAllCb.setOnCheckedChangeListener(null);
                    if (selectAllCb.isChecked() != allChecked) {
                        selectAllCb.setChecked(allChecked);
                    }
                    selectAllCb.setOnCheckedChangeListener(this);
                }
                break;

            case R.id.cb_select_all:
                // Select-all sets every loaded member to the new state; rows loaded by later pages
                // are not affected, and an empty list is a no-op apart from the redraw.
                for (MemberModel memberModel : memberList) {
                    memberModel.isChecked = isChecked;
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
