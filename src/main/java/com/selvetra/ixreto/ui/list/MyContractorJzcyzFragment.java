/*
 * Shows one paged list of MyLaborModel records chosen by the type argument, with pull-to-refresh
 * and load-more. It lets the user remove, pass or reject a record after confirming in a dialog.
 * getList with page 0 replaces the list and starts a new generation, while a higher page is
 * appended only if it is exactly the next one. Each action sends the record id to the server and,
 * on success, changes the shared laborModels list in place, then calls notifyDataSetChanged so the
 * adapter rebinds. Requests run on the io scheduler, deliver on the main thread and are added to
 * the base fragment's composite disposable.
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
import com.selvetra.ixreto.model.MyLaborModel;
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
 * Serves as the adapter's single listener for all row buttons, and as the LRecyclerView's
 * load-more listener.
 */
public class MyContractorJzcyzFragment extends HRBaseFragment implements View.OnClickListener, OnLoadMoreListener {

    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;

    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;

    private MyContractorJzcyzAdapter adapter;

    /**
     * Shared with the adapter by reference and never reassigned. It is only cleared, appended to
     * or shrunk, so the adapter's reference stays valid.
     */
    private ArrayList<MyLaborModel> laborModels = new ArrayList<>();

    private int type = -1; //-1-通讯录，其他-记录列表
    /**
     * Index of the last page appended. Load-more always asks for curPage + 1.
     */
    private int curPage = 0;
    /**
     * Incremented for each page-0 request. Any response tagged with an older generation is
     * dropped. For example, if refresh A takes generation 1 and refresh B takes generation 2, A's
     * late response sees 1 != 2 and is ignored. A load-more started before B is dropped in the
     * same way.
     */
    private int listGeneration = 0;

    /**
     * Stores the type in the arguments bundle so onCreateView can read it back, with -1 as the
     * default.
     */
    public static MyContractorJzcyzFragment newInstance(int type) {

        MyContractorJzcyzFragment fragment = new MyContractorJzcyzFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fgm_my_contractor_list, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Read before the adapter is built and before the first request, because both depend on
        // it.
        type = getArguments().getInt("type", -1);

        //下拉刷新
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pulling down always reloads page 0, which bumps the generation and resets
                // paging.
                getList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets a refresh start only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        //刷新的动画
        PtrHeader header = new PtrHeader(getActivity());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(getActivity(), 15), 0, ScreenUtils.dip2px(getActivity(), 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Stays disabled until the first getList response. Both the success and the error callback
        // re-enable it.
        ptrFrame.setEnabled(false);

        //列表
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new ListDecoration(getActivity()));
        adapter = new MyContractorJzcyzAdapter(getActivity(), laborModels);
        adapter.setOnClickListener(this);
        adapter.setType(type);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);

        //数据
        emptyView.setLoading();
        // The empty view shows loading until getList either succeeds (setEmpty(true)) or fails on
        // page 0 (setEmpty(false)).
        getList(0);

        return rootView;
    }

    //获取数据
    private void getList(int page) {
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // page is always sent. type is sent only when it is 0 or more, and status is 1 only for
        // the negative type, otherwise each is null. For example, type -1 gives type null and
        // status 1, while type 0 gives type 0 and status null.
        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("type", type >= 0 ? type : null)
                .addParam("status", type < 0 ? 1 : null) //通讯录列表，只要已通过
                .create();
        Disposable disposable = RetrofitClient.getNetworkService()
                .getMyContractorJzcyzList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<MyLaborModel>>() {
                    @Override
                    public void accept(Page<MyLaborModel> pageData, String msg) {
                        if(generation != listGeneration) return;
                        if(page == 0) { //下拉刷新
                            curPage = 0;
                            laborModels.clear();
                            // After a refresh, the last flag decides whether load-more is still
                            // offered. resetNoMore reopens it if an earlier list had reached its
                            // end.
                            if(pageData.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else { //加载更多
                            // For example, with curPage 2 a page 3 response is accepted and
                            // curPage becomes 3. A second page 3 response arriving after that
                            // fails 3 + 1 == 3 and is dropped.
                            if(curPage + 1 != page) return; //只接受下一页的数据
                            curPage = page;
                            recyclerView.setNoMore(pageData.last);
                        }

                        // Runs for load-more responses as well as refreshes, so the first
                        // successful page of either kind re-enables pull-to-refresh and stops its
                        // indicator.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();

                        // For page 0 the list was cleared above, so appending here replaces its
                        // contents.
                        laborModels.addAll(pageData.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed refresh keeps the rows already shown and reports the error. A
                        // failed load-more only resets the no-more state, so the same page can be
                        // requested again.
                        if(page == 0) { //下拉刷新
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(getActivity(), throwable);
                        } else { //加载更多
                            recyclerView.setNoMore(false);
                        }
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_remove:
                // The tag is the Integer position the adapter set at bind time. It indexes the
                // list shared with the adapter.
                int removePosition = (int)v.getTag();
                showRemoveDialog(laborModels.get(removePosition));
                break;
            case R.id.tv_btn_reject:
                int rejectPosition = (int)v.getTag();
                showRejectDialog(laborModels.get(rejectPosition));
                break;
            case R.id.tv_btn_agree:
                int agreePosition = (int)v.getTag();
                showAgreeDialog(laborModels.get(agreePosition));
                break;
        }
    }

    //显示通过对话框
    private void showAgreeDialog(final MyLaborModel laborModel) {

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.pass_sure)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pass(laborModel);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    //通过
    private void pass(final MyLaborModel laborModel) {

        // The progress UI is dismissed in both the success and the error callback.
        showCustomDialog();
        // The server call takes an array of ids, so the single id is wrapped.
        Disposable disposable = RetrofitClient.getNetworkService()
                .myContractorPass(new String[]{laborModel.id})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object data, String msg) {
                        dismissCustomDialog();
                        // The status is set locally instead of reloading the list. On rebind in
                        // the type 0 list, the buttons disappear and the passed label is shown.
                        laborModel.status = 1;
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

    //显示拒绝对话框
    private void showRejectDialog(final MyLaborModel laborModel) {

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.reject_sure)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reject(laborModel);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    //拒绝
    private void reject(final MyLaborModel laborModel) {

        showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService()
                .myContractorReject(new String[]{laborModel.id})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object data, String msg) {
                        dismissCustomDialog();
                        // Same local update as pass, with status 2, so the row switches to the
                        // reject label.
                        laborModel.status = 2;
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

    //显示移除对话框
    private void showRemoveDialog(final MyLaborModel laborModel) {

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.remove_sure)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remove(laborModel);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    //移除
    private void remove(final MyLaborModel laborModel) {

        showCustomDialog();

        Disposable disposable = RetrofitClient.getNetworkService()
                .myContractorRemove(new String[]{laborModel.id})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object data, String msg) {
                        dismissCustomDialog();

                        // Removes by equals, and no reload follows. notifyDataSetChanged rebinds
                        // every row, so the position tags of later rows shift down by one.
                        laborModels.remove(laborModel);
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

    @Override
    public void onLoadMore() {
        // curPage advances only when this page's response is accepted. Repeated triggers before
        // then request the same page, and the check in getList appends it only once.
        getList(curPage + 1);
    }
}
