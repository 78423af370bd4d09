/*
 * Drives the work-side screens from login. The tests cover the work tab's paged postings and
 * kind-of-work filter, invitations and the job record, and notices reached from the work-friends
 * screen. They also cover a contractor's batch review of workers and the recruitment tabs. The
 * tests open tiles, find rows, confirm dialogs and pick filter options through LaborRun. Toolbar
 * actions go through menu(). Several tests seed a pending row at the front of a StandIn table
 * before login, then check the status it ends with.
 */
package com.selvetra.ixreto.labor;

import static com.selvetra.ixreto.labor.LaborRun.assertWebOpened;
import static com.selvetra.ixreto.labor.LaborRun.click;
import static com.selvetra.ixreto.labor.LaborRun.confirmRowButton;
import static com.selvetra.ixreto.labor.LaborRun.pick;
import static com.selvetra.ixreto.labor.LaborRun.row;
import static com.selvetra.ixreto.labor.LaborRun.scrollToEnd;
import static com.selvetra.ixreto.labor.LaborRun.tile;
import static com.selvetra.ixreto.labor.LaborRun.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonParser;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.list.BeInvitedActivity;
import com.selvetra.ixreto.ui.list.JobRecordActivity;
import com.selvetra.ixreto.ui.list.MomentNoticeListActivity;
import com.selvetra.ixreto.ui.list.MomentsListActivity;
import com.selvetra.ixreto.ui.list.RecruitmentListActivity;
import com.selvetra.ixreto.ui.me.MsgDetailActivity;
import com.selvetra.ixreto.ui.me.PubMomentNoticeActivity;
import com.selvetra.ixreto.widget.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 7: the work tab, recruitment, job records, invitations, work friends and their notices, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class WorkJobTest {

    /**
     * Runs a toolbar menu item's action by id on the TitleBar's Toolbar, as a tap would, without
     * opening the menu.
     */
    private static void menu(Activity activity, int item) {
        Toolbar toolbar = ((TitleBar) activity.findViewById(R.id.tb_title)).getToolbar();
        toolbar.getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void theWorkTabPagesThroughThePublishedPostingsAndFiltersByKindOfWork() {
        MainActivity main = AppRun.login("13800000031", "123456");
        main.findViewById(R.id.home_tab_project).performClick();
        // The first page of postings has loaded once this one shows.
        waitForText(main, "招木工 6000元/月");
        // 13 published postings (and the footer): scrolling to the end of the first 10 loads the rest
        scrollToEnd(main);
        // 13 postings plus the footer row make 14 adapter items: 10 from page 0 and 3 from page 1.
        AppRun.waitFor(() -> LaborRun.list(main.getWindow().getDecorView()).getAdapter().getItemCount() == 14);
        // A second scroll brings the rows loaded last and the footer into view before the text is
        // read.
        scrollToEnd(main);
        String shown = AppRun.screenText(main);
        assertTrue(shown.contains("水电工 6600元/月"));
        // The footer reads 没有更多了 once the last page is in.
        assertTrue(shown.contains("没有更多了"));

        click(main, R.id.btn_tab_work_type);
        pick("木工");
        waitForText(main, "木工学徒");
        shown = AppRun.screenText(main);
        assertTrue(shown.contains("装修木工"));
        // Postings for other kinds of work must be gone after the pick.
        assertFalse(shown.contains("水电工"));
        assertFalse(shown.contains("钢筋工"));

        row(main, "木工学徒").performClick();
        // The posting opens the web page whose route ends in its id, lbRc08.
        assertWebOpened("/app.html#/detail/work_show/lbRc08");
    }

    @Test
    public void anAcceptedInvitationLeavesThePendingListForTheJobRecord() {
        // A pending invitation for worker u31, with the job name and salary the job record shows
        // later.
        StandIn.server().table("projectmembers").add(0, JsonParser.parseString("{\"id\":\"lbPj1\",\"userId\":\"u31\",\"type\":4,\"status\":0,"
                + "\"biddingsName\":\"松江仓库改造工程\",\"jobName\":\"钢筋工\",\"name\":\"包月\",\"salary\":6900,\"province\":\"上海市\",\"city\":\"松江区\"}").getAsJsonObject());
        MainActivity main = AppRun.login("13800000031", "123456");
        BeInvitedActivity invited = tile(main, "被邀请记录", BeInvitedActivity.class);
        // The wait-review tab lists the invitations not yet answered.
        click(invited, R.id.st_wait_review);
        waitForText(invited, "松江仓库改造工程");
        confirmRowButton(invited, "松江仓库改造工程", R.id.tv_btn_agree);
        // Agreeing does not finish the record; the row then shows 待审核.
        AppRun.waitFor(() -> AppRun.text(row(invited, "松江仓库改造工程")).contains("待审核"));

        BeInvitedActivity again = tile(main, "被邀请记录", BeInvitedActivity.class);
        click(again, R.id.st_wait_review);
        // An invitation still pending is waited for first, so the absence check reads a loaded
        // list.
        waitForText(again, "闵行商业广场二标段");
        assertFalse(AppRun.screenText(again).contains("松江仓库改造工程"));

        JobRecordActivity record = tile(main, "工作记录", JobRecordActivity.class);
        // The seeded jobName 钢筋工 and salary 6900 show as 钢筋工 6900元/月.
        waitForText(record, "钢筋工 6900元/月");
        assertTrue(AppRun.text(row(record, "钢筋工 6900元/月")).contains("待审核"));
    }

    @Test
    public void aPublishedNoticeShowsAtTheTopOfTheNotices() {
        MainActivity main = AppRun.login("13800000021", "123456");
        MomentsListActivity moments = tile(main, "工友圈", MomentsListActivity.class);
        menu(moments, R.id.mit_notice);
        MomentNoticeListActivity notices = AppRun.next(MomentNoticeListActivity.class);
        waitForText(notices, "工地安全提醒");
        menu(notices, R.id.mit_publish);
        // The intent is peeked, not taken, so AppRun.next can still build the publish screen; it
        // is kept to hand the result back below.
        Intent publish = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        PubMomentNoticeActivity pub = AppRun.next(PubMomentNoticeActivity.class);

        ((EditText) pub.findViewById(R.id.et_content)).setText("明早七点整在工地门口集合。");
        pub.findViewById(R.id.tv_submit_btn).performClick();
        // Without a title, the screen refuses with a toast and stays open.
        assertEquals("请输入标题", AppRun.lastToast());
        assertFalse(pub.isFinishing());

        ((EditText) pub.findViewById(R.id.et_title)).setText("集合通知");
        pub.findViewById(R.id.tv_submit_btn).performClick();
        AppRun.waitFor(pub::isFinishing);
        assertEquals("发布成功", AppRun.lastToast());
        // Robolectric does not pass a finished screen's result to the one that started it, so the
        // result code is handed to the notice list here, which then shows the new notice.
        shadowOf(notices).receiveResult(publish, shadowOf(pub).getResultCode(), null);
        waitForText(notices, "集合通知");
        String shown = AppRun.screenText(notices);
        // The new notice sits above the older one.
        assertTrue(shown.indexOf("集合通知") < shown.indexOf("工地安全提醒"));

        row(notices, "集合通知").performClick();
        assertTrue(AppRun.screenText(AppRun.next(MsgDetailActivity.class)).contains("明早七点整在工地门口集合。"));
    }

    @Test
    public void aContractorPassesTheWorkersHeChecks() {
        // A pending friend request from worker lbW08 to contractor lbC01, the account signed in
        // below.
        StandIn.server().table("friends").add(0, JsonParser.parseString(
                "{\"id\":\"lbFj1\",\"contractorId\":\"lbC01\",\"workerId\":\"lbW08\",\"type\":1,\"status\":0}").getAsJsonObject());
        MainActivity main = AppRun.login("13800000021", "123456");
        MomentsListActivity moments = tile(main, "工友圈", MomentsListActivity.class);
        click(moments, R.id.st_wait_review);
        waitForText(moments, "卫东 | 水电工");
        // The batch menu item turns the rows selectable and shows the pass button.
        menu(moments, R.id.mit_batch_progress);

        AppRun.clickText(moments.getWindow().getDecorView(), "通过");
        // Passing with nothing selected only shows a toast, and no dialog opens.
        assertEquals("请选择操作对象", AppRun.lastToast());

        row(moments, "卫东").findViewById(R.id.cb_select).performClick();
        AppRun.clickText(moments.getWindow().getDecorView(), "通过");
        LaborRun.confirm();
        // The passed worker leaves the pending list once the reply is in.
        AppRun.waitFor(() -> !AppRun.screenText(moments).contains("卫东"));

        MomentsListActivity again = tile(main, "工友圈", MomentsListActivity.class);
        waitForText(again, "卫东 | 水电工");
        // Passing stores status 1 on the friend row.
        assertEquals(1, LaborRun.status("friends", "lbFj1"));
    }

    @Test
    public void aRecruitmentTabShowsOnlyItsPostings() {
        MainActivity main = AppRun.login("13800000021", "123456");
        RecruitmentListActivity recruits = tile(main, "招聘信息", RecruitmentListActivity.class);
        // The first tab shows postings in every state, including the painter's.
        waitForText(recruits, "油漆工 5800元/月");
        click(recruits, R.id.st_in_recruitment);
        waitForText(recruits, "招木工 6000元/月");
        String shown = AppRun.screenText(recruits);
        // The in-recruitment tab drops postings in other states.
        assertFalse(shown.contains("钢筋工若干"));
        assertFalse(shown.contains("油漆工 5800元/月"));
    }
}
