/*
 * Drives the clock-in settings screen end to end under Robolectric against the StandIn server. One
 * test opens an unknown project and expects only an error toast. The other reaches the screen
 * through the home tile, the project list and the statistics page, then switches mobile clock-in
 * on, sets a 500 m range, adds a point picked on the map screen and deletes it. After each change
 * it reads the server's clockInPoints table through points(), or reopens the screen with the same
 * intent through settings(), to check what was stored. The steps must run in order, because each
 * one relies on the server state the step before it left.
 */
package com.selvetra.ixreto.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.amap.util.CoodinateCovertor;
import com.selvetra.ixreto.amap.util.LngLat;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.list.AttendanceZbfListActivity;
import com.selvetra.ixreto.ui.list.ClockInMapActivity;
import com.selvetra.ixreto.ui.list.ClockInSettingsActivity;
import com.selvetra.ixreto.ui.me.AttendanceStatisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A general contractor sets up mobile clock-in for 东湖科技园 (which has no settings seeded): turns it
 * on, picks a range, adds a point found by the map screen's place search and deletes it; reopening shows what the
 * server now holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockInSettingsTest {

    /**
     * Reads the text a TextView on the given screen shows; the cast fails if the id names another
     * kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Keeps only the clockInPoints rows whose projectId is atP2, the project the main test edits,
     * so points stored for other projects never affect the counts.
     */
    private static List<JsonObject> points() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : StandIn.server().table("clockInPoints")) {
            if ("atP2".equals(row.get("projectId").getAsString())) out.add(row);
        }
        return out;
    }

    /** Types the keyword, taps 搜索 and waits for the answer, which closes the loading dialog. */
    private static void search(ClockInMapActivity map, String keyword) {
        ((TextView) map.findViewById(R.id.edit_search)).setText(keyword);
        // The latest dialog right after the click is the loading dialog the search opens. Waiting
        // for it to close, rather than for rows, also ends the wait when the search finds nothing.
        map.findViewById(R.id.iv_btn_search).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        AppRun.waitFor(() -> !loading.isShowing());
    }

    /**
     * Builds a fresh settings screen from the intent and blocks until the rl_loading cover is
     * hidden. Both the failing load and the reopen checks rely on this to know the server's answer
     * has been applied.
     */
    private static ClockInSettingsActivity settings(Intent intent) {
        ClockInSettingsActivity settings = Robolectric.buildActivity(ClockInSettingsActivity.class, intent).setup().get();
        AppRun.waitFor(() -> !settings.findViewById(R.id.rl_loading).isShown());
        return settings;
    }

    @Test
    public void aFailedLoadLeavesNoLoadingCover() {
        AppRun.login("13800000001", "123456");
        // The server answers an unknown projectId with an error. settings() returns only if the
        // loading cover is hidden on that path too, and the toast carries the server's own
        // message.
        settings(new Intent().putExtra("projectId", "noSuchProject"));
        assertEquals("项目不存在", AppRun.lastToast());
    }

    @Test
    public void turnOnPickRangeAddAndDeleteAPoint() {
        MainActivity main = AppRun.login("13800000001", "123456");
        // the tile opens the list once the home statistics (打卡率 x%) have come
        AppRun.waitFor(() -> AppRun.text(main.getWindow().getDecorView()).contains("%"));
        AttendanceZbfListActivity projects = AttendanceTest.open(main, "考勤记录", AttendanceZbfListActivity.class);
        RecyclerView list = AttendanceTest.list(projects);
        AppRun.waitFor(() -> AttendanceTest.rows(list).contains("东湖科技园"));
        AppRun.clickText(list, "东湖科技园");
        AttendanceStatisticsActivity statistics = AppRun.next(AttendanceStatisticsActivity.class);
        AppRun.clickText(statistics.getWindow().getDecorView(), "打卡设置");
        // peekNextStartedActivity leaves the intent queued, so AppRun.next can still start the
        // screen. The same intent is kept so the settings can be reopened later with identical
        // extras.
        Intent intent = shadowOf(statistics.getApplication()).peekNextStartedActivity();
        ClockInSettingsActivity settings = AppRun.next(ClockInSettingsActivity.class);
        AppRun.waitFor(() -> !settings.findViewById(R.id.rl_loading).isShown());

        // off at first; a touch asks the server, and only its answer turns the switch on
        Switch mobile = settings.findViewById(R.id.switch_clock_in);
        assertFalse(mobile.isChecked());
        assertFalse(settings.findViewById(R.id.ll_clock_in_content).isShown());
        // A raw ACTION_DOWN is dispatched rather than performClick, so the switch's touch handling
        // runs instead of a direct toggle.
        mobile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppRun.waitFor(mobile::isChecked);
        // The content block follows the switch, so it becomes visible only after the
        // server-confirmed check.
        assertTrue(settings.findViewById(R.id.ll_clock_in_content).isShown());

        settings.findViewById(R.id.rl_clock_in_range).performClick();
        ListView ranges = ShadowDialog.getLatestDialog().findViewById(R.id.lv_range);
        // Picks row 4 of the range dialog, which the next assert shows as 500米. The label changes
        // at once, while locateRange reaches 500 only later, so the test waits for it.
        ranges.performItemClick(ranges.getAdapter().getView(4, null, ranges), 4, 4);
        assertEquals("500米", text(settings, R.id.tv_clock_in_range));
        AppRun.waitFor(() -> settings.locateRange == 500);

        // the map screen, after location is allowed
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        settings.findViewById(R.id.btn_clock_point_add).performClick();
        // The add button starts the map screen for a result. Robolectric does not launch that
        // screen by itself, so the test builds it here from the recorded intent.
        Intent toMap = shadowOf(settings).getNextStartedActivityForResult().intent;
        ClockInMapActivity map = Robolectric.buildActivity(ClockInMapActivity.class, toMap).setup().get();
        ListView places = map.findViewById(R.id.lv_poi);
        // the place search answers from the stand-in's seeded places: none holds this keyword
        search(map, "长江大桥");
        // No seeded place matches, so the list is empty, and confirming with nothing selected only
        // toasts.
        assertEquals(0, places.getAdapter().getCount());
        map.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选择打卡地点", AppRun.lastToast());

        search(map, "东湖科技园");
        // Two seeded places match. Each row's text gives the name and then the address.
        assertEquals(2, places.getAdapter().getCount());
        assertEquals("东湖科技园北门\n武汉市洪山区高新大道1号\n", AppRun.text(places.getAdapter().getView(0, null, places)));
        assertEquals("东湖科技园南门\n武汉市洪山区高新大道9号\n", AppRun.text(places.getAdapter().getView(1, null, places)));
        // Selects the second place, the south gate at index 1, so the result carries its name,
        // address and coordinates. The null view still reaches the list's item listener.
        places.performItemClick(null, 1, 1);
        map.findViewById(R.id.btn_ok).performClick();
        assertTrue(map.isFinishing());
        Intent picked = shadowOf(map).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // The map's result is handed back to the settings screen by hand, which opens the naming
        // dialog prefilled from the picked place.
        shadowOf(settings).receiveResult(toMap, Activity.RESULT_OK, picked);

        // the name dialog: an empty name is refused, then the point is added under the place's name
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("武汉市洪山区高新大道9号", ((TextView) dialog.findViewById(R.id.tv_address)).getText().toString());
        TextView name = dialog.findViewById(R.id.et_point_name);
        assertEquals("东湖科技园南门", name.getText().toString());
        name.setText("");
        dialog.findViewById(R.id.tv_btn_ok).performClick();
        assertEquals("请输入打卡点名称", AppRun.lastToast());
        name.setText("东湖科技园南门");
        dialog.findViewById(R.id.tv_btn_ok).performClick();
        ListView pointList = settings.findViewById(R.id.lv_clock_in_point);
        // The new point appears in the list only once the server has stored it, so the check waits
        // on the adapter count.
        AppRun.waitFor(() -> pointList.getAdapter().getCount() == 1);
        // stored with the place's coordinates in BD-09, as the screen converts the map's point
        assertEquals(1, points().size());
        JsonObject point = points().get(0);
        assertEquals("东湖科技园南门", point.get("name").getAsString());
        // The expected values come from the same bd_encrypt conversion, applied to the south
        // gate's longitude 114.4155 and latitude 30.5052. The 1e-9 check therefore holds whatever
        // the conversion yields.
        LngLat bd = CoodinateCovertor.bd_encrypt(new LngLat(114.4155, 30.5052));
        assertEquals(bd.getLantitude(), point.get("latitude").getAsDouble(), 1e-9);
        assertEquals(bd.getLongitude(), point.get("longitude").getAsDouble(), 1e-9);

        // reopened: on, 500 m, the point
        ClockInSettingsActivity again = settings(intent);
        assertTrue(((Switch) again.findViewById(R.id.switch_clock_in)).isChecked());
        assertEquals("500米", text(again, R.id.tv_clock_in_range));
        ListView againPoints = again.findViewById(R.id.lv_clock_in_point);
        String row = AppRun.text(againPoints.getAdapter().getView(0, null, againPoints));
        assertEquals("东湖科技园南门\n武汉市洪山区高新大道9号\n删除\n", row);

        // delete it, after confirming
        againPoints.getAdapter().getView(0, null, againPoints).findViewById(R.id.tv_point_del).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> againPoints.getAdapter().getCount() == 0);
        assertTrue(points().isEmpty());
        // A third opening shows the deletion reached the server and not only the list on screen.
        assertEquals(0, ((ListView) settings(intent).findViewById(R.id.lv_clock_in_point)).getAdapter().getCount());
    }
}
