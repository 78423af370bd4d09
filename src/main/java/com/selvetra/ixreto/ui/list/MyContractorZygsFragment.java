/*
 * Pages through a server list of labor-resource entries for one type and shows them with
 * MyContractorZygsAdapter, with pull-to-refresh and load-more. getList(0) reloads from scratch and
 * getList(curPage + 1) appends the next page. A generation counter and curPage together decide
 * whether an arriving response is still wanted. Remove, agree and reject clicks come back through
 * onClick with a position tag. Each asks for confirmation and calls the server. On success it
 * edits the shared list in place and refreshes the adapter.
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
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

public class MyContractorZygsFragment extends HRBaseFragment implements View.OnClickListener, OnLoadMoreListener {

    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;
    private MyContractorZygsAdapter adapter;

    private ArrayList<MyLaborModel> laborModels = new ArrayList<>();
    /**
     * The list type comes from the "type" argument set by newInstance. It is forwarded to both the
     * request and the adapter, and -1 is used when the argument is absent.
     */
    private int type = -1;
    /**
     * Index of the last page appended to laborModels, counting from 0. Load-more asks for curPage
     * + 1.
     */
    private int curPage = 0;
    /**
     * Goes up with each first-page request, so responses belonging to an older refresh can be
     * recognised and dropped.
     */
    private int listGeneration = 0;

    /**
     * Creates the fragment with its type kept in the arguments bundle, which onCreateView reads
     * back.
     */
    public static MyContractorZygsFragment newInstance(int type) {
        MyContractorZygsFragment instance = new MyContractorZygsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fgm_my_contractor_list, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The type must be read before the adapter is built and the first request is sent, since
        // both use it.
        type = getArguments().getInt("type", -1);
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
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The header spans the width and gets 15dp of
        // padding above and 10dp below.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(getActivity(), 15), 0, ScreenUtils.dip2px(getActivity(), 10));

        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // Pull-to-refresh stays off until the first page either arrives or fails, so a pull cannot
        // start a second first-page load during the initial one.
        ptrFrame.setEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new ListDecoration(getActivity()));

        // The adapter is given the same laborModels instance that getList and the action callbacks
        // mutate. That is why they only need notifyDataSetChanged afterwards.
        adapter = new MyContractorZygsAdapter(getActivity(), laborModels);
        adapter.setOnClickListener(this);
        adapter.setType(type);
        // Tapping a row opens a web page for that entry's userId, titled with the entry's name.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                MyLaborModel laborModel = laborModels.get(position);
                RedirectInfo redirectInfo = new RedirectInfo();
                redirectInfo.title = laborModel.name;
                redirectInfo.url = HtUrl.Companion.contractor(laborModel.userId);
                WebActivity.start(getActivity(), redirectInfo);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // The empty view shows its loading state while the first page is requested.
        emptyView.setLoading();
        getList(0);
        return view;
    }

    private void getList(final int page) {
        // A first-page request takes a new generation. A load-more request shares the current one,
        // so a refresh started later makes any load-more still in flight stale.
        final int generation = page == 0 ? ++listGeneration : listGeneration;
        // A negative type lists only entries with status 1
        Map<String, Object> params = new NetParams.Builder().addParam("page", page)
                .addParam("type", type >= 0 ? type : null)
                .addParam("status", type < 0 ? 1 : null)
                .create();
        // The request runs on the IO scheduler and the callbacks run on the main thread, where the
        // list and views are changed. The subscription is added to the fragment's composite
        // disposable.
        Disposable disposable = RetrofitClient.getNetworkService().getMyContractorZygsList(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<MyLaborModel>>() {
                    @Override
                    public void accept(Page<MyLaborModel> result, String message) {
                        // Drops the response if a newer refresh has started since this request was
                        // made.
                        if (generation != listGeneration) return;
                        // A first page replaces the whole list and resets curPage. The no-more
                        // flag is set only if the server marks this page as the last one.
                        if (page == 0) {
                            curPage = 0;
                            laborModels.clear();
                            if (result.last)
                                recyclerView.setNoMore(true);
                            else
                                recyclerView.resetNoMore();
                        } else if (curPage + 1 == page) {
                            // Only the page directly after the last appended one is accepted. For
                            // example, with curPage 0, two load-more calls that both ask for page
                            // 1 are handled differently. The first response sets curPage to 1. The
                            // second then fails 1 + 1 == 1 and is ignored, so no page is appended
                            // twice.
                            curPage = page;
                            recyclerView.setNoMore(result.last);
                        } else
                            return;

                        // These steps run only for accepted pages. Pull-to-refresh is turned on
                        // and any running refresh animation ends before the new entries are
                        // appended.
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        // The list was cleared above for page 0, so here it gets either a fresh
                        // first page or one more page at the end.
                        laborModels.addAll(result.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // If the first page fails, refresh is turned back on and the error is
                        // shown. If a later page fails, curPage is left as it was, so the next
                        // load-more asks for the same page again.
                        if (page == 0) {
                            ptrFrame.setEnabled(true);
                            ptrFrame.refreshComplete();
                            emptyView.setEmpty(false);
                            RetrofitClient.toastNetError(getActivity(), e);
                        } else
                            recyclerView.setNoMore(false);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    @Override
    public void onClick(View v) {
        // Each action button carries its row position in the tag, set by the adapter at bind time.
        // That position picks the entry before a confirmation dialog opens.
        switch (v.getId()) {
            case R.id.tv_btn_remove: {
                int position = (int) v.getTag();
                MyLaborModel laborModel = laborModels.get(position);
                showRemoveDialog(laborModel);
            } break;
            case R.id.tv_btn_reject: {
                int position = (int) v.getTag();
                MyLaborModel laborModel = laborModels.get(position);
                showRejectDialog(laborModel);
            } break;
            case R.id.tv_btn_agree: {
                int position = (int) v.getTag();
                MyLaborModel laborModel = laborModels.get(position);
                showAgreeDialog(laborModel);
            } break;
        }
    }

    /**
     * The server call starts only after the user confirms. Cancel closes the dialog without doing
     * anything.
     */
    private void showAgreeDialog(final MyLaborModel laborModel) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.pass_sure)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pass(laborModel);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Sends this one entry's id as a one-element array. The progress dialog is closed on both
     * success and failure.
     */
    private void pass(final MyLaborModel laborModel) {
        showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService().myResourcePass(new String[] {laborModel.id}).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object data, String message) {
                        dismissCustomDialog();
                        // Marks the entry as passed locally instead of reloading. In type 1 mode
                        // the rebind then hides its buttons and shows the passed label.
                        laborModel.status = 1;
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(getActivity(), e);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    private void showRejectDialog(final MyLaborModel laborModel) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.reject_sure)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reject(laborModel);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void reject(final MyLaborModel laborModel) {
        showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService().myResourceReject(new String[] {laborModel.id}).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object data, String message) {
                        dismissCustomDialog();
                        // Marks the entry as rejected locally. As with pass, its row then shows
                        // the reject label instead of buttons.
                        laborModel.status = 2;
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(getActivity(), e);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    private void showRemoveDialog(final MyLaborModel laborModel) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.remove_sure)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remove(laborModel);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void remove(final MyLaborModel laborModel) {
        showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService().myResourceRemove(new String[] {laborModel.id}).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object data, String message) {
                        dismissCustomDialog();
                        // Removes the entry by identity, not by position. The full notify then
                        // rebinds the rows, so the button tags match the shifted positions.
                        laborModels.remove(laborModel);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(getActivity(), e);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last accepted one. getList drops the answer if it no longer
        // follows curPage or a refresh has started since.
        getList(curPage + 1);
    }
}
