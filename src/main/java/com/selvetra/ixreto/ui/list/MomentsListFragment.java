/*
 * Shows one server-filtered list of moments records in a pull-to-refresh, paged recycler view and
 * lets the user select rows and pass, reject or remove them in batches. The status argument drives
 * both the list request and which action buttons show. getList loads page 0 on open and on
 * refresh, and the next page on load-more; listGeneration and curPage let late or duplicate
 * responses be dropped. Row checkboxes and the select-all box both feed onCheckedChanged, which
 * keeps the selection in the adapter. The action buttons read that selection, confirm with a
 * dialog, call the server and then drop the handled rows from momentsModels before refreshing the
 * adapter.
 */
package com.selvetra.ixreto.ui.list;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HtUrl;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.MomentsModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.WebActivity;
import com.selvetra.ixreto.ui.base.HRBaseFragment;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.widget.EmptyView;
import com.selvetra.ixreto.widget.ListDecoration;
import com.selvetra.ixreto.widget.PtrHeader;
import com.selvetra.ixreto.widget.StatusButton;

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

public class MomentsListFragment extends HRBaseFragment implements OnLoadMoreListener, StatusButton.OnCheckedChangeListener, View.OnClickListener {
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    private MomentsListAdapter adapter;
    /**
     * Rows loaded so far, in server order; item clicks, selection and batch actions all index into
     * it by adapter position, so it must stay in step with what the adapter shows.
     */
    private ArrayList<MomentsModel> momentsModels = new ArrayList<>();

    /**
     * Filter sent with every list request; onCreateView replaces it with the argument, which
     * defaults to 1 when absent, and the value -1 makes the adapter show each row's status.
     */
    private int status = -1;
    /**
     * Last page merged into momentsModels; load-more asks for curPage + 1, and a later page is
     * accepted only if it is exactly that one.
     */
    private int curPage = 0;
    /**
     * Bumped by each page-0 request; every response carries the value current when it was sent and
     * is ignored once this has moved on, so a slow page from before a refresh cannot land in the
     * new list.
     */
    private int listGeneration = 0;

    @ViewInject(R.id.ll_btn_container)
    private View btnContainer;
    @ViewInject(R.id.tv_btn_reject)
    private View rejectBtn;
    @ViewInject(R.id.tv_btn_agree)
    private View agreeBtn;
    @ViewInject(R.id.tv_btn_remove)
    private View removeBtn;
    @ViewInject(R.id.cb_select_all)
    private StatusButton selectAllCb;


    /**
     * Whether selection checkboxes and the action bar are shown; only editClick toggles it.
     */
    private boolean isEdit = false;

    /**
     * Keeps status in the fragment arguments, which Android retains when the fragment is
     * re-created, so onCreateView can read it back.
     */
    public static MomentsListFragment newInstance(int status) {
        Bundle args = new Bundle();
        args.putInt("status", status);

        MomentsListFragment fragment = new MomentsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(R.layout.fgm_job_record_list, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        status = bundle.getInt("status", 1);
        // Any status other than 1 hides the remove button and shows reject and agree. For status 1
        // all three get the click handler, but their visibility is left as the layout sets it.
        if (status != 1) {
            removeBtn.setVisibility(View.GONE);
            rejectBtn.setVisibility(View.VISIBLE);
            agreeBtn.setVisibility(View.VISIBLE);
            rejectBtn.setOnClickListener(this);
            agreeBtn.setOnClickListener(this);
        } else {
            rejectBtn.setOnClickListener(this);
            agreeBtn.setOnClickListener(this);
            removeBtn.setOnClickListener(this);
        }
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // A pull restarts from page 0, which bumps listGeneration and replaces the whole
                // list when the answer arrives.
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        PtrHeader header = new PtrHeader(getActivity());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and a height that fits the
        // header's content.
        PtrFrameLayout.LayoutParams lp = new PtrFrameLayout.LayoutParams(-1, -2);
        header.setLayoutParams(lp);
        header.setPadding(0, ScreenUtils.dip2px(getActivity(), 15), 0, ScreenUtils.dip2px(getActivity(), 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays off until the first page-0 response, success or failure, turns it
        // back on, so a pull cannot start a second load during the initial one.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(getActivity()));

        adapter = new MomentsListAdapter(getActivity(), momentsModels);
        adapter.setOnCheckedChangeListener(this);
        // Row status is shown only for the -1 filter.
        adapter.setShowStatus(status == -1);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // position indexes momentsModels directly; the tapped row's builderId picks the
                // page opened in WebActivity, titled with member_info.
                MomentsModel momentsModel = momentsModels.get(position);
                RedirectInfo redirectInfo = new RedirectInfo();
                redirectInfo.url = HtUrl.Companion.worker(momentsModel.builderId);
                redirectInfo.title = getString(R.string.member_info);
                WebActivity.start(getActivity(), redirectInfo);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // Stays in the loading state until a page-0 response calls setEmpty on it.
        emptyView.setLoading();

        getList(0);

        // Setting even a null listener makes the action bar clickable, so taps on its gaps are
        // consumed by the bar instead of passing to views behind it.
        btnContainer.setOnClickListener(null);
        selectAllCb.setOnCheckedChangeListener(this);

        return ret;
    }

    private void getList(final int page) {
        // Example: with listGeneration 4, getList(0) sends generation 5, and a getList(3) made
        // after it sends 5 too; both answers are discarded if a later refresh raises the counter
        // to 6.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("status", status)
                .create();
        Disposable disposable = RetrofitClient.getNetworkService().getMomentsList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<MomentsModel>>() {
                    @Override
                    public void accept(Page<MomentsModel> data, String msg) {
                        // Response from before the latest refresh: nothing is touched, not even
                        // the refresh indicator.
                        if (generation != listGeneration) return;
                        // A first page resets paging and empties the list before adding, so a
                        // refresh replaces rows rather than appending them; data.last decides
                        // whether load-more stays available.
                        if (page == 0) {
                            curPage = 0;
                            momentsModels.clear();

                            if (data.last)
                                recyclerView.setNoMore(true);
                            else
                                recyclerView.resetNoMore();
                        } else if (curPage + 1 != page) {
                            // Drops a page that is not the next one, e.g. a second load-more for
                            // page 3 arriving after curPage already became 3 (3 + 1 = 4, not 3),
                            // so the same rows are never added twice.
                            return;
                        } else {
                            curPage = page;
                            recyclerView.setNoMore(data.last);
                        }
                        // Reached for every accepted page, so the refresh indicator is stopped and
                        // pulling re-enabled here even when the page came from load-more.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        // On page 0 the content lands in the list just cleared above;
                        // notifyDataSetChanged then redraws every row, including those loaded
                        // earlier.
                        momentsModels.addAll(data.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed first page leaves momentsModels as it was, since clearing
                        // happens only on success; pulling is re-enabled so the user can retry.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(getActivity(), throwable);
                        } else {
                            // After a failed load-more, setNoMore(false) keeps load-more open;
                            // curPage is unchanged, so the next attempt asks for the same page
                            // again.
                            recyclerView.setNoMore(false);
                        }
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    /**
     * Each call flips edit mode, shows or hides the action bar and leaves nothing selected, both
     * when entering and when leaving.
     */
    public void editClick() {
        isEdit = !isEdit;
        adapter.setEdit(isEdit);
        btnContainer.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        selectAllCb.setChecked(false);
        adapter.clearSelect();
    }

    public boolean isEdit() {
        return isEdit;
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last accepted one; getList discards the answer if another
        // load-more got that page first.
        getList(curPage + 1);
    }

    @Override
    public void onCheckedChanged(StatusButton button, boolean isChecked) {
        // Row boxes and the select-all box share this listener and are told apart by view id.
        switch (button.getId()) {
            case R.id.cb_select:
                // The row box's tag must be an Integer position into momentsModels; the cast
                // throws if it holds anything else.
                int position = (int) button.getTag();
                MomentsModel model = momentsModels.get(position);
                // Returns when the selection already matches, so a repeated event for the same
                // state does no work and triggers no redraw.
                if (adapter.isItemCheck(model.id) == isChecked)
                    return;
                if (isChecked) {
                    adapter.addSelect(model.id);
                } else {
                    adapter.removeSelect(model.id);
                }
                adapter.notifyDataSetChanged();
                // Select-all should read checked only when every loaded row is selected; with an
                // empty list the loop does not run and the result is true. Example: 3 rows with 2
                // selected, checking the third makes it true.
                boolean isAllChecked = true;
                for (MomentsModel momentsModel : momentsModels) {
                    if (!adapter.isItemCheck(momentsModel.id)) {
                        isAllChecked = false;
                        break;
                    }
                }
                // Detached while syncing, because otherwise setChecked would run the cb_select_all
                // branch, which clears and rebuilds the whole selection; it is reattached right
                // after.
                selectAllCb.setOnCheckedChangeListener(null);
                if (selectAllCb.isChecked() != isAllChecked)
                    selectAllCb.setChecked(isAllChecked);
                selectAllCb.setOnCheckedChangeListener(this);
                break;
            case R.id.cb_select_all:
                // Checked selects every loaded row and unchecked leaves none selected; rows loaded
                // later through load-more are not selected by it.
                adapter.clearSelect();
                if (isChecked) {
                    for (MomentsModel momentsModel : momentsModels) {
                        adapter.addSelect(momentsModel.id);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each button gathers the selected ids in list order, stops with a toast when none are
        // selected, and otherwise asks for confirmation before any request is sent.
        switch (v.getId()) {
            case R.id.tv_btn_reject:
                ArrayList<String> rejectIds = new ArrayList<>();
                for (MomentsModel momentsModel : momentsModels) {
                    if (adapter.isItemCheck(momentsModel.id)) {
                        rejectIds.add(momentsModel.id);
                    }
                }
                if (rejectIds.isEmpty()) {
                    ToastManager.show(getActivity(), R.string.pls_select_object);
                    return;
                }
                showRejectDialog(rejectIds);
                break;
            case R.id.tv_btn_agree:
                ArrayList<String> ids = new ArrayList<>();
                for (MomentsModel momentsModel : momentsModels) {
                    if (adapter.isItemCheck(momentsModel.id)) {
                        ids.add(momentsModel.id);
                    }
                }
                if (ids.isEmpty()) {
                    ToastManager.show(getActivity(), R.string.pls_select_object);
                    return;
                }
                showAgreeDialog(ids);
                break;
            case R.id.tv_btn_remove:
                ArrayList<String> removeIds = new ArrayList<>();
                for (MomentsModel momentsModel : momentsModels) {
                    if (adapter.isItemCheck(momentsModel.id)) {
                        removeIds.add(momentsModel.id);
                    }
                }
                if (removeIds.isEmpty()) {
                    ToastManager.show(getActivity(), R.string.pls_select_object);
                    return;
                }
                showRemoveDialog(removeIds);
                break;
        }
    }

    /**
     * Cancel only closes the dialog; the request goes out only from OK.
     */
    private void showAgreeDialog(final ArrayList<String> ids) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.pass_sure)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pass(ids);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    private void pass(final ArrayList<String> ids) {
        // The custom dialog opened here is dismissed in both the success and the failure callback.
        showCustomDialog();
        // On success the sent ids are removed from the local list without reloading. On failure
        // the list is kept and only the error is shown. This subscription is added to the
        // composite disposable.
        Disposable disposable = RetrofitClient.getNetworkService().myContractorPass(ids.toArray(new String[ids.size()]))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String msg) {
                        dismissCustomDialog();
                        // Matches are gathered first and removed after the loop, since removing
                        // from momentsModels while iterating it with for-each would throw
                        // ConcurrentModificationException.
                        ArrayList<MomentsModel> removeModels = new ArrayList<>();
                        for (MomentsModel momentsModel : momentsModels) {
                            if (ids.contains(momentsModel.id))
                                removeModels.add(momentsModel);
                        }
                        momentsModels.removeAll(removeModels);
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

    private void showRejectDialog(final ArrayList<String> ids) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.reject_sure)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reject(ids);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    /**
     * Same flow as pass with the reject endpoint: on success the rejected rows leave the local
     * list without a reload, and on failure only the error is shown.
     */
    private void reject(final ArrayList<String> ids) {
        showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService().myContractorReject(ids.toArray(new String[ids.size()]))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String msg) {
                        dismissCustomDialog();
                        // ids.contains is a linear search, so the cost grows with the number of
                        // rows times the number of selected ids.
                        ArrayList<MomentsModel> removeModels = new ArrayList<>();
                        for (MomentsModel momentsModel : momentsModels) {
                            if (ids.contains(momentsModel.id))
                                removeModels.add(momentsModel);
                        }
                        momentsModels.removeAll(removeModels);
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

    private void showRemoveDialog(final ArrayList<String> ids) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.remove_sure)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remove(ids);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    /**
     * Same flow again with the remove endpoint, whose button gets a click handler only for status
     * 1.
     */
    private void remove(final ArrayList<String> ids) {
        showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService().myContractorRemove(ids.toArray(new String[ids.size()]))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String msg) {
                        dismissCustomDialog();
                        ArrayList<MomentsModel> removeModels = new ArrayList<>();
                        for (MomentsModel momentsModel : momentsModels) {
                            if (ids.contains(momentsModel.id))
                                removeModels.add(momentsModel);
                        }
                        momentsModels.removeAll(removeModels);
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


}
