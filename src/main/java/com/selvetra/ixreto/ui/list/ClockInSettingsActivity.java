/*
 * Shows and edits a project's mobile clock-in settings: whether mobile sign-in is allowed, the
 * allowed range, and the list of clock-in points. Settings are loaded from the server into fields
 * and into a list that ClockInSettingsAdapter reads. Each edit (toggle, range, add, delete) goes
 * to the server first, and local state changes only in the success callback. Adding a point runs
 * in order: a location permission check, a ClockInMapActivity result, then a name dialog, then the
 * request. Add and delete both end by reloading the settings, and the reload's callbacks dismiss
 * the progress dialog that those flows opened.
 */
package com.selvetra.ixreto.ui.list;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.amap.util.CoodinateCovertor;
import com.selvetra.ixreto.amap.util.LngLat;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.ClockInPointModel;
import com.selvetra.ixreto.model.ClockInSetting;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.widget.SSOperationDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

public class ClockInSettingsActivity extends HRBaseActivity implements View.OnClickListener {

    /**
     * Request code for the location permission prompt, checked in onRequestPermissionsResult;
     * REQUEST_CODE_GOTO_MAP instead tags the map activity's result.
     */
    private static final int REQUEST_PER_LOCATION = 2;
    private static final int REQUEST_CODE_GOTO_MAP = 1;

    @ViewInject(R.id.rl_loading)
    private View rlLoading;

    @ViewInject(R.id.iv_clock_in_location)
    private ImageView ivHeadBg;
    @ViewInject(R.id.switch_clock_in)
    private Switch switchClockIn;
    @ViewInject(R.id.rl_clock_in_range)
    private View rlClockInRange;
    @ViewInject(R.id.tv_clock_in_range)
    private TextView tvClockInRange;
    @ViewInject(R.id.ll_clock_in_content)
    private View llClockInContent;

    @ViewInject(R.id.iv_clock_point_add)
    private ImageView ivAddPoint;
    @ViewInject(R.id.btn_clock_point_add)
    private TextView tvAddPoint;
    @ViewInject(R.id.lv_clock_in_point)
    private ListView listView;

    private String projectId;
    private ClockInSettingsAdapter adapter;

    /**
     * Range last reported or accepted by the server; getClockInSettings snaps it to a multiple of
     * 100 between 100 and 3000.
     */
    public int locateRange;
    /**
     * Server-confirmed switch state; the Switch widget mirrors it, and modifyClockInSettings
     * compares against it to tell a toggle from a range change.
     */
    public boolean allowMobileSign;

    /**
     * The adapter holds this same instance, so it is cleared and refilled in place and never
     * replaced.
     */
    private ArrayList<ClockInPointModel> clockInPointList = new ArrayList<>();

    /**
     * Starts the screen with the project id that every request here is scoped to.
     */
    public static void start(Activity activity, String projectId) {
        Intent intent = new Intent(activity.getApplicationContext(), ClockInSettingsActivity.class);

        intent.putExtra("projectId", projectId);

        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {

        setContentView(R.layout.act_clock_in_settings);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        projectId = getIntent().getStringExtra("projectId");
        ImageUtil.setImageMatchScreenWidth(ivHeadBg);

        // Returning true consumes every touch, so the Switch never flips itself. A press only
        // sends the inverted value, and the widget changes once the server accepts it.
        switchClockIn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    modifyClockInSettings(!allowMobileSign, locateRange);
                return true;
            }
        });

        rlClockInRange.setOnClickListener(this);

        ivAddPoint.setOnClickListener(this);
        tvAddPoint.setOnClickListener(this);

        // The adapter gets the list instance that getClockInSettings refills, so
        // notifyDataSetChanged is enough to show new data.
        adapter = new ClockInSettingsAdapter(this, getContentList());
        adapter.setOnClickListener(this);

        listView.setAdapter(adapter);

        getClockInSettings();
    }

    /**
     * Recreates the list only if it is null; otherwise it returns the existing instance, so the
     * adapter's reference stays valid.
     */
    private ArrayList<ClockInPointModel> getContentList() {
        if (clockInPointList == null) {
            clockInPointList = new ArrayList<>();
        }

        return clockInPointList;
    }

    /**
     * Fetches the settings and replaces the whole point list. It also ends the add and delete
     * flows, because both of its callbacks dismiss the progress dialog.
     */
    private void getClockInSettings() {
        RetrofitClient.getNetworkService().getClockInSetting(projectId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ClockInSetting>() {
                    @Override
                    public void accept(ClockInSetting data, String message) {
                        dismissCustomDialog();

                        getContentList().clear();
                        getContentList().addAll(data.pointList);

                        // A null field leaves the current value and its widgets unchanged.
                        if (data.allowMobileSign != null) {
                            allowMobileSign = data.allowMobileSign;
                            switchClockIn.setChecked(data.allowMobileSign);

                            llClockInContent.setVisibility(allowMobileSign ? View.VISIBLE : View.GONE);
                        }

                        // Snaps the server range: 3000 and above become 3000, and 1000 to 2999
                        // become 1000. Anything lower is cut down to a multiple of 100 and then
                        // raised to at least 100. For example, 2500 gives 1000, 450 gives 400, and
                        // 50 gives 0 and then 100.
                        if (data.locateRange != null) {
                            if (data.locateRange >= 3000) {
                                locateRange = 3000;
                            } else if (data.locateRange >= 1000) {
                                locateRange = 1000;
                            } else {
                                locateRange = (data.locateRange.intValue() / 100) * 100;
                            }
                            if (locateRange < 100)  locateRange = 100;

                            tvClockInRange.setText(locateRange + "米");
                        }

                        adapter.notifyDataSetChanged();

                        // The loading overlay is hidden on both success and failure.
                        rlLoading.setVisibility(View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        rlLoading.setVisibility(View.GONE);

                        RetrofitClient.toastNetError(ClockInSettingsActivity.this, throwable);
                    }
                });
    }

    /**
     * Both values are sent together, so the caller passes the current value for the one that is
     * not changing.
     */
    private void modifyClockInSettings(final boolean isAllow, final int range) {
        showCustomDialog();

        Map<String, Object> map = new NetParams.Builder().addParam("projectId", projectId)
                .addParam("allowMobileSign", isAllow)
                .addParam("locateRange", range).create();
        RetrofitClient.getNetworkService().modifyClockInSetting(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean data, final String message) {
                        // The request was a toggle if isAllow differs from the confirmed state;
                        // otherwise it was a range change, and only locateRange is stored. For
                        // example, with allowMobileSign true, a switch press sends false and flips
                        // here, while a range pick sends true and stores the range.
                        if (isAllow != allowMobileSign) {
                            allowMobileSign = !allowMobileSign;
                            switchClockIn.setChecked(allowMobileSign);

                            llClockInContent.setVisibility(allowMobileSign ? View.VISIBLE : View.GONE);
                        } else {
                            locateRange = range;
                        }

                        dismissCustomDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();

                        RetrofitClient.toastNetError(ClockInSettingsActivity.this, throwable);
                    }
                });
    }

    /**
     * Coordinate of the point being added; onActivityResult sets it and addClockInPoint reads it.
     */
    public LngLat lngLat;

    private String mCurrentPtName;
    private String mCurrentPtAddress;

    /**
     * Posts a point built from lngLat and the current name and address. On success it reloads the
     * settings instead of inserting the point locally, and that reload dismisses the dialog.
     */
    private void addClockInPoint() {
        showCustomDialog();

        Map<String, Object> map = new NetParams.Builder().addParam("projectId", projectId)
                .addParam("longitude", lngLat.getLongitude())
                .addParam("latitude", lngLat.getLantitude())
                .addParam("name", mCurrentPtName)
                .addParam("address", mCurrentPtAddress).create();
        RetrofitClient.getNetworkService().addClockInPoint(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean data, String message) {
                        getClockInSettings();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();

                        RetrofitClient.toastNetError(ClockInSettingsActivity.this, throwable);
                    }
                });
    }

    /**
     * Deletes by server id; the list is then fetched again rather than edited locally.
     */
    private void delClockInPoint(String pointId) {
        showCustomDialog();

        RetrofitClient.getNetworkService().delClockInPoint(pointId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean data, String message) {
                        getClockInSettings();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();

                        RetrofitClient.toastNetError(ClockInSettingsActivity.this, throwable);
                    }
                });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The label is set from the chosen item's tag at once, but locateRange changes only
            // when the server accepts. The 米 suffix is stripped before parsing, so a tag of 500米
            // sends 500.
            case R.id.rl_clock_in_range:
                SSOperationDialog.getInstance()
                        .showSelectClockInRangeDialog(ClockInSettingsActivity.this, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String tag = (String) view.getTag();

                                tvClockInRange.setText(tag);
                                int range = Integer.parseInt(tag.replace("米", ""));

                                modifyClockInSettings(allowMobileSign, range);
                            }
                        });
                break;
            case R.id.iv_clock_point_add:
            case R.id.btn_clock_point_add:
                // When permission is missing, the map is opened later from
                // onRequestPermissionsResult, but only if the user grants it.
                if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ClockInSettingsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PER_LOCATION);
                } else {
                    startActivityForResult(new Intent(this.getApplicationContext(), ClockInMapActivity.class), REQUEST_CODE_GOTO_MAP);
                }
                break;
            case R.id.tv_point_del:
                /**
                 * 获取要删除的考勤点
                 */
                int i = (int) v.getTag();
                final ClockInPointModel clockInPointModel = getContentList().get(i);

                // The model is captured before the dialog opens, so the confirmed delete uses the
                // tapped row's id.
                new AlertDialog.Builder(ClockInSettingsActivity.this).setMessage(R.string.confirm_del_clock_in_point)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delClockInPoint(clockInPointModel.id);
                            }
                        }).create().show();

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PER_LOCATION) {
            // Checks the permission again rather than reading grantResults; if it is denied, a
            // toast is shown and the map is not opened.
            if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(this.getApplicationContext(), ClockInMapActivity.class), REQUEST_CODE_GOTO_MAP);
            } else {
                ToastManager.show(this, R.string.noLocationPermission);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores other request codes and map screens that did not return RESULT_OK.
        if (requestCode != REQUEST_CODE_GOTO_MAP || resultCode != Activity.RESULT_OK)
            return;

        mCurrentPtName = data.getStringExtra("name");
        mCurrentPtAddress = data.getStringExtra("address");
        double latitude = data.getDoubleExtra("latitude", 0);
        double longitude = data.getDoubleExtra("longitude", 0);
        // The picked coordinate is passed through CoodinateCovertor.bd_encrypt before it is stored
        // and later sent.
        lngLat = CoodinateCovertor.bd_encrypt(new LngLat(longitude, latitude));

        // The dialog is prefilled with the picked address and name, and the name entered there
        // replaces mCurrentPtName before the point is added.
        SSOperationDialog.getInstance().showInputClockInPointNameDialog(this, mCurrentPtAddress, mCurrentPtName, new SSOperationDialog.OnOkButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, String ptName) {
                mCurrentPtName = ptName;
                addClockInPoint();
            }
        });
    }
}
