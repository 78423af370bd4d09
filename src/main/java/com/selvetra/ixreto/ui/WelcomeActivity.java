/*
 * Splash screen that gates app entry: until a consent flag is stored it shows an agreement dialog,
 * and once consent exists it initializes the SDK and schedules routing. Every path ends in goMain,
 * which posts a delayed message to the base class handler; handleMessage then picks a first-start,
 * main or login screen and finishes this activity. A storage-permission branch re-checks grants
 * after a runtime prompt or a return from app settings, then either routes onward or shows an
 * explanation dialog.
 */
package com.selvetra.ixreto.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tordanix.okamilib.utils.DeviceUtil;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HRApplication;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.PermissionUtil;
import com.selvetra.ixreto.manager.SpManage;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.ProtocolDialog;

import java.util.ArrayList;

public class WelcomeActivity extends HRBaseActivity {
    /**
     * lackPermission walks this array, so adding a permission here extends every grant check.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * This code and REQUEST_CODE_GOTO_SETTING tell a runtime-prompt result apart from a return
     * from the app settings screen.
     */
    private static final int REQUEST_CODE_WRITE_E_STORAGE = 0;
    private static final int REQUEST_CODE_GOTO_SETTING = 1;

    /**
     * goMain posts this code with a delay, and handleMessage acts only on it.
     */
    private static final int MSG_WHAT_GO_MAIN = 1;

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_welcome);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDK init waits until the "zr.user.protocol" flag reads true; until then only the
        // agreement dialog is shown.
        if (!SpManage.getInstance().getBool("zr.user.protocol")) {
            showProtocolDialog();
        } else {
            ((HRApplication) getApplication()).initSdk();
            checkPermission();
        }
    }

    private void showProtocolDialog() {

        // Both spans open a local page in WebNativeActivity with a title from resources, leaving
        // the dialog in place underneath.
        ClickableSpan protocolClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                RedirectInfo redirectInfo = new RedirectInfo();
                redirectInfo.title = getString(R.string.protocol);
                redirectInfo.url = "/tmp/appprotocolpopup.html";
                WebNativeActivity.start(WelcomeActivity.this, redirectInfo);
            }
        };
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                RedirectInfo redirectInfo = new RedirectInfo();
                redirectInfo.title = getString(R.string.privacy_n);
                redirectInfo.url = "/tmp/appprivacypopup.html";
                WebNativeActivity.start(WelcomeActivity.this, redirectInfo);
            }
        };

        // The positive listener closes the dialog and the activity; the negative listener stores
        // the consent flag and then runs the same steps as the consented branch of onCreate, so
        // later launches skip this dialog.
        new ProtocolDialog.Builder(this)
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SpManage.getInstance().put("zr.user.protocol", true);
                        dialogInterface.dismiss();
                        ((HRApplication) getApplication()).initSdk();
                        checkPermission();
                    }
                })
                .setProtocolClickableSpan(protocolClickableSpan)
                .setPrivacyClickableSpan(privacyClickableSpan)
                .create()
                .show();
    }

    private void checkPermission() {
        // Routes after 1000 ms without checking any permission here.
        goMain(1000);
    }

    /**
     * Returns null, not an empty list, when everything is granted, and callers test for null; with
     * storage granted the loop adds nothing and null is returned.
     */
    private ArrayList<String> lackPermission() {
        ArrayList<String> permissions = null;

        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {

                if (permissions == null) {
                    permissions = new ArrayList<>();
                }
                permissions.add(permission);
            }
        }

        return permissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CODE_WRITE_E_STORAGE:
                // Once the permission is granted, routing follows after 200 ms; otherwise the
                // explanation dialog appears.
                if (lackPermission() == null) {
                    goMain(200);
                } else {
                    showPermissionDialog();
                }
                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_WHAT_GO_MAIN:
                Intent intent;
                // The version check wins over login state: with a stored value of 5 and version
                // code 6, the value 6 is stored and FirstStartActivity opens; on the next launch
                // they match, and MainActivity opens only if a user model exists and the session
                // id is non-empty, otherwise LoginActivity.
                if (SpManage.getInstance().getInt("zr.last.version") != DeviceUtil.getVersionCode(this)) {
                    SpManage.getInstance().put("zr.last.version", DeviceUtil.getVersionCode(this));
                    intent = new Intent(getApplicationContext(), FirstStartActivity.class);
                } else if (AppManager.shared.getUserModel() != null && !TextUtils.isEmpty(AppManager.shared.sessionId)) {
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), LoginActivity.class);
                }
                startActivity(intent);
                // Finishing removes the splash from the back stack; the zero transition suppresses
                // the switch animation.
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_GOTO_SETTING:
                // After returning from settings, grants are checked again; if still missing,
                // either the dialog is shown again or a runtime prompt is issued whose result
                // arrives in onRequestPermissionsResult.
                ArrayList<String> permissionList = lackPermission();
                if (permissionList == null) {
                    goMain(1500);
                } else {
                    // The list is converted to an array because both the rationale check and
                    // requestPermissions take an array.
                    String[] permissions = permissionList.toArray(new String[permissionList.size()]);
                    if (PermissionUtil.shouldShowRequest(this, permissions)) {
                        showPermissionDialog();
                    } else {
                        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_WRITE_E_STORAGE);
                    }
                }

                break;
        }
    }

    private void showPermissionDialog() {
        // The dialog cannot be cancelled, so the user must choose: the settings button opens this
        // app's details page and awaits the result under REQUEST_CODE_GOTO_SETTING, while cancel
        // continues routing after 1000 ms without the permission.
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_apply)
                .setMessage(R.string.storage_permission)
                .setPositiveButton(R.string.goto_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_CODE_GOTO_SETTING);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goMain(1000);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Calls initSdk again before posting, so any route through here runs SDK init; the delay is in
     * milliseconds.
     */
    private void goMain(long delay) {
        ((HRApplication) getApplication()).initSdk();
        getHandle().sendEmptyMessageDelayed(MSG_WHAT_GO_MAIN, delay);
    }

    @Override
    protected void setTranslucentForStatus() {
        // FLAG_TRANSLUCENT_STATUS is only available from KitKat on, so older versions keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
