/*
 * Shows moment notices as a paged list with pull-to-refresh and load-more, fetched from
 * getMomentNoticeList with isSender set to 1. onCreate wires the toolbar, refresh header and
 * recycler view, then requests page 0. Pull-to-refresh, a successful publish result and onLoadMore
 * all go through getList. The activity and its adapter share memberList, so getList edits that
 * list in place and then calls notifyDataSetChanged. curPage and listGeneration together decide
 * whether a late network response may still change the list.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.MomentNoticeModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.me.MsgDetailActivity;
import com.selvetra.ixreto.ui.me.PubMomentNoticeActivity;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.widget.EmptyView;
import com.selvetra.ixreto.widget.ListDecoration;
import com.selvetra.ixreto.widget.PtrHeader;
import com.selvetra.ixreto.widget.TitleBar;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

public class MomentNoticeListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {

  /**
   * Request code given to PubMomentNoticeActivity; onActivityResult matches it to reload the list
   * after a publish.
   */
  private static final int REQUEST_CODE_PUBLISH = 0;

  @ViewInject(R.id.tb_title) private TitleBar titleBar;
  @ViewInject(R.id.pcf_refresh_layout) private PtrClassicFrameLayout ptrFrame;
  @ViewInject(R.id.rv_main) private LRecyclerView recyclerView;
  @ViewInject(R.id.view_empty) private EmptyView emptyView;

  private MomentNoticeListAdapter adapter;
  /**
   * The same list instance is handed to the adapter, so clearing or appending here changes what
   * the adapter binds once it is notified.
   */
  private ArrayList<MomentNoticeModel> memberList = new ArrayList<>();
  /**
   * Index of the last page merged into memberList; onLoadMore asks for curPage + 1.
   */
  private int curPage = 0;
  /**
   * Raised by every page-0 request; a success response tagged with an older value belongs to a
   * replaced refresh and is dropped.
   */
  private int listGeneration = 0;

  public static void start(Activity activity) {
    activity.startActivity(new Intent(activity.getApplicationContext(), (MomentNoticeListActivity.class)));
  }

  @Override
  protected void initLayout() {
    setContentView(R.layout.act_moment_notice_list);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The toolbar, publish menu handling and back navigation are wired only when the user's type
    // is 0 or 2; for other types none of these listeners are set.
    if (AppManager.shared.getUserModel().user.type == 0 || AppManager.shared.getUserModel().user.type == 2) {
      setSupportActionBar(titleBar.getToolbar());

      titleBar.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          PubMomentNoticeActivity.start(MomentNoticeListActivity.this, REQUEST_CODE_PUBLISH);
          return false;
        }
      });

      titleBar.setNavigationOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          finish();
        }
      });
    }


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
    PtrHeader header = new PtrHeader(this);
    header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
    header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
    ptrFrame.setHeaderView(header);
    ptrFrame.addPtrUIHandler(header);
    // Pull-to-refresh stays off until the first page-0 request finishes, successfully or not, so a
    // pull cannot start while the initial load is pending.
    ptrFrame.setEnabled(false);

    LinearLayoutManager llm = new LinearLayoutManager(this);
    llm.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(llm);
    recyclerView.addItemDecoration(new ListDecoration(this));
    adapter = new MomentNoticeListAdapter(this, memberList);
    adapter.setWaitReview(true);
    adapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(ViewGroup parent, View view, int position, long id) {
        // position indexes memberList directly, which holds because the adapter binds that same
        // list.
        MsgDetailActivity.start(MomentNoticeListActivity.this, memberList.get(position));
      }
    });
    recyclerView.setAdapter(adapter);
    recyclerView.setOnLoadMoreListener(this);

    recyclerView.setEmptyView(emptyView);
    emptyView.setLoading();

    getList(0);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.publish, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_CODE_PUBLISH:
        if (resultCode == RESULT_OK) {
          // With curPage at -1, curPage + 1 is 0, so any load-more response for page 1 or later
          // still in flight fails the page check in getList and is discarded.
          curPage = -1;
          memberList.clear();
          recyclerView.resetNoMore();
          emptyView.setLoading();
          adapter.notifyDataSetChanged();
          refreshList();
        }
        break;
    }
  }

  private void getList(final int page) {
    // Page-0 requests start a new generation and load-more requests join the current one. Example:
    // listGeneration is 3; a refresh takes 4, a later load-more for page 2 also carries 4, and a
    // response still tagged 3 is ignored.
    final int generation = page == 0 ? ++listGeneration : listGeneration;
    Map<String, Object> params = new NetParams.Builder().addParam("page", page).addParam("isSender", 1).create();
    RetrofitClient.getNetworkService().getMomentNoticeList(params).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ZrConsumer<Page<MomentNoticeModel>>() {
          @Override
          public void accept(Page<MomentNoticeModel> t, String msg) {
            // Drops results from a refresh that a newer page-0 request has replaced, including
            // load-more pages fetched for the older list.
            if (generation != listGeneration) return;
            // Page 0 replaces the whole list and resets curPage; t.last decides whether load-more
            // stays available.
            if (page == 0) {
              curPage = 0;
              memberList.clear();
              if (t.last) {
                recyclerView.setNoMore(true);
              } else {
                recyclerView.resetNoMore();
              }
            } else {
              // Accepts a load-more page only if it directly follows the last merged one; for
              // example, with curPage 2, page 3 is taken but a repeated page 2 or an early page 4
              // is dropped.
              if (curPage + 1 != page) return;
              curPage = page;
              recyclerView.setNoMore(t.last);
            }
            // Any accepted response ends the loading state and the pull animation, and unlocks
            // pull-to-refresh.
            emptyView.setEmpty(true);
            ptrFrame.setEnabled(true);
            ptrFrame.refreshComplete();
            memberList.addAll(t.content);
            adapter.notifyDataSetChanged();
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable e) throws Exception {
            // A failed page-0 load ends the refresh and shows an error toast. A failed load-more
            // only clears the no-more flag and leaves curPage unchanged, so the next onLoadMore
            // asks for the same page again.
            if (page == 0) {
              ptrFrame.setEnabled(true);
              ptrFrame.refreshComplete();
              emptyView.setEmpty(false);
              RetrofitClient.toastNetError(MomentNoticeListActivity.this, e);
            } else {
              recyclerView.setNoMore(false);
            }
          }
        });
  }

  @Override
  public void onLoadMore() {
    getList(curPage + 1);
  }

  private void refreshList() {
    getList(0);
  }
}
