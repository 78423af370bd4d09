/*
 * Checks three rules of the device screens, reusing DeviceJobTest's helpers: a MAC that is already
 * registered is refused with the server's own message and nothing is saved; the type and status
 * filters combine to narrow the list; an account of role 5 sees the list but gets no add button.
 * Each test logs in fresh and reaches the list through the 项目设备 tile.
 */
package com.selvetra.ixreto.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.list.AfAddMenjinActivity;
import com.selvetra.ixreto.ui.list.AfDeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the device list and forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {

    @Test
    public void aDeviceAlreadyRegisteredIsRefusedWithTheServersMessage() {
        AfDeviceListActivity list = DeviceJobTest.openList();
        DeviceJobTest.chooseKind(list, "门禁");
        AfAddMenjinActivity door = AppRun.next(AfAddMenjinActivity.class);
        DeviceJobTest.type(door, R.id.et_device_name, "北门人脸门禁");
        AppRun.clickText(door.getWindow().getDecorView(), "保存");
        // An empty MAC is caught on the form before any request.
        assertEquals("请输入MAC地址", AppRun.lastToast());
        DeviceJobTest.type(door, R.id.et_device_mac, "a4:5e:60:11:22:01");
        DeviceJobTest.type(door, R.id.et_device_ip, "192.168.2.31");
        AppRun.clickText(door.getWindow().getDecorView(), "保存");
        // Waits for the toast from the server's reply, then checks its exact text, which repeats
        // the MAC as it was typed.
        AppRun.waitFor(() -> AppRun.lastToast().contains("已被添加"));
        assertEquals("MAC地址 a4:5e:60:11:22:01 已被添加", AppRun.lastToast());
        // The refused form stays open and no row with the new name reaches the server.
        assertFalse(door.isFinishing());
        assertNull(DeviceJobTest.device("北门人脸门禁"));
    }

    @Test
    public void typeAndStatusFiltersNarrowTheList() {
        MainActivity main = AppRun.login("13800000001", "123456");
        AppRun.waitFor(() -> AppRun.screenText(main).contains("项目设备"));
        AppRun.clickText(main.getWindow().getDecorView(), "项目设备");
        AfDeviceListActivity list = AppRun.next(AfDeviceListActivity.class);
        AppRun.waitFor(() -> DeviceJobTest.rows(list).contains("东门闸机"));
        list.findViewById(R.id.tv_btn_right).performClick();
        // With no project chosen yet, the add button only shows a toast and opens no screen.
        assertEquals("请先选择工程", AppRun.lastToast());

        // The type filter reloads the list from page 0, so the first rows below are cameras only.
        DeviceJobTest.filter(list, R.id.btn_tab_type, "监控设备");
        AppRun.waitFor(() -> DeviceJobTest.rows(list).contains("校门监控"));
        String cameras = DeviceJobTest.rows(list);
        assertTrue(cameras, cameras.contains("塔吊区球机") && cameras.contains("大门枪机") && !cameras.contains("东门闸机"));
        DeviceJobTest.filter(list, R.id.btn_tab_status, "离线");
        // The status filter applies on top of the type filter: 塔吊区球机 drops out while the offline
        // camera stays.
        AppRun.waitFor(() -> !DeviceJobTest.rows(list).contains("塔吊区球机") && DeviceJobTest.rows(list).contains("大门枪机（监控设备）"));
        assertFalse(DeviceJobTest.rows(list).contains("校门监控"));
    }

    @Test
    public void role5SeesTheDevicesButCannotAdd() {
        // Another account, whose list loads normally but whose add button is hidden with GONE
        // rather than disabled.
        MainActivity main = AppRun.login("13800000005", "123456");
        AppRun.waitFor(() -> AppRun.screenText(main).contains("项目设备"));
        AppRun.clickText(main.getWindow().getDecorView(), "项目设备");
        AfDeviceListActivity list = AppRun.next(AfDeviceListActivity.class);
        AppRun.waitFor(() -> DeviceJobTest.rows(list).contains("东门闸机"));
        assertEquals(View.GONE, list.findViewById(R.id.tv_btn_right).getVisibility());
    }
}
