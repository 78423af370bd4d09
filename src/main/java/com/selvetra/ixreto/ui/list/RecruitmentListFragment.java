/*
 * Shows one paged list of recruitment postings, filtered by the status passed to newInstance, with
 * pull-to-refresh and load-more. The first load, refresh and load-more all go through getList.
 * Page 0 replaces the list and bumps a generation counter, while later pages append. Replies are
 * handled on the main thread and dropped if a newer page-0 request has started or if the page
 * isn't the one after curPage. Tapping a row opens that posting's detail page in WebActivity.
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
import com.selvetra.ixreto.app.HtUrl;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.RecruitmentModel;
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

public class RecruitmentListFragment extends HRBaseFragment implements OnLoadMoreListener {

    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    private RecruitmentListAdapter adapter;
    private ArrayList<RecruitmentModel> recruitmentModels = new ArrayList<>();
    /**
     * Status filter sent with every request; it is -1 when no argument was given, and in that case
     * rows show their status label.
     */
    private int status = -1;
    /**
     * Index of the last page merged into recruitmentModels; load-more asks for curPage + 1.
     */
    private int curPage = 0;
    /**
     * Incremented by each page-0 request; replies carrying an older value are discarded, so a slow
     * reply to an earlier refresh can't overwrite a newer list.
     */
    private int listGeneration = 0;

    public static RecruitmentListFragment newInstance(int status) {
        RecruitmentListFragment fragment = new RecruitmentListFragment();
        Bundle args = new Bundle();
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fgm_job_record_list, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Read before the adapter is built, because showStatus is derived from it.
        status = getArguments().getInt("status", -1);

        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        final PtrHeader header = new PtrHeader(getActivity());
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(getActivity(), 15), 0, ScreenUtils.dip2px(getActivity(), 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays off until the first load succeeds or fails, so the user can't
        // start a second page-0 load on top of the initial one.
        ptrFrame.setEnabled(false);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new ListDecoration(getActivity()));

        adapter = new RecruitmentListAdapter(getActivity(), recruitmentModels);
        adapter.setShowStatus(status == -1);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                RecruitmentModel model = recruitmentModels.get(position);
                RedirectInfo info = new RedirectInfo();
                info.title = getString(R.string.recruitment);
                info.url = HtUrl.Companion.recruitmentDetail(model.id);
                WebActivity.start(getActivity(), info);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // The empty view stays in its loading state until the first reply or error changes it.
        emptyView.setLoading();

        getList(0);
        return view;
    }

    private void getList(final int page) {
        // Example: the initial load takes generation 1, a pull-to-refresh takes 2, and a load-more
        // after that reuses 2; if the reply to the initial load arrives after the refresh began, 1
        // no longer matches and it is ignored.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        Map<String, Object> map = new NetParams.Builder()
                .addParam("page", page)
                .addParam("status", status)
                .create();
        Disposable disposable = RetrofitClient.getNetworkService().getRecruitmentList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<RecruitmentModel>>() {
                    @Override
                    public void accept(Page<RecruitmentModel> pageData, String message) {
                        if (generation != listGeneration) return;
                        // Page 0 resets curPage and clears the list before adding, and sets the
                        // no-more flag from pageData.last, so load-more stops at once on a
                        // single-page result.
                        if (page == 0) {
                            curPage = 0;
                            recruitmentModels.clear();
                            if (pageData.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else {
                            // Only the page directly after curPage is accepted: with curPage at 1,
                            // a late or repeated reply for page 1 or page 3 is dropped.
                            if (curPage + 1 != page)
                                return;
                            curPage = page;
                            recyclerView.setNoMore(pageData.last);
                        }

                        // A successful reply moves the empty view out of its loading state,
                        // re-enables refresh and ends any running refresh animation before the new
                        // rows are added.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        recruitmentModels.addAll(pageData.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed first page re-enables refresh and shows a network-error toast;
                        // a failed later page clears the no-more flag so scrolling can trigger
                        // load-more again.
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
        // Registered with the base class's composite disposable.
        getCompositeDisposable().add(disposable);
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one merged, using the same status filter.
        getList(curPage + 1);
    }
}
