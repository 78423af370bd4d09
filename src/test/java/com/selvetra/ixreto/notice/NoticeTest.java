/*
 * Tests notices end to end. A signed-in account publishes one with two pictures to a chosen
 * bidding, and the list, the detail screen and workers' lists are checked against the server's
 * notices table and stored files. Worker visibility is also checked by adding notice rows straight
 * into the server table, and the publisher filter by choosing one publisher type. jzcyzNotices
 * logs in as a worker and returns all the text on his notice list once it has loaded.
 */
package com.selvetra.ixreto.notice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.list.NoticeListActivity;
import com.selvetra.ixreto.ui.list.NoticeListJzcyzActivity;
import com.selvetra.ixreto.ui.me.NoticeDetailActivity;
import com.selvetra.ixreto.ui.me.PubNoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Job 12: a notice published with pictures to one bidding, and who sees it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticeTest {

    @Test
    public void publishWithTwoPicturesThenListDetailAndItsWorkersSeeIt() throws Exception {
        // nanoTime makes the title unique, so rows from other runs on the same server cannot match
        // the lookups below.
        String title = "塔吊检修停工通知" + System.nanoTime();
        MainActivity main = AppRun.login("13800000001", "123456");
        // The home grid entry appears only after the main screen loads, so it is awaited before
        // the click.
        AppRun.waitFor(() -> AppRun.screenText(main).contains("指派通知"));
        AppRun.clickText(main.getWindow().getDecorView(), "指派通知");
        NoticeListActivity list = AppRun.next(NoticeListActivity.class);
        // Waits for a notice already on the server, so the list has loaded before publishing.
        AppRun.waitFor(() -> AppRun.screenText(list).contains("关于节前安全检查的通知"));

        AppRun.clickText(list.getWindow().getDecorView(), "发布");
        PubNoticeActivity pub = AppRun.next(PubNoticeActivity.class);
        // Submitting with nothing filled must stop at the first check, a missing project.
        pub.findViewById(R.id.tv_submit_btn).performClick();
        assertEquals("请选择项目", AppRun.lastToast());

        // company, project and bidding, each chosen from the popup its reply opens
        pub.findViewById(R.id.rl_select_group).performClick();
        pub.findViewById(R.id.btn_tab_select_sub_company).performClick();
        // Each choice's reply opens the next popup, so the three must be made in order: company,
        // project, bidding.
        Steps.choose("华东分公司");
        Steps.choose("浦东滨江花园一期");
        Steps.choose("主体结构劳务分包");
        assertEquals("主体结构劳务分包", ((TextView) pub.findViewById(R.id.tv_team_group)).getText().toString());

        ((EditText) pub.findViewById(R.id.et_title)).setText(title);
        ((EditText) pub.findViewById(R.id.et_content)).setText("明日上午塔吊检修，请勿进入作业区。");
        ((android.widget.CheckBox) pub.findViewById(R.id.cb_worker)).setChecked(true);
        GridLayout images = pub.findViewById(R.id.gl_image_container);
        // Each picture goes through a different slot, first the grid's first child and then its
        // second.
        Steps.galleryPick(images.getChildAt(0), Steps.picture("notice-red", Color.RED));
        Steps.galleryPick(images.getChildAt(1), Steps.picture("notice-blue", Color.BLUE));
        // After two pictures the grid is expected to hold three children.
        assertEquals(3, images.getChildCount());
        pub.findViewById(R.id.tv_submit_btn).performClick();
        // The screen finishes after the server accepts the notice; its toast is read only after
        // that.
        AppRun.waitFor(pub::isFinishing);
        assertEquals("发布成功", AppRun.lastToast());

        JsonObject row = StandIn.server().find("notices", "title", title);
        // Stored keys are joined with semicolons in the images field; two different keys, each
        // present in the server's files, show that both pictures were uploaded separately.
        String[] keys = row.get("images").getAsString().split(";");
        assertEquals(2, keys.length);
        assertNotEquals(keys[0], keys[1]);
        assertTrue(StandIn.server().files.containsKey(keys[0]) && StandIn.server().files.containsKey(keys[1]));

        // back on the list, the new notice comes first
        Steps.deliverResult(list, PubNoticeActivity.class, Activity.RESULT_OK, null);
        AppRun.waitFor(() -> AppRun.screenText(list).contains(title));
        String shown = AppRun.text(list.findViewById(R.id.rv_main));
        // Comparing positions in the list text checks the order: the new title must come before
        // the older seeded notice.
        assertTrue(shown.indexOf(title) < shown.indexOf("关于节前安全检查的通知"));

        AppRun.clickText(list.findViewById(R.id.rv_main), title);
        NoticeDetailActivity detail = AppRun.next(NoticeDetailActivity.class);
        ListView pictures = detail.findViewById(R.id.tv_notice_list);
        // the text is the list's footer, after the pictures
        AppRun.waitFor(() -> pictures.getCount() == 3);
        assertEquals(title, AppRun.text(detail.findViewById(R.id.tv_notice_title)).trim());
        assertEquals("明日上午塔吊检修，请勿进入作业区。", AppRun.text(pictures.getAdapter().getView(2, null, pictures)).trim());
        // Items 0 and 1 of the picture list must be the stored keys, in the order they were saved.
        assertArrayEquals(keys, new String[]{(String) pictures.getItemAtPosition(0), (String) pictures.getItemAtPosition(1)});

        // Worker 31 is expected to see the notice and worker 801 not, given the bidding and
        // audience chosen above.
        assertTrue(jzcyzNotices("13800000031").contains(title));
        assertFalse(jzcyzNotices("13800000801").contains(title));
    }

    /** A worker sees the notices to his biddings that name workers (d) in their audience, no others. */
    @Test
    public void workersSeeOnlyNoticesToTheirBiddingsThatNameWorkers() throws Exception {
        // Rows added to the returned table list are expected to be served by the server, which the
        // assertions below rely on.
        List<JsonObject> notices = StandIn.server().table("notices");
        // The first row's audience lacks d, the second names d but is on bidding bd09, and the
        // third names d on bd02 and is the only one expected to show.
        notices.add(notice("ntTa", "bd01", "ab", "只发专业公司的通知"));
        notices.add(notice("ntTb", "bd09", "abcd", "另一项目的通知"));
        notices.add(notice("ntTc", "bd02", "ad", "二次结构工人须知"));
        String seen = jzcyzNotices("13800000031");
        assertTrue(seen.contains("二次结构工人须知"));
        assertFalse(seen.contains("只发专业公司的通知"));
        assertFalse(seen.contains("另一项目的通知"));
    }

    /** The publisher filter narrows the list to one publisher type. */
    @Test
    public void publisherFilterNarrowsTheList() {
        MainActivity main = AppRun.login("13800000021", "123456");
        AppRun.waitFor(() -> AppRun.screenText(main).contains("指派通知"));
        AppRun.clickText(main.getWindow().getDecorView(), "指派通知");
        NoticeListActivity list = AppRun.next(NoticeListActivity.class);
        View rows = list.findViewById(R.id.rv_main);
        // Both seeded titles must be on the list before filtering, so that one dropping out
        // afterwards means something.
        AppRun.waitFor(() -> AppRun.text(rows).contains("本月工资发放安排") && AppRun.text(rows).contains("关于节前安全检查的通知"));
        list.findViewById(R.id.btn_tab_publisher).performClick();
        Steps.choose("总包方");
        // After the general contractor publisher is chosen, the wage notice must drop out while
        // the safety notice stays.
        AppRun.waitFor(() -> !AppRun.text(rows).contains("本月工资发放安排") && AppRun.text(rows).contains("关于节前安全检查的通知"));
    }

    /**
     * Builds a notice row in the shape the server's table holds, with the content equal to the
     * title and created now by u01 as creator type 0.
     */
    private static JsonObject notice(String id, String bidding, String permission, String title) {
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("biddingsId", bidding);
        n.addProperty("title", title);
        n.addProperty("content", title);
        n.addProperty("permission", permission);
        n.addProperty("creatorId", "u01");
        n.addProperty("creatorName", "张立");
        n.addProperty("creatorType", 0);
        n.addProperty("createTime", System.currentTimeMillis());
        return n;
    }

    /** What a worker's notice list shows, opened from his home grid. */
    private static String jzcyzNotices(String phone) {
        MainActivity main = AppRun.login(phone, "123456");
        AppRun.waitFor(() -> AppRun.screenText(main).contains("指派通知"));
        AppRun.clickText(main.getWindow().getDecorView(), "指派通知");
        NoticeListJzcyzActivity list = AppRun.next(NoticeListJzcyzActivity.class);
        View empty = list.findViewById(R.id.view_empty);
        // Waits for either a seeded notice or the empty view's text, so an account with no notices
        // still returns.
        AppRun.waitFor(() -> AppRun.screenText(list).contains("关于节前安全检查的通知") || AppRun.text(empty).contains("暂无数据"));
        // Returns the whole screen's text, so callers can look for any title with contains.
        return AppRun.screenText(list);
    }
}
