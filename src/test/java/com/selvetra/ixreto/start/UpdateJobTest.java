package com.selvetra.ixreto.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;


import com.google.gson.JsonObject;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HRApplication;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.util.PathUtil;
import com.selvetra.ixreto.widget.VersionUpdateDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 22: the version check on the main screen, the update dialog (optional or forced) and the package download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {
    private JsonObject version;

    /** A version above the installed one in the stand-in's data, its package stored under its download key when bytes are given. */
    private void newerVersion(boolean forced, byte[] bytes) {
        version = new JsonObject();
        version.addProperty("systemType", 1);
        version.addProperty("no", HRApplication.deviceInfo.vCode + 1);
        version.addProperty("versionNo", "2.2.16.120");
        version.addProperty("fileSize", "1");
        version.addProperty("content", "修复已知问题");
        version.addProperty("downloadUrl", "hr-2.2.16.120.apk");
        version.addProperty("forceUpdate", forced);
        version.addProperty("forceUpdateContent", forced ? "此版本需更新后使用" : "");
        StandIn.server().table("appversion").add(version);
        if (bytes != null) {
            StandIn.server().files.put("hr-2.2.16.120.apk", bytes);
        }
    }

    @After
    public void removeVersion() {
        StandIn.server().table("appversion").remove(version);
        StandIn.server().files.remove("hr-2.2.16.120.apk");
    }

    private static Dialog waitForUpdateDialog() {
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionIsOfferedAndItsPackageDownloadedForTheInstaller() throws Exception {
        byte[] apk = "PK\u0003\u0004 stand-in package".getBytes(StandardCharsets.UTF_8);
        newerVersion(false, apk);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        AppRun.login("13800000005", "123456");
        Dialog offer = waitForUpdateDialog();
        assertTrue(AppRun.text(offer.getWindow().getDecorView()).contains("修复已知问题"));
        offer.findViewById(R.id.tv_ok_btn).performClick();

        AppRun.waitForStart();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.zalsavel.hr.fileprovider", install.getData().getAuthority());
        assertArrayEquals(apk, Files.readAllBytes(new File(PathUtil.DIR_APK, "hr_2.2.16.120.apk").toPath()));
        assertEquals("100%", AppRun.text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_progress)).trim());
    }

    @Test
    public void aForcedUpdateWhoseDownloadFailsClosesTheApp() {
        newerVersion(true, null);
        MainActivity main = AppRun.login("13800000006", "123456");
        Dialog forced = waitForUpdateDialog();
        assertTrue(AppRun.text(forced.getWindow().getDecorView()).contains("此版本需更新后使用"));
        forced.findViewById(R.id.tv_ok_btn).performClick();
        AppRun.waitFor(main::isFinishing);
        assertEquals("下载失败", AppRun.lastToast());
    }

    @Test
    public void theInstalledVersionGetsNoDialog() throws Exception {
        MainActivity main = AppRun.login("13800000002", "123456");
        java.lang.reflect.Field answered = MainActivity.class.getDeclaredField("lastUpdateTime");
        answered.setAccessible(true);
        AppRun.waitFor(() -> {
            try {
                return answered.getLong(main) != 0;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        assertFalse(ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
    }
}
