/*
 * Searches labor companies by name. The text field's left drawable or the Enter key submits the
 * keyword, and the results fill a paged list that loads more on scroll. A new search stores the
 * keyword and requests page 0, which replaces the list. Load-more requests the next page with the
 * stored keyword and appends it only if it directly follows curPage. Tapping a result opens that
 * company's page in WebActivity.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HtUrl;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.model.LaborModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.WebActivity;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.ClearEditText;
import com.selvetra.ixreto.widget.ListDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

public class SearchLaborActivity extends HRBaseActivity implements View.OnClickListener, ClearEditText.DrawableLeftListener, OnLoadMoreListener {

    @ViewInject(R.id.auto_edit)
    private ClearEditText mAutoEdit;
    @ViewInject(R.id.tv_cancel)
    private View cancelBtn;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;

    private LaborListAdapter adapter;
    private ArrayList<LaborModel> laborModels = new ArrayList<>();
    /**
     * Index of the last page merged into laborModels; load-more asks for curPage + 1.
     */
    private int curPage = 0;
    /**
     * Keyword of the latest submitted search; null until the first one, and reused by onLoadMore
     * so that later pages match the results already shown.
     */
    private String keywords = null;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), SearchLaborActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_search_labor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cancelBtn.setOnClickListener(this);
        mAutoEdit.setDrawableLeftListener(this);
        mAutoEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the key-down event of Enter, so one press runs one search, and
                // hides the keyboard first; returning false leaves the key event to the field's
                // own handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    onDrawableLeftClick(mAutoEdit);
                }
                return false;
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new ListDecoration(this));

        adapter = new LaborListAdapter(this, laborModels);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                LaborModel model = laborModels.get(position);
                RedirectInfo info = new RedirectInfo();
                info.title = "专业公司";
                info.url = HtUrl.Companion.labor(model.id);
                WebActivity.start(SearchLaborActivity.this, info);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            finish();
        }
    }

    @Override
    public void onDrawableLeftClick(View view) {
        String text = mAutoEdit.getText().toString().trim();
        // Blank or whitespace-only input is ignored, keeping the previous keyword and results.
        if (text.length() < 1)
            return;
        keywords = text;
        getList(0, keywords);
    }

    private void getList(final int page, String name) {
        Map<String, Object> map = new NetParams.Builder()
                .addParam("name", name.isEmpty() ? null : name)
                .addParam("page", page)
                .create();
        Disposable disposable = RetrofitClient.getNetworkService()
                .getLaborList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<LaborModel>>() {
                    @Override
                    public void accept(Page<LaborModel> pageData, String message) {
                        // Page 0 resets curPage and clears the old results, then sets the no-more
                        // flag from pageData.last.
                        if (page == 0) {
                            curPage = 0;
                            laborModels.clear();
                            if (pageData.last) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.resetNoMore();
                            }
                        } else {
                            // Drops a later-page reply that doesn't directly follow curPage: with
                            // curPage at 2, a repeated reply for page 2 is ignored.
                            if (curPage + 1 != page)
                                return;
                            curPage = page;
                            recyclerView.setNoMore(pageData.last);
                        }

                        laborModels.addAll(pageData.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed first page shows a network-error toast and leaves the current
                        // list in place; a failed later page clears the no-more flag so scrolling
                        // can retry.
                        if (page == 0) {
                            RetrofitClient.toastNetError(SearchLaborActivity.this, throwable);
                        } else {
                            recyclerView.setNoMore(false);
                        }
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    @Override
    public void onLoadMore() {
        // Loads the next page for the keyword of the last submitted search, not for whatever is
        // now typed in the field.
        getList(curPage + 1, keywords);
    }
}
