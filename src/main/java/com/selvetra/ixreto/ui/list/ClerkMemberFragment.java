/*
 * Shows a paged, filterable list of members with pull-to-refresh and load-more, and lets the user
 * remove checked members, open contracts, collect face data, view attendance and call a member.
 * The list request is built in getList from the search key and the project, bidding and job
 * selections, and each response is merged into memberList, which the adapter renders directly.
 * Filter options come from getFilter and are shown in drop-down popups. Picking an option clears
 * the list, resets paging and reloads from page 0. A generation counter and a page check drop
 * responses that are stale or arrive out of order.
 */
package com.selvetra.ixreto.ui.list;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HtUrl;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.BidModel;
import com.selvetra.ixreto.model.ClerkFilterZbrModel;
import com.selvetra.ixreto.model.ClerkProjectModel;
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
import com.selvetra.ixreto.ui.face.FaceCollectStartActivity;
import com.selvetra.ixreto.ui.face.SignContractNoticeActivity;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.util.Utility;
import com.selvetra.ixreto.utils.DownloadUtils;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click, load-more and check-change listener for its own tab buttons and for the
 * buttons inside each adapter row. Row buttons carry their list position in the view tag.
 */
public class ClerkMemberFragment extends HRBaseFragment implements View.OnClickListener, OnLoadMoreListener, StatusButton.OnCheckedChangeListener {

    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;

    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;

    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    @ViewInject(R.id.vi_line_1)
    private View line_1;

    @ViewInject(R.id.btn_tab_project)
    private StatusDownButton projectBtn;

    @ViewInject(R.id.btn_tab_select_bidding)
    private StatusDownButton biddingBtn;

    @ViewInject(R.id.btn_tab_worker_type)
    private StatusDownButton typeBtn;

    @ViewInject(R.id.ll_btn_container)
    private View btnContainer;

    @ViewInject(R.id.tv_btn_remove)
    private View removeBtn;

    /**
     * Stays null until the search button is pressed. After that it holds the typed text, which may
     * be empty, and getList sends it with every request.
     */
    private String searchKey = null;

    /**
     * This same list instance is handed to the adapter. Every change here is made in place and
     * then followed by notifyDataSetChanged.
     */
    private ArrayList<MemberModel> memberList = new ArrayList<>();
    private ClerkListZbfAdapter adapter;
    /**
     * Stays null until the first getFilter call succeeds. Until then, tapping a tab fetches
     * filters first and opens the popup from the success callback.
     */
    private ClerkFilterZbrModel filterModel = null;

    @ViewInject(R.id.cb_select_all)
    private StatusButton selectAllCb;

    @ViewInject(R.id.ll_tab_search_container)
    private View tabSearchContainer;

    @ViewInject(R.id.ll_tab_search_btn)
    private TextView tabSearchBtn;

    @ViewInject(R.id.rl_container)
    private View listContainer;

    @ViewInject(R.id.v_tab_line)
    private View tabLine;

    @ViewInject(R.id.ll_search_container)
    private View searchContainer;

    @ViewInject(R.id.edit_search)
    private EditText editSearch;

    @ViewInject(R.id.iv_btn_search)
    private Button searchBtn;

    private boolean isEdit = false;
    /**
     * Holds the last page merged into memberList. Filter changes set it to -1, so an in-flight
     * load-more response fails the curPage + 1 == page check and is dropped.
     */
    private int curPage = 0;
    /**
     * Is incremented by each page-0 request. A response whose captured generation no longer
     * matches is ignored, so only the newest refresh writes to the list.
     */
    private int listGeneration = 0;

    /**
     * A null selection means no filter. getList then sends null for projectId, biddingsId or
     * jobId.
     */
    private StatusModel selectProject = null;
    private StatusModel selectBidding = null;
    private StatusModel selectType;
    /**
     * Holds the keywords typed into the project and bidding popups' search boxes. They go only to
     * the filter endpoint, not to the member list request.
     */
    private String searchProjectName = "";
    private String searchBiddingName = "";

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fgm_clerk_member_list, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the layout and, judging by how the fields are used right after,
        // binds the @ViewInject fields before they are touched below.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A project passed in arguments wins over a bidding. Either one becomes the initial filter
        // and is shown in the name banner before the first request.
        if (getArguments() != null) {
            ClerkProjectModel projectModel = getArguments().getParcelable("projectModel");
            BidModel bidModel = getArguments().getParcelable("bidModel");

            if (projectModel != null) {
                selectProject = new StatusModel();
                selectProject.id = projectModel.projectId;
                selectProject.name = projectModel.projectName;

                projectNameContainer.setVisibility(View.VISIBLE);
                projectNameTv.setText(projectModel.projectName);
            } else if (bidModel != null) {
                selectBidding = new StatusModel();
                selectBidding.id = bidModel.biddingsId;
                selectBidding.name = bidModel.name;

                projectNameContainer.setVisibility(View.VISIBLE);
                projectNameTv.setText(bidModel.name);
            }
        }

        projectBtn.setOnClickListener(this);
        biddingBtn.setOnClickListener(this);
        typeBtn.setOnClickListener(this);

        removeBtn.setOnClickListener(this);
        selectAllCb.setOnCheckedChangeListener(this);

        //下拉刷新
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
            }
        });
        PtrHeader header = new PtrHeader(getActivity());
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(getActivity(), 15f), 0, ScreenUtils.dip2px(getActivity(), 10f));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Stays disabled until the first list response or error arrives, so the user cannot pull
        // during the initial load.
        ptrFrame.setEnabled(false);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        ListDecoration decoration = new ListDecoration(getActivity());
        recyclerView.addItemDecoration(decoration);

        adapter = new ClerkListZbfAdapter(getActivity(), memberList);
        adapter.setShowContractAndAttendanceBtn(true);
        adapter.setShowFaceBtn(true);
        // Opens a web page only for members whose type is 2, 3 or 4. Type 2 uses the contractor
        // URL, types 3 and 4 use the worker URL, and any other type ignores the tap.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long itemId) {
                MemberModel model = memberList.get(position);
                RedirectInfo info = new RedirectInfo();
                if (model.type == 2) {
                    info.url = HtUrl.Companion.contractor(model.infoId);
                } else if (model.type != 3 && model.type != 4) {
                    return;
                } else {
                    info.url = HtUrl.Companion.worker(model.infoId);
                }
                info.title = getString(R.string.member_info);
                WebActivity.start(getActivity(), info);
            }
        });
        // The fragment also handles row check boxes and row buttons, which reach onCheckedChanged
        // and onClick with the row position stored in the view tag.
        adapter.setOnCheckedChangeListener(this);
        adapter.setOnClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);

        emptyView.setLoading();


        // Toggles the search panel and colours the tab text to show whether the panel is open.
        tabSearchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchContainer.getVisibility() == View.GONE) {
                    tabSearchBtn.setTextColor(getResColor(R.color.color39AC6A));
                    searchContainer.setVisibility(View.VISIBLE);
                } else {
                    tabSearchBtn.setTextColor(getResColor(R.color.colorTextGray));
                    searchContainer.setVisibility(View.GONE);
                }
            }
        });

        // Closes the panel and reloads from page 0 with the new key. Unlike a filter change, the
        // current list stays visible until the response replaces it.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabSearchBtn.setTextColor(getResColor(R.color.colorTextGray));
                searchContainer.setVisibility(View.GONE);

                searchKey = editSearch.getText().toString();
                refreshList();
            }
        });

        // clickId 0 makes this a background fetch: no popup opens and errors are not toasted. The
        // list request is sent in parallel.
        getFilter(0);
        getList(0);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tab_project:
                // Each filter tab opens its popup at once if options are loaded. Otherwise it
                // fetches them, passing its own id so the success callback can open the matching
                // popup.
                if (filterModel != null) {
                    showGroupWindow();
                } else {
                    getFilter(R.id.btn_tab_project);
                }
                break;
            case R.id.btn_tab_select_bidding:
                if (filterModel != null) {
                    showBiddingWindow();
                } else {
                    getFilter(R.id.btn_tab_select_bidding);
                }
                break;
            case R.id.btn_tab_team_group:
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
            case R.id.tv_btn_remove:
                // Collects the infoId of every checked member. With none checked, a toast is shown
                // and no dialog appears.
                ArrayList<String> idList = new ArrayList<>();
                for (MemberModel model : memberList) {
                    if (model.isChecked) {
                        idList.add(model.infoId);
                    }
                }
                if (idList.isEmpty()) {
                    ToastManager.show(getActivity(), R.string.pls_select_object);
                    return;
                }
                showRemoveDialog(idList);
                break;
            case R.id.tv_btn_read_contract:
                // Row buttons store their adapter position as an Integer tag, which indexes
                // memberList directly.
                int contractPos = (int) v.getTag();
                final MemberModel contractModel = this.memberList.get(contractPos);
                // An unsigned member goes to the sign-notice screen with request code 904, the
                // same code onActivityResult checks before applying updated member fields.
                if (!contractModel.signed) {
                    Intent intent = new Intent(getActivity(), SignContractNoticeActivity.class);
                    intent.putExtra("memberModel", contractModel);
                    getActivity().startActivityForResult(intent, 904);
                    return;
                }

                // A signed contract is downloaded into the app cache directory, with the progress
                // dialog shown until the callback ends. On failure the dialog just closes.
                String url = ImageUtil.getFullUrl(contractModel.contractUrl);
                String dir = StorageUtils.getCacheDirectory(getActivity()).getAbsolutePath();
                showCustomDialog();
                DownloadUtils.getObj().getFileByUrl(url, contractModel.contractUrl, dir, new DownloadUtils.DownloadCallback() {
                    @Override
                    public void onFailure() {
                        dismissCustomDialog();
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(File file) {
                        dismissCustomDialog();
                        final String pdf_path = file.getAbsolutePath();
                        // Posting to mainHandler makes the file reader open on the main thread,
                        // whatever thread the download callback runs on.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                HashMap<String, String> sdk_hashMap = new HashMap<>();
                                sdk_hashMap.put("style", "1");
                                sdk_hashMap.put("local", "true");
                                QbSdk.openFileReader(getActivity(), pdf_path, sdk_hashMap, new ValueCallback() {
                                    @Override
                                    public void onReceiveValue(Object value) {
                                    }
                                });
                            }
                        });
                    }
                });
                break;
            case R.id.tv_btn_face_update:
            case R.id.tv_btn_face_entry:
                // Both face buttons launch the same collection screen with the row's member.
                // Request code 904 lets the returned model update the row.
                int facePos = (int) v.getTag();
                MemberModel model = this.memberList.get(facePos);
                Intent intent = new Intent(getActivity(), FaceCollectStartActivity.class);
                intent.putExtra("memberModel", model);
                getActivity().startActivityForResult(intent, 904);
                break;
            case R.id.tv_btn_attendance:
                int attendancePos = (int) v.getTag();
                MemberModel memberModel = this.memberList.get(attendancePos);

                RedirectInfo info = new RedirectInfo();
                info.title = "考勤记录";
                // Builds a relative path from the member's projectId, biddingsId and userId. For
                // example, project p1, bidding b2 and user u3 give
                // /app.html#/attendance/member_biddings_attendance/p1/b2/u3.
                info.url = "/app.html#/attendance/member_biddings_attendance/" + memberModel.projectId + "/" + memberModel.biddingsId + "/" + memberModel.userId;
                WebActivity.start(getActivity(), info);
                break;
            case R.id.tv_mobile_icon:
            case R.id.tv_mobile_text:
                int mobilePos = (int) v.getTag();
                String mobile = memberList.get(mobilePos).contactPhone;
                Utility.callPhone(getContext(), mobile);
                break;

            default:
                break;
        }
    }

    /**
     * The removal request is sent only after the user confirms.
     */
    private void showRemoveDialog(final ArrayList<String> list) {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.fire_sure).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                remove(list);
            }
        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void remove(final ArrayList<String> list) {
        showCustomDialog();
        // Sends the ids as a String array.
        Disposable disposable = RetrofitClient.getNetworkService().memberFireZbf(list.toArray(new String[list.size()]))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object p, String msg) {
                        dismissCustomDialog();

                        // On success, members whose infoId was sent are removed locally instead of
                        // reloading. Several rows sharing one infoId are all removed.
                        ArrayList<MemberModel> removeList = new ArrayList<>();
                        for (MemberModel model : memberList) {
                            if (list.contains(model.infoId)) {
                                removeList.add(model);
                            }
                        }
                        memberList.removeAll(removeList);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();

                        RetrofitClient.toastNetError(getActivity(), throwable);
                    }
                });
        // Adding the subscription to the shared composite lets the base fragment dispose it
        // together with the others.
        getCompositeDisposable().add(disposable);
    }

    private void getList(final int page) {
        // Only a page-0 request starts a new generation. A load-more request reuses the current
        // one, so a refresh started after it invalidates its response.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("type", 1)
                .addParam("searchKey", searchKey)
                .addParam("projectId", selectProject == null ? null : selectProject.id)
                .addParam("biddingsId", selectBidding == null ? null : selectBidding.id)
                .addParam("jobId", selectType == null ? null : selectType.id)
                .create();
        Disposable disposable = RetrofitClient.getNetworkService().getClerkListZbf(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<MemberModel>>() {
                    @Override
                    public void accept(Page<MemberModel> msgPage, String msg) {
                        // Drops responses that belong to an older refresh.
                        if (generation != listGeneration) return;
                        // Page 0 replaces the list and sets the load-more footer from the last
                        // flag.
                        if (page == 0) {
                            curPage = 0;
                            memberList.clear();
                            if (msgPage.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else {
                            // Load-more pages are accepted only in sequence. For example, with
                            // curPage 2 a response for page 3 is merged and sets curPage to 3, and
                            // a second response for page 3 then fails 3 + 1 != 3 and is discarded.
                            if (curPage + 1 != page) {
                                return;
                            }
                            //不是第一页
                            curPage = page;
                            recyclerView.setNoMore(msgPage.last);
                        }

                        // Any successful response, even an empty page, switches the empty view out
                        // of its loading state and completes the pull-to-refresh.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();

                        memberList.addAll(msgPage.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed first page ends the refresh, enables pulling and shows the
                        // error. A failed later page leaves the list as it is and only sets the
                        // no-more flag to false, so the end-of-list state is not shown.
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
        // The bidding options depend on the selected project. An empty string is sent when no
        // project is selected.
        String projectId = selectProject == null ? "" : selectProject.id;
        Disposable disposable = RetrofitClient.getNetworkService().getClerkListFilterZbf(searchProjectName, projectId, searchBiddingName).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ZrConsumer<ClerkFilterZbrModel>() {

            @Override
            public void accept(ClerkFilterZbrModel model, String msg) {
                filterModel = model;
                // A synthetic "all" entry with id "all" is put at the head of each option list and
                // marked selected. The popups treat picking it as clearing that filter.
                FriendFilterModel allProject = new FriendFilterModel();
                allProject.name = getString(R.string.all);
                allProject.id = "all";
                allProject.isSelected = true;
                filterModel.projects.add(0, allProject);

                StatusModel allBidding = new StatusModel();
                allBidding.name = getString(R.string.all);
                allBidding.id = "all";
                allBidding.isSelected = true;
                filterModel.biddings.add(0, allBidding);

                StatusModel allStatus = new StatusModel();
                allStatus.name = getString(R.string.all);
                allStatus.id = "all";
                allStatus.isSelected = true;
                filterModel.status.add(0, allStatus);

                StatusModel allJob = new StatusModel();
                allJob.name = getString(R.string.all);
                allJob.id = "all";
                allJob.isSelected = true;
                filterModel.jobs.add(0, allJob);

                // Only the project and bidding tabs reopen a popup here. Other ids, such as the
                // one passed after a project pick, just refresh filterModel.
                if (clickId == R.id.btn_tab_project) {
                    showGroupWindow();
                } else if (clickId == R.id.btn_tab_select_bidding) {
                    showBiddingWindow();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Background fetches, called with clickId 0, fail silently. User-triggered ones
                // show a network error toast.
                if (clickId > 0) {
                    RetrofitClient.toastNetError(getActivity(), throwable);
                }
            }
        });
        getCompositeDisposable().add(disposable);
    }

    @Override
    public void onLoadMore() {
        getList(curPage + 1);
    }

    /**
     * Toggles edit mode in the adapter and shows or hides the bottom bar that holds the select-all
     * box and the remove button.
     */
    public void editClick() {
        isEdit = !isEdit;
        adapter.setEdit(isEdit);
        btnContainer.setVisibility(isEdit ? View.VISIBLE : View.GONE);
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Each popup is built once on first use and reused afterwards. Filter changes update a popup's
     * content instead of recreating it.
     */
    private PopupWindow typeWindow;
    private PopupWindow groupWindow;
    private PopupWindow projectWindow;
    private PopupWindow biddingWindow;

    /**
     * The banner shows the current project and/or bidding, or is hidden when neither is selected.
     */
    @ViewInject(R.id.ll_project_name_container)
    private View projectNameContainer;

    @ViewInject(R.id.tv_project_name)
    private TextView projectNameTv;

    private void showTypeWindow() {
        if (filterModel == null) {
            return;
        }

        // The job options are copied into a new list that is passed only when the popup is first
        // built, so later filter refreshes do not change the options shown here.
        ArrayList<StatusModel> list = new ArrayList<>();
        list.addAll(filterModel.jobs);
        if (typeWindow == null) {
            StatusFilterView view = new StatusFilterView(getActivity());
            view.setList(list);
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel item) {
                    // Choosing "all" clears the job filter and restores the tab's default label.
                    // Any other option becomes selectType and labels the tab.
                    if (item.id.equals("all")) {
                        typeBtn.setText(R.string.type_of_worker);
                        selectType = null;
                    } else {
                        typeBtn.setText(item.name);
                        selectType = item;
                    }

                    typeWindow.dismiss();

                    // Clears the list and shows loading before reloading from page 0. Setting
                    // curPage to -1 also makes any pending load-more response fail its page check.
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
        // The tab stays highlighted while the popup is open. The dismiss listener clears the
        // highlight.
        typeBtn.setSelected(true);
        showPop(typeWindow);
    }

    private void showGroupWindow() {
        if (filterModel == null) {
            return;
        }

        if (groupWindow == null) {
            StatusFilterView view = new StatusFilterView(getActivity(), true);
            view.setList(filterModel.projects);
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel item) {
                    // Changing the project clears the bidding selection, its search keyword and
                    // the text in the bidding popup's search box, because the bidding options
                    // depend on the project.
                    selectBidding = null;
                    searchBiddingName = "";
                    if (biddingWindow != null) {
                        View contentView = biddingWindow.getContentView();
                        EditText editText = contentView.findViewById(R.id.edit_search);
                        if (editText != null) {
                            editText.setText("");
                        }
                    }

                    // Picking "all" clears the project filter and hides the banner. Otherwise the
                    // banner shows the project name.
                    if (item.id.equals("all")) {
                        selectProject = null;
                        projectNameContainer.setVisibility(View.GONE);
                    } else {
                        selectProject = item;
                        projectNameContainer.setVisibility(View.VISIBLE);
                        projectNameTv.setText(item.name);
                    }
                    // Refetches the filters for the new project. This id opens no popup but lets
                    // errors toast, and the refreshed biddings reach the bidding popup the next
                    // time it is shown.
                    getFilter(R.id.btn_tab_team_group);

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
                    projectBtn.setSelected(false);
                }
            });

            // A search in the project popup refetches filters with the keyword. The success
            // callback comes back here, so the else branch below replaces the list in the popup
            // that is already open.
            view.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String key) {
                    searchProjectName = key;
                    getFilter(R.id.btn_tab_project);
                }
            });
        } else {
            // On reuse, the popup gets the latest project list. If it is already showing, the
            // method only refreshes the list and does not show it again.
            StatusFilterView view = (StatusFilterView) groupWindow.getContentView();
            view.setList(filterModel.projects);
            if (groupWindow.isShowing()) {
                return;
            }
        }
        projectBtn.setSelected(true);

        showPop(groupWindow);
    }

    private void showBiddingWindow() {
        if (filterModel == null) {
            return;
        }

        if (biddingWindow == null) {
            StatusFilterView view = new StatusFilterView(getActivity(), true);
            view.setList(filterModel.biddings);
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int position, StatusModel item) {
                    // Picking "all" clears the bidding. The banner then falls back to the project
                    // name, or is hidden when there is no project.
                    if (item.id.equals("all")) {
                        selectBidding = null;
                        if (selectProject == null) {
                            projectNameContainer.setVisibility(View.GONE);
                        } else {
                            projectNameTv.setText(selectProject.name);
                        }
                    } else {
                        selectBidding = item;
                        projectNameContainer.setVisibility(View.VISIBLE);
                        String name;
                        // With both selected, the banner joins the names with a dash. For example,
                        // project "A" and bidding "B" show "A-B".
                        if (selectProject == null) {
                            name = item.name;
                        } else {
                            name = selectProject.name + "-" + item.name;
                        }
                        projectNameTv.setText(name);
                    }

                    biddingWindow.dismiss();

                    curPage = -1;
                    memberList.clear();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();

                    refreshList();
                }
            });
            biddingWindow = createFilterPop(view);
            biddingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    biddingBtn.setSelected(false);
                }
            });

            view.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String key) {
                    searchBiddingName = key;
                    getFilter(R.id.btn_tab_select_bidding);
                }
            });
        } else {
            // As with the project popup, a search result only refreshes the list when the popup is
            // already open.
            StatusFilterView view = (StatusFilterView) biddingWindow.getContentView();
            view.setList(filterModel.biddings);
            if (biddingWindow.isShowing()) {
                return;
            }
        }
        biddingBtn.setSelected(true);
        showPop(biddingWindow);
    }

    private void refreshList() {
        getList(0);
    }

    private PopupWindow createFilterPop(View view) {
        // The -1 width and height equal MATCH_PARENT. dismiss is overridden so every dismissal
        // first plays a closing animation.
        final PopupWindow window = new PopupWindow(view, -1, -1, true) {
            // Is set while the closing animation runs, so repeated dismiss calls, such as a
            // backdrop tap during the animation, start only one animation.
            private boolean isDismiss = false;

            @Override
            public void dismiss() {
                dismiss(true);
            }

            // true means animate first. false is called when the slide-out ends: it resets the
            // flag for the next opening and performs the real dismissal.
            private void dismiss(boolean hasAnim) {
                if (hasAnim) {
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
                // Over 300 ms, the backdrop alpha falls from 152 to 0 while the panel slides up by
                // its own height.
                ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
                animator.setTarget(getContentView());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        getContentView().setBackgroundColor(Color.argb((int) (((Float) valueAnimator.getAnimatedValue()) * 152), 0, 0, 0));
                    }
                });
                animator.setDuration(300).start();

                TranslateAnimation animation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0f,
                        TranslateAnimation.RELATIVE_TO_SELF, -1f);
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
                // Expects the content view to contain a child with id ll_container. Only that
                // panel slides, while the whole content view fades.
                getContentView().findViewById(R.id.ll_container).startAnimation(animation);
            }
        };
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view fills the window behind the panel, so a tap on the dimmed area
        // dismisses the popup with the animation.
        window.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
        // Style 0 turns off the window's own transition so only the custom animations play.
        window.setAnimationStyle(0);
        return window;
    }

    private void showPop(final PopupWindow window) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // Below API 24 the popup drops down from tabLine. From API 24 on it is placed at the
        // bottom of tabLine's on-screen rect and given the list container's height.
        if (sdkVersion < 24) {
            window.showAsDropDown(tabLine);
        } else {
            Rect rect = new Rect();
            tabLine.getGlobalVisibleRect(rect);
            window.setHeight(listContainer.getHeight());
            window.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
        }

        // Mirrors the closing animation: the backdrop alpha rises from 0 to 152 over 300 ms while
        // the panel slides down from one panel height above.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setTarget(window.getContentView());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                window.getContentView().setBackgroundColor(Color.argb((int) (((Float) valueAnimator.getAnimatedValue()) * 152), 0, 0, 0));
            }
        });
        animator.setDuration(300).start();

        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        window.getContentView().findViewById(R.id.ll_container).startAnimation(animation);
    }

    @Override
    public void onCheckedChanged(StatusButton btn, boolean isChecked) {
        switch (btn.getId()) {
            case R.id.cb_select_all:
                // Select-all sets every member's checked flag to the box state.
                for (MemberModel model : memberList) {
                    model.isChecked = isChecked;
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.cb_select:
                int pos = (int) btn.getTag();
                // Only a real change is applied, so a callback repeating the current state, for
                // example during rebinding, causes no work.
                if (memberList.get(pos).isChecked != isChecked) {
                    memberList.get(pos).isChecked = isChecked;
                    adapter.notifyDataSetChanged();

                    // The header box should be checked only if every member is checked. For
                    // example, with 3 rows of which 2 are checked, checking the third makes
                    // selectAll true.
                    boolean selectAll = true;
                    for (MemberModel model : memberList) {
                        if (!model.isChecked) {
                            selectAll = false;
                            break;
                        }
                    }
                    // The listener is detached while the header box is updated. Otherwise
                    // unchecking one row would also fire the select-all branch and uncheck every
                    // row.
                    selectAllCb.setOnCheckedChangeListener(null);
                    if (selectAllCb.isChecked() != selectAll) {
                        selectAllCb.setChecked(selectAll);
                    }
                    selectAllCb.setOnCheckedChangeListener(this);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies the result of the sign or face screens, both started with request code 904. The
        // returned member's fields are copied into every row with the same userId, and the list is
        // redrawn.
        if (resultCode == Activity.RESULT_OK && memberList != null && requestCode == 904) {
            MemberModel model = data.getParcelableExtra("memberModel");
            for (MemberModel m : memberList) {
                if (m.userId.equals(model.userId)) {
                    m.signed = model.signed;
                    m.faceId = model.faceId;
                    m.picture = model.picture;
                    m.contractUrl = model.contractUrl;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Is bound to the main looper so download callbacks can hand UI work to the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
}
