/*
 * Shows a paged list of expense records loaded through getFundList, narrowed by four dropdown
 * filter tabs (program, status, contractor and company) and an optional bidding passed in by the
 * caller. onCreate sets up the pull-to-refresh frame and the list, then silently fetches the
 * filter options and loads the first page. A tab click opens its popup, or first loads the filter
 * options and opens the popup when they arrive. Picking an entry stores the selection, clears the
 * list and reloads page 0. getList and the popups share curPage, fundModels (the adapter's backing
 * list) and the selection fields; curPage is what keeps late page responses from being appended
 * out of order.
 */
package com.selvetra.ixreto.ui.list;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.model.FriendFilterModel;
import com.selvetra.ixreto.model.FundModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.ProjectModel;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.model.TendFilterModel;
import com.selvetra.ixreto.model.ZbfFilterModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.util.StringUtil;
import com.selvetra.ixreto.widget.EmptyView;
import com.selvetra.ixreto.widget.ListDecoration;
import com.selvetra.ixreto.widget.PtrHeader;
import com.selvetra.ixreto.widget.StatusDownButton;
import com.selvetra.ixreto.widget.StatusFilterView;
import com.selvetra.ixreto.widget.TitleBar;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for the four filter tabs and as the load-more listener of the list,
 * so both paths end in getList.
 */
public class FundZygsListActivity extends HRBaseActivity implements View.OnClickListener, OnLoadMoreListener {
	/**
	 * Opens the list with no preset bidding; onCreate reads expensesType back with 1 as the
	 * default.
	 */
	public static void start(Activity activity, int expensesType){
		Intent intent = new Intent(activity.getApplicationContext(), FundZygsListActivity.class);
		intent.putExtra("expensesType", expensesType);
		activity.startActivity(intent);
	}

	/**
	 * Also passes a project whose bidding id and name preset the program tab; the extra keys must
	 * match those read in onCreate.
	 */
	public static void start(Activity activity, int expensesType, ProjectModel pagePlaceBean){
		Intent intent = new Intent(activity.getApplicationContext(), FundZygsListActivity.class);
		intent.putExtra("expensesType", expensesType);
		intent.putExtra("projectModel", pagePlaceBean);
		activity.startActivity(intent);
	}


	@Override
	protected void initLayout() {
		setContentView(R.layout.act_fund_zygs_list);
	}

	@ViewInject(R.id.tb_title)
	private TitleBar titleBar;
	@ViewInject(R.id.pcf_refresh_layout)
	private PtrClassicFrameLayout ptrFrame;
	@ViewInject(R.id.rv_main)
	private LRecyclerView recyclerView;
	@ViewInject(R.id.view_empty)
	private EmptyView emptyView;

	@ViewInject(R.id.btn_tab_program)
	private StatusDownButton programBtn;
	@ViewInject(R.id.btn_tab_status)
	private StatusDownButton statusBtn;
	@ViewInject(R.id.btn_tab_contractor)
	private StatusDownButton contractorBtn;
	@ViewInject(R.id.btn_tab_zb)
	private StatusDownButton zbBtn;

	@ViewInject(R.id.rl_container)
	private View listContainer;

	@ViewInject(R.id.v_tab_line)
	private View tabLine;
	@ViewInject(R.id.tab_divider)
	private View tabDivider;


	private PopupWindow groupWindow;
	/**
	 * Built lazily on first show and then reused; each one keeps its StatusFilterView as its
	 * content view.
	 */
	private PopupWindow statusWindow, contractorWindow, zbWindow, programWindow;

	private FundZygsListAdapter adapter;
	private ArrayList<FundModel> fundModels = new ArrayList<>();

	/**
	 * Index of the last page appended. It is set to -1 after a filter change so that any load-more
	 * response still in flight is discarded (see getList).
	 */
	private int curPage = 0;

	/**
	 * Null selections go out as null parameters in getList; the "all" entry in each popup maps
	 * back to null.
	 */
	private StatusModel selectGroup = null;
	private StatusModel selectedStatus = null;
	private StatusModel selectContractor = null;
	private ZbfFilterModel selectedZb = null;
	private StatusModel selectedProgram = null;

	/**
	 * 2-工资
	 */
	private int expensesType;

	private TendFilterModel filterModel = null;

	/**
	 * Starts empty and is handed to the adapter before any filter data arrives; getFilter later
	 * gives the adapter a new map built from the status list instead of filling this one.
	 */
	private HashMap<String, String> statusMap = new HashMap<>();

	/**
	 * Search keys typed into the popups. All three are sent on every getFilter call, so a key
	 * typed in one popup keeps narrowing the options of the others until it is changed.
	 */
	private String searchLaborCompanyName = "";
	private String searchProjectName = "";
	private String searchContractorName = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// A missing extra defaults to 1; only the value 2 changes behaviour here: the contractor
		// tab is hidden, the title becomes wages and rows become clickable.
		expensesType = getIntent().getIntExtra("expensesType", 1);
		ProjectModel pagePlaceBean = getIntent().getParcelableExtra("projectModel");
		// Opening from a project stores the bidding as selectGroup and labels the program tab. The
		// list request sends it as biddingsId until another program is picked.
		if(pagePlaceBean != null){
			selectGroup = new StatusModel();
			selectGroup.id = pagePlaceBean.biddingsId;
			selectGroup.name = pagePlaceBean.biddingsName;
			programBtn.setText(pagePlaceBean.biddingsName);
		}

		// With the contractor tab hidden, selectContractor stays null, so contractorsId is null in
		// every request.
		if(expensesType == 2) {
			tabDivider.setVisibility(View.GONE);
			contractorBtn.setVisibility(View.GONE);
			titleBar.setTitle(R.string.my_wages);
		}

		ptrFrame.setLastUpdateTimeRelateObject(this);
		// Pull-down reloads page 0 with the current selections; a refresh may start only while the
		// list content is scrolled to its top.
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
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the header is full width and sized by its
		// content.
		PtrFrameLayout.LayoutParams params = new PtrFrameLayout.LayoutParams(-1, -2);
		header.setLayoutParams(params);
		header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
		ptrFrame.setHeaderView(header);
		ptrFrame.addPtrUIHandler(header);
		// Pull-to-refresh stays off until the first getList response enables it, whether that
		// response succeeds or fails, so no refresh can start before the initial load ends.
		ptrFrame.setEnabled(false);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new ListDecoration(this));
		// The adapter reads fundModels directly, so every change to that list must be followed by
		// notifyDataSetChanged.
		adapter = new FundZygsListAdapter(this, fundModels);
		adapter.setStatusMap(statusMap);
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup parent, View itemView, int position, long id) {
				// Rows open details only in wages mode; position indexes fundModels, the same list
				// the adapter shows.
				if(expensesType != 2) return;
				String title = getString(R.string.wages_details);

				FundDetailActivity.start(FundZygsListActivity.this, fundModels.get(position).expenseId, title);
			}
		});
		recyclerView.setAdapter(adapter);
		recyclerView.setOnLoadMoreListener(this);
		recyclerView.setEmptyView(emptyView);

		// Shows the loading state until getList switches it to the empty or error state.
		emptyView.setLoading();
		programBtn.setOnClickListener(this);
		statusBtn.setOnClickListener(this);
		contractorBtn.setOnClickListener(this);
		zbBtn.setOnClickListener(this);

		// clickId 0 matches no tab, so this prefetch opens no popup and its errors are not
		// toasted.
		getFilter(0);
		getList(0);

	}




	@Override
	public void onClick(View v) {
		// Each tab opens its popup at once if the filter options are loaded; otherwise it fetches
		// them and passes its own id so that getFilter opens the popup when they arrive.
		switch (v.getId()){
			case R.id.btn_tab_status:
				if(filterModel != null){
					showStatusWindow();
				}else {
					getFilter(R.id.btn_tab_status);
				}
				break;
			case R.id.btn_tab_program:
				if(filterModel != null){
					showProgramWindow();
				}else {
					getFilter(R.id.btn_tab_program);
				}
				break;
			case R.id.btn_tab_contractor:
				if(filterModel != null){
					showContractorWindow();
				}else {
					getFilter(R.id.btn_tab_contractor);
				}
				break;
			case R.id.btn_tab_zb:
				if(filterModel != null){
					showZbWindow();
				}else {
					getFilter(R.id.btn_tab_zb);
				}
				break;
		}
	}



	@Override
	public void onLoadMore() {
		// Requests the page after the last one appended; getList drops the response unless curPage
		// is still one below it.
		getList(curPage + 1);
	}

	private void refreshList(){
		getList(0);
	}

	/**
	 * Builds the query from the current selections and loads one page. Page 0 replaces the rows
	 * and later pages append to them.
	 */
	private void getList(final int page){
		// status stays -1 when no status is selected, and -1 is also the fallback handed to
		// StringUtil.toInt for the selected value.
		int status = -1;
		if(selectedStatus != null)
			status = StringUtil.toInt(selectedStatus.value, -1);

		Map<String, Object> params = new NetParams.Builder()
				.addParam("expensesType", expensesType)
				.addParam("page", page)
				.addParam("status", status)
				.addParam("contractorsId", selectContractor == null ? null : selectContractor.userId)
				.addParam("companyId", selectedZb == null ? null : selectedZb.id)
				.addParam("projectId", selectedProgram == null ? null : selectedProgram.id)
				.addParam("biddingsId", selectGroup == null ? null : selectGroup.id)

				.create();

		RetrofitClient.getNetworkService().getFundList(params)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ZrConsumer<Page<FundModel>>() {
					@Override
					public void accept(Page<FundModel> pageData, String msg) {
						// A first-page response resets curPage and the rows, whatever was loading
						// before, and sets the no-more footer from the server's last flag.
						if (page == 0) {
							curPage = 0;
							fundModels.clear();
							if(pageData.last)
								recyclerView.setNoMore(true);
							else
								recyclerView.resetNoMore();

						} else {
							// Drops out-of-order or stale pages. With curPage 2, a response for
							// page 3 is appended and curPage becomes 3. If a filter change has set
							// curPage to -1, a late page-3 response fails the check (0 != 3) and
							// is discarded without touching the list.
							if (curPage + 1 != page) return;
							curPage = page;
							recyclerView.setNoMore(pageData.last);
						}
						// Reached by page 0 and by accepted later pages; it re-enables
						// pull-to-refresh and ends any running refresh before the new rows are
						// appended.
						emptyView.setEmpty(true);
						ptrFrame.setEnabled(true);
						ptrFrame.refreshComplete();
						fundModels.addAll(pageData.content);
						adapter.notifyDataSetChanged();
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable e) throws Exception {
						// Only a first-page failure shows the error state and a toast; a failed
						// load-more just clears the no-more flag and leaves the loaded rows in
						// place.
						if (page == 0) {
							ptrFrame.setEnabled(true);
							ptrFrame.refreshComplete();
							emptyView.setEmpty(false);
							RetrofitClient.toastNetError(FundZygsListActivity.this, e);
						} else {
							recyclerView.setNoMore(false);
						}
					}
				});
	}


	/**
	 * Loads filter options with the current search keys, adds the "all" entries and the
	 * status-name map, then opens the popup for clickId if it names a tab.
	 */
	private void getFilter(final int clickId){
		RetrofitClient.getNetworkService()
				.getFundZygsFilter(searchLaborCompanyName, searchProjectName, searchContractorName)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ZrConsumer<TendFilterModel>() {
					@Override
					public void accept(TendFilterModel entry, String msg) {
						// Replaces the whole model, so the "all" entries and selected marks from
						// earlier calls are gone; the insertions below rebuild them on every call.
						filterModel = entry;

						// Each "all" entry has id "all" and starts selected; the popup click
						// handlers test that id to clear the selection instead of storing the
						// entry.
						ZbfFilterModel all = new ZbfFilterModel();
						all.simpleName = getString(R.string.all);
						all.id = "all";
						all.isSelected = true;
						filterModel.companys.add(0, all );

						FriendFilterModel allProgram = new FriendFilterModel();
						allProgram.name = getString(R.string.all);
						allProgram.id = "all";
						allProgram.isSelected = true;
						filterModel.projects.add(0, allProgram);

						StatusModel allContractor = new StatusModel();
						allContractor.name = getString(R.string.all);
						allContractor.id = "all";
						allContractor.isSelected = true;
						filterModel.contractors.add(0, allContractor);

						// Status gets no inserted entry; its first server entry is marked selected
						// instead, and an empty list is left untouched.
						if(!filterModel.status.isEmpty()){
							filterModel.status.get(0).isSelected = true;
						}

						// Maps each status value to its display name for the adapter; if two
						// entries share a value, the later entry's name wins.
						HashMap<String, String> map = new HashMap<>();
						for(StatusModel s : filterModel.status){
							map.put(s.value, s.getName());
						}
						adapter.setStatusMap(map);

						if(clickId == R.id.btn_tab_status){
							showStatusWindow();
						}else if(clickId == R.id.btn_tab_contractor){
							showContractorWindow();
						}else if(clickId == R.id.btn_tab_zb){
							showZbWindow();
						}else if (clickId == R.id.btn_tab_program){
							showProgramWindow();
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable t) throws Exception {
						// Errors from the silent prefetch (clickId 0) are swallowed; only a fetch
						// started by a tab shows a toast.
						if(clickId > 0)
							RetrofitClient.toastNetError(FundZygsListActivity.this, t);
					}
				});
	}

	private void showStatusWindow(){
		if(filterModel == null) return;
		// Built once from the status list current at that moment; unlike the other three popups,
		// it is not refilled when getFilter runs again.
		if(statusWindow == null){
			StatusFilterView statusFilterView = new StatusFilterView(this);
			statusFilterView.setList(filterModel.status);
			statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
				@Override
				public void onItemClick(StatusFilterView parent, int position, StatusModel item) {
					// Any pick clears the rows and shows loading before refreshList. curPage -1
					// makes getList discard a load-more response still in flight.
					if(item.id.equals("all")){
						statusBtn.setText(R.string.service_scope);
						selectedStatus = null;
					}else {
						statusBtn.setText(item.name);
						selectedStatus = item;
					}
					// Starts the close animation only; the reload below does not wait for it to
					// finish.
					statusWindow.dismiss();
					curPage = -1;
					fundModels.clear();
					recyclerView.resetNoMore();
					emptyView.setLoading();
					adapter.notifyDataSetChanged();
					refreshList();
				}
			});

			statusWindow = createFilterPop(statusFilterView);
			statusWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					statusBtn.setSelected(false);
				}
			});
		}

		statusBtn.setSelected(true);
		showPop(statusWindow);
	}


	private void showContractorWindow(){
		if(filterModel == null) return;
		boolean isShow = false;
		if(contractorWindow == null){
			// Built in the search variant; a search reruns getFilter for this tab, and the result
			// comes back here with the popup already built.
			StatusFilterView statusFilterView = new StatusFilterView(this, true);
			statusFilterView.setList(filterModel.contractors);
			statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
				@Override
				public void onItemClick(StatusFilterView parent, int position, StatusModel item) {
					if(item.id.equals("all")){
						contractorBtn.setText(R.string.contractor);
						selectContractor = null;
					}else {
						contractorBtn.setText(item.name);
						selectContractor = item;
					}
					contractorWindow.dismiss();
					curPage = -1;
					fundModels.clear();
					recyclerView.resetNoMore();
					emptyView.setLoading();
					adapter.notifyDataSetChanged();
					refreshList();
				}
			});

			contractorWindow = createFilterPop(statusFilterView);
			contractorWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					contractorBtn.setSelected(false);
				}
			});

			statusFilterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
				@Override
				public void onBtnClick(String key) {
					searchContractorName = key;
					getFilter(R.id.btn_tab_contractor);
				}
			});
		}else {
			// Already built: refill it with the options from the latest filterModel. If it is
			// showing, as after a search from inside it, it is only refilled and not shown again.
			StatusFilterView statusFilterView = (StatusFilterView )contractorWindow.getContentView();
			statusFilterView.setList(filterModel.contractors);
			isShow = contractorWindow.isShowing();
		}
		if(!isShow){
			contractorBtn.setSelected(true);
			showPop(contractorWindow);
		}
	}

	private void showZbWindow(){
		if(filterModel == null) return;
		boolean isShow = false;
		if(zbWindow == null){
			StatusFilterView statusFilterView = new StatusFilterView(this, true);
			// Companies are labelled by simpleName, both in the "all" entry added by getFilter and
			// on the tab after a pick.
			statusFilterView.setList(filterModel.companys);
			statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<ZbfFilterModel>() {
				@Override
				public void onItemClick(StatusFilterView parent, int position, ZbfFilterModel item) {
					if(item.id.equals("all")){
						zbBtn.setText(R.string.name_zb);
						selectedZb = null;
					}else {
						zbBtn.setText(item.simpleName);
						selectedZb = item;
					}
					zbWindow.dismiss();
					curPage = -1;
					fundModels.clear();
					recyclerView.resetNoMore();
					emptyView.setLoading();
					adapter.notifyDataSetChanged();
					refreshList();
				}
			});

			zbWindow = createFilterPop(statusFilterView);
			zbWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					zbBtn.setSelected(false);
				}
			});

			statusFilterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
				@Override
				public void onBtnClick(String key) {
					// The company search key is sent as the first argument of getFundZygsFilter,
					// searchLaborCompanyName.
					searchLaborCompanyName = key;
					getFilter(R.id.btn_tab_zb);
				}
			});
		}else {
			StatusFilterView statusFilterView = (StatusFilterView )zbWindow.getContentView();
			statusFilterView.setList(filterModel.companys);
			isShow = zbWindow.isShowing();
		}
		if(!isShow){
			zbBtn.setSelected(true);
			showPop(zbWindow);
		}
	}


	/**
	 * Works like the contractor popup but for projects; a pick here also clears the bidding preset
	 * by the caller.
	 */
	private void showProgramWindow(){
		if(filterModel == null) return;
		boolean isShow = false;
		if(programWindow == null){
			StatusFilterView statusFilterView = new StatusFilterView(this, true);
			statusFilterView.setList(filterModel.projects);
			statusFilterView.setOnItemClickListener(new StatusFilterView.OnItemClickListener<StatusModel>() {
				@Override
				public void onItemClick(StatusFilterView parent, int position, StatusModel item) {
					if(item.id.equals("all")){
						programBtn.setText(R.string.program);
						selectedProgram = null;
					}else {
						programBtn.setText(item.name);
						selectedProgram = item;
					}
					selectGroup = null;
					programWindow.dismiss();
					curPage = -1;
					fundModels.clear();
					recyclerView.resetNoMore();
					emptyView.setLoading();
					adapter.notifyDataSetChanged();
					refreshList();
				}
			});

			programWindow = createFilterPop(statusFilterView);
			programWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					programBtn.setSelected(false);
				}
			});

			statusFilterView.setOnSearchBtnClickListener(new StatusFilterView.OnSearchBtnClickListener() {
				@Override
				public void onBtnClick(String key) {
					searchProjectName = key;
					getFilter(R.id.btn_tab_program);
				}
			});
		}else {
			StatusFilterView statusFilterView = (StatusFilterView )programWindow.getContentView();
			statusFilterView.setList(filterModel.projects);
			isShow = programWindow.isShowing();
		}
		if(!isShow){
			programBtn.setSelected(true);
			showPop(programWindow);
		}
	}



	/**
	 * Wraps the content in a full-screen, focusable popup whose dismiss is animated. A tap on the
	 * dimmed content area or an outside touch calls dismiss, which fades the dim and slides the
	 * panel up before the window really closes.
	 */
	private PopupWindow createFilterPop(View contentView){
		PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true){
			// Set while the closing animation runs, so repeated dismiss calls within those 300 ms
			// start no second animation. It is cleared just before the real dismiss so the reused
			// window can close again next time.
			private boolean isDismiss = false;
			@Override
			public void dismiss() {
				dismiss(true);
			}

			private void dismiss(boolean showAnim){
				if(showAnim){
					if(!isDismiss){
						isDismiss = true;
						hide();
					}
				}else {
					isDismiss = false;
					super.dismiss();
				}
			}


			private void hide(){
				// Fades the black overlay's alpha from 152 to 0 out of 255; halfway through, val
				// 0.5 gives alpha 76.
				ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
				valueAnimator.setTarget(getContentView());
				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float val = (float)animation.getAnimatedValue();
						getContentView().setBackgroundColor(Color.argb((int)(val * 152f), 0, 0, 0));
					}
				});
				valueAnimator.setDuration(300).start();

				// Slides the panel from its place up by one full height of its own over the same
				// 300 ms; the end of this animation triggers the real dismiss.
				TranslateAnimation translateAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,-1.0f);
				translateAnimation.setDuration(300);
				translateAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						dismiss(false);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				// The content view must contain a child with id ll_container; that child is the
				// panel that slides, while the rest of the content acts as the overlay.
				View llContainer = getContentView().findViewById(R.id.ll_container);
				llContainer.startAnimation(translateAnimation);
			}
		};

		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// The background is fully transparent, so the visible dim comes only from the animated
		// background color of the content view.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// 0 turns off the window animation, so only the animations in hide and showPop play.
		popupWindow.setAnimationStyle(0);
		return popupWindow;
	}

	private void showPop(PopupWindow popupWindow){
		// Before API 24 the popup drops below tabLine. From 24 on it is placed at tabLine's bottom
		// screen y, and its height is set to the list container's height.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
			popupWindow.showAsDropDown(tabLine);
		}else {
			Rect rect = new Rect();
			tabLine.getGlobalVisibleRect(rect);
			popupWindow.setHeight(listContainer.getHeight());
			popupWindow.showAtLocation(listContainer, Gravity.NO_GRAVITY, 0, rect.bottom);
		}
		// Mirror of hide: the overlay alpha rises from 0 to 152 and the panel slides down from one
		// own height above its place, both over 300 ms.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
		valueAnimator.setTarget(popupWindow.getContentView());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (float)animation.getAnimatedValue();
				popupWindow.getContentView().setBackgroundColor(Color.argb((int)(val * 152f), 0, 0, 0));
			}
		});
		valueAnimator.setDuration(300).start();

		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF,0.0f);
		translateAnimation.setDuration(300);
		View llContainer = popupWindow.getContentView().findViewById(R.id.ll_container);
		llContainer.startAnimation(translateAnimation);
	}
}
