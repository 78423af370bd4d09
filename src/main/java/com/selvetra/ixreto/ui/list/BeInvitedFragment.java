/*
 * Shows a paged list of invitation records filtered by the status passed to newInstance.
 * Pull-to-refresh reloads page 0, and scrolling to the end loads the next page. Every fetch goes
 * through getList, whose success callback either replaces the list (page 0) or appends to it, and
 * updates curPage and the no-more flag that gates further loads. Rows waiting for a response carry
 * agree and reject buttons; a click asks for confirmation, then calls the matching service and
 * changes the record's status locally. Each subscription is added to the fragment's composite
 * disposable.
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
import com.selvetra.ixreto.model.JobRecordModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseFragment;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.widget.EmptyView;
import com.selvetra.ixreto.widget.ListDecoration;
import com.selvetra.ixreto.widget.PtrHeader;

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
 * 被邀请页面
 */

public class BeInvitedFragment extends HRBaseFragment implements OnLoadMoreListener, View.OnClickListener {

    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    /**
     * Shared by reference with the adapter, so clearing or appending here and then calling
     * notifyDataSetChanged is what updates the rows.
     */
    private ArrayList<JobRecordModel> recordModels = new ArrayList<>();
    private BeInvitedAdapter adapter;
    /**
     * Filter sent to the server. It is read from the arguments in onCreateView, so it survives
     * recreation through the arguments bundle.
     */
    private int status = -1;
    /**
     * Last page merged into the list, counted from 0. A page-0 response resets it to 0.
     */
    private int curPage = 0;

    /**
     * @param status -1全部 0未处理 1HR拒绝 2候选人已同意尚未经过人工初筛 3被HR人工初筛淘汰
     *               4已经通过人工初筛 5 被HR二次淘汰 6HR通过
     */
    public static BeInvitedFragment newInstance(int status) {
        BeInvitedFragment fgm = new BeInvitedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        fgm.setArguments(bundle);
        return fgm;
    }

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fgm_job_record_list, null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Defaults to -1, the all filter, when the key is absent.
        status = getArguments().getInt("status", -1);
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
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width header sized to its
        // content.
        PtrHeader header = new PtrHeader(getActivity());
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(getActivity(), 15), 0, ScreenUtils.dip2px(getActivity(), 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays disabled until the first load finishes, whether it succeeds or
        // fails, so a pull cannot race the initial request.
        ptrFrame.setEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(getActivity()));
        adapter = new BeInvitedAdapter(getActivity(), recordModels);
        adapter.setOnClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        emptyView.setLoading();
        getList(0);
        return view;
    }

    private void getList(final int page) {
        Map<String, Object> params = new NetParams.Builder().addParam("page", page).addParam("type", 4).addParam("status", status).create();
        Disposable disposable = RetrofitClient.getNetworkService().getJobRecordList(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ZrConsumer<Page<JobRecordModel>>() {
            @Override
            public void accept(Page<JobRecordModel> recordModelPage, String errMsg) {
                // A page-0 response is always taken. It resets paging, drops all rows and sets the
                // no-more flag from the page's last marker.
                if (page == 0) {
                    curPage = 0;
                    recordModels.clear();
                    if (recordModelPage.last) {
                        recyclerView.setNoMore(true);
                    } else {
                        recyclerView.resetNoMore();
                    }
                } else if (curPage + 1 != page) {
                    return;
                } else {
                    curPage = page;
                    recyclerView.setNoMore(recordModelPage.last);
                }
                // The argument is true here on success and false on a page-0 failure, which
                // separates an empty result from a failed load.
                emptyView.setEmpty(true);
                ptrFrame.setEnabled(true);
                ptrFrame.refreshComplete();
                recordModels.addAll(recordModelPage.content);
                adapter.notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Only a page-0 failure reports the error and changes the empty view. A failed
                // later page just clears the no-more flag so scrolling can request the same page
                // again, since curPage was not advanced.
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

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one merged. If this fires twice before a response, the
        // second copy is dropped by the curPage check in getList once the first has been appended.
        getList(curPage + 1);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.tv_btn_agree:
                // The position comes from the tag set when the row was bound. It is captured now
                // and used after the dialog is confirmed.
                final int agreePos = (int) view.getTag();
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.pass_sure)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                agree(agreePos);
                            }
                        })
                        .create()
                        .show();
                break;
            case R.id.tv_btn_reject:
                final int rejectPos = (int) view.getTag();
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.reject_sure)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                reject(rejectPos);
                            }
                        })
                        .create()
                        .show();
                break;
        }
    }

    /**
     * On success the row is updated to 2 (agreed, awaiting screening) locally, without refetching. On the "waiting"
     * tab it stays listed, with its buttons hidden.
     */
    private void agree(int position) {
        showCustomDialog();
        final JobRecordModel model = recordModels.get(position);
        Disposable disposable = RetrofitClient.getNetworkService().memberAgree(new String[]{model.id}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ZrConsumer<Object>() {
            @Override
            public void accept(Object o, String errMsg) {
                dismissCustomDialog();
                model.status = 2;
                adapter.notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissCustomDialog();
                // A failure leaves the status at 0, so the row's buttons remain for another try.
                RetrofitClient.toastNetError(getActivity(), throwable);
            }
        });
        getCompositeDisposable().add(disposable);
    }

    /**
     * Mirrors agree: on success the record becomes status 1, rejected, locally and without a
     * refetch. On failure the progress dialog is dismissed, the network error is shown and the row
     * stays unchanged.
     */
    private void reject(int position) {
        showCustomDialog();
        final JobRecordModel model = recordModels.get(position);
        Disposable disposable = RetrofitClient.getNetworkService().memberReject(new String[]{model.id}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ZrConsumer<Object>() {
            @Override
            public void accept(Object o, String errMsg) {
                dismissCustomDialog();
                model.status = 1;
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
