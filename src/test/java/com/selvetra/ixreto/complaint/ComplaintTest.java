/*
 * Drives a complaint through the app under Robolectric, from filing to reply. First a worker files
 * one with a picture. A second account finds it through a hidden tile of the home editor, reads it
 * and answers it, and the worker then sees the reply. The second test puts a row straight into the
 * server's "feedback" table and opens the reply screen on its id. It changes the row's status
 * before submitting, so the server's refusal must reach the screen. State passes between steps
 * through StandIn.server()'s tables and AppRun's login, navigation and toast tracking.
 */
package com.selvetra.ixreto.complaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.HomeGridModel;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.notice.Steps;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.home.HomeEditActivity;
import com.selvetra.ixreto.ui.list.AddComplaintActivity;
import com.selvetra.ixreto.ui.list.AfProjectSelectActivity;
import com.selvetra.ixreto.ui.list.ComplaintDetailActivity;
import com.selvetra.ixreto.ui.list.ComplaintListActivity;
import com.selvetra.ixreto.ui.list.ComplaintReplyActivity;
import com.selvetra.ixreto.ui.list.UserSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14: a worker's complaint with a picture, read and answered by the general contractor's labour member. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {

    @Test
    public void workerComplainsManagerReadsAndRepliesWorkerSeesTheReply() throws Exception {
        // The nanoTime suffix makes the text unique, so the later find on "feedback" by content
        // returns this run's row and not one left by an earlier run.
        String content = "周末加班工资未按约定结算" + System.nanoTime();
        ComplaintListActivity mine = workerList();
        mine.findViewById(R.id.tv_btn_right).performClick();
        AddComplaintActivity add = AppRun.next(AddComplaintActivity.class);
        // Submitting the empty form first checks that the project is the first field validated.
        add.findViewById(R.id.tv_btn_right).performClick();
        assertEquals("请选择工程", AppRun.lastToast());

        add.findViewById(R.id.tv_select_project).performClick();
        // Project and team group are both chosen through AfProjectSelectActivity; pickRow chooses
        // the named row and brings the choice back to the form.
        Steps.pickRow(add, AfProjectSelectActivity.class, "浦东滨江花园一期");
        add.findViewById(R.id.tv_select_team_group).performClick();
        Steps.pickRow(add, AfProjectSelectActivity.class, "主体结构劳务分包");
        add.findViewById(R.id.tv_select_complaint_user).performClick();
        Steps.pickRow(add, UserSelectActivity.class, "周军");
        ((EditText) add.findViewById(R.id.et_content)).setText(content);
        GridLayout images = add.findViewById(R.id.gl_image_container);
        // The first child of the image grid is the slot that starts the gallery pick; it receives
        // a generated magenta picture.
        Steps.galleryPick(images.getChildAt(0), Steps.picture("complaint", Color.MAGENTA));
        add.findViewById(R.id.tv_btn_right).performClick();
        // Saving is asynchronous, so the toast is read only after the form has finished.
        AppRun.waitFor(add::isFinishing);
        assertEquals("添加成功", AppRun.lastToast());
        JsonObject row = StandIn.server().find("feedback", "content", content);
        // The stored image entry carries a prefix up to its first colon; only the part after it is
        // the key under which the uploaded file sits in the server's files.
        String image = row.getAsJsonArray("images").get(0).getAsString();
        assertTrue(StandIn.server().files.containsKey(image.substring(image.indexOf(':') + 1)));
        // objectId holds the id of the user chosen as the complaint's object, here the person
        // picked above.
        assertEquals("u21", row.get("objectId").getAsString());
        // the list that opened the form reloads on the app's broadcast
        AppRun.waitFor(() -> AppRun.screenText(mine).contains("未回复"));

        // the general contractor's labour member opens it from the hidden tile of the home editor
        MainActivity main = AppRun.login("13800000001", "123456");
        // Login loads the home tiles asynchronously, so the test waits until "更多" is on screen
        // before clicking it.
        AppRun.waitFor(() -> AppRun.screenText(main).contains("更多"));
        AppRun.clickText(main.getWindow().getDecorView(), "更多");
        HomeEditActivity edit = AppRun.next(HomeEditActivity.class);
        GridView hidden = edit.findViewById(R.id.gv_edit_app);
        // Every hidden tile is scanned by its model name, and the matching one is clicked with its
        // position passed as both position and id.
        for (int i = 0; i < hidden.getCount(); i++) {
            if ("意见反馈".equals(((HomeGridModel) hidden.getItemAtPosition(i)).getName())) hidden.performItemClick(null, i, i);
        }
        ComplaintListActivity handled = AppRun.next(ComplaintListActivity.class);
        AppRun.waitFor(() -> AppRun.screenText(handled).contains("未回复"));
        // Listing the complaint alone leaves handlerRead at 0; only opening it below sets it to 1.
        assertEquals(0, row.get("handlerRead").getAsInt());
        AppRun.clickText(handled.findViewById(R.id.rv_main), "未回复");
        ComplaintDetailActivity detail = AppRun.next(ComplaintDetailActivity.class);
        AppRun.waitFor(() -> AppRun.screenText(detail).contains(content));
        // the list marks it read with a call of its own, beside the detail's
        AppRun.waitFor(() -> row.get("handlerRead").getAsInt() == 1);
        assertTrue(AppRun.screenText(detail).contains("周军"));

        detail.findViewById(R.id.tv_btn_right).performClick();
        ComplaintReplyActivity reply = AppRun.next(ComplaintReplyActivity.class);
        reply.findViewById(R.id.tv_btn_right).performClick();
        assertEquals("请输入处理意见", AppRun.lastToast());
        LinearLayout common = reply.findViewById(R.id.ll_normal_container);
        // The common replies load asynchronously; the test waits for all three, and clicking the
        // first fills the reply text that the detail must show afterwards.
        AppRun.waitFor(() -> common.getChildCount() == 3);
        common.getChildAt(0).performClick();
        reply.findViewById(R.id.tv_btn_right).performClick();
        AppRun.waitFor(reply::isFinishing);
        assertEquals("回复成功", AppRun.lastToast());
        AppRun.waitFor(() -> AppRun.screenText(detail).contains("已收到，我们会尽快核实处理。"));

        // the worker sees the answer
        ComplaintListActivity again = workerList();
        AppRun.waitFor(() -> AppRun.screenText(again).contains("已回复"));
        // The worker's row is reached by its "投诉" text, because the reply has replaced the "未回复"
        // state with "已回复".
        AppRun.clickText(again.findViewById(R.id.rv_main), "投诉");
        ComplaintDetailActivity answered = AppRun.next(ComplaintDetailActivity.class);
        AppRun.waitFor(() -> AppRun.screenText(answered).contains("已收到，我们会尽快核实处理。"));
        assertTrue(AppRun.screenText(answered).contains("张立"));
        // Once a complaint is answered, the worker's detail hides the reply button.
        assertEquals(View.INVISIBLE, answered.findViewById(R.id.tv_btn_right).getVisibility());
    }

    /** A reply to a complaint answered meanwhile is refused with the server's message, and the screen stays. */
    @Test
    public void replyToAnAnsweredComplaintShowsTheServersMessage() {
        // The row is built by hand with status 0 and no images, so the reply screen opens on an
        // unanswered complaint.
        JsonObject row = new JsonObject();
        row.addProperty("id", "ntFx" + System.nanoTime());
        row.addProperty("type", 2);
        row.addProperty("projectId", "pr01");
        row.addProperty("content", "食堂菜价偏高");
        row.addProperty("userId", "u31");
        row.addProperty("status", 0);
        row.add("images", new JsonArray());
        StandIn.server().table("feedback").add(row);
        AppRun.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplaintReplyActivity.class).putExtra("id", row.get("id").getAsString());
        // setup() runs the screen through create, start and resume, so it loads the complaint from
        // its id extra before the status is changed.
        ComplaintReplyActivity reply = Robolectric.buildActivity(ComplaintReplyActivity.class, intent).setup().get();
        // Setting status 1 after the screen has opened is the answer made meanwhile; only the
        // server sees it, at submit time.
        row.addProperty("status", 1);
        ((EditText) reply.findViewById(R.id.et_content)).setText("已转交食堂管理方");
        reply.findViewById(R.id.tv_btn_right).performClick();
        AppRun.waitFor(() -> "该反馈已回复".equals(AppRun.lastToast()));
        // After a refused reply the screen stays open, so the typed text is kept.
        assertFalse(reply.isFinishing());
    }

    /**
     * Logs in as the worker, opens the "投诉建议" tile and returns the list once "建议" appears, which
     * shows that its first load has finished.
     */
    private static ComplaintListActivity workerList() {
        MainActivity main = AppRun.login("13800000031", "123456");
        AppRun.waitFor(() -> AppRun.screenText(main).contains("投诉建议"));
        AppRun.clickText(main.getWindow().getDecorView(), "投诉建议");
        ComplaintListActivity list = AppRun.next(ComplaintListActivity.class);
        AppRun.waitFor(() -> AppRun.screenText(list).contains("建议"));
        return list;
    }
}
