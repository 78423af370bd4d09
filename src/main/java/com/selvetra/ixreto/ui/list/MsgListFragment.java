/*
 * Hosts two message lists, user push messages and system messages, as child fragments in one
 * container and switches between them with a pair of tabs. onCreateView wires the tab and
 * plus-button clicks and opens the push tab. A tab click restyles both tab headers and then calls
 * changeTab, which hides one child and shows or adds the other in a single transaction. The plus
 * button opens a bottom sheet whose "read all" entry asks for confirmation, calls the server, and
 * on success marks every loaded row read in each child that exists.
 */
package com.selvetra.ixreto.ui.list;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseFragment;
import com.selvetra.ixreto.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 消息列表
 */
public class MsgListFragment extends HRBaseFragment implements View.OnClickListener{
    /**
     * These annotated views are dereferenced only after super.onCreateView has returned in
     * onCreateView.
     */
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.rl_tab_push)
    private View pushTab;
    @ViewInject(R.id.v_tab_line_push)
    private View pushTabLine;
    @ViewInject(R.id.tv_push_msg)
    private TextView pushTabMsg;

    @ViewInject(R.id.rl_tab_system)
    private View sysTab;
    @ViewInject(R.id.v_tab_line_sys)
    private View sysTabLine;
    @ViewInject(R.id.tv_system_msg)
    private TextView sysTabMsg;
    @ViewInject(R.id.iv_plus_more)
    private ImageView plusBtn;


    //标签显示
    private MsgSubFragment pushFragment;
    /**
     * Child fragments are cached here once created or found by tag; sysFragment stays null until
     * the system tab is first opened.
     */
    private MsgSubFragment sysFragment;


    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        // Inflated with a null parent, so the layout params on the root of fgm_msg_list are not
        // resolved against the container.
        return inflater.inflate(R.layout.fgm_msg_list,null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        pushTab.setOnClickListener(this);
        sysTab.setOnClickListener(this);
        plusBtn.setOnClickListener(this);

        // The push tab starts selected, so it is disabled to match what onClick does for the
        // active tab; changeTab is then called directly because setEnabled does not fire the click
        // listener.
        pushTab.setEnabled(false);
        changeTab(R.id.rl_tab_push);
        return view;
    }

    /**
     * 切换标签
     */
    private void changeTab(int id){
        // Any id other than the two tab ids returns before the commit, leaving the begun
        // transaction unused.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction =  fm.beginTransaction();
        MsgSubFragment showFragment = null;
        // Looking up by tag picks up children that the child fragment manager re-created after the
        // host was restored, so they are reused instead of a second copy being added under the
        // same tag.
        if (pushFragment == null){
            pushFragment = (MsgSubFragment) fm.findFragmentByTag("msg_tab_push");
        }
        if (sysFragment == null){
            sysFragment = (MsgSubFragment) fm.findFragmentByTag("msg_tab_system");
        }

        // Each tab fragment is created lazily with its message type in the arguments bundle;
        // MsgSubFragment reads "type" back in its onCreateView.
        switch (id){
            case R.id.rl_tab_push:
                if (pushFragment == null){
                    pushFragment = new MsgSubFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type",MsgSubFragment.TYPE_USER);
                    pushFragment.setArguments(bundle);
                }
                showFragment = pushFragment;
                break;
            case R.id.rl_tab_system:
                if (sysFragment == null){
                    sysFragment = new MsgSubFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type",MsgSubFragment.TYPE_SYSTEM);
                    sysFragment.setArguments(bundle);
                }
                showFragment = sysFragment;
                break;
            default:return;
        }

        // The isAdded check skips hiding the other tab while it has not been added yet.
        MsgSubFragment otherFragment = showFragment == pushFragment ? sysFragment : pushFragment;
        if (otherFragment != null && otherFragment.isAdded()){
            fragmentTransaction.hide(otherFragment);
        }

        // show only reverses an earlier hide; a first visit adds the fragment under the tag the
        // lookups above search for, so the tag strings must stay identical in both places.
        if (showFragment.isAdded()){
            fragmentTransaction.show(showFragment);
        }else{
            fragmentTransaction.add(R.id.fl_msg_container,showFragment,
                    showFragment == pushFragment ? "msg_tab_push" : "msg_tab_system");
        }
        // commitAllowingStateLoss lets the switch go through even after state has been saved, at
        // the cost that such a switch may not survive re-creation.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_plus_more:
                showMoreDialog();
                break;
            case R.id.rl_tab_push:
            case R.id.rl_tab_system:
                // Every tab click sets both headers at once: the tapped tab gets the primary color
                // and its underline, the other gets black text and a hidden underline. For
                // example, tapping the system tab paints sysTabMsg primary, shows sysTabLine and
                // hides pushTabLine.
                pushTabMsg.setTextColor(getResColor(v.getId() == R.id.rl_tab_push?R.color.colorPrimary:R.color.colorTextBlack));
                sysTabMsg.setTextColor(getResColor(v.getId() == R.id.rl_tab_system?R.color.colorPrimary:R.color.colorTextBlack));

                pushTabLine.setVisibility(v.getId() == R.id.rl_tab_push ? View.VISIBLE : View.GONE);
                sysTabLine.setVisibility(v.getId() == R.id.rl_tab_system ? View.VISIBLE : View.GONE);

                // Disabling the active tab stops repeat taps from running the same transaction
                // again; the other tab is re-enabled so it can be selected.
                pushTab.setEnabled(v.getId() != R.id.rl_tab_push);
                sysTab.setEnabled(v.getId() != R.id.rl_tab_system);

                changeTab(v.getId());
                break;
        }
    }

    /**
     * 更多的布局
     */
    public void showMoreDialog(){
        // The window is adjusted after show(); bottom gravity, a transparent background and
        // MATCH_PARENT width turn the dialog into a full-width sheet along the bottom edge.
        final Dialog dialog = new Dialog(getActivity());
        dialog.show();
        dialog.setTitle(null);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.dialog_msg_more);
        // Both buttons come from dialog_msg_more and are found through the decor view that now
        // holds it.
        View vContent = window.getDecorView();

        vContent.findViewById(R.id.ll_read_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the confirmation dialog opens, so the two never
                // stack.
                dialog.dismiss();
                showReadDialog();
            }
        });

        vContent.findViewById(R.id.ll_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 询问设置已读
     */
    private void showReadDialog(){
        // Cancel has no listener and only closes; only the positive button reaches the server
        // through readAllMsg.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.read_all)
                .setMessage(R.string.read_all_sure)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        readAllMsg();
                    }
                }).create().show();
    }

    private void readAllMsg(){
        // The progress dialog is dismissed in both result callbacks, so it closes on success and
        // on failure alike.
        showCustomDialog();
        // The request runs on the io scheduler and results are delivered on the main thread,
        // because both callbacks touch dialogs and list adapters.
        Disposable disposable = RetrofitClient.getNetworkService().markAllMsgAsRead()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String msg) {
                        dismissCustomDialog();
                        // pushFragment is set here because onCreateView always opens the push tab
                        // first; each child only flips rows it has already loaded, nothing is
                        // reloaded.
                        pushFragment.readAll();
                        // the system tab is created only once it has been opened
                        if (sysFragment != null) {
                            sysFragment.readAll();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(getActivity(),throwable);
                    }
                });
        // Adding the subscription to the base class's composite disposable keeps it with this
        // fragment's other requests.
        getCompositeDisposable().add(disposable);
    }
}
