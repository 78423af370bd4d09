/*
 * Runs four Robolectric tests that each sign a role in through ListRun.home and open a home list
 * with ListRun.open, which returns only once a known seeded row shows. Filters are picked through
 * ListRun.pick's popups, and because the list reloads after a pick, each check waits until the
 * screen text both loses one row and gains another. Results are checked against the StandIn
 * server's tables and against the address ListRun.webUrl reads from the last started activity. The
 * h2000dp qualifier makes the screen 2000dp tall, so the lists lay out more rows as child views,
 * which are the only rows ListRun.row and the screen text can see.
 */
package com.selvetra.ixreto.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HtUrl;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.list.BidLwzgyListActivity;
import com.selvetra.ixreto.ui.list.BidZbfListActivity;
import com.selvetra.ixreto.ui.list.ProgramJzcyzListActivity;
import com.selvetra.ixreto.ui.list.ProgramZygsListActivity;
import com.selvetra.ixreto.ui.list.ProjectCbrListActivity;
import com.selvetra.ixreto.ui.list.ProjectJzcyzListActivity;
import com.selvetra.ixreto.ui.list.ProjectZbfListActivity;
import com.selvetra.ixreto.ui.list.TenderListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hrstub.StubServer;

/**
 * Job 5: each role's projects, bids and tenders from the home screen, against the stand-in's
 * seeded rows; filters narrow the lists, paging stops at the last page, rows open their web page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProjectListsTest {

    @Test
    public void generalContractorPagesFiltersAndSyncsProjectsAndSeesOnlyTheBidsTheyManage() {
        // The tile text is what home waits for, so the grid has loaded before the next click looks
        // for "我的项目".
        MainActivity main = ListRun.home("13800000001", "项目安全");
        // 12 seeded projects: the second page (the oldest, 浦东滨江花园一期) follows the first, then no more
        ProjectZbfListActivity projects = ListRun.open(main, "我的项目", ProjectZbfListActivity.class, "浦东滨江花园一期");
        RecyclerView list = projects.findViewById(R.id.rv_main);
        // Scrolling to the last adapter item makes the list ask for the next page; the "没有更多了" row
        // then shows only once paging has stopped.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ListRun.shows(projects, "没有更多了");
        int mine = 0;
        // Counts the seeded projects of company co01 straight from the server table, so the check
        // follows the seed data rather than a fixed number.
        for (JsonObject p : StandIn.server().table("projects")) {
            if ("co01".equals(StubServer.str(p, "companyId"))) mine++;
        }
        // Expects one adapter item more than the co01 projects, which fits the end-of-list row
        // awaited above.
        assertEquals(mine + 1, list.getAdapter().getItemCount());

        // After this pick the end row must show again before the text checks, so they read the
        // reloaded list and not the old one.
        ListRun.pick(projects, "项目经理", "王强");
        ListRun.shows(projects, "没有更多了");
        assertTrue(ListRun.text(projects).contains("杨浦体育中心"));
        assertFalse(ListRun.text(projects).contains("张立"));

        // The click is searched only inside the "杨浦体育中心" row, so that row's own sync button is
        // hit; the server check below then expects that project to be pr12.
        AppRun.clickText(ListRun.row(projects, "杨浦体育中心"), "同步监管平台");
        AppRun.waitFor(() -> "项目已同步至监管平台".equals(AppRun.lastToast()));
        assertNotNull(StandIn.server().find("projects", "id", "pr12").get("ntjgSyncTime"));

        // a labour member (role 0) has the bids they manage, not 王强's 外墙保温施工
        BidLwzgyListActivity bids = ListRun.open(main, "我的招标", BidLwzgyListActivity.class, "水电安装劳务");
        // The bid list opens from the same home screen, and its screen text must lack the bid that
        // belongs to the other manager.
        assertFalse(ListRun.text(bids).contains("外墙保温施工"));
    }

    @Test
    public void labourDirectorFiltersBidsByLabourMemberAndOpensOne() {
        MainActivity main = ListRun.home("13800000003", "我的招标");
        BidZbfListActivity bids = ListRun.open(main, "我的招标", BidZbfListActivity.class, "外墙保温施工");
        assertTrue(ListRun.text(bids).contains("水电安装劳务"));

        ListRun.pick(bids, "劳务员", "王强");
        // Both halves are needed: one alone could pass on the list before the reload or on an
        // empty interim list.
        AppRun.waitFor(() -> !ListRun.text(bids).contains("水电安装劳务") && ListRun.text(bids).contains("外墙保温施工"));
        assertTrue(ListRun.text(bids).contains("桩基工程劳务"));

        AppRun.clickText(bids.getWindow().getDecorView(), "外墙保温施工");
        // The row click starts the web page, and webUrl reads that start's redirect extra, which
        // must match the address HtUrl builds for bd05.
        assertEquals(HtUrl.Companion.bid("bd05"), ListRun.webUrl());
    }

    @Test
    public void labourCompanyFiltersItsBiddingsTendersAndTheMarket() {
        MainActivity main = ListRun.home("13800000011", "承包项目");
        ProgramZygsListActivity programs = ListRun.open(main, "承包项目", ProgramZygsListActivity.class, "主体结构劳务分包");
        ListRun.pick(programs, "总包", "宏盛建工");
        AppRun.waitFor(() -> !ListRun.text(programs).contains("主体结构劳务分包") && ListRun.text(programs).contains("幕墙安装劳务"));

        TenderListActivity tenders = ListRun.open(main, "我的投标", TenderListActivity.class, "防水工程");
        ListRun.pick(tenders, "状态", "未中标");
        AppRun.waitFor(() -> !ListRun.text(tenders).contains("防水工程") && ListRun.text(tenders).contains("外墙保温施工"));

        // the work tab: biddings open to tender, by province
        AppRun.clickText(main.getWindow().getDecorView(), "工程");
        // The work tab's list draws into the home activity itself, so the text is read from main.
        ListRun.shows(main, "水电安装劳务");
        ListRun.pick(main, "全部区域", "浙江省");
        AppRun.waitFor(() -> !ListRun.text(main).contains("水电安装劳务") && ListRun.text(main).contains("防水工程"));
        AppRun.clickText(main.getWindow().getDecorView(), "配套道路施工");
        // Compared with a literal path, so a change to the address format breaks this check.
        assertEquals("/app.html#/detail/project/project_show/bd11", ListRun.webUrl());
    }

    @Test
    public void contractorFiltersProjectsByGeneralContractorAndWorkerSeesTheirs() {
        MainActivity main = ListRun.home("13800000021", "订单信息");
        ProjectCbrListActivity projects = ListRun.open(main, "我的项目", ProjectCbrListActivity.class, "浦东滨江花园一期");
        ListRun.pick(projects, "总包方", "宏盛建工");
        AppRun.waitFor(() -> !ListRun.text(projects).contains("浦东滨江花园一期") && ListRun.text(projects).contains("宏盛·西湖里花园"));

        // A second sign-in in the same test replaces the session, and home points hr.server at
        // this sandbox's server again.
        MainActivity worker = ListRun.home("13800000031", "项目资金");
        ProjectJzcyzListActivity mine = ListRun.open(worker, "我的项目", ProjectJzcyzListActivity.class, "浦东滨江花园一期");
        assertFalse(ListRun.text(mine).contains("宏盛"));
        ProgramJzcyzListActivity bids = ListRun.open(worker, "我的招标", ProgramJzcyzListActivity.class, "二次结构砌筑");
        assertTrue(ListRun.text(bids).contains("主体结构劳务分包"));
        assertFalse(ListRun.text(bids).contains("幕墙安装劳务"));
    }
}
