/*
 * Builds the home screen as a ListView whose header holds an image banner, a grid of statistic
 * tiles and a grid of module shortcuts, with message rows below. onCreateView lays out the tiles
 * once for the current user's type and role, then starts the banner, message and statistics
 * requests. getMsgNum runs on every resume and refresh. Whether the badge request succeeds or
 * fails, it ends in initAppModels, which rebuilds the shortcut grid and fetches statistics. Those
 * statistics fill the tiles through a shared tag key, and the fetched model is also read by the
 * static goToApp, which maps a module pid to the screen it opens.
 */
package com.selvetra.ixreto.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.request.RequestOptions;
import com.to.aboomy.banner.Banner;
import com.to.aboomy.banner.HolderCreator;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.HomeGridModel;
import com.selvetra.ixreto.model.HomeNumModel;
import com.selvetra.ixreto.model.HomeStatisticsGridModel;
import com.selvetra.ixreto.model.MessageModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.model.User;
import com.selvetra.ixreto.model.UserBanner;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.network.ZrFunc;
import com.selvetra.ixreto.ui.LoginActivity;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.MallActivity;
import com.selvetra.ixreto.ui.base.HRBaseFragment;
import com.selvetra.ixreto.ui.list.AfDeviceListActivity;
import com.selvetra.ixreto.ui.list.AfJiankongListActivity;
import com.selvetra.ixreto.ui.list.AttendanceJzcyzListActivity;
import com.selvetra.ixreto.ui.list.AttendanceZbfListActivity;
import com.selvetra.ixreto.ui.list.AttendanceZygsListActivity;
import com.selvetra.ixreto.ui.list.BeInvitedActivity;
import com.selvetra.ixreto.ui.list.BidLwzgyListActivity;
import com.selvetra.ixreto.ui.list.BidZbfListActivity;
import com.selvetra.ixreto.ui.list.ClerkListCbrActivity;
import com.selvetra.ixreto.ui.list.ClerkListZygsActivity;
import com.selvetra.ixreto.ui.list.CompanyZygsListActivity;
import com.selvetra.ixreto.ui.list.ComplaintListActivity;
import com.selvetra.ixreto.ui.list.ContractCbrListActivity;
import com.selvetra.ixreto.ui.list.ContractZbfListActivity;
import com.selvetra.ixreto.ui.list.ContractZygsListActivity;
import com.selvetra.ixreto.ui.list.EvaluationJzcyzListActivity;
import com.selvetra.ixreto.ui.list.EvaluationListActivity;
import com.selvetra.ixreto.ui.list.FaceClerkListZbfActivity;
import com.selvetra.ixreto.ui.list.FindLaborListActivity;
import com.selvetra.ixreto.ui.list.FundCbrListActivity;
import com.selvetra.ixreto.ui.list.FundZygsListActivity;
import com.selvetra.ixreto.ui.list.InspectionListActivity;
import com.selvetra.ixreto.ui.list.JobRecordActivity;
import com.selvetra.ixreto.ui.list.MomentsListActivity;
import com.selvetra.ixreto.ui.list.MyContractorJzcyzActivity;
import com.selvetra.ixreto.ui.list.MyContractorZygsActivity;
import com.selvetra.ixreto.ui.list.MyResourceActivity;
import com.selvetra.ixreto.ui.list.NoticeListActivity;
import com.selvetra.ixreto.ui.list.NoticeListJzcyzActivity;
import com.selvetra.ixreto.ui.list.ProgramCbrListActivity;
import com.selvetra.ixreto.ui.list.ProgramJzcyzListActivity;
import com.selvetra.ixreto.ui.list.ProgramZygsListActivity;
import com.selvetra.ixreto.ui.list.ProjectCbrListActivity;
import com.selvetra.ixreto.ui.list.ProjectJzcyzListActivity;
import com.selvetra.ixreto.ui.list.ProjectZbfListActivity;
import com.selvetra.ixreto.ui.list.ProjectZygsListActivity;
import com.selvetra.ixreto.ui.list.RecruitmentListActivity;
import com.selvetra.ixreto.ui.list.TenderListActivity;
import com.selvetra.ixreto.ui.list.TourListActivity;
import com.selvetra.ixreto.ui.me.ClerkMainActivity;
import com.selvetra.ixreto.ui.me.FundStatisticsActivity;
import com.selvetra.ixreto.ui.me.MsgDetailActivity;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

/**
 * Serves as its own banner HolderCreator, so the Banner widget calls createView for each page.
 */
public class HomeFragment extends HRBaseFragment implements HolderCreator {
    @ViewInject(R.id.lv_main)
    private ListView listView;
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout refreshLayout;
    /**
     * Header grid that holds the statistic tiles. It is emptied and refilled only by
     * initStatistics, and updateOneStatistics finds its number views by tag.
     */
    private GridLayout statisticsContainer;
    /**
     * Header grid of module shortcuts, rebuilt from gridModels on each handleModels call.
     */
    private GridLayout modelContainer;
    /**
     * Modules to show, refilled from AppManager on each initAppModels call, plus the trailing add
     * tile.
     */
    private ArrayList<HomeGridModel> gridModels = new ArrayList<>();
    /**
     * Backing list of the message adapter. It is changed in place and then notifyDataSetChanged is
     * called, so the adapter never needs a new list.
     */
    private ArrayList<MessageModel> messageModels = new ArrayList<>();
    private HomeAdapter adapter;
    /**
     * The trailing pid 0 tile. It is built once and appended again on every rebuild, so its index
     * keeps the value it was given at creation.
     */
    private HomeGridModel addGridModel = null;

    /**
     * Last loaded statistics. It is static so the static goToApp can pass attendance figures to
     * the attendance list. It stays null until a fetch succeeds or tourist data is set.
     */
    private static HomeStatisticsGridModel mStatisticsModel;
    private ArrayList<HomeStatisticsGridModel> statisticsGridModels = null;
    private Banner homeBanner;

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        // The list layout is inflated with no parent, so it gets no layout params from the
        // container.
        return inflater.inflate(R.layout.fgm_home, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first. listView and refreshLayout carry @ViewInject, are never assigned in this
        // class, and are used right below.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The header holds the banner and both grids and scrolls away with the message rows. It is
        // added before setAdapter, as older ListView versions require.
        View listHeader = inflater.inflate(R.layout.layout_home_header, null);
        statisticsContainer = listHeader.findViewById(R.id.gl_statistics);
        modelContainer = listHeader.findViewById(R.id.gl_models);
        listView.addHeaderView(listHeader);

        homeBanner = listHeader.findViewById(R.id.banner_home_header);
        ViewGroup.LayoutParams vl = homeBanner.getLayoutParams();
        // Gives the banner a 750:400 aspect ratio. For example, a 1080 px wide screen gives 1080 *
        // 400 / 750 = 576 px. The params object is changed in place and not set again, so this
        // relies on the view not having been laid out yet.
        vl.height = ScreenUtils.getScreenWidth(getContext()) * 400 / 750;
        // The holder creator must be set before getBannerFromServer calls setPages, because each
        // page view comes from createView.
        initBannerAdapter(getBannerImages());

        adapter = new HomeAdapter(getContext(), messageModels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int headerPosition, long id) {
                // Position 0 is the header view. Row positions are shifted by one, so a tap at
                // list position 3 opens message index 2.
                if (headerPosition >0) {
                    int position = headerPosition - 1;
                    // Marks the message read on the server, then opens its detail. Both calls use
                    // the same adapter index.
                    readMsg(position);
                    MessageModel model = adapter.getItem(position);
                    MsgDetailActivity.start(getActivity(), model);
                }
            }
        });
        // Tiles are laid out here before any statistics arrive, so that handleStatistics, which
        // runs later from getMsgNum via initAppModels, can find their number views. If
        // initStatistics ran after a result arrived, that update would find no views and do
        // nothing.
        getBannerFromServer();
        loadMessage();
        initStatistics();

        refreshLayout.setColorSchemeResources(R.color.colorM03dab1, R.color.colorM3498db, R.color.colorM3498db);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads the banner, the badges together with the module grid and
                // statistics, and the first message page. Only loadMessage stops the spinner.
                getBannerFromServer();
                getMsgNum();
                loadMessage();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so module badges, the grid and the statistics are fetched again
        // each time the screen comes back.
        getMsgNum();
    }

    /**
     * Rebuilds the shortcut grid from AppManager's home list plus the add tile, and drops module
     * 400300 for type 3 role 2 users. It then renders the grid and requests statistics. It is
     * reached only from getMsgNum, on both its success and error paths.
     */
    private void initAppModels() {
        // Clearing first keeps repeated calls from piling up duplicates, since the add tile is
        // appended again below.
        gridModels.clear();
        gridModels.addAll(AppManager.shared.getShowHomeList());

        if (addGridModel == null) {
            addGridModel = new HomeGridModel();
            addGridModel.setBgColor("#dcdcdc");
            // The index is one past the module count at first creation. For example, 7 modules
            // give 8. It is not updated on later rebuilds.
            addGridModel.setIndex(gridModels.size()+1);
            addGridModel.setPid(0);
            addGridModel.setType(2);
            addGridModel.setName(getString(R.string.more));
            addGridModel.setIcon("icon_model_add");
        }
        // Pid 0 makes goToApp open the home editor.
        gridModels.add(addGridModel);

        //type 3、role 2 的用户移除 400300 模块
        User user = AppManager.shared.getUser();
        if (user != null) {
            if (user.type == 3 && user.role == 2) {
                // The size is cached in ii, and the loop breaks right after the removal. This
                // keeps ii from going stale and removes only the first 400300 entry.
                for (int i = 0, ii = gridModels.size(); i < ii; i++) {
                    HomeGridModel model = gridModels.get(i);
                    if (model.getPid() == 400300) {
                        gridModels.remove(i);
                        break;
                    }
                }
            }
        }
        // The grid is drawn before the statistics request, so the shortcuts appear without waiting
        // on the network.
        handleModels();
        getStatisticsInfo();
    }

    /**
     * Fills mStatisticsModel and then the tiles. In tourist mode it uses fixed sample figures;
     * otherwise it calls one of four endpoints chosen by user type. With no user, nothing is
     * loaded and the tiles keep their layout text.
     */
    private void getStatisticsInfo() {
        User user = AppManager.shared.getUser();
        if (user == null)
            return;

        // Tourists get sample figures with no request. For example, tdRate 0.68 is first shown as
        // "0%", and then attendanceRate 0.63 overwrites the same tile with "63%".
        if (AppManager.shared.isTouristLogin()) {
            mStatisticsModel = new HomeStatisticsGridModel();
            mStatisticsModel.contractorCount = 1100;
            mStatisticsModel.projectCount = 200;
            mStatisticsModel.companyCount = 90;

            mStatisticsModel.bidTotalCount = 5100;
            mStatisticsModel.projectMemberCount = 15110;
            mStatisticsModel.attendanceTodayCount = 6150;
            mStatisticsModel.tdRate = 0.68d;
            mStatisticsModel.totalAttendanceCountToday = 6150;

            mStatisticsModel.workerNum = 22550;
            mStatisticsModel.workerCount = 18540;
            mStatisticsModel.attendanceToday = 5160;
            mStatisticsModel.attendanceRate = 0.63d;
            mStatisticsModel.attendanceNowCount = 3510;

            mStatisticsModel.laborCount = 2510;
            mStatisticsModel.friendsCount = 16010;
            handleStatistics();
            return;
        }

        // The statistics endpoint depends on user.type: 0, 1 and 2 have their own endpoints, and
        // any other type falls to the last branch. These subscriptions are added to the
        // composite disposable.
        if (user.type == 0) {
            // The request runs on the io scheduler, and the result is delivered on the main thread
            // so that handleStatistics can touch views. Errors only toast, so the tiles keep their
            // previous text.
            Disposable disposable = RetrofitClient.getNetworkService().getZbfStatistics()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<HomeStatisticsGridModel>() {
                        @Override
                        public void accept(HomeStatisticsGridModel statisticsModel) {
                            mStatisticsModel = statisticsModel;
                            handleStatistics();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            RetrofitClient.toastNetError(getActivity(), throwable);
                        }
                    });
            getCompositeDisposable().add(disposable);
        } else if (user.type == 1) {
            Disposable disposable = RetrofitClient.getNetworkService().getZygsStatistics()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<HomeStatisticsGridModel>() {
                        @Override
                        public void accept(HomeStatisticsGridModel statisticsModel) {
                            mStatisticsModel = statisticsModel;
                            handleStatistics();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            RetrofitClient.toastNetError(getActivity(), throwable);
                        }
                    });
            getCompositeDisposable().add(disposable);
        } else if (user.type == 2) {
            Disposable disposable = RetrofitClient.getNetworkService().getContractorsStatistics()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<HomeStatisticsGridModel>() {
                        @Override
                        public void accept(HomeStatisticsGridModel statisticsModel) {
                            mStatisticsModel = statisticsModel;
                            handleStatistics();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            RetrofitClient.toastNetError(getActivity(), throwable);
                        }
                    });
            getCompositeDisposable().add(disposable);
        } else {
            Disposable disposable = RetrofitClient.getNetworkService().getJzcyzStatistics()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<HomeStatisticsGridModel>() {
                        @Override
                        public void accept(HomeStatisticsGridModel statisticsModel) {
                            mStatisticsModel = statisticsModel;
                            handleStatistics();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            RetrofitClient.toastNetError(getActivity(), throwable);
                        }
                    });
            getCompositeDisposable().add(disposable);
        }
    }

    //添加一个统计项
    private void addOneStatistics(int w, final int stringId, int tag) {
        // Adds one statistic tile of width w. stringId supplies the title and picks the click
        // action, and tag supplies the icon and becomes the number view's tag. That shared tag is
        // how handleStatistics finds the tile again, so each drawable must be used by only one
        // tile at a time.
        View layoutStatistics = View.inflate(getContext(), R.layout.item_home_statistics_model, null);

        layoutStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is read at tap time, not when the tile was built. Combinations of tile
                // and user type with no branch below do nothing, for example friendsCount for any
                // user.
                User user = AppManager.shared.getUser();
                FragmentActivity activity = getActivity();
                switch (stringId) {
                    case R.string.contractorCount: //承包商数
                        if (user.type == 1) {
                            MyContractorZygsActivity.start(activity);
                        } else if (user.type == 3) {
                            MyContractorJzcyzActivity.start(activity);
                        }
                        break;
                    case R.string.companyCount: //企业数
                        if (user.type == 1) {
                            CompanyZygsListActivity.start(activity);
                        }
                        break;
                    case R.string.projectCount: //我的项目
                        if (user.type == 0) {
                            ProjectZbfListActivity.start(activity);
                        } else if (user.type == 1) {
                            ProjectZygsListActivity.start(activity);
                        } else if (user.type == 2) {
                            ProjectCbrListActivity.start(activity);
                        } else if (user.type == 3) {
                            ProjectJzcyzListActivity.start(activity);
                        }
                        break;
                    case R.string.bidTotalCount: //我的招标
                        if (user.type == 0) {
                            if (user.role ==0) {
                                BidLwzgyListActivity.start(activity);
                            } else {
                                BidZbfListActivity.start(activity);
                            }
                        } else if (user.type == 1) {
                            ProgramZygsListActivity.start(activity);
                        } else if (user.type == 2) {
                            ProgramCbrListActivity.start(activity);
                        } else if (user.type == 3) {
                            ProgramJzcyzListActivity.start(activity);
                        }
                        break;
                    case R.string.projectMemberCount: //项目人员
                        if (user.type == 0) {
                            ClerkMainActivity.start(activity);
                        } else if (user.type == 1) {
                            ClerkListZygsActivity.start(activity);
                        } else if (user.type == 2) {
                            ClerkListCbrActivity.start(activity);
                        }
                        break;
                    case R.string.attendanceNowCount: //在场人数
                    case R.string.attendanceTodayCount: //今日已打卡
                    case R.string.tdRate: //打卡率
                        // All three attendance tiles open the same screen. For type 0, it opens
                        // only once statistics have loaded, because the counts and rate are passed
                        // along.
                        if (user.type == 0) {
                            if (mStatisticsModel != null) {
                                AttendanceZbfListActivity.start(activity, mStatisticsModel.attendanceTodayCount, mStatisticsModel.projectMemberCount, mStatisticsModel.tdRate);
                            }
                        } else if (user.type == 1) {
                             AttendanceZygsListActivity.start(activity);
                        } else if (user.type == 2) {
                            AttendanceZygsListActivity.start(activity);
                        }
                        break;
                    case R.string.laborCount: //人力总数
                        if (user.type == 3) {
                            FindLaborListActivity.start(activity);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        ImageView iconImage = layoutStatistics.findViewById(R.id.iv_statistics_icon);
        // The same drawable id serves as the icon here and as the lookup key in
        // updateOneStatistics.
        iconImage.setImageResource(tag);
        TextView nameText = layoutStatistics.findViewById(R.id.tv_statistics_title);
        nameText.setText(stringId);
        TextView numberText = layoutStatistics.findViewById(R.id.tv_statistics_num);
        // The tag is an autoboxed Integer, and findViewWithTag compares with equals, so the later
        // lookup with the same int matches.
        numberText.setTag(tag);

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        // GridLayout places tiles side by side at a third of the screen width each, so three fill
        // a row when the grid has three columns.
        layoutParams.width = w;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        statisticsContainer.addView(layoutStatistics, layoutParams);
    }

    /**
     * Writes one value into the tile whose number view carries this tag. A null value is skipped,
     * and so is a tag whose tile was not added for this user type, so handleStatistics can push
     * every field safely.
     */
    private void updateOneStatistics(int tag, Object number) {
        if (number == null)
            return;
        TextView textView = statisticsContainer.findViewWithTag(tag);
        if (textView == null)
            return;
        textView.setText(String.valueOf(number));
    }

    /**
     * Rebuilds the tile set for the current user type and role. Types 0 to 3 each get their own
     * list, and any other type keeps only the project and bid tiles. The order of the calls sets
     * the order of the tiles in the grid.
     */
    private void initStatistics() {
        // Clears the old tiles so that a second call does not duplicate them or leave two views
        // with the same tag.
        statisticsContainer.removeAllViews();

        Point size = new Point();
        // For example, a 1080 px wide screen gives tiles 360 px wide.
        int w = ScreenUtils.getScreenWidth(getContext()) / 3;
        User user = AppManager.shared.getUser();
        // Without a user, the grid is left empty, so later statistics updates find no tiles.
        if (user == null)
            return;

        // Every known user gets the project and bid tiles first. Type 0 role 0 then reaches the
        // maximum of nine tiles.
        addOneStatistics(w, R.string.projectCount, R.drawable.gl_statistics_1);
        addOneStatistics(w, R.string.bidTotalCount, R.drawable.gl_statistics_2);
        if (user.type == 0) { // 指派方
            addOneStatistics(w, R.string.projectMemberCount, R.drawable.gl_statistics_3);
            addOneStatistics(w, R.string.attendanceTodayCount, R.drawable.gl_statistics_4);
            addOneStatistics(w, R.string.attendanceNowCount, R.drawable.gl_statistics_5);
            addOneStatistics(w, R.string.tdRate, R.drawable.gl_statistics_6);
            if (user.role == 0) { //项目负责人
                addOneStatistics(w, R.string.laborCount, R.drawable.gl_statistics_9);
                addOneStatistics(w, R.string.friendsCount, R.drawable.gl_statistics_10);
                addOneStatistics(w, R.string.contractorCount, R.drawable.gl_statistics_8);
            }
        } else if (user.type == 1){ //执业公司
            addOneStatistics(w, R.string.companyCount, R.drawable.gl_statistics_7);
            addOneStatistics(w, R.string.contractorCount, R.drawable.gl_statistics_8);
            addOneStatistics(w, R.string.projectMemberCount, R.drawable.gl_statistics_3);
            addOneStatistics(w,R.string.attendanceTodayCount, R.drawable.gl_statistics_4);
        } else if (user.type == 2) { //施工单位
            addOneStatistics(w, R.string.projectMemberCount, R.drawable.gl_statistics_3);
            addOneStatistics(w,R.string.attendanceTodayCount, R.drawable.gl_statistics_4);
            addOneStatistics(w, R.string.attendanceNowCount, R.drawable.gl_statistics_5);
            addOneStatistics(w, R.string.tdRate, R.drawable.gl_statistics_6);
        } else if (user.type == 3) { //劳务
            addOneStatistics(w, R.string.companyCount, R.drawable.gl_statistics_7);
            addOneStatistics(w, R.string.contractorCount, R.drawable.gl_statistics_8);
            addOneStatistics(w, R.string.laborCount, R.drawable.gl_statistics_9);
            addOneStatistics(w, R.string.friendsCount, R.drawable.gl_statistics_10);
        }
    }

    /**
     * Pushes each statistics field into its tile. Values of -1 or below are skipped, and so is any
     * field with no tile. Several fields share a tag, and the later call wins. For example, for
     * tile 3, projectMemberCount is replaced by workerNum and then by workerCount whenever those
     * are not negative.
     */
    private void handleStatistics() {
        if (mStatisticsModel.companyCount > -1)
            updateOneStatistics(R.drawable.gl_statistics_7, mStatisticsModel.companyCount);
        if (mStatisticsModel.contractorCount > -1)
            updateOneStatistics(R.drawable.gl_statistics_8, mStatisticsModel.contractorCount);
        if (mStatisticsModel.projectCount > -1)
            updateOneStatistics(R.drawable.gl_statistics_1, mStatisticsModel.projectCount);
        if (mStatisticsModel.bidTotalCount > -1)
            updateOneStatistics(R.drawable.gl_statistics_2, mStatisticsModel.bidTotalCount);
        if (mStatisticsModel.projectMemberCount > -1)
            updateOneStatistics(R.drawable.gl_statistics_3, mStatisticsModel.projectMemberCount);
        if (mStatisticsModel.attendanceTodayCount > -1)
            updateOneStatistics(R.drawable.gl_statistics_4, mStatisticsModel.attendanceTodayCount);
        if (mStatisticsModel.attendanceNowCount > -1)
            updateOneStatistics(R.drawable.gl_statistics_5, mStatisticsModel.attendanceNowCount);
        // tdRate is cast straight to int before "%" is appended, so 0.68 shows as "0%" and 75.4
        // shows as "75%".
        if (mStatisticsModel.tdRate > -1)
            updateOneStatistics(R.drawable.gl_statistics_6, (int)mStatisticsModel.tdRate + "%");

        // This second block reuses tags 3, 4 and 6, so its values replace those written above
        // whenever they are not negative.
        if (mStatisticsModel.workerNum > -1)
            updateOneStatistics(R.drawable.gl_statistics_3, mStatisticsModel.workerNum);
        if (mStatisticsModel.workerCount > -1)
            updateOneStatistics(R.drawable.gl_statistics_3, mStatisticsModel.workerCount);
        if (mStatisticsModel.attendanceToday > -1)
            updateOneStatistics(R.drawable.gl_statistics_4, mStatisticsModel.attendanceToday);
        // Unlike tdRate, attendanceRate is multiplied by 100 first. For example, 0.63 shows as
        // "63%".
        if (mStatisticsModel.attendanceRate > -1)
            updateOneStatistics(R.drawable.gl_statistics_6, (int)(mStatisticsModel.attendanceRate * 100) + "%");
        if (mStatisticsModel.totalAttendanceCountToday > -1)
            updateOneStatistics(R.drawable.gl_statistics_4, mStatisticsModel.totalAttendanceCountToday);
        if (mStatisticsModel.laborCount > -1)
            updateOneStatistics(R.drawable.gl_statistics_9, mStatisticsModel.laborCount);
        if (mStatisticsModel.friendsCount > -1)
            updateOneStatistics(R.drawable.gl_statistics_10, mStatisticsModel.friendsCount);
    }

    /**
     * Redraws the shortcut grid from gridModels. For each module, it sets a new-item dot from the
     * cached HomeNumModel, loads an icon looked up by name, sets the title and adds a click
     * handler that calls goToApp.
     */
    private void handleModels() {
        modelContainer.removeAllViews();

        Point size = new Point();
        // The grid uses the display size, not the fragment's own width, so it assumes a full-width
        // fragment. It needs the fragment to be attached, because getActivity() is dereferenced.
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        // The cells are a fifth of the display width. For example, 1080 px gives cells 216 px
        // wide.
        int w = size.x / 5;
        for (final HomeGridModel model : gridModels) {
            // Entries whose name is exactly this literal are never drawn.
            if ("商城".equals(model.getName())) continue;

            View modelView = View.inflate(getContext(), R.layout.item_home_model, null);
            // The badge counts come from the last getMsgNum result. If that result is null or not
            // yet loaded, no dot is shown.
            HomeNumModel numModel = AppManager.shared.getHomeNumModel();
            if (numModel != null) {
                // These three pids all open the complaint list in goToApp and share the feedback
                // count. Patrol num1 and num2 drive the tour and inspection modules.
                if (model.getPid() == 999911 || model.getPid() == 301400 || model.getPid() == 400800) {
                    if (numModel.feedback > 0)
                        modelView.findViewById(R.id.v_msg_new).setVisibility(View.VISIBLE);
                } else if (model.getPid() == 999909) {
                    if (numModel.patrol != null && numModel.patrol.num1 > 0)
                        modelView.findViewById(R.id.v_msg_new).setVisibility(View.VISIBLE);
                } else if (model.getPid() == 999910) {
                    if (numModel.patrol != null && numModel.patrol.num2 > 0)
                        modelView.findViewById(R.id.v_msg_new).setVisibility(View.VISIBLE);
                }
            }

            ImageView iconImage = modelView.findViewById(R.id.iv_model_icon);
            // A missing icon name gives an id of 0 or less, which leaves the layout's default
            // image in place.
            int modelIconResId = ImageUtil.getResIdByName(getContext(), model.getIcon());
            if (modelIconResId > 0) {
                iconImage.setImageResource(modelIconResId);
            }
            TextView nameText = modelView.findViewById(R.id.tv_model_title);
            nameText.setText(model.getName());

            // pid and onlyLogin are copied into final locals so the anonymous listener can capture
            // them.
            final int pid = model.getPid();
            final boolean onlyLogin = model.isOnlyLogin();
            modelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    goToApp(activity, pid, onlyLogin);
                }
            });

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = w;
            modelContainer.addView(modelView, layoutParams);
        }
    }

    /**
     * Refreshes the module badge counts and then always rebuilds the grid and statistics. Tourists
     * skip the request, and on error the rebuild uses whatever HomeNumModel was cached before.
     */
    private void getMsgNum() {
        if (AppManager.shared.isTouristLogin()) {
            initAppModels();
            return;
        }
        Disposable disposable = RetrofitClient.getNetworkService().getHomeMsgNum()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<>())
                .subscribe(new Consumer<Result<HomeNumModel>>() {
                    @Override
                    public void accept(Result<HomeNumModel> result) throws Exception {
                        // The new counts are stored before initAppModels, because handleModels
                        // reads them from AppManager.
                        AppManager.shared.setHomeNumModel(result.data);
                        initAppModels();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RetrofitClient.toastNetError(getActivity(), throwable);
                        // The grid is still rebuilt after a failure, so the modules and statistics
                        // load even when the badge request fails.
                        initAppModels();
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    /**
     * Loads the first page of messages and replaces the list. For tourists, it only stops the
     * refresh spinner.
     */
    private void loadMessage() {
        if (AppManager.shared.isTouristLogin()) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // Always page 0 with size 10, so the list shows at most ten messages and there is no
        // paging here.
        Map<String, Object> params = new NetParams.Builder().addParam("page", 0)
                .addParam("size", 10).create();
        Disposable disposable = RetrofitClient.getNetworkService().getMsgList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Page<MessageModel>>() {
                    @Override
                    public void accept(Page<MessageModel> messageModelPage, String message) {
                        // The spinner is stopped in both the success and error paths, so a pull
                        // refresh always ends.
                        refreshLayout.setRefreshing(false);
                        // The list is replaced rather than appended to, so refreshing does not
                        // duplicate rows.
                        messageModels.clear();
                        messageModels.addAll(messageModelPage.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        refreshLayout.setRefreshing(false);
                        RetrofitClient.toastNetError(getContext(), throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    /**
     * Asks the server to mark one message read. Only on success does it set status to 1 locally
     * and redraw, so the adapter shows the read state only after the server confirms it.
     */
    private void readMsg(final int position) {
        final MessageModel model = adapter.getItem(position);
        // The item is looked up when the call is made. The success callback looks it up again by
        // the same position.
        Disposable disposable = RetrofitClient.getNetworkService().markMsgAsRead(model.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String s, String message) {
                        // Status 1 is the value written when a message has been marked read.
                        adapter.getItem(position).status = 1;
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
        getCompositeDisposable().add(disposable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Opens the screen for a module pid. It is static so other screens can reuse the same mapping.
     * Modules flagged onlyLogin send tourists to login instead. A pid with no case, or 100400
     * before statistics exist, does nothing.
     */
    public static void goToApp(Activity activity, int pid, boolean onlyLogin) {
        if (onlyLogin && AppManager.shared.isTouristLogin()) {
            LoginActivity.start(activity);
        } else {
            // Several pids share a screen, for example the mall and the complaint list. The
            // comment on the first case in each group names it.
            switch (pid) {
                case 0: //编辑
                    HomeEditActivity.startForResult(activity, MainActivity.REQUEST_CODE_HOME_EDIT_APP);
                    break;
                case 100000: //我的招标
                    // The user is read here because the bid screen depends on role: type 0 role 0
                    // gets the Lwzgy list, and everyone else, including a null user, gets the Zbf
                    // list.
                    User user = AppManager.shared.getUser();
                    if (user != null && user.type == 0 && user.role == 0) {
                        BidLwzgyListActivity.start(activity);
                    } else {
                        BidZbfListActivity.start(activity);
                    }
                    break;
                case 100100: //订单管理
                    ContractZbfListActivity.start(activity);
                    break;
                case 100200: //项目人员
                case 101200:
                    ClerkMainActivity.start(activity);
                    break;
                case 100300: //资金监管
                    FundStatisticsActivity.start(activity);
                    break;
                case 100400: //考勤记录
                    // The attendance figures come from the shared static model, so this case works
                    // only after a statistics fetch has filled it.
                    if (mStatisticsModel != null) {
                        AttendanceZbfListActivity.start(activity, mStatisticsModel.attendanceTodayCount, mStatisticsModel.projectMemberCount, mStatisticsModel.tdRate);
                    }
                    break;
                case 100500: //指派通知
                case 200700:
                case 300600:
                    NoticeListActivity.start(activity);
                    break;
                case 100600: //项目安全
                    ProjectZbfListActivity.start(activity);
                    break;
                case 100700: //评价信息
                case 200900:
                case 301200:
                    EvaluationListActivity.start(activity);
                    break;
                case 100800: //项目设备
                    AfDeviceListActivity.start(activity);
                    break;
                case 100900: //外来人员
                    AfJiankongListActivity.start(activity);
                    break;
                case 101000: //商城
                case 201000:
                case 301300:
                case 400700:
                    MallActivity.start(activity);
                    break;
                case 101100: //人脸识别
                    FaceClerkListZbfActivity.start(activity);
                    break;
                case 200000: //承包项目
                    ProgramZygsListActivity.start(activity);
                    break;
                case 200100: //我的招标
                case 300000:
                    TenderListActivity.start(activity);
                    break;
                case 200200: //项目资金
                case 200300:
                    // Both pids open the same list with a mode argument: 200200 passes 2 and
                    // 200300 passes 1.
                    FundZygsListActivity.start(activity, pid == 200200 ? 2 : 1);
                    break;
                case 200400: //项目人员
                case 201100:
                    ClerkListZygsActivity.start(activity);
                    break;
                case 200500: //劳务分包
                    ContractZygsListActivity.start(activity);
                    break;
                case 200600: //考勤记录
                    AttendanceZygsListActivity.start(activity);
                    break;
                case 200800: //分包单位
                    MyContractorZygsActivity.start(activity);
                    break;
                case 300100: //我的招标
                    ProgramCbrListActivity.start(activity);
                    break;
                case 300200: //订单信息
                    ContractCbrListActivity.start(activity);
                    break;
                case 300300: //施工人员
                    ClerkListCbrActivity.start(activity);
                    break;
                case 300400: //项目资金
                case 300500:
                    // Same scheme as above: 300400 passes 2 and 300500 passes 1.
                    FundCbrListActivity.start(activity, pid == 300400 ?2:1);
                    break;
                case 300700: //考勤记录
                    AttendanceZygsListActivity.start(activity);
                    break;
                case 300800: //招聘
                    RecruitmentListActivity.start(activity);
                    break;
                case 300900:
                    MomentsListActivity.start(activity);
                    break;
                case 301000: //我的资源
                    MyResourceActivity.start(activity);
                    break;
                case 301400: //投诉建议
                case 400800:
                case 999911:
                    ComplaintListActivity.start(activity);
                    break;
                case 301100: //求职招聘
                    FindLaborListActivity.start(activity);
                    break;
                case 400000: //项目资金
                    // This single pid always passes mode 2.
                    FundZygsListActivity.start(activity, 2);
                    break;
                case 400100: //考勤记录
                    AttendanceJzcyzListActivity.start(activity);
                    break;
                case 400200: //指派通知
                    NoticeListJzcyzActivity.start(activity);
                    break;
                case 400300: //评价记录
                    EvaluationJzcyzListActivity.start(activity);
                    break;
                case 400400: //工作记录
                    JobRecordActivity.start(activity);
                    break;
                case 400500:
                    BeInvitedActivity.start(activity);
                    break;
                case 400600:
                    MyContractorJzcyzActivity.start(activity);
                    break;
                case 999909:
                    TourListActivity.start(activity);
                    break;
                case 999910:
                    InspectionListActivity.start(activity);
                    break;
            }
        }
    }

    /**
     * Called by the Banner widget for each page. It builds a stretched ImageView for the banner at
     * this position in bannerImages, which is the same list passed to setPages, so positions line
     * up.
     */
    @Override
    public View createView(Context context, int position, Object data) {
        //使用图片加载框架加载图片
        ImageView img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        // The position indexes the shared bannerImages list, which getBannerFromServer refills
        // before calling setPages.
        UserBanner banner = getBannerImages().get(position);
        // The banner path is turned into a full URL and loaded with Glide, and a placeholder shows
        // until the image arrives.
        GlideApp.with(context).load(ImageUtil.getFullUrl(banner.pathUrl)).apply(new RequestOptions()
                .placeholder(R.drawable.banner_bg)).into(img);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return img;
    }

    /**
     * Fetches the banner list, copies it into bannerImages and hands it to the banner. Errors only
     * toast, leaving the previous pages in place.
     */
    private void getBannerFromServer() {
        Disposable disposable = RetrofitClient.getNetworkService().userBanners()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<UserBanner>>() {
                    @Override
                    public void accept(ArrayList<UserBanner> userBanners) {
                        // The cached list is cleared and refilled in place rather than replaced,
                        // so createView and setPages keep reading the same instance.
                        getBannerImages().clear();
                        getBannerImages().addAll(userBanners);
                        // The received list is emptied after copying. bannerImages now holds the
                        // only copy.
                        userBanners.clear();
                        // If the header has not been built yet, the data is kept in bannerImages
                        // for later use.
                        if (homeBanner == null) {
                            return;
                        }
                        homeBanner.setPages(getBannerImages());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RetrofitClient.toastNetError(getActivity(), throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    /**
     * Banner entries shared by setPages and createView. It is created lazily on first access
     * through getBannerImages.
     */
    private ArrayList<UserBanner> bannerImages;

    /**
     * Never returns null, so callers can clear and fill the list without checking.
     */
    private ArrayList<UserBanner> getBannerImages() {
        if (bannerImages == null) {
            bannerImages = new ArrayList<UserBanner>();
        }
        return bannerImages;
    }

    /**
     * Registers this fragment as the page factory. The argument is not read; the pages come from
     * getBannerImages inside createView.
     */
    private void initBannerAdapter(ArrayList<UserBanner> banners) {
        homeBanner.setHolderCreator(this);
    }
}
