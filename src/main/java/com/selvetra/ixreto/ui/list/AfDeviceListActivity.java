/*
 * Shows a paged, filterable list of devices, with pull-to-refresh and load-more. Each page is
 * fetched from the network service through RxJava: work runs on the io scheduler and results
 * arrive on the main thread. Filter options (type, status, project) load separately into
 * `filterModel` and are picked from animated drop-down popups. A choice clears the list and
 * reloads page 0. `curPage` and `listGeneration` together decide which responses still apply, so
 * replies to superseded requests are dropped. Item actions open detail or edit screens, delete a
 * device after confirmation, or open the add screen for the selected project.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.DeviceFilterModel;
import com.selvetra.ixreto.model.DeviceModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.User;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.util.StringUtil;
import com.selvetra.ixreto.widget.EmptyView;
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
import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the click listener for the tab buttons, the right title button and the adapter's
 * edit and delete views, and as the load-more listener of the recycler view.
 */
public class AfDeviceListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.btn_tab_status)
    private StatusDownButton statusBtn;
    @ViewInject(R.id.btn_tab_type)
    private StatusDownButton typeBtn;
    @ViewInject(R.id.btn_tab_project)
    private StatusDownButton projectBtn;
    @ViewInject(R.id.tv_project_name)
    private TextView projectNameTv;
    @ViewInject(R.id.ll_project_name_container)
    private View projectNameContainer;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    @ViewInject(R.id.v_tab_line)
    private View tabLine;
    @ViewInject(R.id.rl_container)
    private View listContainer;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.tv_btn_right)
    private View rightBtn;
    @ViewInject(R.id.rl_project_bar)
    private View projectBar;

    /**
     * Backing list of loaded devices, created lazily by `getWorkerModels`. It is given to the
     * adapter, and the activity itself clears it, appends to it and removes from it, then calls
     * `notifyDataSetChanged`.
     */
    private ArrayList<DeviceModel> workerModels;
    private AfDeviceListAdapter adapter;
    /**
     * Null until the first `getFilter` call succeeds. The tab handlers check it to choose between
     * opening a popup and fetching the filter first.
     */
    private DeviceFilterModel filterModel = null;
    /**
     * Maps each status entry's `value` to its display name. It is filled whenever filter data
     * arrives.
     */
    private HashMap<String, String> statusMap = new HashMap<>();
    /**
     * Each popup is built on first use and then reused, so the filter view and listeners inside it
     * are created once per activity.
     */
    private PopupWindow typeWindow;
    private PopupWindow statusWindow;
    private PopupWindow projectWindow;
    /**
     * A null selection means "all", and the matching request parameter is then sent as null.
     */
    private StatusModel selectedType = null;
    private StatusModel selectedStatus = null;
    private StatusModel selectedProject = null;
    /**
     * Keyword typed into the project popup's search box. `getFilter` sends it, so it narrows the
     * project list the server returns.
     */
    private String searchProjectName = "";
    /**
     * Request code for the edit screens. `onActivityResult` reloads the list only for this code
     * together with RESULT_OK.
     */
    private static final int EDIT_DEVICE_CODE = 100;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), AfDeviceListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_device_list);
    }

    /**
     * Index of the last page merged into the list. It is set to -1 right after a filter change, so
     * a load-more fired before the reload finishes asks for page 0 (curPage + 1 = 0).
     */
    private int curPage = 0;
    /**
     * Bumped by every page-0 request. Later pages reuse the current value, so a reply is applied
     * only if no newer page-0 request has started since it was sent.
     */
    private int listGeneration = 0;

    /**
     * Wires refresh, list, adapter and tab listeners, then starts the filter fetch and the first
     * page fetch in parallel. The filter fetch is called with id 0, so its result opens no popup
     * and its failure shows no toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = AppManager.shared.getUser();
        // The add button is hidden only for the single user combination type 0 with role 5, and
        // visible for all others.
        rightBtn.setVisibility(user.type == 0 && user.role == 5 ? View.GONE : View.VISIBLE);
        rightBtn.setOnClickListener(this);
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
        PtrHeader header = new PtrHeader(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the header spans the width and takes its
        // own height, with 15dp top and 10dp bottom padding added below.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        int offset = ScreenUtils.dip2px(this, 15);
        int offsetBot = ScreenUtils.dip2px(this, 10);
        header.setPadding(0, offset, 0, offsetBot);
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays off until the first page-0 request returns, whether it succeeds or
        // fails, so a pull cannot overlap the initial load.
        ptrFrame.setEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter also sends clicks on the `tv_edit` and `tv_delete` views to this activity,
        // with the row position stored as the view's tag.
        adapter = new AfDeviceListAdapter(this, getWorkerModels());
        adapter.setOnClickListener(this);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // 门禁、闸机打开详情
                DeviceModel model = workerModels.get(position);
                // Only type ids "1" and "2" have a detail screen. Tapping a row of any other type
                // does nothing.
                if ("1".equals(model.doorControlTypeId)) {
                    AfMenjinDetailActivity.start(AfDeviceListActivity.this, model);
                } else if ("2".equals(model.doorControlTypeId)) {
                    AfZhajiDetailActivity.start(AfDeviceListActivity.this, model);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // The empty view shows the loading state until a reply calls `setEmpty`.
        emptyView.setLoading();
        typeBtn.setOnClickListener(this);
        statusBtn.setOnClickListener(this);
        projectBtn.setOnClickListener(this);
        getFilter(0);
        getList(0);
    }

    /**
     * Requests the page after the last merged one. With curPage 2 this asks for page 3, which is
     * accepted only if curPage is still 2 when the reply arrives.
     */
    @Override
    public void onLoadMore() {
        getList(curPage + 1);
    }

    /**
     * Fetches one page of 100 devices with the current filters. Page 0 replaces the list and
     * starts a new generation; later pages append. Replies are matched against `listGeneration`
     * and `curPage` before anything changes, and the subscription is added to the composite
     * disposable.
     */
    private void getList(final int page) {
        // Pre-increment, so the request keeps the new value. Example: if listGeneration is 3, a
        // page-0 call stores 4 in both; a page-2 call stores 3 and changes nothing.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // The type id and status value arrive as strings and are converted with
        // `StringUtil.toInt`, while the project id is sent as the raw string.
        Map<String, Object> map = new NetParams.Builder()
                .addParam("page", page)
                .addParam("size", 100)
                .addParam("doorControlTypeId", selectedType == null ? null : StringUtil.toInt(selectedType.id))//门禁类型id
                .addParam("status", selectedStatus == null ? null : StringUtil.toInt(selectedStatus.value))
                .addParam("projectId", selectedProject == null ? null : selectedProject.id)
                .create();
        Disposable disposable = RetrofitClient.getNetworkService()
                .getDeviceList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<DeviceModel>>() {
                               @Override
                               public void accept(Page<DeviceModel> pageResult, String msg) {
                                   // A newer page-0 request has started since this one, for
                                   // example after a filter change or a pull, so this result
                                   // belongs to an outdated query and is discarded.
                                   if (generation != listGeneration) return;
                                   // A first page resets the cursor and empties the list before
                                   // the new content is appended below. The `last` flag decides
                                   // whether load-more stays enabled.
                                   if (page == 0) {
                                       curPage = 0;
                                       clearWorderModels();
                                       if (pageResult.last) {
                                           recyclerView.setNoMore(true);
                                       } else {
                                           recyclerView.resetNoMore();
                                       }

                                   } else if (curPage + 1 == page) {
                                       // Accepted only when this is exactly the next page. A
                                       // duplicate or out-of-order reply, for example page 3
                                       // arriving while curPage is already 3, falls to the return
                                       // below.
                                       curPage = page;
                                       recyclerView.setNoMore(pageResult.last);
                                   } else {
                                       return;
                                   }
                                   // Reached only for accepted pages. It ends the loading state,
                                   // enables pull-to-refresh and stops any running refresh
                                   // animation before the rows are added.
                                   emptyView.setEmpty(true);
                                   ptrFrame.setEnabled(true);
                                   ptrFrame.refreshComplete();
                                   // Appends in server order. Page 0 was cleared above, so after
                                   // it only its own rows remain.
                                   getWorkerModels().addAll(pageResult.content);
                                   adapter.notifyDataSetChanged();
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable e) throws Exception {
                                   // A failed first page ends the refresh, passes false to the
                                   // empty view and shows a network error toast. A failed later
                                   // page keeps the rows already loaded and only resets the
                                   // no-more flag to false.
                                   if (page == 0) {
                                       ptrFrame.setEnabled(true);
                                       ptrFrame.refreshComplete();
                                       emptyView.setEmpty(false);
                                       RetrofitClient.toastNetError(AfDeviceListActivity.this, e);
                                   } else {
                                       recyclerView.setNoMore(false);
                                   }
                               }
                           }
                );
        getCompositeDisposable().add(disposable);
    }

    /**
     * Dispatches by view id. The three tabs open their popup when filter data is present;
     * otherwise they fetch it first and pass their own id, so the popup opens once the data
     * arrives.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_tab_status:
                if (filterModel != null) {
                    showStatusWindow();
                } else {
                    getFilter(view.getId());
                }
                break;
            case R.id.btn_tab_type:
                if (filterModel != null) {
                    showTypeWindow();
                } else {
                    getFilter(view.getId());
                }
                break;
            case R.id.btn_tab_project:
                if (filterModel != null) {
                    showProjectWindow();
                } else {
                    getFilter(view.getId());
                }
                break;
            // Adding a device needs a concrete project. With "all" selected, `selectedProject` is
            // null and only a toast is shown.
            case R.id.tv_btn_right:
                if (selectedProject == null) {
                    Toast.makeText(this, R.string.select_project_first, Toast.LENGTH_SHORT).show();
                    return;
                }
                AfAddDeviceActivity.start(this, selectedProject);
                break;
            // Opens the project picker with the loaded project list, which includes the "all"
            // entry inserted by `getFilter`. It does nothing until filter data exists.
            case R.id.rl_project_bar:
                if (filterModel == null) {
                    return;
                }
                AfProjectSelectActivity.start(this, 0, filterModel.getProjects());
                break;
            // Chooses the edit screen from the device's type id. Each screen is started with
            // `EDIT_DEVICE_CODE`, so saving reloads the list. Type ids not listed here open
            // nothing.
            case R.id.tv_edit:
                // The adapter stores the row position as an Integer tag. Unboxing it into int
                // fails if the tag is absent.
                int position = (int) view.getTag();
                DeviceModel model = workerModels.get(position);
                String doorControlTypeId = model.doorControlTypeId;
                if ("1".equals(doorControlTypeId)) {// 人脸识别门禁
                    AfAddMenjinActivity.start(this, model, EDIT_DEVICE_CODE);
                } else if ("2".equals(doorControlTypeId)) {// 卡口设备
                    AfAddZhajiActivity.start(this, model, EDIT_DEVICE_CODE);
                } else if ("13".equals(doorControlTypeId)) {// 人脸考勤
                    AfAddKaoqinCameraActivity.start(this, model, EDIT_DEVICE_CODE);
                } else if ("4".equals(doorControlTypeId)) {// 监控设备
                    AfAddJiankongActivity.start(this, model, EDIT_DEVICE_CODE);
                } else if ("5".equals(doorControlTypeId)) {// 塔吊设备
                    AfAddTajiActivity.start(this, model, EDIT_DEVICE_CODE);
                } else if ("6".equals(doorControlTypeId)) {// 扬尘设备
                    AfAddYangchenActivity.start(this, model, EDIT_DEVICE_CODE);
                } else if ("10".equals(doorControlTypeId)) {// 升降机设备
                    AfAddShengjiangjiActivity.start(this, model, EDIT_DEVICE_CODE);
                } else if ("11".equals(doorControlTypeId)) {// 卸料平台
                    AfAddXieliaopingtaiActivity.start(this, model, EDIT_DEVICE_CODE);
                } else if ("7".equals(doorControlTypeId)) {// 巡检设备
                    AfAddXunjianshebeiActivity.start(this, model, EDIT_DEVICE_CODE);
                }
                break;
            // The position is captured when the dialog is built. `delDevice` reads the row at that
            // index only when OK is pressed.
            case R.id.tv_delete:
                final int pos = (int) view.getTag();
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.delete_device)
                        .setMessage(R.string.confirm_delete_device)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delDevice(pos);
                            }
                        }).setNegativeButton(R.string.cancel, null).create();
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the progress dialog, asks the server to delete the device at `pos` in the current
     * list, then removes that row locally on success. Both outcomes close the progress dialog.
     */
    private void delDevice(final int pos) {
        DeviceModel model = workerModels.get(pos);
        showCustomDialog();
        RetrofitClient.getNetworkService()
                .deleteDevice(model.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                               @Override
                               public void accept(Object data, String msg) {
                                   dismissCustomDialog();
                                   // Checks that `pos` is still inside the list, which can shrink
                                   // between the request and the reply, before removing that
                                   // index.
                                   if (workerModels != null && pos < workerModels.size()) {
                                       workerModels.remove(pos);
                                       adapter.notifyDataSetChanged();
                                   }
                                   ToastManager.show(AfDeviceListActivity.this, "删除设备成功");
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable e) throws Exception {
                                   dismissCustomDialog();
                                   RetrofitClient.toastNetError(AfDeviceListActivity.this, e);
                               }
                           }
                );
    }

    /**
     * Creates the backing list on first access, so callers never get null. `onCreate` calls it
     * before the adapter exists.
     */
    private ArrayList<DeviceModel> getWorkerModels() {
        if (workerModels == null) {
            workerModels = new ArrayList<>();
        }
        return workerModels;
    }

    private void clearWorderModels() {
        if (workerModels != null) {
            workerModels.clear();
        }

    }

    /**
     * Loads the filter options for the current `searchProjectName` and stores them in
     * `filterModel`. `clickId` names the tab whose popup should open afterwards; 0 opens none and
     * also keeps errors silent.
     */
    private void getFilter(final int clickId) {
        Disposable disposable = RetrofitClient.getNetworkService()
                .getDeviceFilter(searchProjectName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<DeviceFilterModel>() {
                               @Override
                               public void accept(DeviceFilterModel model, String msg) {
                                   filterModel = model;
                                   StatusModel sModel = new StatusModel();
                                   sModel.name = getString(R.string.all);
                                   sModel.id = "all";
                                   sModel.isSelected = true;
                                   // Each list gets a selected "all" entry with id "all" at index
                                   // 0. The popup handlers test that id to clear the matching
                                   // filter.
                                   filterModel.getTypes().add(0, sModel);

                                   sModel = new StatusModel();
                                   sModel.name = getString(R.string.all);
                                   sModel.id = "all";
                                   sModel.isSelected = true;
                                   filterModel.getStatus().add(0, sModel);

                                   // Runs after the "all" entry is inserted, so that entry is
                                   // mapped too, keyed by whatever `value` it holds.
                                   for (StatusModel m : filterModel.getStatus()) {
                                       statusMap.put(m.value, m.getName());
                                   }

                                   sModel = new StatusModel();
                                   sModel.name = getString(R.string.all);
                                   sModel.id = "all";
                                   sModel.isSelected = true;
                                   filterModel.getProjects().add(0, sModel);

                                   // Opens the popup for the tab that triggered the fetch. For the
                                   // project search this reaches `showProjectWindow`, which
                                   // refreshes the popup already on screen.
                                   if (clickId == R.id.btn_tab_status) {
                                       showStatusWindow();
                                   } else if (clickId == R.id.btn_tab_type) {
                                       showTypeWindow();
                                   } else if (clickId == R.id.btn_tab_project) {
                                       showProjectWindow();
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable e) throws Exception {
                                   // Errors are only shown for fetches the user started. The
                                   // startup fetch passes 0 and fails silently.
                                   if (clickId > 0) {
                                       RetrofitClient.toastNetError(AfDeviceListActivity.this, e);
                                   }
                               }
                           }
                );
        getCompositeDisposable().add(disposable);
    }

    /**
     * 类型选择框
     */
    private void showTypeWindow() {
        if (filterModel == null) {
            return;
        }
        // The first call builds the filter view from `filterModel.getTypes()` and keeps it in
        // `typeWindow`. Later calls only show it again.
        if (typeWindow == null) {
            StatusFilterView view = new StatusFilterView(this);
            view.setList(filterModel.getTypes());
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int checkedId, StatusModel statusModel) {
                    if (statusModel.id.equals("all")) {
                        typeBtn.setText(R.string.type);
                        selectedType = null;
                    } else {
                        typeBtn.setText(statusModel.getItemName());
                        selectedType = statusModel;
                    }
                    typeWindow.dismiss();
                    // Resets the cursor, empties the rows and the no-more state, shows loading,
                    // then reloads page 0 with the new filter. The page-0 call also starts a new
                    // generation, so any in-flight page is ignored.
                    curPage = -1;
                    clearWorderModels();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    // Runs after `typeWindow.dismiss()` has started the closing animation, so the
                    // popup slides away while the new page loads.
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

    /**
     * 状态选择框
     */
    private void showStatusWindow() {
        if (filterModel == null) {
            return;
        }
        if (statusWindow == null) {
            StatusFilterView view = new StatusFilterView(this);
            view.setList(filterModel.getStatus());
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int checkedId, StatusModel statusModel) {
                    if (statusModel.id.equals("all")) {
                        statusBtn.setText(R.string.status);
                        selectedStatus = null;
                    } else {
                        statusBtn.setText(statusModel.name);
                        selectedStatus = statusModel;
                    }
                    statusWindow.dismiss();
                    curPage = -1;
                    clearWorderModels();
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

    /**
     * 工程
     */
    private void showProjectWindow() {
        if (filterModel == null) {
            return;
        }
        if (projectWindow == null) {
            // The extra `true` argument gives this filter view a search box, whose listener is set
            // further down.
            StatusFilterView view = new StatusFilterView(this, true);

            view.setList(filterModel.getProjects());
            view.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
                @Override
                public void onItemClick(StatusFilterView view, int checkedId, StatusModel statusModel) {
                    // Choosing "all" hides the project name bar. Any other project shows its name
                    // there, while the tab label stays unchanged.
                    if (statusModel.id.equals("all")) {
                        projectBtn.setText(R.string.project);
                        selectedProject = null;
                        projectNameContainer.setVisibility(View.GONE);
                    } else {
                        projectNameContainer.setVisibility(View.VISIBLE);
                        projectNameTv.setText(statusModel.name);
                        selectedProject = statusModel;
                    }
                    projectWindow.dismiss();
                    curPage = -1;
                    clearWorderModels();
                    recyclerView.resetNoMore();
                    emptyView.setLoading();
                    adapter.notifyDataSetChanged();
                    refreshList();
                }
            });
            projectWindow = createFilterPop(view);
            projectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    projectBtn.setSelected(false);
                }
            });
            // A search stores the keyword and fetches the filter again with the project tab's id.
            // When the reply arrives it replaces `filterModel` and calls this method again.
            view.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
                @Override
                public void onBtnClick(String key) {
                    searchProjectName = key;
                    getFilter(R.id.btn_tab_project);
                }
            });
        } else {
            // For an existing window the list is reloaded from the current `filterModel`, which
            // may have been replaced by a search. If the popup is already showing, it is only
            // refreshed and not shown again.
            StatusFilterView v = (StatusFilterView) projectWindow.getContentView();
            v.setList(filterModel.getProjects());
            if (projectWindow.isShowing()) {
                return;
            }
        }
        projectBtn.setSelected(true);
        showPop(projectWindow);
    }

    /**
     * 生成筛选弹窗
     */
    private PopupWindow createFilterPop(View view) {
        // Builds a full-size, focusable popup around `view`. Its `dismiss()` is replaced by a 300
        // ms closing animation, and the real dismissal runs when that animation ends.
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            // Set while the closing animation runs, so further `dismiss()` calls are ignored until
            // the popup has actually closed.
            private boolean isDismiss = false;

            // Every dismissal, including outside taps and the handlers' `dismiss()` calls, goes
            // through the animated path.
            @Override
            public void dismiss() {
                dismiss(true);
            }

            // true starts the animation at most once. false is called from the animation end: it
            // clears the flag for the next showing and calls `PopupWindow.dismiss()`.
            private void dismiss(boolean hasAnimator) {
                if (hasAnimator) {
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
                // Fades the dim background from alpha 152 to 0 over 300 ms. At t = 0.5 the alpha
                // is (int)(0.5 * 152) = 76.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
                valueAnimator.setTarget(getContentView());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float t = (float) animation.getAnimatedValue();
                        getContentView().setBackgroundColor(Color.argb((int) (t * 152), 0, 0, 0));
                    }
                });
                valueAnimator.setDuration(300).start();

                // Slides the `ll_container` panel up by its own height, from Y offset 0 to -1.0
                // relative to itself, over the same 300 ms as the fade.
                TranslateAnimation anim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
                anim.setDuration(300);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only this callback closes the window for real. The view must therefore
                        // contain `R.id.ll_container`, or `hide()` fails on the null lookup.
                        dismiss(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                getContentView().findViewById(R.id.ll_container).startAnimation(anim);

            }
        };

        // The transparent background drawable goes with outside-touch dismissal, and both routes
        // reach the overridden animated `dismiss()`.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        // The content view fills the popup, so a tap on the dimmed area around the panel also
        // closes it.
        popup.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // Style 0 turns off the window's own animation, leaving only the custom fade and slide.
        popup.setAnimationStyle(0);
        return popup;
    }

    /**
     * 显示下拉框
     */
    private void showPop(PopupWindow popup) {
        // Below API 24 the popup is anchored under the tab line as a drop-down. From API 24 it is
        // placed by hand at the tab line's bottom edge.
        if (Build.VERSION.SDK_INT < 24) {
            popup.showAsDropDown(tabLine);
        } else {
            // Example: if the tab line's visible rect ends at y = 300 px, the popup opens at (0,
            // 300) and is as tall as `listContainer`.
            Rect visibleFrame = new Rect();
            tabLine.getGlobalVisibleRect(visibleFrame);
            popup.setHeight(listContainer.getHeight());
            // Gravity 0 with x 0 and y set to the bottom of the visible rect puts the popup's top
            // edge right under the tab line.
            popup.showAtLocation(listContainer, 0, 0, visibleFrame.bottom);
        }

        // Opening mirrors the closing: the background alpha rises from 0 to 152 over 300 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setTarget(popup.getContentView());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                popup.getContentView().setBackgroundColor(Color.argb((int) (t * 152), 0, 0, 0));
            }
        });
        valueAnimator.setDuration(300).start();

        // Slides the panel down from one panel height above (-1.0 relative to itself) into place.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(300);
        popup.getContentView().findViewById(R.id.ll_container).startAnimation(anim);
    }

    /**
     * Reloads from page 0. Replies still in flight for older requests are dropped by the
     * generation check in `getList`.
     */
    private void refreshList() {
        getList(0);
    }

    /**
     * Reloads only after a successful edit, so cancelling an edit screen leaves the list and its
     * scroll position unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_DEVICE_CODE && resultCode == RESULT_OK) {
            refreshList();
        }
    }
}
