/*
 * Shows one paged, pull-to-refresh list of job records filtered by the status passed to
 * newInstance. onCreateView wires up the refresh header, the LRecyclerView, the adapter and the
 * empty view, then requests page 0. A pull calls getList(0), and load-more calls getList(curPage +
 * 1). Results are handled on the main thread. A generation counter drops page-0 results that have
 * been replaced by a newer refresh, and a sequence check drops later pages that arrive out of
 * order. Every subscription goes into the base fragment's composite disposable.
 */
package com.selvetra.ixreto.ui.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class JobRecordFragment extends HRBaseFragment implements OnLoadMoreListener {
    /**
     * This list is shared with the adapter. It is changed only inside the subscribe callbacks,
     * which run on the main thread.
     */
    private ArrayList<JobRecordModel> recordModels = new ArrayList<>();
    private JobRecordAdapter adapter;

    /**
     * The -1 default is replaced in onCreateView by the value from the arguments.
     */
    private int status = -1;
    /**
     * Index of the last page appended to the list. It is reset to 0 by every accepted page-0
     * response.
     */
    private int curPage = 0;
    /**
     * Incremented by each page-0 request and reused by load-more requests. A success callback
     * whose captured value differs from this field is ignored.
     */
    private int listGeneration = 0;

    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;

    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;

    /**
     * The status is stored in the arguments so that onCreateView can read it back even when the
     * system recreates the fragment.
     */
    public static JobRecordFragment newInstance(int status) {
        JobRecordFragment fragment = new JobRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected View initLayout(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.fgm_job_record_list, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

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

        PtrHeader ptrHeader = new PtrHeader(getActivity());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the full width and has
        // its own height.
        ptrHeader.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        ptrHeader.setPadding(0, ScreenUtils.dip2px(getActivity(), 15), 0, ScreenUtils.dip2px(getActivity(), 10));
        ptrFrame.setHeaderView(ptrHeader);
        ptrFrame.addPtrUIHandler(ptrHeader);
        // Pulling stays off until the first request succeeds or fails, so the user cannot start a
        // refresh during the initial load.
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDecoration(getActivity()));

        adapter = new JobRecordAdapter(getActivity(), recordModels);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);

        recyclerView.setEmptyView(emptyView);
        // The empty view shows its loading state until the first callback switches it with
        // setEmpty.
        emptyView.setLoading();

        getList(0);

        return view;
    }

    private void getList(final int page) {
        // For example, the first load takes generation 1 and a pull then takes 2. When the first
        // load's response arrives, it fails the check and is dropped. A load-more started after
        // that pull shares generation 2, so a later pull that moves to 3 drops it as well.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("type", 3)
                .addParam("status", status)
                .create();

        Disposable disposable = RetrofitClient.getNetworkService().getJobRecordList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<JobRecordModel>>() {
                    @Override
                    public void accept(Page<JobRecordModel> pageData, String msg) {
                        // The generation check applies only to successful responses. The error
                        // callback below is not filtered.
                        if (generation != listGeneration) return;
                        // A page-0 response starts the list over: the page counter goes back to 0,
                        // the old rows are cleared and the no-more flag follows pageData.last.
                        if (page == 0) {
                            curPage = 0;
                            recordModels.clear();

                            if (pageData.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else {
                            // ignore responses that are not the next page in sequence
                            if (curPage + 1 != page) {
                                return;
                            }

                            curPage = page;
                            recyclerView.setNoMore(pageData.last);
                        }

                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        // Both success paths enable pulling again and end any refresh animation
                        // that is running.
                        ptrFrame.refreshComplete();

                        // Because the list was cleared above for page 0, a page-0 response
                        // replaces the rows. Any other page is appended. notifyDataSetChanged
                        // redraws every row.
                        recordModels.addAll(pageData.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A page-0 failure ends the refresh, puts the empty view into its
                        // non-empty state and shows a network error toast. A later-page failure
                        // only clears the no-more flag and leaves curPage as it was, so the next
                        // load-more asks for the same page again.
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
        // Always asks for the page after the last one accepted, even if an earlier request for
        // that page is still pending. Duplicate responses are filtered out in getList.
        getList(curPage + 1);
    }
}
