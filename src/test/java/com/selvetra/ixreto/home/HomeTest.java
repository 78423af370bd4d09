/*
 * Checks each role's home screen against the StandIn server. For each seeded account, role() logs
 * in and waits until the app grid, the statistics tiles and the banner pager have loaded. It
 * compares each tile with the figure the service returns for that user's type, and taps every app
 * to check which activity it starts and that the package manager resolves it. Other tests change
 * the seeded tables and pull to refresh, drive the app-editing screen with taps and a simulated
 * drag, and log in again to show the edited grid is kept. The helpers figures() and grid() read
 * the screen as text.
 */
package com.selvetra.ixreto.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.HomeGridModel;
import com.selvetra.ixreto.model.HomeStatisticsGridModel;
import com.selvetra.ixreto.network.NetworkService;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.home.HomeEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The home of each role (job 3): its figures from the stand-in, its apps and what they open, and editing the apps. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The apps each seeded role's home shows, each with the screen it opens (from the role's preset grid). */
    private static Map<String, String> apps(String... nameAndScreen) {
        Map<String, String> apps = new LinkedHashMap<>();
        // Arguments come in name-then-screen pairs, and LinkedHashMap keeps their order, which
        // role() compares with the grid's order.
        for (int i = 0; i < nameAndScreen.length; i += 2) apps.put(nameAndScreen[i], nameAndScreen[i + 1]);
        return apps;
    }

    /** Each role's banners (their number), figures (the tiles' titles, numbers as the stand-in counts them) and apps. */
    @Test
    public void eachRoleSeesItsFiguresAndItsAppsAndEachAppOpensItsScreen() {
        // Arguments are the login phone, the number of banner pages, the tile titles in shown
        // order, and the apps in grid order.
        role("13800000001", 2, new String[]{"我的项目", "我的招标", "项目人员", "今日已打卡", "在场人数", "打卡率", "人力总数", "好友数", "承包商数"},
                apps("我的招标", "list.BidLwzgyListActivity", "分包合同", "list.ContractZbfListActivity", "项目人员", "me.ClerkMainActivity",
                        "资金监管", "me.FundStatisticsActivity", "考勤记录", "list.AttendanceZbfListActivity", "指派通知", "list.NoticeListActivity",
                        "项目安全", "list.ProjectZbfListActivity", "评价信息", "list.EvaluationListActivity", "项目设备", "list.AfDeviceListActivity",
                        "外来人员", "list.AfJiankongListActivity", "劳动合同", "me.ClerkMainActivity", "更多", "home.HomeEditActivity"));
        role("13800000011", 1, new String[]{"我的项目", "我的招标", "企业数", "承包商数", "项目人员", "今日已打卡"},
                apps("承包项目", "list.ProgramZygsListActivity", "我的投标", "list.TenderListActivity", "我的工资", "list.FundZygsListActivity",
                        "项目资金", "list.FundZygsListActivity", "项目人员", "list.ClerkListZygsActivity", "分包合同", "list.ContractZygsListActivity",
                        "考勤记录", "list.AttendanceZygsListActivity", "指派通知", "list.NoticeListActivity", "分包单位", "list.MyContractorZygsActivity",
                        "评价信息", "list.EvaluationListActivity"));
        role("13800000021", 1, new String[]{"我的项目", "我的招标", "项目人员", "今日已打卡", "在场人数", "打卡率"},
                apps("我的投标", "list.TenderListActivity", "我的招标", "list.ProgramCbrListActivity", "订单信息", "list.ContractCbrListActivity",
                        "施工人员", "list.ClerkListCbrActivity", "我的工资", "list.FundCbrListActivity", "项目资金", "list.FundCbrListActivity",
                        "指派通知", "list.NoticeListActivity", "考勤记录", "list.AttendanceZygsListActivity", "招聘信息", "list.RecruitmentListActivity",
                        "工友圈", "list.MomentsListActivity", "我的资源", "list.MyResourceActivity"));
        // A worker whose role is 2 has no 评价记录 app.
        role("13800000031", 2, new String[]{"我的项目", "我的招标", "企业数", "承包商数", "人力总数", "好友数"},
                apps("项目资金", "list.FundZygsListActivity", "考勤记录", "list.AttendanceJzcyzListActivity", "指派通知", "list.NoticeListJzcyzActivity",
                        "工作记录", "list.JobRecordActivity", "被邀请记录", "list.BeInvitedActivity", "我的承包人", "list.MyContractorJzcyzActivity",
                        "投诉建议", "list.ComplaintListActivity"));
    }

    private static void role(String phone, int banners, String[] figures, Map<String, String> apps) {
        MainActivity main = AppRun.login(phone, "123456");
        // The banner's first child is taken as its ViewPager, so the number of banner pages can be
        // read from the pager's adapter.
        ViewPager bannerPages = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_home_header)).getChildAt(0);
        // The home fills asynchronously. It counts as loaded only once the 更多 entry shows, no tile
        // number is empty and the banner count matches.
        AppRun.waitFor(() -> grid(main).contains("更多") && !figures(main).containsValue("")
                && bannerPages.getAdapter() != null && bannerPages.getAdapter().getCount() == banners);
        // The expected numbers are asked for after the screen has loaded, so both read the same
        // table contents.
        HomeStatisticsGridModel answer = statistics();
        // Joining the titles compares both which tiles appear and their order. The phone in the
        // message shows which role failed.
        assertEquals(phone, String.join(",", figures), String.join(",", figures(main).keySet()));
        figures(main).forEach((title, number) -> assertEquals(phone + " " + title, expected(answer, title), number));

        String grid = grid(main);
        // The grid must begin with the expected apps in order. After them, the only check is that
        // 商城 is absent.
        assertTrue(phone + ": " + grid, grid.startsWith(String.join("\n", apps.keySet())));
        assertFalse(grid.contains("商城"));
        for (Map.Entry<String, String> app : apps.entrySet()) {
            AppRun.clickText(main.findViewById(R.id.gl_models), app.getKey());
            // getNextStartedActivity removes the intent from the queue, so each tap is checked
            // against its own intent and nothing carries over.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(phone + " " + app.getKey() + " opens nothing", intent);
            assertEquals(app.getKey(), "com.selvetra.ixreto.ui." + app.getValue(), intent.getComponent().getClassName());
            // A null from resolveActivity means the started class is not declared as an activity
            // in the manifest.
            assertNotNull(app.getValue() + " is not declared", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        }
    }

    /** The stand-in's figures for the signed-in user, asked as the home asks for its role. */
    private static HomeStatisticsGridModel statistics() {
        NetworkService service = RetrofitClient.getNetworkService();
        // The user type picks the statistics endpoint: 0, 1 and 2 each have their own, and every
        // other type uses getJzcyzStatistics.
        switch (com.selvetra.ixreto.manager.AppManager.shared.getUser().type) {
            case 0:
                return service.getZbfStatistics().blockingFirst();
            case 1:
                return service.getZygsStatistics().blockingFirst();
            case 2:
                return service.getContractorsStatistics().blockingFirst();
            default:
                return service.getJzcyzStatistics().blockingFirst();
        }
    }

    private static String expected(HomeStatisticsGridModel m, String title) {
        switch (title) {
            case "我的项目": return String.valueOf(m.projectCount);
            case "我的招标": return String.valueOf(m.bidTotalCount);
            case "项目人员": return String.valueOf(m.projectMemberCount);
            case "今日已打卡": return String.valueOf(m.attendanceTodayCount);
            case "在场人数": return String.valueOf(m.attendanceNowCount);
            // The rate is cast to int before the percent sign is added, so 87.9 is expected as
            // 87%.
            case "打卡率": return (int) m.tdRate + "%";
            case "企业数": return String.valueOf(m.companyCount);
            case "承包商数": return String.valueOf(m.contractorCount);
            case "人力总数": return String.valueOf(m.laborCount);
            // Any title not matched above is compared with friendsCount.
            default: return String.valueOf(m.friendsCount);
        }
    }

    /** The statistics tiles: title to the number shown. */
    static Map<String, String> figures(Activity main) {
        // Each child of gl_statistics is one tile holding a title view and a number view. The map
        // keeps the tiles in their shown order.
        ViewGroup tiles = main.findViewById(R.id.gl_statistics);
        Map<String, String> figures = new LinkedHashMap<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            figures.put(((TextView) tile.findViewById(R.id.tv_statistics_title)).getText().toString(),
                    ((TextView) tile.findViewById(R.id.tv_statistics_num)).getText().toString());
        }
        return figures;
    }

    static String grid(Activity main) {
        // Gives the app names one per line, which the startsWith and endsWith checks in the
        // editing tests rely on.
        return AppRun.text(main.findViewById(R.id.gl_models));
    }

    /** Pulls the home down to refresh it, as a finger would. */
    static void pullToRefresh(Activity main) throws Exception {
        SwipeRefreshLayout layout = main.findViewById(R.id.srl_main);
        // SwipeRefreshLayout keeps its listener in the private mListener field.
        // setRefreshing(true) shows the spinner as a pull would, and calling the listener directly
        // then runs the app's refresh.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void aMemberClockingInTodayRaisesTheContractorsFigures() throws Exception {
        // The new member and clock-in belong to the bidding whose contractorUserId is u21, and the
        // contractor account logged in below must count them.
        JsonObject bidding = StandIn.server().find("biddings", "contractorUserId", "u21");
        JsonObject member = new JsonObject();
        member.addProperty("id", "hmTestMember");
        member.addProperty("biddingsId", bidding.get("id").getAsString());
        member.addProperty("userId", "hmTestWorker");
        member.addProperty("status", 6);
        JsonObject clockIn = new JsonObject();
        clockIn.addProperty("id", "hmTestClockIn");
        clockIn.addProperty("biddingsId", bidding.get("id").getAsString());
        clockIn.addProperty("projectId", bidding.get("projectId").getAsString());
        clockIn.addProperty("userId", "hmTestWorker");
        // With daysAgo 0, valid true and leftSite false, the clock-in is expected to count both as
        // today's and as on site.
        clockIn.addProperty("daysAgo", 0);
        clockIn.addProperty("valid", true);
        clockIn.addProperty("leftSite", false);
        List<JsonObject> members = StandIn.server().table("projectmembers");
        List<JsonObject> attendance = StandIn.server().table("attendance");
        try {
            MainActivity main = AppRun.login("13800000021", "123456");
            AppRun.waitFor(() -> !figures(main).containsValue(""));
            // The figures are read once loaded, so each tile can later be compared with its own
            // earlier value.
            Map<String, String> before = figures(main);

            members.add(member);
            attendance.add(clockIn);
            pullToRefresh(main);
            // A change in today's clock-in count shows the refresh has landed before the other
            // tiles are compared.
            AppRun.waitFor(() -> !figures(main).get("今日已打卡").equals(before.get("今日已打卡")));
            Map<String, String> after = figures(main);
            // Each of these three tiles must rise by exactly one, for example 5 to 6. The project
            // count must stay the same, since no project was added.
            for (String title : new String[]{"项目人员", "今日已打卡", "在场人数"}) {
                assertEquals(title, Integer.parseInt(before.get(title)) + 1, Integer.parseInt(after.get(title)));
            }
            assertEquals(before.get("我的项目"), after.get("我的项目"));
        } finally {
            // Both rows are taken out again, so other tests see the seeded counts.
            members.remove(member);
            attendance.remove(clockIn);
        }
    }

    /**
     * Returns the adapter position of the named app, or fails the test if the grid does not hold
     * it.
     */
    private static int position(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((HomeGridModel) grid.getAdapter().getItem(i)).getName())) return i;
        }
        throw new AssertionError(name + " is not in the grid");
    }

    private static void tap(GridView grid, String name) {
        int position = position(grid, name);
        // performItemClick needs a view, so one is built from the adapter for that position.
        // Idling the looper then runs the work the click posted.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses an app of the grid being edited and drags it onto another, as a finger would. */
    private static void drag(GridView grid, String name, String onto) {
        // Lets pending layout work run before the children's positions are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // getChildAt counts only laid-out children, so the adapter position is shifted by the
        // first visible position.
        View from = grid.getChildAt(position(grid, name) - grid.getFirstVisiblePosition());
        View to = grid.getChildAt(position(grid, onto) - grid.getFirstVisiblePosition());
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from.getX() + 5, from.getY() + 5, 0));
        // Holding for twice the long-press timeout makes the grid see a long press and start
        // dragging. The move and up events then drop the app on the other one's place, each 5
        // pixels inside the view's corner.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, to.getX() + 5, to.getY() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to.getX() + 5, to.getY() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HomeEditActivity openEdit(MainActivity main) {
        AppRun.waitFor(() -> grid(main).contains("更多"));
        AppRun.clickText(main.findViewById(R.id.gl_models), "更多");
        return AppRun.next(HomeEditActivity.class);
    }

    @Test
    public void editingTheAppsChangesTheHomeAndSurvivesARestart() throws Exception {
        MainActivity main = AppRun.login("13800000003", "123456");
        HomeEditActivity edit = openEdit(main);
        GridView home = edit.findViewById(R.id.gv_home_app);
        GridView more = edit.findViewById(R.id.gv_edit_app);
        AppRun.clickText(edit.getWindow().getDecorView(), "编辑");
        // Judging by the expected order below, this moves 我的招标 to the place of 资金监管 and shifts the
        // apps between them up one.
        drag(home, "我的招标", "资金监管");
        // A tap in the home grid removes an app, and a tap in the other grid adds one at the end,
        // just before 更多.
        tap(home, "外来人员");
        tap(more, "意见反馈");
        AppRun.clickText(edit.getWindow().getDecorView(), "完成");
        edit.finish();
        // Once editing is completed, finishing ends the screen with RESULT_OK and no confirm
        // dialog.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // The result is not handed back to the home in this test, so a refresh makes the home load
        // the saved grid.
        pullToRefresh(main);
        AppRun.waitFor(() -> grid(main).contains("意见反馈"));
        String edited = grid(main);
        assertFalse(edited, edited.contains("外来人员"));
        assertTrue(edited, edited.startsWith("分包合同\n项目人员\n资金监管\n我的招标\n考勤记录\n"));
        assertTrue(edited, edited.endsWith("劳动合同\n意见反馈\n更多\n"));

        // A fresh login builds a new home whose grid must equal the edited one, so the edit was
        // stored rather than kept only on the first screen.
        MainActivity again = AppRun.login("13800000003", "123456");
        AppRun.waitFor(() -> grid(again).contains("更多"));
        assertEquals(edited, grid(again));
    }

    @Test
    public void theHomeHoldsElevenAppsAndLeavingAnEditDropsIt() throws Exception {
        MainActivity main = AppRun.login("13800000001", "123456");
        HomeEditActivity edit = openEdit(main);
        GridView home = edit.findViewById(R.id.gv_home_app);
        GridView more = edit.findViewById(R.id.gv_edit_app);
        // This role's home already holds the maximum of 11 apps, so adding one is refused with a
        // toast and the count stays at 11.
        assertEquals(11, home.getAdapter().getCount());
        AppRun.clickText(edit.getWindow().getDecorView(), "编辑");
        tap(more, "意见反馈");
        assertEquals("首页最多添加11个应用", AppRun.lastToast());
        assertEquals(11, home.getAdapter().getCount());

        tap(home, "外来人员");
        // Leaving an unfinished edit opens a confirm dialog instead of closing. Only its positive
        // button lets the screen finish, and it then finishes with RESULT_CANCELED.
        edit.finish();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.screenText(edit).contains("编辑尚未完成，确定返回吗？"));
        assertFalse(edit.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        pullToRefresh(main);
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.waitFor(() -> grid(main).contains("更多"));
        // The refreshed home still lists 外来人员, so the cancelled removal was not saved.
        assertTrue(grid(main).contains("外来人员"));
    }
}
