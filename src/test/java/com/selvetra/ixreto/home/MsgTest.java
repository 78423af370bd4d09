/*
 * Exercises the message tab and the home screen's message list for user u05 against the StandIn
 * messages table. messages() replaces that user's rows with a fresh set whose updateTime drops by
 * one minute per row, so index order is newest first. It returns the very JsonObject instances the
 * server holds, which lets tests watch status change in place. View helpers find the visible
 * AutoListView under the message container, unwrap its header adapter and read titles, rows and
 * the footer. The tests page, open, delete, mark read and refresh through these helpers.
 */
package com.selvetra.ixreto.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.MessageModel;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.me.MsgDetailActivity;
import com.selvetra.ixreto.widget.AutoListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/** Messages (job 4): the message tab's pages, opening, deleting and marking read, and the home's newest messages. */
@RunWith(RobolectricTestRunner.class)
public class MsgTest {
    /**
     * The receiveId of every message this class seeds and clears; it belongs to the account
     * messageTab and the home test sign in with.
     */
    private static final String USER = "u05";

    /** Gives the user (13800000005) only these messages, newest first: push ones (type 1) then system ones (type 0). */
    private static List<JsonObject> messages(int push, int system) {
        List<JsonObject> table = StandIn.server().table("messages");
        // Only this user's rows are removed, so other users' seeded messages stay. The list then
        // holds just the rows built below, with ids hmT0 up to hmT(push+system-1).
        table.removeIf(row -> USER.equals(hrstub.StubServer.str(row, "receiveId")));
        List<JsonObject> rows = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < push + system; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("id", "hmT" + i);
            row.addProperty("receiveId", USER);
            // The first push rows get type 1 and type2 401, the rest type 0 and 801. For example,
            // messages(12, 1) yields 推送0 to 推送11 and then 系统12.
            row.addProperty("messageType", i < push ? 1 : 0);
            row.addProperty("type2", i < push ? 401 : 801);
            row.addProperty("title", (i < push ? "推送" : "系统") + i);
            row.addProperty("content", "内容" + i);
            row.addProperty("status", 0);
            // Each later index is 60000 ms older, so index order equals newest-first order.
            row.addProperty("updateTime", now - i * 60000L);
            rows.add(row);
            table.add(row);
        }
        return rows;
    }

    private static int status(JsonObject row) {
        return row.get("status").getAsInt();
    }

    private static MainActivity messageTab() {
        MainActivity main = AppRun.login("13800000005", "123456");
        main.findViewById(R.id.home_tab_msg).performClick();
        // Idling the main looper runs the tab switch before the wait starts polling the list.
        shadowOf(Looper.getMainLooper()).idle();
        // count() must turn positive, so a list that is missing (-1) or still empty keeps the wait
        // going.
        AppRun.waitFor(() -> count(main) > 0);
        return main;
    }

    /** The message list of the tab showing. */
    private static AutoListView list(MainActivity main) {
        return find(main.findViewById(R.id.fl_msg_container));
    }

    /**
     * Depth-first search that skips any view that is not VISIBLE, together with its children, so a
     * hidden tab's list is never returned. The first visible AutoListView found wins.
     */
    private static AutoListView find(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof AutoListView) return (AutoListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AutoListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Adapter rows(MainActivity main) {
        // The list's adapter is a HeaderViewListAdapter. The wrapped adapter gives the message
        // rows without the header and footer.
        return ((HeaderViewListAdapter) list(main).getAdapter()).getWrappedAdapter();
    }

    /** The rows the shown list holds, or -1 while it shows no list (before its first rows arrive). */
    private static int count(MainActivity main) {
        return list(main) == null ? -1 : rows(main).getCount();
    }

    private static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows(main).getCount(); i++) titles.add(((MessageModel) rows(main).getItem(i)).title);
        return titles;
    }

    /** A row as the list shows it. */
    private static View row(MainActivity main, int position) {
        return rows(main).getView(position, null, list(main));
    }

    private static View footer(MainActivity main) {
        ListView list = list(main);
        // Takes the last position of the outer adapter, which holds the footer after the message
        // rows.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** Pulls the shown message list down to refresh it, as a finger would. */
    private static void pullToRefresh(MainActivity main) throws Exception {
        PtrFrameLayout frame = (PtrFrameLayout) list(main).getParent();
        // Reads the frame's private mPtrHandler by reflection and calls onRefreshBegin, the
        // callback a finished pull would trigger, so no touch gesture is needed.
        java.lang.reflect.Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(frame)).onRefreshBegin(frame);
    }

    private static void confirm() {
        // Assumes the latest dialog is an AlertDialog with a positive button. Idling afterwards
        // runs whatever the click posts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aUserPagesOpensDeletesAndMarksAllRead() throws Exception {
        List<JsonObject> rows = messages(12, 1);
        MainActivity main = messageTab();
        // The first page holds 10 rows even though 13 messages exist.
        assertEquals(10, rows(main).getCount());
        assertEquals("推送0", titles(main).get(0));

        // The footer loads the next page. Only 12 rows show because this tab lists push messages,
        // so 系统12 is absent and the footer reports nothing more.
        footer(main).performClick();
        AppRun.waitFor(() -> count(main) == 12);
        assertEquals("没有更多了", AppRun.text(footer(main)).trim());
        assertFalse(titles(main).contains("系统12"));

        row(main, 0).findViewById(R.id.v_item).performClick();
        MsgDetailActivity detail = AppRun.next(MsgDetailActivity.class);
        assertTrue(AppRun.screenText(detail).contains("推送0\n内容0"));
        // rows holds the server's own objects, so the server marking hmT0 read shows here, and the
        // row's unread flag then hides.
        AppRun.waitFor(() -> status(rows.get(0)) == 1);
        AppRun.waitFor(() -> row(main, 0).findViewById(R.id.v_read_flag).getVisibility() == View.GONE);

        // Deleting row 1 (推送1) removes it from the server table. The refresh then reloads a first
        // page of 10, and 推送2 moves up to index 1.
        row(main, 1).findViewById(R.id.btn_delete).performClick();
        confirm();
        AppRun.waitFor(() -> count(main) == 11);
        assertFalse(StandIn.server().table("messages").contains(rows.get(1)));
        pullToRefresh(main);
        AppRun.waitFor(() -> count(main) == 10);
        // the pull header keeps its fixed height, not its picture's
        assertEquals(72, ((PtrFrameLayout) list(main).getParent()).getHeaderView().getMeasuredHeight());
        assertEquals("推送2", titles(main).get(1));

        main.findViewById(R.id.iv_plus_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_read_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
        // hmT1 no longer exists on the server, so it is dropped before the wait. Every remaining
        // row must reach status 1, including 系统12, which this tab never listed.
        rows.remove(1);
        AppRun.waitFor(() -> rows.stream().allMatch(row -> status(row) == 1));
        // Row 9 is the last row of the refreshed page, which shows the read state also reaches the
        // list.
        AppRun.waitFor(() -> row(main, 9).findViewById(R.id.v_read_flag).getVisibility() == View.GONE);
    }

    @Test
    public void theSystemTabListsOnlySystemMessages() {
        messages(3, 2);
        MainActivity main = messageTab();
        // With only 3 push rows the first page is not full, so the footer already says there is
        // nothing more.
        assertEquals(List.of("推送0", "推送1", "推送2"), titles(main));
        assertEquals("没有更多了", AppRun.text(footer(main)).trim());

        // The system tab shows a different list. find() skips the hidden push list, so count and
        // titles read the new one.
        main.findViewById(R.id.rl_tab_system).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.waitFor(() -> count(main) == 2);
        assertEquals(List.of("系统3", "系统4"), titles(main));
    }

    @Test
    public void markingAMessageDeletedMeanwhileShowsTheServersMessage() {
        List<JsonObject> rows = messages(1, 0);
        MainActivity main = messageTab();
        // Removing the row after the list loaded makes the read request hit a missing message. The
        // server's error text is toasted and the row keeps its unread flag.
        StandIn.server().table("messages").remove(rows.get(0));

        row(main, 0).findViewById(R.id.btn_read).performClick();
        confirm();
        AppRun.waitFor(() -> "消息不存在".equals(AppRun.lastToast()));
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.v_read_flag).getVisibility());
    }

    @Test
    public void theHomeListsTheNewestMessagesAndOpeningOneReadsIt() {
        List<JsonObject> rows = messages(8, 4);
        MainActivity main = AppRun.login("13800000005", "123456");
        ListView home = main.findViewById(R.id.lv_main);
        // The home list has 11 rows for 12 messages. Item 1 is 推送0 and item 10 is 系统9, so position
        // 0 is not a message, the newest 10 follow, and 系统10 and 系统11 are left out.
        AppRun.waitFor(() -> home.getAdapter().getCount() == 11);
        assertEquals("推送0", ((MessageModel) home.getAdapter().getItem(1)).title);
        assertEquals("系统9", ((MessageModel) home.getAdapter().getItem(10)).title);

        // Position 3 holds the third message, 推送2 at index 2. Only that message's status turns 1,
        // while 推送0 stays 0.
        home.performItemClick(home.getAdapter().getView(3, null, home), 3, 3);
        MsgDetailActivity detail = AppRun.next(MsgDetailActivity.class);
        assertTrue(AppRun.screenText(detail).contains("推送2\n内容2"));
        AppRun.waitFor(() -> status(rows.get(2)) == 1);
        assertEquals(0, status(rows.get(0)));
    }
}
