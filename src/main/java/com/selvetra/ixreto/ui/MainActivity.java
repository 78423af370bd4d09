/*
 * Hosts the main screen: a five-tab bar whose labels, icons and fragments depend on the current
 * user's role, with a fragment container that shows one tab at a time. Choosing a tab goes through
 * shouldBlockCheckChanged, which can send a tourist to login instead, and then through
 * onCheckedChanged, which creates each tab's fragment once, caches it by tab view id and hides the
 * current one. loadingFragment turns on the tab bar, registers the three broadcast actions handled
 * in onReceive and starts the version check. Storage and phone-state permission results,
 * app-settings returns and install-permission results all come back through onActivityResult and
 * onRequestPermissionsResult. A forced or optional update dialog follows the version check.
 */
package com.selvetra.ixreto.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.baidu.LocationController;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HRApplication;
import com.selvetra.ixreto.callback.KmNetworkCallback;
import com.selvetra.ixreto.entry.NetResult;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.PermissionUtil;
import com.selvetra.ixreto.manager.SpManage;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.manager.UpdateManager;
import com.selvetra.ixreto.model.UserModel;
import com.selvetra.ixreto.model.VersionModel;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.base.HRBaseFragment;
import com.selvetra.ixreto.ui.blog.BlogFragment;
import com.selvetra.ixreto.ui.home.HomeFragment;
import com.selvetra.ixreto.ui.list.ContractorListFragment;
import com.selvetra.ixreto.ui.list.LaborListFragment;
import com.selvetra.ixreto.ui.list.MsgListFragment;
import com.selvetra.ixreto.ui.list.ProjectListFragment;
import com.selvetra.ixreto.ui.list.WorkListFragment;
import com.selvetra.ixreto.ui.me.MeFragment;
import com.selvetra.ixreto.widget.SelectGroup;
import com.selvetra.ixreto.widget.VersionUpdateDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class MainActivity extends HRBaseActivity implements SelectGroup.OnCheckedChangeListener, SelectGroup.OnSelectedClickListener {
    private static final String TAG = WebActivity.class.getSimpleName();
    /**
     * Request code for the runtime permission request; onRequestPermissionsResult checks the
     * permissions again when it returns.
     */
    public static final int REQUEST_CODE_WRITE_E_STORAGE = 0;
    /**
     * Request code for the app-details settings screen opened by showPermissionDialog; its result
     * also falls through to the home fragment.
     */
    public static final int REQUEST_CODE_GOTO_SETTING = 1;
    /**
     * Request code whose activity result goes straight to the cached home fragment.
     */
    public static final int REQUEST_CODE_HOME_EDIT_APP = 2;
    /**
     * Request code that onSuccess compares against to tell a version-check result apart from other
     * callbacks.
     */
    private static final int WHAT_CHECK_VERSION = 0;
    /**
     * Request code for the unknown-app-sources settings screen; when it returns, the pending APK
     * install is retried.
     */
    private static final int REQ_GO_APP_SETTINGS = 3;

    /**
     * Permissions that must all be granted before the tabs load; lackPermission checks each one in
     * this order.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Tab view ids in bar order; the "hr.e.tab.id" extra in onReceive is an index into this array,
     * so 0 is home and 4 is me.
     */
    private static final int[] tabIds = {
            R.id.home_tab_home, R.id.home_tab_project, R.id.home_tab_work, R.id.home_tab_msg, R.id.home_tab_me
    };

    @ViewInject(R.id.home_tab_group)
    private SelectGroup tabBar;
    @ViewInject(R.id.tv_tab_home)
    private TextView homeText;
    @ViewInject(R.id.tv_tab_project)
    private TextView projectText;
    @ViewInject(R.id.tv_tab_work)
    private TextView workText;
    @ViewInject(R.id.tv_tab_msg)
    private TextView msgText;
    @ViewInject(R.id.tv_tab_me)
    private TextView meText;
    @ViewInject(R.id.v_msg_unread_flag)
    private View msgUnreadFlag;

    /**
     * Set only when the user taps download in an update dialog; the install paths in
     * onActivityResult and onRequestPermissionsResult use this instance.
     */
    private UpdateManager updateManager;
    private View loadingView = null;
    /**
     * Parsed result of the last successful version check; while it is null, checkVersion may fetch
     * again.
     */
    private VersionModel versionModel = null;
    /**
     * Time of the last version-check reply; starting at 0 makes the first checkVersion call always
     * pass the one-hour gap.
     */
    private long lastUpdateTime = 0;

    /**
     * Tab fragments keyed by tab view id, each created on the first visit to its tab and reused
     * afterwards.
     */
    private SparseArray<HRBaseFragment> fragments = new SparseArray<HRBaseFragment>();
    private HRBaseFragment currentFragment;

    /**
     * User type clamped to 0..3 by loadTabs; it picks the label and icon row and the fragment
     * classes for the project and work tabs.
     */
    private int roleType = 0;

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_main);
    }

    /**
     * Opens this activity as the only one in a new task: CLEAR_TASK with NEW_TASK removes every
     * activity already in the task.
     */
    public static void startClearTop(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadTabs();
        // After recreation the fragment manager restores old tab fragments that the new empty
        // cache does not know about, so they are removed to avoid duplicates stacked in the
        // container.
        if (savedInstanceState != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HRBaseFragment) {
                    transaction.remove(fragment);
                }
            }
            // commitNow finishes the removal before loadingFragment adds a fresh home fragment in
            // the same call.
            transaction.commitNow();
        }
        loadingFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent can arrive after a login or role change, so the labels and icons are
        // rebuilt from the current user and the profile is refreshed.
        super.onNewIntent(intent);
        loadTabs();
        getUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBroadcastReceiver();
    }

    /**
     * Refreshes the profile of a logged-in user; runs on every resume and on each new intent, and
     * does nothing for a tourist login.
     */
    public void getUserInfo() {
        if (AppManager.shared.isTouristLogin()) {
            return;
        }
        RetrofitClient.getNetworkService().getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<UserModel>() {
                    @Override
                    public void accept(UserModel userModel, String errorMsg) {
                        // Copies only these five fields into the shared user model, so any other
                        // fields it holds keep their values; errors are ignored.
                        AppManager.shared.getUserModel().user = userModel.user;
                        AppManager.shared.getUserModel().userVerify = userModel.userVerify;
                        AppManager.shared.getUserModel().sucflag = userModel.sucflag;
                        AppManager.shared.getUserModel().faceId = userModel.faceId;
                        AppManager.shared.getUserModel().realNameAuth = userModel.realNameAuth;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    public void setMsgUnread(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                msgUnreadFlag.setVisibility(View.GONE);
            }
        });
    }

    private void loadTabs() {
        // Clamps the user type into the four rows of the tab tables, so a type of 5 reads row 3
        // and -1 reads row 0; the user object must already be set.
        roleType = AppManager.shared.getUserModel().user.type;
        roleType = roleType > 3 ? 3 : roleType;
        roleType = roleType < 0 ? 0 : roleType;

        homeText.setText(AppManager.tabs[roleType][0]);
        projectText.setText(AppManager.tabs[roleType][1]);
        workText.setText(AppManager.tabs[roleType][2]);
        msgText.setText(AppManager.tabs[roleType][3]);
        meText.setText(AppManager.tabs[roleType][4]);

        // Only the project and work tabs change their icon by role; the other three keep their
        // icons from the layout.
        Drawable leftDrawable = getResources().getDrawable(AppManager.tabIconIds[roleType][1]);
        projectText.setCompoundDrawablesWithIntrinsicBounds(null, leftDrawable, null, null);
        leftDrawable = getResources().getDrawable(AppManager.tabIconIds[roleType][2]);
        workText.setCompoundDrawablesWithIntrinsicBounds(null, leftDrawable, null, null);
    }

    /**
     * Removes the loading view from its parent if one exists; any failure, such as a view without
     * a parent, is caught, and the reference is always cleared so a second call does nothing.
     */
    public void dismissLoading() {
        if (loadingView != null) {
            try {
                ViewGroup viewGroup = ((ViewGroup) loadingView.getParent());
                viewGroup.removeView(loadingView);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                loadingView = null;
            }
        }
    }

    @Override
    protected void setTranslucentForStatus() {
        // The translucent status flag exists only from API 19 (KitKat), so older devices keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Handles the actions registered in loadingFragment: switching tabs, refreshing the cached
        // tab pages and updating the unread-message flag.
        switch (intent.getAction()) {
            case "hr.tab.main.change":
                int tabId = intent.getIntExtra("hr.e.tab.id", -1);
                // Values 0..4 index tabIds; larger values are passed to the tab bar as a view id.
                if (tabId >= 0 && tabId < tabIds.length) {
                    tabBar.select(tabIds[tabId]);
                } else if (tabId > tabIds.length) {
                    tabBar.select(tabId);
                }
                break;
            case "hr.page.refresh":
                WebFragment fragment;
                // Refreshes only the tabs that have been opened; tabs that were never visited have
                // no cached fragment and are skipped.
                for (int index : tabIds) {
                    if ((fragment = (WebFragment) fragments.get(index)) != null) {
                        fragment.refresh(null);
                    }
                }
                break;
            case "hr.msg.unread":
                setMsgUnread(intent.getIntExtra("hr.e.msg.unread", 0));
                break;
        }
    }

    @Override
    public boolean shouldBlockCheckChanged(SelectGroup group, int checkId) {
        // Logged-in users can open any tab; the checks below apply only to tourists.
        if (!AppManager.shared.isTouristLogin()) {
            return false;
        }
        boolean login = false;
        // For a tourist the message and me tabs always need login, and so does one more tab that
        // depends on role: work for role 1, project for role 2.
        if (checkId == R.id.home_tab_msg || checkId == R.id.home_tab_me) {
            login = true;
        }

        if (roleType == 1 && checkId == R.id.home_tab_work) {
            login = true;
        }

        if (roleType == 2 && checkId == R.id.home_tab_project) {
            login = true;
        }
        if (login) {
            // Opens the login screen, and returning true keeps the current tab selected.
            LoginActivity.start(MainActivity.this);
        }
        return login;
    }

    @Override
    public void onCheckedChanged(SelectGroup group, int checkId) {
        FragmentTransaction transaction;
        HRBaseFragment fragment = fragments.get(checkId);
        transaction = getSupportFragmentManager().beginTransaction();

        // Creates each tab's fragment the first time it is chosen. The project and work tabs
        // depend on role: for role 1, project shows ContractorListFragment and work shows
        // ProjectListFragment.
        switch (checkId) {
            case R.id.home_tab_home:
                if (fragment == null) {
                    fragment = new HomeFragment();
                    fragments.put(checkId, fragment);
                }
                break;
            case R.id.home_tab_project:
                if (fragment == null) {
                    if (roleType == 0 || roleType == 1) {
                        fragment = new ContractorListFragment();
                    } else if (roleType == 2) {
                        fragment = new ProjectListFragment();
                    } else if (roleType == 3) {
                        fragment = new WorkListFragment();
                    } else {
                        return;
                    }
                    fragments.put(checkId, fragment);
                }
                break;
            case R.id.home_tab_work:
                if (fragment == null) {
                    if (roleType == 0) {
                        fragment = new LaborListFragment();
                    } else if (roleType == 1) {
                        fragment = new ProjectListFragment();
                    } else if (roleType == 2 || roleType == 3) {
                        fragment = new BlogFragment();
                    } else {
                        return;
                    }
                    fragments.put(checkId, fragment);
                }
                break;
            case R.id.home_tab_msg:
                if (fragment == null) {
                    fragment = new MsgListFragment();
                    fragments.put(checkId, fragment);
                }
                break;
            case R.id.home_tab_me:
                if (fragment == null) {
                    fragment = new MeFragment();
                    fragments.put(checkId, fragment);
                }
                break;
            default:
                return;
        }

        // Hiding rather than removing keeps the previous tab's fragment and its view state alive
        // for the next switch.
        if (currentFragment != null && currentFragment.isAdded()) {
            transaction.hide(currentFragment);
        }

        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_container, fragment);
        }
        // Allows state loss because a tab switch can come from a broadcast or another thread after
        // the activity has saved its state.
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    @Override
    public void onSelectedClicked(SelectGroup group, int checkId) {
    }

    /**
     * Returns the MD5 digest as lowercase hex, two characters per byte; a byte such as 0x0A turns
     * into "a" and is padded to "0a". If MD5 is unavailable the result is an empty string.
     */
    public static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr);
            byte[] byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5StrBuff.toString();
    }

    @Override
    protected KmNetworkCallback initNetworkCallback() {
        // The activity acts as its own network callback, so request results arrive in onSuccess
        // and onFailure.
        return this;
    }

    /**
     * Posts the selection to the UI thread so other threads can call it; the selection then goes
     * through the same block check and fragment switch as a tap.
     */
    public void setTabBarSelected(final int checkId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tabBar.select(checkId);
            }
        });
    }

    /**
     * Hashes the first signing certificate of this package with encryptionMD5; returns an empty
     * string if the package info cannot be found.
     */
    public String getSignMd5Str() {
        try {
            Signature sign = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            String signString = encryptionMD5(sign.toByteArray());
            return signString;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> permissions;
        String[] permissionArray;
        switch (requestCode) {
            // Back from the unknown-app-sources screen, the install is tried again with the
            // UpdateManager made when download was tapped.
            case REQ_GO_APP_SETTINGS:
                updateManager.installApk();
                break;
            case REQUEST_CODE_GOTO_SETTING:
                // Back from app settings, the permissions are checked again: if all are granted
                // the tabs load, otherwise the user is asked again by dialog or system prompt.
                permissions = lackPermission();
                if (permissions == null) {
                    loadingFragment();
                } else {
                    permissionArray = permissions.toArray(new String[permissions.size()]);
                    // When the system asks for a rationale, the custom dialog explains the need
                    // first; otherwise the system prompt is shown directly.
                    if (PermissionUtil.shouldShowRequest(this, permissionArray)) {
                        showPermissionDialog();
                    } else {
                        ActivityCompat.requestPermissions(this, permissionArray, REQUEST_CODE_WRITE_E_STORAGE);
                    }
                }
                // falls through: the home fragment also receives this result
            case REQUEST_CODE_HOME_EDIT_APP:
                // Hands the result to the home fragment only if that tab has been created;
                // otherwise it is dropped.
                HRBaseFragment frag = fragments.get(R.id.home_tab_home);
                if (frag != null) {
                    frag.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Returns the required permissions not yet granted, or null rather than an empty list when all
     * are granted; callers test for null.
     */
    private ArrayList<String> lackPermission() {
        ArrayList<String> permissions = null;
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                if (permissions == null) {
                    permissions = new ArrayList<String>();
                }
                permissions.add(permission);
            }
        }
        return permissions;
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must choose between
     * settings and leaving; settings returns through REQUEST_CODE_GOTO_SETTING and cancel finishes
     * the activity.
     */
    private void showPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_apply)
                .setMessage(R.string.storage_permission)
                .setPositiveButton(R.string.goto_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent permissionsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        permissionsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        MainActivity.this.startActivityForResult(permissionsIntent, REQUEST_CODE_GOTO_SETTING);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                })
                .setCancelable(false).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Result of the install permission request: if granted the APK installs, otherwise the
            // unknown-sources settings open and their return goes to REQ_GO_APP_SETTINGS.
            case 60000:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateManager.installApk();
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    startActivityForResult(intent, REQ_GO_APP_SETTINGS);
                }
                break;
            case 2:
                // Starts location whatever the grant result was.
                LocationController.shared.start();
                break;
            case REQUEST_CODE_WRITE_E_STORAGE:
                // After the system prompt, a missing permission leads to the settings dialog
                // without another rationale check.
                if (lackPermission() == null) {
                    loadingFragment();
                } else {
                    showPermissionDialog();
                }
        }
    }

    private void loadingFragment() {
        // The listeners are attached before the first select so that selecting home runs
        // onCheckedChanged and adds the home fragment.
        tabBar.setOnCheckedChangeListener(this);
        tabBar.setOnSelectedClickListener(this);
        tabBar.select(R.id.home_tab_home);

        registerBroadcastReceiver(new String[]{
                "hr.tab.main.change",
                "hr.page.refresh",
                "hr.msg.unread"
        });
        checkVersion();
    }

    @Override
    public void onSuccess(int reqCode, NetResult result, boolean handled, Object tag) {
        // Same handling as the version-check callback in checkVersion: record the reply time and,
        // when code is 1, store the model and run checkVersion again so it decides which dialog to
        // show.
        if (reqCode == WHAT_CHECK_VERSION) {
            lastUpdateTime = System.currentTimeMillis();
            if (result.code == 1) {
                versionModel = result.obj2Model(VersionModel.class);
                checkVersion();
            }
        }
    }

    @Override
    public void onFailure(int reqCode, int errorType, Throwable error, Object tag) {

    }

    /**
     * Called twice in a successful check: first it fetches because versionModel is null, then the
     * reply calls it again with the model set, which skips the fetch and goes to the dialogs.
     */
    private void checkVersion() {
        Log.e("jccai", "checkVersion");
        // A fetch happens only without a model and more than one hour (3,600,000 ms) after the
        // last reply; a reply with another code still updates the time, while a failure does not.
        if (versionModel == null && System.currentTimeMillis() - lastUpdateTime > 1000 * 60 * 60) {
            RetrofitClient.getNetworkService().checkVersion(1, HRApplication.deviceInfo.vCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<NetResult>() {
                        @Override
                        public void accept(NetResult result) throws Exception {
                            lastUpdateTime = System.currentTimeMillis();
                            if (result.code == 1) {
                                versionModel = result.obj2Model(VersionModel.class);
                                checkVersion();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                        }
                    });
            return;
        }

        // Acts only when the server version number is higher than the installed version code.
        if (versionModel != null && versionModel.no > HRApplication.deviceInfo.vCode) {
            // Forced update needs both the flag and non-empty text; a forced flag with empty text
            // takes the optional path below.
            if (versionModel.forceUpdate && !TextUtils.isEmpty(versionModel.forceUpdateContent)) {
                VersionUpdateDialog.Builder builder = new VersionUpdateDialog.Builder(this);
                builder.setUpdateContent(versionModel.forceUpdateContent)
                        .setPositiveButton(R.string.download_update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateManager = new UpdateManager(MainActivity.this, versionModel);
                                // Dismissing the download dialog finishes the activity, so a
                                // forced update cannot be skipped by closing it.
                                updateManager.showDownloadDialog(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        MainActivity.this.finish();
                                    }
                                });
                            }
                        })
                        .setNegativeButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.this.finish();
                            }
                        })
                        .create()
                        .show();
            } else if (System.currentTimeMillis() - SpManage.getInstance().getLong("zr.last.update.show") > 1000 * 60 * 60 * 12) {
                String content = versionModel.content;
                if (TextUtils.isEmpty(content)) {
                    content = getString(R.string.soft_update_info);
                }
                // The time is saved before the dialog shows, so the 12-hour wait starts even if
                // the user ignores the prompt.
                SpManage.getInstance().put("zr.last.update.show", System.currentTimeMillis());
                VersionUpdateDialog.Builder builder = new VersionUpdateDialog.Builder(this);
                builder.setUpdateContent(content)
                        .setPositiveButton(R.string.download_update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateManager = new UpdateManager(MainActivity.this, versionModel);
                                updateManager.showDownloadDialog();
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a toast and is consumed; a second press within 2000 ms
        // reaches the default handling, which leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && (System.currentTimeMillis() - exitTime) > 2000) {
            ToastManager.show(this, getString(R.string.againExit));
            exitTime = System.currentTimeMillis();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
