/*
 * Shows one paged list of MyLaborModel records for a mode given at creation, with pull-to-refresh,
 * load-more on scroll, and confirm dialogs for agree, reject and remove on a single record.
 * onCreateView wires the refresh frame and the list, hands the shared laborModels list to
 * MyResourceAdapter, and starts loading page 0. getList fetches a page on an IO thread and applies
 * it on the main thread. A generation counter and curPage drop stale or out-of-order responses.
 * Each action posts the record id, then changes the record or the shared list in place and tells
 * the adapter to rebind.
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
import com.selvetra.ixreto.model.MyLaborModel;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

public class MyResourceFragment extends HRBaseFragment implements View.OnClickListener, OnLoadMoreListener {

    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;

    private ArrayList<MyLaborModel> laborModels = new ArrayList<>();
    private MyResourceAdapter adapter;
    /**
     * Stays -1 unless the arguments carry a type. It is also copied into the adapter, where it
     * chooses the row buttons.
     */
    private int type = -1;
    /**
     * Index of the last page merged into laborModels. Each successful refresh resets it to 0.
     */
    private int curPage = 0;
    /**
     * Raised by every page-0 request. A success response whose captured generation no longer
     * matches is ignored, so an older refresh, or a page load started before the latest refresh,
     * cannot mix into the new list.
     */
    private int listGeneration = 0;

    /**
     * The type goes into the fragment arguments, which are kept when the fragment is recreated.
     */
    public static MyResourceFragment newInstance(int type) {
        MyResourceFragment fragment = new MyResourceFragment();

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
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // 状态
        type = getArguments().getInt("type", -1);

        // 下拉刷新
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
        PtrHeader header = new PtrHeader(getActivity());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to the header.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(getActivity(), 15), 0, ScreenUtils.dip2px(getActivity(), 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays off until the first load ends, either by success or by a page-0
        // failure, so a pull cannot start a second refresh during the initial one.
        ptrFrame.setEnabled(false);

        // recyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new ListDecoration(getActivity()));
        adapter = new MyResourceAdapter(getActivity(), laborModels);
        adapter.setOnClickListener(this);
        adapter.setType(type);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup viewGroup, View view, int i, long l) {
                // 跳转h5
                RedirectInfo redirectInfo = new RedirectInfo();
                redirectInfo.title = getString(R.string.name_zygs);
                // Opens a web page built from the tapped record's id, titled with the name_zygs
                // string.
                redirectInfo.url = HtUrl.Companion.labor(laborModels.get(i).id);
                WebActivity.start(getActivity(), redirectInfo);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // The loading state stays until the first response switches the empty view by calling
        // setEmpty.
        emptyView.setLoading();

        getList(0);

        return view;
    }

    private void getList(int i) {
        // Example: with listGeneration at 1, getList(0) captures 2 and raises the counter to 2,
        // and a later getList(3) captures 2 without raising it. If another refresh then raises the
        // counter to 3, both earlier success responses are dropped when they arrive.
        final int generation = i == 0 ? ++listGeneration : listGeneration;
        Map<String, Object> params = new NetParams.Builder().
                addParam("page", i).
                addParam("type", type >= 0 ? type : null).
                addParam("status", type < 0 ? 1 : null).
                create();
        RetrofitClient.getNetworkService().getMyContractorZygsList(params).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ZrConsumer<Page<MyLaborModel>>() {
                    @Override
                    public void accept(Page<MyLaborModel> body, String errMsg) {
                        if (generation != listGeneration) return;
                        // A refresh replaces the list. Old rows are cleared only once the new page
                        // has arrived, so the previous content stays visible while loading.
                        if (i == 0) {
                            curPage = 0;
                            laborModels.clear();

                            if (body.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else {
                            // Only the page right after curPage is merged. For example, with
                            // curPage 2 a response for page 3 is added and curPage becomes 3, but
                            // a repeated page-3 response arriving later is dropped because 4 != 3.
                            if (curPage + 1 != i) {
                                return;
                            } else {
                                curPage = i;

                                recyclerView.setNoMore(body.last);
                            }
                        }

                        // These run for refreshes and merged pages alike, so a load-more also ends
                        // any refresh indicator.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();

                        laborModels.addAll(body.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed refresh keeps the existing rows and toasts the error. A failed
                        // page load only clears the no-more flag and leaves curPage unchanged, so
                        // the next load-more asks for the same page again.
                        if (i == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(getActivity(), throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Each button's tag is the row position the adapter set when binding, and it indexes
        // laborModels directly.
        int tag = 0;

        switch (view.getId()) {
            // 同意
            case R.id.tv_btn_agree:
                tag = (int) view.getTag();
                showAgreeDialog(laborModels.get(tag));
                break;

            // 拒绝
            case R.id.tv_btn_reject:
                tag = (int) view.getTag();
                showRejectDialog(laborModels.get(tag));
                break;

            // 移除
            case R.id.tv_btn_remove:
                tag = (int) view.getTag();
                showRemoveDialog(laborModels.get(tag));
                break;
        }
    }

    private void showAgreeDialog(final MyLaborModel labor) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).
                setMessage(R.string.pass_sure).
                setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the positive button acts; the null negative listener just closes
                        // the dialog.
                        pass(labor);
                    }
                }).
                setNegativeButton(R.string.cancel, null).
                create();
        alertDialog.show();
    }

    private void pass(final MyLaborModel labor) {
        // A progress dialog covers the call and is dismissed on both success and failure.
        showCustomDialog();
        RetrofitClient.getNetworkService().myResourcePass(new String[]{labor.id}).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object body, String errMsg) {
                        dismissCustomDialog();

                        // The record is updated in place, not reloaded. In the adapter, status 1
                        // shows the passed label, and in type 0 the agree and reject buttons
                        // disappear on rebind.
                        labor.status = 1;
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(getActivity(), throwable);
                    }
                });
    }

    private void showRejectDialog(final MyLaborModel labor) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).
                setMessage(R.string.reject_sure).
                setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        reject(labor);
                    }
                }).
                setNegativeButton(R.string.cancel, null).
                create();
        alertDialog.show();
    }

    private void reject(final MyLaborModel labor) {
        showCustomDialog();
        RetrofitClient.getNetworkService().myResourceReject(new String[]{labor.id}).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object body, String errMsg) {
                        dismissCustomDialog();

                        // Status 2 maps to the reject label in the adapter and, like status 1,
                        // hides the type-0 buttons.
                        labor.status = 2;
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(getActivity(), throwable);
                    }
                });
    }

    private void showRemoveDialog(final MyLaborModel labor) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).
                setMessage(R.string.remove_sure).
                setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        remove(labor);
                    }
                }).
                setNegativeButton(R.string.cancel, null).
                create();
        alertDialog.show();
    }

    private void remove(final MyLaborModel labor) {
        showCustomDialog();
        RetrofitClient.getNetworkService().myResourceRemove(new String[]{labor.id}).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object body, String errMsg) {
                        dismissCustomDialog();

                        // Removes the first element equal to the record captured when the dialog
                        // opened, so it is found even if positions shifted. The rebind then
                        // renumbers the button tags.
                        laborModels.remove(labor);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(getActivity(), throwable);
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last merged one. If this fires again before that page
        // arrives, getList's curPage check drops the repeated response.
        getList(curPage + 1);
    }
}
