/*
 * Exercises the camera list reached from the home tile and its play screens, reusing
 * DeviceJobTest's helpers for rows, text entry and picker answers. Switching the list's project
 * goes through AfProjectSelectActivity, and the tests wait until the rows change. Pressing a
 * pan-tilt button adds start and stop rows to the server's "ptzCommands" table. A camera can be
 * added through the brand picker, and a playback time is set from the picker dialog's wheels. A
 * camera whose stream cannot open is left showing its play button.
 */
package com.selvetra.ixreto.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.list.AfAddJiankongActivity;
import com.selvetra.ixreto.ui.list.AfBrandSelectActivity;
import com.selvetra.ixreto.ui.list.AfDeviceListActivity;
import com.selvetra.ixreto.ui.list.AfHkPlayActivity;
import com.selvetra.ixreto.ui.list.AfJiankongListActivity;
import com.selvetra.ixreto.ui.list.AfLivePalyActivity;
import com.selvetra.ixreto.ui.list.AfProjectSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 17: a project's cameras, from the home tile 外来人员, and their live play. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {

    /**
     * Uses the general contractor account; the overload below takes an existing home screen so a
     * test can open the list after other steps.
     */
    static AfJiankongListActivity openCameras() {
        return openCameras(AppRun.login("13800000001", "123456"));
    }

    static AfJiankongListActivity openCameras(MainActivity main) {
        AppRun.waitFor(() -> AppRun.screenText(main).contains("外来人员"));
        AppRun.clickText(main.getWindow().getDecorView(), "外来人员");
        AfJiankongListActivity list = AppRun.next(AfJiankongListActivity.class);
        // "塔吊区球机" is a camera this account's list is expected to show once its first load has
        // finished.
        AppRun.waitFor(() -> DeviceJobTest.rows(list).contains("塔吊区球机"));
        return list;
    }

    /**
     * Builds one MotionEvent at point (1,1) with the given action, dispatches it to the view and
     * recycles it back to the pool. Down and up take separate calls, so each sends its own
     * command.
     */
    static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void aProjectsCamerasPlayAndTurnThroughTheCloud() {
        AfJiankongListActivity list = openCameras();
        String all = DeviceJobTest.rows(list);
        assertTrue(all, all.contains("大门枪机") && all.contains("校门监控"));
        // "东门闸机" must not appear among this project's cameras.
        assertFalse(all.contains("东门闸机"));

        list.findViewById(R.id.rl_project_bar).performClick();
        AfProjectSelectActivity projects = AppRun.next(AfProjectSelectActivity.class);
        AppRun.clickText(projects.getWindow().getDecorView(), "浦东滨江花园二期");
        // DeviceJobTest.answer returns the picker's result to the list, which then reloads for the
        // new project.
        DeviceJobTest.answer(list, projects);
        // Waiting for one camera to appear and another to vanish keeps the check from passing on
        // the old project's rows.
        AppRun.waitFor(() -> DeviceJobTest.rows(list).contains("塔吊区球机") && !DeviceJobTest.rows(list).contains("校门监控"));

        AppRun.clickText(list.getWindow().getDecorView(), "塔吊区球机");
        AfHkPlayActivity play = AppRun.next(AfHkPlayActivity.class);
        assertTrue(AppRun.screenText(play).contains("D60100301"));
        List<JsonObject> ptz = StandIn.server().table("ptzCommands");
        // With the size noted first, a press adds one row and a release one more, so the count
        // grows by 2 and the new rows sit at before and before + 1.
        int before = ptz.size();
        touch(play.findViewById(R.id.ptz_left_btn), MotionEvent.ACTION_DOWN);
        touch(play.findViewById(R.id.ptz_left_btn), MotionEvent.ACTION_UP);
        assertEquals(before + 2, ptz.size());
        JsonObject start = ptz.get(before);
        assertEquals("D60100301", start.get("deviceSerial").getAsString());
        // The left button is sent as direction 2.
        assertEquals(2, start.get("direction").getAsInt());
        assertEquals("start", start.get("action").getAsString());
        assertEquals("stop", ptz.get(before + 1).get("action").getAsString());
    }

    @Test
    public void aCameraAddedWithTheBrandPickerIsAmongItsProjectsCameras() {
        MainActivity main = AppRun.login("13800000001", "123456");
        AfDeviceListActivity devices = DeviceJobTest.openList(main);
        DeviceJobTest.chooseKind(devices, "监控");
        AfAddJiankongActivity add = AppRun.next(AfAddJiankongActivity.class);
        DeviceJobTest.type(add, R.id.et_device_name, "仓储中心球机");
        ((RadioButton) add.findViewById(R.id.rb_control)).setChecked(true);
        AppRun.clickText(add.getWindow().getDecorView(), "保存");
        // A brand must be chosen before the save goes through.
        assertEquals("请选择监控品牌", AppRun.lastToast());
        add.findViewById(R.id.rl_brand_container).performClick();
        AfBrandSelectActivity brands = AppRun.next(AfBrandSelectActivity.class);
        AppRun.clickText(brands.getWindow().getDecorView(), "海康");
        DeviceJobTest.answer(add, brands);
        DeviceJobTest.type(add, R.id.et_device_id, "D60600101");
        DeviceJobTest.type(add, R.id.et_device_verify_code, "ZXCVBN");
        AppRun.clickText(add.getWindow().getDecorView(), "保存");
        AppRun.waitFor(add::isFinishing);

        AfJiankongListActivity cameras = openCameras(main);
        cameras.findViewById(R.id.rl_project_bar).performClick();
        AfProjectSelectActivity projects = AppRun.next(AfProjectSelectActivity.class);
        AppRun.clickText(projects.getWindow().getDecorView(), "嘉定物流仓储中心");
        DeviceJobTest.answer(cameras, projects);
        // The new camera appears under its own project, and a camera of the first project leaves
        // the rows.
        AppRun.waitFor(() -> DeviceJobTest.rows(cameras).contains("仓储中心球机") && !DeviceJobTest.rows(cameras).contains("塔吊区球机"));
        AppRun.clickText(cameras.getWindow().getDecorView(), "仓储中心球机");
        AfHkPlayActivity play = AppRun.next(AfHkPlayActivity.class);
        assertTrue(AppRun.screenText(play).contains("D60600101"));
        assertEquals(View.VISIBLE, play.findViewById(R.id.sl_ptz_container).getVisibility());
    }

    @Test
    public void playbackWaitsForATimeFromThePicker() {
        AfJiankongListActivity list = openCameras();
        AppRun.clickText(list.getWindow().getDecorView(), "塔吊区球机");
        AfHkPlayActivity play = AppRun.next(AfHkPlayActivity.class);
        AppRun.clickText(play.getWindow().getDecorView(), "回放");
        // Starting playback before a time is chosen is refused with a toast.
        play.findViewById(R.id.btn_playback_go).performClick();
        assertEquals("请选择播放时间", AppRun.lastToast());

        play.findViewById(R.id.btn_playback_begin).performClick();
        // The latest dialog is the time picker opened by the begin button.
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(picker.getWindow().getDecorView(), wheels);
        // The five wheels, in layout order, take year, month, day, hour and minute; the button
        // then shows them formatted with zero seconds.
        int[] time = {2024, 5, 20, 8, 30};
        for (int i = 0; i < time.length; i++) wheels.get(i).setValue(time[i]);
        AppRun.clickText(picker.getWindow().getDecorView(), "确定");
        assertEquals("播放时间:2024-05-20 08:30:00", ((TextView) play.findViewById(R.id.btn_playback_begin)).getText().toString());
    }

    /**
     * Collects every NumberPicker depth-first in child order; a picker's own children are not
     * searched.
     */
    static void wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void aLechangeCameraThatCannotOpenOffersPlayAgain() {
        AfJiankongListActivity list = openCameras();
        AppRun.clickText(list.getWindow().getDecorView(), "大门枪机");
        AfLivePalyActivity play = AppRun.next(AfLivePalyActivity.class);
        // The failure is reported only by a toast, which arrives asynchronously.
        AppRun.waitFor(() -> "画面打开失败,请检查网络或秘钥后重试".equals(AppRun.lastToast()));
        assertTrue(AppRun.screenText(play).contains("5K0A1B2C3D"));
        // After the failure the play button is shown again and the loading indicator is gone.
        assertEquals(View.VISIBLE, play.findViewById(R.id.iv_play_btn).getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.pb_loading).getVisibility());
    }
}
