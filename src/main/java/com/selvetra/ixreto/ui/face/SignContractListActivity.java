/*
 * Lists the contracts available to a member's bidding and lets the user pick one, preview it or go
 * on to sign it. getList loads pages of 100 for the member's biddingsId and userId into
 * workerModels, the same list instance the adapter shows; page 0 clears it and later pages append.
 * Selection lives in each ContractModel.isChecked and is cleared on all items before one is set.
 * Previewing downloads the contract into the cache directory and opens it with QbSdk's file
 * reader. Next step starts SignContractSignActivity for request 905 and passes its OK result back
 * to this screen's caller.
 */
package com.selvetra.ixreto.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.ContractModel;
import com.selvetra.ixreto.model.MemberModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ServerUrl;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.me.SignContractContractListAdapter;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.utils.ActivityControl;
import com.selvetra.ixreto.utils.DownloadUtils;
import com.selvetra.ixreto.widget.EmptyView;
import com.selvetra.ixreto.widget.PtrHeader;
import com.selvetra.ixreto.widget.StatusButtonCircular;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SignContractListActivity extends HRBaseActivity implements View.OnClickListener,StatusButtonCircular.OnCheckedChangeListener, OnLoadMoreListener {
    @ViewInject(R.id.rv_main) private LRecyclerView recyclerView;
    @ViewInject(R.id.pcf_refresh_layout) private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.btn_next_step) private Button btnNextStep;
    @ViewInject(R.id.rl_container) private View listContainer;
    @ViewInject(R.id.v_tab_line) private View tabLine;
    @ViewInject(R.id.view_empty) private EmptyView emptyView;

    /**
     * Last page number applied to the list. It only advances on a successful page reply, so after
     * a failed load onLoadMore asks for the same page again.
     */
    private int curPage;
    /**
     * Bumped by every page-0 request; each reply carries the value from its own request and is
     * dropped if the value has changed since.
     */
    private int listGeneration = 0;

    private SignContractContractListAdapter adapter;

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_sign_contract_list);
    }

    public static void start(Activity act, MemberModel memberModel){
        Intent intent = new Intent(act.getApplicationContext(), SignContractListActivity.class);
        intent.putExtra("memberModel", memberModel );
        act.startActivity(intent);
    }

    private MemberModel memberModel = null;
    /**
     * Read from an extra that start() does not set, so it is null for launches through that
     * method.
     */
    private String companyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityControl.getInstance().add(this);

        Intent intent=getIntent();
        memberModel = intent.getParcelableExtra("memberModel");
        companyId = intent.getStringExtra("companyId");

        btnNextStep.setOnClickListener(this);
        btnNextStep.setText(getString(R.string.party_b_sign, memberModel.name));


        ptrFrame.setLastUpdateTimeRelateObject(this);

        // Pull-to-refresh reloads from page 0, which also starts a new list generation.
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

        // header
        PtrHeader pullHeader = new PtrHeader(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width and content height, padded 15 dp
        // on top and 10 dp below.
        pullHeader.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        pullHeader.setPadding(0, ScreenUtils.dip2px(this, 15.0F), 0, ScreenUtils.dip2px(this, 10.0F));
        ptrFrame.setHeaderView(pullHeader);
        ptrFrame.addPtrUIHandler(pullHeader);

        // default is true
        ptrFrame.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL );
        recyclerView.setLayoutManager(layoutManager);



        // The adapter keeps the list instance returned by getWorkerModels(), so loads must change
        // that same instance (clear, addAll) rather than replace it, or the adapter would stop
        // seeing the data.
        adapter = new SignContractContractListAdapter(this, getWorkerModels());
        recyclerView.setAdapter(adapter);
        adapter.setOnCheckedChangeListener(this);
        adapter.setOnClickListener(this);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setEmptyView(emptyView);
        // The empty view shows loading until the first reply or error changes it.
        emptyView.setLoading();
        getList(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityControl.getInstance().remove(this);
    }


    private ArrayList<ContractModel> workerModels ;

    /**
     * Creates the list on first use; after onCreate it is never null.
     */
    private ArrayList<ContractModel> getWorkerModels(){
        if(workerModels == null){
            workerModels = new ArrayList<>();
        }
        return workerModels;
    }

    /**
     * Empties the list in place so the adapter's reference stays valid.
     */
    private void clearWorderModels(){
        if(workerModels != null){
            workerModels.clear();
        }
    }

    @Override
    public void onCheckedChanged(StatusButtonCircular buttonView, boolean isChecked) {
        if(workerModels == null) return;

        switch (buttonView.getId()) {
            case R.id.cb_select_contract:
                for(ContractModel item :  workerModels){
                    item.isChecked = false;
                }
                // The checkbox tag holds the row position as an Integer, unboxed by the cast.
                // Every item is unchecked first, so exactly one stays checked.
                int position = (int)buttonView.getTag();
                workerModels.get(position).isChecked = true;
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Requests one page, where page 0 means a fresh load. Example: the first load takes generation
     * 1, and load-more asks for page 1 under generation 1; a pull refresh meanwhile bumps it to 2,
     * so the late page-1 reply sees 1 ≠ 2 and is ignored.
     */
    private void getList(final int page){
        final int generation = page == 0 ? ++listGeneration : listGeneration;

        Map<String, Object> params = new NetParams.Builder()
                .addParam("page", page)
                .addParam("size", 100)
                .addParam("biddingsId", memberModel.biddingsId)
                .addParam("userId", memberModel.userId)
                .addParam("type", 0)
                .create();


        Disposable disposable = RetrofitClient.getNetworkService().getSignContractContractList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new ZrConsumer<Page<ContractModel>>() {
                            @Override
                            public void accept(Page<ContractModel> result, String msg) {
                                if(generation != listGeneration) return;
                                if(page == 0){
                                    curPage = 0;

                                    clearWorderModels();
                                    // result.last tells the list whether another page exists;
                                    // resetNoMore re-enables load-more after an earlier end.
                                    if(result.last){
                                        recyclerView.setNoMore(true);
                                    }else{
                                        recyclerView.resetNoMore();
                                    }

                                }else{
                                    // Drops out-of-order or repeated pages: with curPage 0 only
                                    // page 1 is accepted, and a second reply for page 1 finds
                                    // curPage already 1 and is ignored.
                                    if(curPage+1 != page) return;
                                    curPage = page;
                                    recyclerView.setNoMore(result.last);
                                }
                                emptyView.setEmpty(true);
                                // Pull-to-refresh is switched off in onCreate and enabled once a
                                // page-0 reply or error arrives.
                                ptrFrame.setEnabled(true);
                                ptrFrame.refreshComplete();
                                // Items are appended after the clear above, so a page-0 reply
                                // replaces the list while later pages extend it.
                                getWorkerModels().addAll(result.content);


                                adapter.notifyDataSetChanged();
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                                // A failed first page ends the refresh and reports the error. A
                                // failed later page only resets no-more, with no message, so
                                // scrolling can request the same page again.
                                if(page == 0){
                                    ptrFrame.setEnabled(true);
                                    ptrFrame.refreshComplete();
                                    emptyView.setEmpty(false);
                                    RetrofitClient.toastNetError(SignContractListActivity.this, throwable);
                                }else{
                                    recyclerView.setNoMore(false);
                                }
                            }
                        }
                );

        // Registered with the base activity's composite disposable rather than kept here.
        getCompositeDisposable().add(disposable);
    }



    @Override
    public void onLoadMore() {
        // Asks for the page after the last one applied.
        getList( curPage +1 );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step:

                // Takes the first checked item; the selection handlers keep at most one checked.
                // With none chosen, a toast asks for one and nothing starts.
                ContractModel model = null;

                for(ContractModel item : workerModels){
                    if(item.isChecked){
                        model = item;
                        break;
                    }
                }

                if(model == null){
                    Toast.makeText(this, R.string.must_one_contract, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(getApplicationContext(), SignContractSignActivity.class);
                intent.putExtra("memberModel", memberModel );
                intent.putExtra("contractModel", model );
                // companyId is forwarded as received, possibly null.
                intent.putExtra("companyId", companyId );

                startActivityForResult(intent, 905);

                break;

            case R.id.btn_preview:
                // Preview: the tag holds the row position. The URL carries the contract id
                // together with companyId, userId and biddingsId.
                int position = (int) v.getTag();
                final ContractModel contractModel = this.workerModels.get(position);
                String url = ServerUrl.of("http://contracts.example/laborContract?id=" + contractModel.id + "&companyId=" + companyId + "&userId="+memberModel.userId+"&biddingsId="+memberModel.biddingsId);

                File dir = StorageUtils.getCacheDirectory(SignContractListActivity.this);

                final String fileDirectory = dir.getAbsolutePath();
                String tempFileName = contractModel.name;
                // A contract without a name is not previewed; the check comes before the dialog is
                // shown, so nothing is left to dismiss.
                if(TextUtils.isEmpty(tempFileName)) return;

                final String fileName;
                // A name with no dot gets ".docx", e.g. "Offer" becomes "Offer.docx". Any dot
                // counts as an extension, so "Offer.pdf" and "v1.2 terms" stay unchanged.
                if(!tempFileName.contains(".")){
                    fileName = tempFileName +".docx";
                }else{
                    fileName = tempFileName;
                }

                showCustomDialog();
                DownloadUtils.getObj().getFileByUrl(url, fileName, fileDirectory, new DownloadUtils.DownloadCallback() {

                    @Override
                    public void onSuccess(File file) {

                        dismissCustomDialog();
                        final String filePath = file.getAbsolutePath();
                        // Posting through mainHandler opens the reader on the main thread,
                        // whatever thread the download callback runs on.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("style", "1");
                                params.put("local", "true");
                                // The reader gets the local path with the params style "1" and
                                // local "true"; the value it returns is not used.
                                QbSdk.openFileReader(SignContractListActivity.this, filePath, params, new ValueCallback<String>() {

                                    @Override
                                    public void onReceiveValue(String value) {
                                    }

                                });
                            }
                        });





                    }

                    @Override
                    public void onFailure() {


                        dismissCustomDialog();

                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
                break;
            // Tapping a row selects it the same way as its checkbox: all items are cleared, then
            // the tagged position is set.
            case R.id.rl_contract_container:

                for( ContractModel item : workerModels){
                    item.isChecked = false;
                }

                int position1 = (int)v.getTag();
                workerModels.get(position1).isChecked = true;

                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Bound to the main looper and used only by the preview download callback.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same 905 hand-off as on the upload screen: the signing screen's OK data becomes this
        // screen's result and the screen closes.
        if(resultCode != Activity.RESULT_OK) return;
      if (requestCode == 905) {
        setResult(Activity.RESULT_OK, data);
        finish();
      }
    }

}
