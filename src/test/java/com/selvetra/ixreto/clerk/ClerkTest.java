/*
 * Drives the project-member screens of several roles under Robolectric and checks both the lists
 * and the rows of StandIn.server()'s projectmembers table. Tests that change statuses add their
 * own rows through member, with ids starting atT, and removeOwnRows deletes them after each test.
 * selectAllTakesEveryWaitingPlace instead records every row's status and restores it. Lists are
 * read through AttendanceTest.rows, which forces a layout, and rowCount leaves out the footer the
 * adapter adds. search waits for loading to settle before searching, and confirm taps the positive
 * button of the latest dialog.
 */
package com.selvetra.ixreto.clerk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.attendance.AttendanceTest;
import com.selvetra.ixreto.model.MemberModel;
import com.selvetra.ixreto.model.UserFilterModel;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.home.HomeEditActivity;
import com.selvetra.ixreto.ui.list.ClerkListCbrActivity;
import com.selvetra.ixreto.ui.list.ClerkListZbfActivity;
import com.selvetra.ixreto.ui.list.ClerkListZygsActivity;
import com.selvetra.ixreto.ui.list.ClerkMemberFragment;
import com.selvetra.ixreto.ui.list.FaceClerkListZbfActivity;
import com.selvetra.ixreto.ui.list.UserSelectActivity;
import com.selvetra.ixreto.ui.me.ClerkMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Project members by role from the home grid: the general contractor's projects and members (paged,
 * filtered), his review of places waiting, a contractor's dismissal, a labor company's filter and the
 * face clerks screen. Tests that change members use rows of their own (ids atT..), removed after.
 */
@RunWith(RobolectricTestRunner.class)
public class ClerkTest {

    @After
    public void removeOwnRows() {
        // Runs after every test, failed ones too, so rows a test added don't change the member
        // counts later tests expect.
        StandIn.server().table("projectmembers").removeIf(row -> row.get("id").getAsString().startsWith("atT"));
    }

    /**
     * Builds a member row in bidding biddingsId of project projectId with the given status. userId
     * and infoId are derived from the id, and the job is fixed. The returned object is the one
     * added to the table, so the tests read status changes made by the server straight from it.
     */
    private static JsonObject member(String id, String biddingsId, String projectId, String name, int status) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("projectId", projectId);
        row.addProperty("biddingsId", biddingsId);
        row.addProperty("userId", id + "u");
        row.addProperty("infoId", id + "i");
        row.addProperty("name", name);
        row.addProperty("jobId", "atJ1");
        row.addProperty("jobName", "钢筋工");
        row.addProperty("type", 3);
        row.addProperty("status", status);
        StandIn.server().table("projectmembers").add(row);
        return row;
    }

    private static MainActivity home(String phone, String tile) {
        MainActivity main = AppRun.login(phone, "123456");
        // Waits for the tile's text, so the home grid is in before a tile is tapped.
        AppRun.waitFor(() -> AppRun.text(main.getWindow().getDecorView()).contains(tile));
        return main;
    }

    /** The row of the list showing that name, laid out. */
    private static View row(RecyclerView list, String name) {
        // Called only for its layout, so that the list's child views exist to be searched.
        AttendanceTest.rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.text(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in\n" + AppRun.text(list));
    }

    private static int rowCount(RecyclerView list) {
        AttendanceTest.rows(list);
        int count = list.getAdapter().getItemCount();
        // For example, 15 adapter items are 14 rows plus the footer. With no rows there is no
        // footer, so 0 stays 0.
        return count == 0 ? 0 : count - 1; // less the footer, there while there are rows
    }

    /**
     * Searches once the list's pages asked for so far are in: a reply to an earlier page 0 or
     * load-more landing after the search's would replace or extend its rows.
     */
    private static void search(View screen, String key) {
        RecyclerView list = screen.findViewById(R.id.rv_main);
        // Waits until there is at least one row and the 正在加载 loading text is gone.
        AppRun.waitFor(() -> rowCount(list) > 0 && !AppRun.text(list).contains("正在加载"));
        // Opens the search bar before its field is filled and its button tapped.
        screen.findViewById(R.id.ll_tab_search_container).performClick();
        ((TextView) screen.findViewById(R.id.edit_search)).setText(key);
        screen.findViewById(R.id.iv_btn_search).performClick();
    }

    /** The general contractor's places waiting for review, from the 项目人员 tile. */
    private static ClerkListZbfActivity waitingPlaces() {
        MainActivity main = home("13800000001", "项目人员");
        ClerkMainActivity clerks = AttendanceTest.open(main, "项目人员", ClerkMainActivity.class);
        // Waits for the waiting count to be filled, so the tap lands after the counts have come
        // in.
        AppRun.waitFor(() -> ((TextView) clerks.findViewById(R.id.tv_waiting_count)).length() > 0);
        clerks.findViewById(R.id.rl_waiting_num).performClick();
        return AppRun.next(ClerkListZbfActivity.class);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void projectMembersPageFilterAndReadAContract() throws Exception {
        MainActivity main = home("13800000001", "项目人员");
        ClerkMainActivity clerks = AttendanceTest.open(main, "项目人员", ClerkMainActivity.class);
        ListView projects = clerks.findViewById(R.id.lv_main);
        // Waits until at least two projects are in. It then joins every project row's text and
        // notes the index of the row starting with 滨湖花园三期.
        AppRun.waitFor(() -> projects.getAdapter().getCount() >= 2);
        int lake = -1;
        String all = "";
        for (int i = 0; i < projects.getAdapter().getCount(); i++) {
            String text = AppRun.text(projects.getAdapter().getView(i, null, projects));
            if (text.startsWith("滨湖花园三期")) lake = i;
            all += text;
        }
        // 东湖科技园: 3 members, 1 waiting
        assertTrue(all, all.contains("东湖科技园\n人数\n3\n待处理\n1\n"));
        projects.performItemClick(null, lake, lake);
        ClerkListZbfActivity screen = AppRun.next(ClerkListZbfActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_main);
        // 14 members: a page of 10, then the rest as the list's end comes into view
        AppRun.waitFor(() -> rowCount(list) == 14);
        assertTrue(AppRun.text(list).contains("没有更多了"));
        assertTrue(AppRun.screenText(screen).contains("滨湖花园三期"));

        screen.findViewById(R.id.btn_tab_worker_type).performClick();
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // Filtering by the 木工 job leaves 7 of the 14 rows.
        AttendanceTest.pick("木工");
        AppRun.waitFor(() -> rowCount(list) == 7);

        // a signed member's contract is downloaded from the file store
        byte[] pdf = "%PDF-1.4 contract".getBytes();
        // Puts the contract into the server's file store under the name the signed member's row
        // asks for.
        StandIn.server().files.put("atContract01.pdf", pdf);
        View signed = row(list, "孙宁");
        assertTrue(AppRun.text(signed).contains("查看劳动合同"));
        signed.findViewById(R.id.tv_btn_read_contract).performClick();
        File file = new File(StorageUtils.getCacheDirectory(screen), "atContract01.pdf");
        // The download lands in the cache directory of universal-image-loader's StorageUtils. The
        // wait lasts until the file has the full length, and its bytes are compared after.
        AppRun.waitFor(() -> file.length() == pdf.length);
        assertEquals("%PDF-1.4 contract", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void generalContractorAgreesAndRejectsWaitingPlaces() {
        // Two new rows with status 4, in bidding atB3 of project atP2, both show among the places
        // waiting for review.
        JsonObject agreed = member("atT1", "atB3", "atP2", "测试甲", 4);
        JsonObject refused = member("atT2", "atB3", "atP2", "测试乙", 4);
        ClerkListZbfActivity screen = waitingPlaces();
        RecyclerView list = screen.findViewById(R.id.rv_main);
        AppRun.waitFor(() -> AttendanceTest.rows(list).contains("测试乙"));
        assertTrue(AppRun.text(row(list, "测试甲")).contains("入职待审核"));
        assertTrue(AppRun.text(list).contains("离职待审核"));

        AppRun.clickText(screen.getWindow().getDecorView(), "批量处理");
        screen.findViewById(R.id.tv_btn_agree).performClick();
        // Agreeing with nothing selected is refused with a toast.
        assertEquals("请选择操作对象", AppRun.lastToast());

        row(list, "测试甲").findViewById(R.id.cb_select).performClick();
        screen.findViewById(R.id.tv_btn_agree).performClick();
        confirm();
        AppRun.waitFor(() -> !AttendanceTest.rows(list).contains("测试甲"));
        // Agreeing turns the row's status from 4 to 6, seen through the object held in the table.
        assertEquals(6, agreed.get("status").getAsInt());

        row(list, "测试乙").findViewById(R.id.cb_select).performClick();
        screen.findViewById(R.id.tv_btn_reject).performClick();
        confirm();
        AppRun.waitFor(() -> !AttendanceTest.rows(list).contains("测试乙"));
        // Rejecting turns this row's status to 1. The whole table is printed if the check fails.
        assertEquals(StandIn.server().table("projectmembers").toString(), 1, refused.get("status").getAsInt());

        // the one agreed is now among the members
        AppRun.clickText(screen.getWindow().getDecorView(), "成员");
        // Finds the members tab's fragment among the screen's fragments and takes its view.
        View members = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClerkMemberFragment) members = f.getView();
        }
        RecyclerView memberList = members.findViewById(R.id.rv_main);
        search(members, "测试");
        // Only the agreed row now matches the search among the members.
        AppRun.waitFor(() -> rowCount(memberList) == 1);
        assertTrue(AppRun.text(memberList).contains("测试甲"));
    }

    @Test
    public void selectAllTakesEveryWaitingPlace() {
        // Keys are the row objects themselves. Gson's JsonObject equals compares content, so rows
        // with equal content would otherwise share one entry and not all be restored.
        Map<JsonObject, Integer> before = new IdentityHashMap<>();
        StandIn.server().table("projectmembers").forEach(row -> before.put(row, row.get("status").getAsInt()));
        try {
            ClerkListZbfActivity screen = waitingPlaces();
            RecyclerView list = screen.findViewById(R.id.rv_main);
            // At least two places must be waiting before select-all is tried.
            AppRun.waitFor(() -> rowCount(list) > 1);
            AppRun.clickText(screen.getWindow().getDecorView(), "批量处理");
            screen.findViewById(R.id.cb_select_all).performClick();
            screen.findViewById(R.id.tv_btn_agree).performClick();
            confirm();
            AppRun.waitFor(() -> rowCount(list) == 0);
        } finally {
            // Restores every row's status, even when the test fails, so the statuses changed by
            // select-all don't reach other tests.
            before.forEach((row, status) -> row.addProperty("status", status));
        }
    }

    @Test
    public void contractorDismissesAMember() {
        // A row with status 6 is listed among the contractor's members.
        JsonObject leaving = member("atT3", "atB1", "atP1", "测试丙", 6);
        MainActivity main = home("13800000021", "施工人员");
        ClerkListCbrActivity screen = AttendanceTest.open(main, "施工人员", ClerkListCbrActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_main);
        // Waits for the first page of 10 before searching.
        AppRun.waitFor(() -> rowCount(list) == 10);
        search(screen.getWindow().getDecorView(), "测试丙");
        AppRun.waitFor(() -> rowCount(list) == 1);

        AppRun.clickText(screen.getWindow().getDecorView(), "批量处理");
        screen.findViewById(R.id.tv_btn_remove).performClick();
        assertEquals("请选择操作对象", AppRun.lastToast());
        row(list, "测试丙").findViewById(R.id.cb_select).performClick();
        // meanwhile he left: the server refuses, the row stays
        leaving.addProperty("status", 5);
        screen.findViewById(R.id.tv_btn_remove).performClick();
        confirm();
        AppRun.waitFor(() -> "该人员不在项目中".equals(AppRun.lastToast()));
        assertEquals(1, rowCount(list));
        // Back at status 6, the removal goes through. It sets the row to 7, to be reviewed by the
        // general contractor.
        leaving.addProperty("status", 6);
        screen.findViewById(R.id.tv_btn_remove).performClick();
        confirm();
        AppRun.waitFor(() -> rowCount(list) == 0);
        // waiting for the general contractor's review, and no longer among the contractor's members
        assertEquals(7, leaving.get("status").getAsInt());
        Map<String, Object> query = new HashMap<>();
        query.put("searchKey", "测试丙");
        // Asks the server directly through RetrofitClient for members matching the name.
        // blockingFirst waits for the reply, which must have no content.
        assertTrue(RetrofitClient.getNetworkService().getClerkListZygs(query).blockingFirst().data.content.isEmpty());
    }

    @Test
    public void laborCompanyFiltersByContractor() {
        MainActivity main = home("13800000011", "项目人员");
        ClerkListZygsActivity screen = AttendanceTest.open(main, "项目人员", ClerkListZygsActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_main);
        // Waits for all 15 rows before filtering.
        AppRun.waitFor(() -> rowCount(list) == 15);
        screen.findViewById(R.id.btn_tab_contractor).performClick();
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        AttendanceTest.pick("何平");
        // Picking the contractor leaves 2 rows, all in 二标段.
        AppRun.waitFor(() -> rowCount(list) == 2);
        assertTrue(AppRun.text(list).contains("二标段 | 滨湖花园三期"));
        assertFalse(AppRun.text(list).contains("一标段"));
    }

    @Test
    public void faceClerksShowTheFaceJustEntered() {
        MainActivity main = home("13800000001", "更多");
        HomeEditActivity edit = AttendanceTest.open(main, "更多", HomeEditActivity.class);
        GridView hidden = edit.findViewById(R.id.gv_edit_app);
        int face = -1;
        for (int i = 0; i < hidden.getAdapter().getCount(); i++) {
            // Scans the edit screen's hidden app grid for the 人脸采集 entry. With several matches the
            // last one wins.
            if (AppRun.text(hidden.getAdapter().getView(i, null, hidden)).contains("人脸采集")) face = i;
        }
        hidden.performItemClick(null, face, face);
        FaceClerkListZbfActivity screen = AppRun.next(FaceClerkListZbfActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_main);
        AppRun.waitFor(() -> rowCount(list) == 10);
        assertTrue(AppRun.text(row(list, "李亮")).contains("人脸更新"));
        View worker = row(list, "周涛");
        assertTrue(AppRun.text(worker).contains("人脸录入"));

        worker.findViewById(R.id.tv_btn_face_entry).performClick();
        // Face entry starts a screen for a result, with the member passed as the memberModel
        // extra.
        Intent entry = shadowOf(screen).getNextStartedActivityForResult().intent;
        MemberModel model = entry.getParcelableExtra("memberModel");
        model.faceId = "atFaceNew";
        // Returns the member with a new faceId. The row's button then reads 人脸更新 instead of 人脸录入.
        shadowOf(screen).receiveResult(entry, Activity.RESULT_OK, new Intent().putExtra("memberModel", model));
        assertTrue(AppRun.text(row(list, "周涛")).contains("人脸更新"));
    }

    @Test
    public void userSelectSearchesEveryNameAndReturnsThePick() {
        ArrayList<UserFilterModel> users = new ArrayList<>();
        for (String name : new String[]{"张立", "李芳", "张强"}) {
            UserFilterModel user = new UserFilterModel();
            user.id = name;
            user.realname = name;
            // Each user's id is the same as its name.
            users.add(user);
        }
        MainActivity main = home("13800000001", "更多");
        UserSelectActivity.start(main, 7, users);
        UserSelectActivity select = AppRun.next(UserSelectActivity.class);
        RecyclerView list = select.findViewById(R.id.rv_main);
        assertEquals(3, rowCount(list));
        // the first user is searched too
        ((TextView) select.findViewById(R.id.et_search)).setText("张");
        // The list filters as the text changes, with no search tap. 张 matches two names, one of
        // them the first user in the list.
        assertEquals(2, rowCount(list));
        AppRun.clickText(list, "张立");
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Tapping a row finishes with RESULT_OK and returns the picked user in the user extra.
        assertEquals("张立", ((UserFilterModel) shadowOf(select).getResultIntent().getParcelableExtra("user")).realname);
    }
}
