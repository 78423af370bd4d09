/*
 * Drives the app under Robolectric through the project device screens: log in, open the device
 * list from the home grid, narrow it to one project through the 项目 popup, then add, open, edit and
 * delete a door device and a gate. The static helpers are shared with DeviceRulesTest. openList
 * chains login, the tile click and the project pick. project, filter and pick work on the latest
 * popup window the application shadow recorded, and rows and row force a layout so that rows past
 * the first screen exist as views. Screens started for a result get no result back on their own,
 * so answer delivers it by hand. Each step is checked both on screen and in the StandIn server's
 * table.
 */
package com.selvetra.ixreto.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.list.AfAddDeviceActivity;
import com.selvetra.ixreto.ui.list.AfAddMenjinActivity;
import com.selvetra.ixreto.ui.list.AfAddZhajiActivity;
import com.selvetra.ixreto.ui.list.AfDeviceListActivity;
import com.selvetra.ixreto.ui.list.AfDeviceSelectActivity;
import com.selvetra.ixreto.ui.list.AfMenjinDetailActivity;
import com.selvetra.ixreto.ui.list.AfZhajiDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 16: site devices of a project, from the home tile 项目设备. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobTest {

    /** From the home grid to the device list of 嘉定物流仓储中心, searched for under the 项目 tab. */
    static AfDeviceListActivity openList() {
        // Logs in with the account the rules tests also use and hands the home screen to the
        // overload.
        return openList(AppRun.login("13800000001", "123456"));
    }

    static AfDeviceListActivity openList(MainActivity main) {
        // The tile only appears once the home grid has loaded, so clicking earlier would find no
        // such text.
        AppRun.waitFor(() -> AppRun.screenText(main).contains("项目设备"));
        AppRun.clickText(main.getWindow().getDecorView(), "项目设备");
        AfDeviceListActivity list = AppRun.next(AfDeviceListActivity.class);
        // Waits until the first, unfiltered load has filled the list before the project pick
        // reloads it.
        AppRun.waitFor(() -> rows(list).contains("东门闸机"));
        project(list, "嘉定");
        // The header puts the label and the project on separate lines, so this wait passes only
        // once the pick has taken effect.
        AppRun.waitFor(() -> AppRun.screenText(list).contains("当前项目：\n嘉定"));
        return list;
    }

    /** Searches the 项目 tab for the key and picks the one project found; the list reloads. */
    static void project(AfDeviceListActivity list, String key) {
        list.findViewById(R.id.btn_tab_project).performClick();
        // popupList stays null until a popup is showing, which makes it usable as a wait
        // condition.
        AppRun.waitFor(() -> popupList() != null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) popup.findViewById(R.id.edit_search)).setText(key);
        popup.findViewById(R.id.iv_btn_search).performClick();
        // Waits for exactly two rows with the key in the second, so pick acts on the search result
        // and not on the list shown before the search.
        AppRun.waitFor(() -> popupList().getChildCount() == 2 && AppRun.text(popupList().getChildAt(1)).contains(key));
        pick(popupList(), key);
    }

    /** Opens a filter tab and picks the entry; the list reloads from page 0. */
    static void filter(AfDeviceListActivity list, int tab, String entry) {
        list.findViewById(tab).performClick();
        // The entries can arrive after the popup shows, so this waits for both the popup and the
        // entry's text.
        AppRun.waitFor(() -> popupList() != null && AppRun.text(popupList()).contains(entry));
        pick(popupList(), entry);
    }

    static ListView popupList() {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns null when no popup was ever shown or the latest one is dismissed. Both the
        // project popup and the filter popups are read through lv_status.
        return popup == null || !popup.isShowing() ? null : (ListView) popup.getContentView().findViewById(R.id.lv_status);
    }

    static void pick(ListView listView, String text) {
        // Matches on a substring and stops at the first visible child that contains it, so an
        // earlier row that merely contains the text wins over a later exact match.
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (AppRun.text(listView.getChildAt(i)).contains(text)) {
                listView.performItemClick(listView.getChildAt(i), i, i);
                // the popup's closing animation
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return;
            }
        }
        // Reached only when no child currently laid out contains the text.
        throw new AssertionError("no " + text + " in the list");
    }

    /** The text of the list's rows, all laid out (the screen shows the first few). */
    static String rows(Activity list) {
        ViewGroup rv = list.findViewById(R.id.rv_main);
        // An exact 1080 by 4000 size makes the RecyclerView bind far more rows than a normal
        // screen would; rows that fall below 4000 pixels would still be missing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return AppRun.text(rv);
    }

    /** The list row (the RecyclerView's child) showing this text. */
    static View row(Activity list, String text) {
        // Lays the list out first so the children searched below exist.
        rows(list);
        ViewGroup rv = list.findViewById(R.id.rv_main);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (AppRun.text(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + AppRun.text(rv));
    }

    /** Hands a finished picker's result back to the screen that started it. */
    static void answer(Activity caller, Activity picker) {
        // The picker's own starting intent serves as the request, so the caller's onActivityResult
        // sees the code and data the picker set before finishing.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static AfAddDeviceActivity chooseKind(AfDeviceListActivity list, String kind) {
        // tv_btn_right is the list's add button; the kind chosen decides which form follows, and
        // the caller takes that form with AppRun.next.
        list.findViewById(R.id.tv_btn_right).performClick();
        AfAddDeviceActivity kinds = AppRun.next(AfAddDeviceActivity.class);
        AppRun.clickText(kinds.getWindow().getDecorView(), kind);
        AppRun.clickText(kinds.getWindow().getDecorView(), "下一步");
        return kinds;
    }

    static void refresh(AfDeviceListActivity list) {
        // The list does not reload on its own after a form closes, so picking the same project
        // again forces a fresh load.
        project(list, "嘉定");
    }

    static JsonObject device(String name) {
        // Doors and gates both live in the doorControls table; the result is null when no row has
        // that name, which the delete check relies on.
        return StandIn.server().find("doorControls", "name", name);
    }

    @Test
    public void addDoorAndGateThroughThePickersEditOneDeleteTheOther() {
        AfDeviceListActivity list = openList();

        chooseKind(list, "门禁");
        AfAddMenjinActivity door = AppRun.next(AfAddMenjinActivity.class);
        type(door, R.id.et_device_name, "西门人脸门禁");
        type(door, R.id.et_device_mac, "A4:5E:60:11:22:99");
        type(door, R.id.et_device_ip, "192.168.2.30");
        AppRun.clickText(door.getWindow().getDecorView(), "保存");
        // The form finishes only after a successful save, so this also waits for the server reply.
        AppRun.waitFor(door::isFinishing);

        chooseKind(list, "闸机");
        AfAddZhajiActivity gate = AppRun.next(AfAddZhajiActivity.class);
        type(gate, R.id.et_device_name, "西门闸机");
        AppRun.clickText(gate.getWindow().getDecorView(), "保存");
        // A gate without a linked door is refused with a toast, and the form stays open.
        assertEquals("请选择关联门禁", AppRun.lastToast());
        gate.findViewById(R.id.rl_menjin_container).performClick();
        AfDeviceSelectActivity doors = AppRun.next(AfDeviceSelectActivity.class);
        AppRun.waitFor(() -> AppRun.screenText(doors).contains("西门人脸门禁"));
        // The picker must leave out the existing door 东门人脸门禁 and offer only the newly added one.
        assertFalse(AppRun.screenText(doors).contains("东门人脸门禁"));
        AppRun.clickText(doors.getWindow().getDecorView(), "西门人脸门禁");
        // Without this the gate form never learns which door was chosen, and the second save would
        // be refused again.
        answer(gate, doors);
        AppRun.clickText(gate.getWindow().getDecorView(), "保存");
        AppRun.waitFor(gate::isFinishing);

        JsonObject doorRow = device("西门人脸门禁");
        // pr06 is the projectId the door was saved under after the 嘉定 pick.
        assertEquals("pr06", doorRow.get("projectId").getAsString());
        assertEquals("A4:5E:60:11:22:99", doorRow.get("mac").getAsString());
        assertEquals("192.168.2.30", doorRow.get("ip").getAsString());
        // Compares the raw JSON elements, so the id must match in value as well as in JSON type.
        assertEquals(doorRow.get("id"), device("西门闸机").get("relationDoorId"));

        refresh(list);
        AppRun.waitFor(() -> rows(list).contains("西门闸机（卡口设备）"));
        assertTrue(rows(list).contains("西门人脸门禁（人脸识别门禁）"));

        row(list, "西门人脸门禁").performClick();
        String doorDetail = AppRun.screenText(AppRun.next(AfMenjinDetailActivity.class));
        assertTrue(doorDetail, doorDetail.contains("A4:5E:60:11:22:99") && doorDetail.contains("192.168.2.30"));
        row(list, "西门闸机").performClick();
        assertTrue(AppRun.screenText(AppRun.next(AfZhajiDetailActivity.class)).contains("西门人脸门禁"));

        row(list, "西门闸机").findViewById(R.id.tv_edit).performClick();
        AfAddZhajiActivity edit = AppRun.next(AfAddZhajiActivity.class);
        assertTrue(AppRun.screenText(edit).contains("西门人脸门禁"));
        type(edit, R.id.et_device_name, "西门闸机二号");
        AppRun.clickText(edit.getWindow().getDecorView(), "保存");
        AppRun.waitFor(edit::isFinishing);
        // The edit form's result is what makes the list reload and show the new name.
        answer(list, edit);
        AppRun.waitFor(() -> rows(list).contains("西门闸机二号（卡口设备）"));

        row(list, "西门人脸门禁").findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> "删除设备成功".equals(AppRun.lastToast()));
        assertFalse(rows(list).contains("西门人脸门禁"));
        assertNull(device("西门人脸门禁"));
        // Deleting the door also removes the gate's relationDoorId field, not just the door row.
        assertFalse(device("西门闸机二号").has("relationDoorId"));
    }
}
