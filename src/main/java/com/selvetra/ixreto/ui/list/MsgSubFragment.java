/*
 * Shows one paged list of messages whose kind, user or system, comes from the "type" argument,
 * with pull-to-refresh for the first page and an auto-loading footer for later ones. refreshList
 * and onFootRefresh both go through getMsgList, which records the last merged page in curPage and
 * fills the messageModels list that the adapter displays. Row buttons open confirmation dialogs
 * that mark a message read or delete it on the server and then patch the local list; tapping a row
 * marks it read without a dialog and opens the detail screen. The host fragment calls readAll
 * after a server-wide read to update the loaded rows.
 */
package com.selvetra.ixreto.ui.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.MessageModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseFragment;
import com.selvetra.ixreto.ui.me.MsgDetailActivity;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.widget.AutoListView;
import com.selvetra.ixreto.widget.EmptyView;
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
 * 消息分页布局
 */
public class MsgSubFragment  extends HRBaseFragment implements View.OnClickListener, AutoListView.OnAutoLoadListener {
    /**
     * These values are sent unchanged as the messageType request parameter.
     */
    public final static int TYPE_SYSTEM = 0;
    public final static int TYPE_USER = 1;

    private int type;
    /**
     * Zero-based index of the last page merged into messageModels; the next footer load asks for
     * curPage + 1.
     */
    private int curPage = 0;
    /**
     * Passed to MsgListAdapter; this class changes it only in place and calls notifyDataSetChanged
     * after each change.
     */
    private ArrayList<MessageModel> messageModels = new ArrayList<MessageModel>();
    private MsgListAdapter adapter;

    @ViewInject(R.id.lv_main)
    private AutoListView listView;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fgm_msg_sub,null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to TYPE_USER when the key is missing; getArguments itself must be non-null,
        // which holds for fragments built by MsgListFragment.changeTab.
        type = getArguments().getInt("type",TYPE_USER);


        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshList();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        PtrHeader ptrHeader = new PtrHeader(getActivity());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the width and wraps its
        // height.
        ptrHeader.setLayoutParams(new PtrClassicFrameLayout.LayoutParams(-1, -2));
        ptrHeader.setPadding(0, ScreenUtils.dip2px(getActivity(), 15), 0,
                ScreenUtils.dip2px(getActivity(), 10));
        ptrFrame.setHeaderView(ptrHeader);
        ptrFrame.addPtrUIHandler(ptrHeader);
        // Pull-to-refresh stays off until the first response or error arrives in getMsgList, so a
        // drag cannot start a second first-page load while the initial one runs.
        ptrFrame.setEnabled(false);

        listView.setOnAutoLoadListener(this);

        adapter = new MsgListAdapter(getActivity(), messageModels);
        adapter.setOnClickListener(this);

        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        // The empty view stays in its loading state until getMsgList calls setEmpty(false) on
        // either outcome.
        emptyView.setLoading();
        refreshList();
        return view;
    }

    /**
     * 刷新数据
     */
    private void refreshList() {
        listView.resetFootStatus();
        getMsgList(0);
    }

    /**
     * 获取到消息条目
     */
    private void getMsgList(final int page){
        // Pages are requested ten items at a time, and page numbers start at 0.
        Map<String,Object> params = new NetParams.Builder()
                .addParam("page",page)
                .addParam("size",10)
                .addParam("messageType",type)
                .create();

        Disposable disposable = RetrofitClient.getNetworkService().getMsgList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<MessageModel>>() {
                    @Override
                    public void accept(Page<MessageModel> pageData, String msg) {
                        // The refresh indicator is ended on every response, including footer loads
                        // and responses that are then discarded.
                        ptrFrame.refreshComplete();

                        // Page 0 replaces the whole list and resets curPage; a later page is
                        // appended only if it directly follows curPage. Example: with curPage 1, a
                        // response for page 2 passes 1 + 1 == 2 and becomes curPage 2; if a pull
                        // refresh has reset curPage to 0 before that page-2 response lands, 0 + 1
                        // != 2 and the stale rows are dropped.
                        if (page == 0){
                            emptyView.setEmpty(false);

                            ptrFrame.setEnabled(true);
                            curPage = 0;
                            messageModels.clear();
                            messageModels.addAll(pageData.content);
                            adapter.notifyDataSetChanged();
                        }else if (curPage + 1 == page){
                            curPage = page;
                            messageModels.addAll(pageData.content);
                            adapter.notifyDataSetChanged();
                        }

                        // A last page switches the footer to its no-more-data state on any page;
                        // otherwise only a footer load (page > 0) finishes its footer, since page
                        // 0 comes from the refresh path.
                        if (pageData.last){//没有更多分页数据
                            listView.completeFootNoMoreData();
                        }else if (page > 0){
                            listView.completeFootData();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ptrFrame.refreshComplete();
                        emptyView.setEmpty(false);
                        ptrFrame.setEnabled(true);
                        // curPage is left unchanged on failure, so the next footer load asks for
                        // the same page again.
                        if (page > 0){
                            listView.completeFootData();
                        }
                        RetrofitClient.toastNetError(getContext(),throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    @Override
    public void onFootRefresh(AutoListView view) {
        // Asks for the page after the last merged one; the check in getMsgList drops the response
        // if a refresh has moved curPage in the meantime.
        getMsgList(curPage + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_read:
                // Closes the row's open swipe menu before the dialog appears; the instanceof check
                // skips this when the button's parent is some other view.
                if (v.getParent() instanceof SwipeMenuLayout){
                    ((SwipeMenuLayout)v.getParent()).smoothClose();
                }
                // The view tag is read as the row position in the adapter, so it must hold an
                // Integer.
                showReadDialog((int)v.getTag());
                break;
            case R.id.btn_delete:
                if (v.getParent() instanceof SwipeMenuLayout){
                    ((SwipeMenuLayout)v.getParent()).smoothClose();
                }
                showRemoveDialog((int)v.getTag());
                break;
            case R.id.v_item:
                MessageModel item = adapter.getItem((int) v.getTag());
                // With tip false the read request runs without the progress dialog, and the detail
                // screen opens at once without waiting for the server.
                readMsg(item,false);
                MsgDetailActivity.start(getActivity(),item);
                break;
        }
    }

    private void showRemoveDialog(final int position){
        // The message is resolved when the dialog opens, so the confirmed action works on that
        // object even if positions shift before OK is tapped.
        final MessageModel item = adapter.getItem(position);
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.remove_sure)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeMsg(item);
                    }
                }).create().show();
    }

    private void removeMsg(final MessageModel item){
        showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService().deleteMsg(item.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String s, String msg) {
                        dismissCustomDialog();
                        // Removes the row read at tap time; if the list is refreshed in between,
                        // no other row is removed.
                        messageModels.remove(item);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(getActivity(),throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    private void showReadDialog(final int position){
        // As in showRemoveDialog, the item is captured before the dialog shows.
        final MessageModel item = adapter.getItem(position);
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.read_sure)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        readMsg(item,true);
                    }
                }).create().show();
    }

    private void readMsg(final MessageModel item,boolean tip){
        // The progress dialog is shown only on the confirmed path from showReadDialog.
        if (tip) showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService().markMsgAsRead(item.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String s, String msg) {
                        dismissCustomDialog();
                        // status is set to 1 only after the server confirms, so a failed request
                        // leaves the row unchanged.
                        item.status = 1;
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(getActivity(),throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    /**
     * Called by MsgListFragment after the server-wide read succeeds; it changes only rows already
     * loaded, and later pages come from the server as usual.
     */
    public void readAll(){
        for (MessageModel messageModel : messageModels) messageModel.status = 1;
        adapter.notifyDataSetChanged();
    }
}
