/*
 * Drives the me tab and the screens it opens through Robolectric, against the server that
 * StandIn.server() gives, and checks each edit both on screen and in the server's stored rows.
 * Each test logs in through AppRun and opens a profile, company, settings or references screen. It
 * then walks the child screens with the static helpers below: open clicks a row and takes the next
 * started screen, and saved presses the toolbar save item, waits for the child to finish and hands
 * its result back. pick and confirm tap list rows and dialog buttons. Robolectric does not route a
 * finished child's result to its caller, so each chain of screens is unwound with returnResult,
 * child before parent. Posted work runs by idling the main looper after each tap, and server
 * replies are awaited with AppRun.waitFor.
 */
package com.selvetra.ixreto.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.glide.config.GlideCatchConfig;
import com.selvetra.ixreto.ui.LoginActivity;
import com.selvetra.ixreto.ui.me.AboutMeActivity;
import com.selvetra.ixreto.ui.me.CorporateInfoActivity;
import com.selvetra.ixreto.ui.me.EduSelectActivity;
import com.selvetra.ixreto.ui.me.PersonInfoCbrActivity;
import com.selvetra.ixreto.ui.me.ReferenceManageActivity;
import com.selvetra.ixreto.ui.me.SetAddressActivity;
import com.selvetra.ixreto.ui.me.SetBirthdayActivity;
import com.selvetra.ixreto.ui.me.SetCompanyProfileActivity;
import com.selvetra.ixreto.ui.me.SetContactNameActivity;
import com.selvetra.ixreto.ui.me.SetContactPhoneActivity;
import com.selvetra.ixreto.ui.me.SetMomentActivity;
import com.selvetra.ixreto.ui.me.SetPersonalInfoActivity;
import com.selvetra.ixreto.ui.me.SetScopeActivity;
import com.selvetra.ixreto.ui.me.SetServiceAreaActivity;
import com.selvetra.ixreto.ui.me.SettingsActivity;
import com.selvetra.ixreto.ui.me.WorkStatusSetActivity;
import com.selvetra.ixreto.ui.me.PersonInfoActivity;
import com.selvetra.ixreto.ui.me.SetAreaActivity;
import com.selvetra.ixreto.ui.me.SetCityActivity;
import com.selvetra.ixreto.ui.me.SetNameActivity;
import com.selvetra.ixreto.ui.me.SetProvinceActivity;
import com.selvetra.ixreto.ui.me.SetWorkAgeActivity;
import com.selvetra.ixreto.ui.me.SexSelectActivity;
import com.selvetra.ixreto.widget.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.imageio.ImageIO;

import hrstub.StubServer;

/** Profile and company (job 19): the me tab and the screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /** A worker changes name, sex, education, hometown, work age and head photo: shown at once and after logging in again. */
    @Test
    public void workerEditsPersonInfo() throws Exception {
        // Logs in as the worker and waits for the profile to load its name from the server before
        // any edit.
        PersonInfoActivity info = personInfo("13800000041");

        SetNameActivity name = open(info, R.id.rl_name, SetNameActivity.class);
        ((TextView) name.findViewById(R.id.et_name)).setText("");
        // An empty name must be refused with a toast and the screen must stay open, which is why
        // the same screen is refilled and saved again below.
        save(name);
        assertEquals("请输入名称", AppRun.lastToast());
        ((TextView) name.findViewById(R.id.et_name)).setText("郑伟强");
        saved(info, name);

        // The female row chosen here is expected as the second line of the shown text checked at
        // the end.
        SexSelectActivity sex = open(info, R.id.rl_sex, SexSelectActivity.class);
        sex.findViewById(R.id.rl_female_container).performClick();
        saved(info, sex);

        EduSelectActivity edu = open(info, R.id.rl_qualifications, EduSelectActivity.class);
        // The fifth education row is the one expected to show as the third line of the final text.
        edu.findViewById(R.id.rl_edu_5_container).performClick();
        saved(info, edu);

        // Hometown is three screens deep: the province screen starts the city screen, which starts
        // the area screen, each taken from AppRun as it opens.
        SetProvinceActivity province = open(info, R.id.rl_hometown, SetProvinceActivity.class);
        pick(province, "湖北省");
        SetCityActivity city = AppRun.next(SetCityActivity.class);
        pick(city, "武汉市");
        SetAreaActivity area = AppRun.next(SetAreaActivity.class);
        pick(area, "洪山区");
        // The area screen saves and hands its result to the city screen; the city's and then the
        // province's results are passed up by hand, innermost first, so the profile sees the full
        // hometown only once the chain has unwound.
        saved(city, area);
        returnResult(province, city);
        returnResult(info, province);

        WorkStatusSetActivity status = open(info, R.id.rl_status, WorkStatusSetActivity.class);
        // The second status row is expected to show as the last line of the final text.
        status.findViewById(R.id.rl_status_2_container).performClick();
        saved(info, status);

        // Work age is typed as free text into a field with the same et_name id that the name
        // screen uses.
        SetWorkAgeActivity workAge = open(info, R.id.rl_work_age, SetWorkAgeActivity.class);
        ((TextView) workAge.findViewById(R.id.et_name)).setText("8");
        saved(info, workAge);

        // The head photo is taken after the text fields; the key the server saved as the user's
        // picture is kept for the check below.
        String picture = takeHeadPhoto(info);

        // Lines follow the order fields(info) reads them: name, sex, education, hometown as
        // province, city and area run together, work age, then status.
        String shown = "郑伟强\n女\n大专\n湖北省武汉市洪山区\n8\n待离职\n";
        assertEquals(shown, fields(info));
        // The server's user row, not only the screen, must hold the new real name and the uploaded
        // picture's key.
        JsonObject user = StandIn.server().find("users", "id", "me41");
        assertEquals("郑伟强", StubServer.str(user, "realname"));
        assertEquals(picture, StubServer.str(user, "picture"));

        // A fresh login builds a new main screen, so the profile below is read back from the
        // server and not from the edited screen.
        MainActivity main = AppRun.login("13800000041", "123456");
        AppRun.clickText(main.findViewById(R.id.home_tab_group), "我的");
        assertTrue(AppRun.text(main.findViewById(R.id.rl_info_container)).contains("郑伟强"));
        main.findViewById(R.id.rl_info_container).performClick();
        PersonInfoActivity again = AppRun.next(PersonInfoActivity.class);
        // The reopened profile fills in after its server reply, so the comparison is polled rather
        // than asserted once.
        AppRun.waitFor(() -> fields(again).equals(shown));
    }

    /** A contractor sets team name, birthday, service scopes and areas, summary and work address; the profile shows them when opened again. */
    @Test
    public void contractorEditsPersonInfo() {
        // A contractor's profile is the PersonInfoCbrActivity screen, reached through cbrInfo and
        // not through personInfo.
        MainActivity main = AppRun.login("13800000045", "123456");
        PersonInfoCbrActivity info = cbrInfo(main);

        SetMomentActivity team = open(info, R.id.rl_moment, SetMomentActivity.class);
        ((TextView) team.findViewById(R.id.et_name)).setText("褚明钢筋班");
        saved(info, team);

        SetBirthdayActivity birthday = open(info, R.id.rl_birthday, SetBirthdayActivity.class);
        ((DatePicker) birthday.findViewById(R.id.dp_birthday)).updateDate(1988, 1, 29);
        // DatePicker months count from zero, so the date set above (1988, 1, 29) is 29 February of
        // a leap year and is expected back as 1988-02-29.
        saved(info, birthday);

        SetScopeActivity scope = open(info, R.id.rl_service_scope, SetScopeActivity.class);
        // The scope list is filled from the server; picking before it holds more than two rows
        // could miss the rows wanted.
        AppRun.waitFor(() -> ((ListView) scope.findViewById(R.id.lv_main)).getAdapter().getCount() > 2);
        // Two picks select two scopes, expected back joined by a space in the final check.
        pick(scope, "房屋建筑");
        pick(scope, "装饰装修");
        saved(info, scope);

        SetServiceAreaActivity area = open(info, R.id.rl_service_area, SetServiceAreaActivity.class);
        // Service areas are picked as provinces; the profile shows each one followed by a space,
        // which leaves the trailing space seen in the final text.
        pick(area, "上海市");
        pick(area, "江苏省");
        saved(info, area);

        SetPersonalInfoActivity summary = open(info, R.id.rl_personal_info, SetPersonalInfoActivity.class);
        ((TextView) summary.findViewById(R.id.et_personal_info)).setText("钢筋班十二人，做过地铁站。");
        saved(info, summary);

        SetAddressActivity address = open(info, R.id.rl_work_address, SetAddressActivity.class);
        // Saving before an area is chosen must be refused with a toast and must leave the address
        // screen open.
        save(address);
        assertEquals("请选择地区", AppRun.lastToast());
        // The area row opens the same province, city and area chain as hometown, here rooted at
        // the address screen.
        SetProvinceActivity province = open(address, R.id.tv_area, SetProvinceActivity.class);
        pick(province, "上海市");
        SetCityActivity city = AppRun.next(SetCityActivity.class);
        // Shanghai is both province and city, and pick takes the first city row whose text starts
        // with it.
        pick(city, "上海市");
        SetAreaActivity county = AppRun.next(SetAreaActivity.class);
        pick(county, "徐汇区");
        // Unlike hometown, the county screen is not saved; the pick is expected to leave a result,
        // which is passed up through city and province to the address screen.
        returnResult(city, county);
        returnResult(province, city);
        returnResult(address, province);
        ((TextView) address.findViewById(R.id.et_address)).setText("漕溪路1号");
        // The street is typed after the area is chosen; the profile shows area and street run
        // together, as the last line of the final check expects.
        saved(info, address);

        // Reopening from the same main screen reloads the profile from the server, so the check
        // below shows the values were stored.
        PersonInfoCbrActivity again = cbrInfo(main);
        AppRun.waitFor(() -> fields(again, R.id.tv_moment, R.id.tv_birthday, R.id.tv_service_scope, R.id.tv_service_area, R.id.tv_personal_info, R.id.tv_work_address)
                .equals("褚明钢筋班\n1988-02-29\n房屋建筑 装饰装修\n上海市 江苏省 \n钢筋班十二人，做过地铁站。\n上海市上海市徐汇区漕溪路1号\n"));
    }

    /** The company's contact, phone and profile change; the contact is the signed-in user's name after logging in again. */
    @Test
    public void companyInfoChanges() {
        // This account is a company, so the info row in the me tab opens the corporate screen
        // instead of a personal profile.
        MainActivity main = AppRun.login("13800000043", "123456");
        AppRun.clickText(main.findViewById(R.id.home_tab_group), "我的");
        CorporateInfoActivity info = open(main, R.id.rl_info_container, CorporateInfoActivity.class);
        // Waits for the seeded contact before editing, so the test starts from a loaded screen.
        AppRun.waitFor(() -> "陈静".contentEquals(((TextView) info.findViewById(R.id.tv_corporate_contact)).getText()));

        SetContactNameActivity contact = open(info, R.id.rl_corporate_contact, SetContactNameActivity.class);
        ((TextView) contact.findViewById(R.id.et_name)).setText("");
        // An empty contact must be refused with a toast before the real name is typed.
        save(contact);
        assertEquals("请输入联系人", AppRun.lastToast());
        ((TextView) contact.findViewById(R.id.et_name)).setText("陈静怡");
        saved(info, contact);

        SetContactPhoneActivity phone = open(info, R.id.rl_corporate_phone, SetContactPhoneActivity.class);
        ((TextView) phone.findViewById(R.id.et_name)).setText("021-66668888");
        saved(info, phone);

        SetCompanyProfileActivity profile = open(info, R.id.rl_corporate_profile, SetCompanyProfileActivity.class);
        ((TextView) profile.findViewById(R.id.et_personal_info)).setText("市政道路与管网施工。");
        saved(info, profile);

        String shown = "陈静怡\n021-66668888\n市政道路与管网施工。\n";
        assertEquals(shown, fields(info, R.id.tv_corporate_contact, R.id.tv_corporate_phone, R.id.tv_corporate_profile));
        // A fresh login reloads the me tab, whose header must already carry the new contact.
        MainActivity again = AppRun.login("13800000043", "123456");
        AppRun.clickText(again.findViewById(R.id.home_tab_group), "我的");
        assertTrue(AppRun.text(again.findViewById(R.id.rl_info_container)).contains("陈静怡"));
        CorporateInfoActivity reopened = open(again, R.id.rl_info_container, CorporateInfoActivity.class);
        // The reopened corporate screen loads from the server, so all three values are polled
        // together.
        AppRun.waitFor(() -> fields(reopened, R.id.tv_corporate_contact, R.id.tv_corporate_phone, R.id.tv_corporate_profile).equals(shown));
    }

    /** A worker without a contractor account opens one, switches to it and works in it; a second opening is refused. */
    @Test
    public void openSubAccountAndSwitch() {
        // This worker starts with no account of the other kind, so the switch row first offers to
        // open one.
        MainActivity main = AppRun.login("13800000042", "123456");
        AppRun.clickText(main.findViewById(R.id.home_tab_group), "我的");
        AppRun.clickText(main.findViewById(R.id.ll_change_account), "切换为承包人");
        AppRun.waitFor(() -> AppRun.screenText(main).contains("您还没有另一个身份的账号，是否开通？"));
        // Confirming opens the account, and the server links it through the worker's anotherId
        // field, read next.
        confirm();
        AppRun.waitFor(() -> "开通成功".equals(AppRun.lastToast()));
        String otherId = StubServer.str(StandIn.server().find("users", "id", "me42"), "anotherId");
        // The linked row must have type 2, the type this test expects for the new contractor
        // account.
        assertEquals(2, StubServer.num(StandIn.server().find("users", "id", otherId), "type"));

        // Now that an account is linked, the same row asks to switch instead of offering to open
        // one.
        main.findViewById(R.id.ll_change_account).performClick();
        assertTrue(AppRun.screenText(main).contains("确定切换为承包人账号吗？"));
        confirm();
        // Switching starts a new main screen; waitForStart lets that start happen before its toast
        // and screen are read.
        AppRun.waitForStart();
        assertEquals("已切换为承包人账号", AppRun.lastToast());
        MainActivity contractor = AppRun.next(MainActivity.class);
        AppRun.clickText(contractor.findViewById(R.id.home_tab_group), "我的");
        assertTrue(AppRun.text(contractor.findViewById(R.id.rl_info_container)).contains("承包人"));
        // The switched account's row now offers the way back to worker.
        assertEquals("切换为工人", AppRun.text(contractor.findViewById(R.id.tv_change_account)).trim());
        PersonInfoCbrActivity info = cbrInfo(contractor);
        // The new contractor account is expected to carry the worker's name.
        assertEquals("冯刚", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());

        // Calls the open endpoint directly with a fresh session for the same worker; the server
        // must refuse a second account with its message.
        StandIn.signIn("13800000042", "123456");
        assertEquals("已开通其他身份账号", RetrofitClient.getNetworkService().openMultiAccount(new HashMap<>()).blockingFirst().msg);
    }

    /** Settings: the image cache is cleared, about shows the version, and a closed account can no longer sign in. */
    @Test
    public void settingsClearCacheAboutAndCloseAccount() throws Exception {
        // Glide outlives the test's application: made anew on this one's cache folder.
        Glide.tearDown();
        // The folder is the one GlideCatchConfig names under the app's cache dir; a 4096-byte file
        // there gives a size the settings screen shows in kB.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), GlideCatchConfig.GLIDE_CACHE_DIR);
        cache.mkdirs();
        Files.write(new File(cache, "old.0").toPath(), new byte[4096]);
        MainActivity main = AppRun.login("13800000044", "123456");
        AppRun.clickText(main.findViewById(R.id.home_tab_group), "我的");
        SettingsActivity settings = open(main, R.id.rl_settings, SettingsActivity.class);
        // Settings shows the signed-in phone number, trimmed of surrounding whitespace.
        assertEquals("13800000044", AppRun.text(settings.findViewById(R.id.tv_phone)).trim());
        assertTrue(AppRun.text(settings.findViewById(R.id.tv_cache_size)).trim().endsWith("kB"));

        // Clear cache is found by its label anywhere on the window, then confirmed in its dialog.
        AppRun.clickText(settings.getWindow().getDecorView(), "清除缓存");
        confirm();
        // The label changes as soon as the dialog is confirmed, while the file may go later, so
        // its removal is polled.
        assertEquals("暂无缓存", AppRun.text(settings.findViewById(R.id.tv_cache_size)).trim());
        AppRun.waitFor(() -> !new File(cache, "old.0").exists());

        AboutMeActivity about = open(settings, R.id.rl_about_us, AboutMeActivity.class);
        assertTrue(AppRun.text(about.findViewById(R.id.txt_version)).startsWith("v"));

        // Closing the account asks for confirmation, then restarts at the login screen.
        settings.findViewById(R.id.rl_account_clear).performClick();
        confirm();
        AppRun.waitForStart();
        AppRun.next(LoginActivity.class);
        // The server row for this user must be gone, not merely flagged.
        assertNull(StandIn.server().find("users", "id", "me44"));
        LoginActivity login = AppRun.toLogin();
        // Signing in again with the same phone must fail with the not-registered toast.
        AppRun.fillAndSubmit(login, "13800000044", "123456");
        AppRun.waitFor(() -> "该手机号未注册".equals(AppRun.lastToast()));
    }

    /** A general contractor's references: the code to copy and the people recommended, with their state. */
    @Test
    public void referencesShowCodeAndRecommended() {
        // This account has a referral code and two recommended people seeded on the server.
        MainActivity main = AppRun.login("13800000003", "123456");
        AppRun.clickText(main.findViewById(R.id.home_tab_group), "我的");
        ReferenceManageActivity refs = open(main, R.id.rl_recommend_manage, ReferenceManageActivity.class);
        // AppRun.text ends each text with a newline, so the six-digit code reads as six digits and
        // one newline.
        AppRun.waitFor(() -> AppRun.text(refs.findViewById(R.id.tv_reg_code)).matches("\\d{6}\n"));
        // Each row reads name, state, team-size label and count: the first person has rights and
        // 12 members, the second is still being certified and has 0.
        assertEquals("周军\n享受权限\n团队人数：\n12\n吴涛\n认证中\n团队人数：\n0\n", AppRun.text(refs.findViewById(R.id.lv_main)));
        refs.findViewById(R.id.tv_copy_btn).performClick();
        assertEquals("已复制", AppRun.lastToast());
        ClipboardManager clipboard = (ClipboardManager) refs.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the code without the trailing newline that AppRun.text adds.
        assertEquals(AppRun.text(refs.findViewById(R.id.tv_reg_code)).trim(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Opens the contractor profile from the me tab and waits until its name is filled from the
     * server, so callers can read or edit it at once.
     */
    private static PersonInfoCbrActivity cbrInfo(MainActivity main) {
        AppRun.clickText(main.findViewById(R.id.home_tab_group), "我的");
        PersonInfoCbrActivity info = open(main, R.id.rl_info_container, PersonInfoCbrActivity.class);
        AppRun.waitFor(() -> !((TextView) info.findViewById(R.id.tv_name)).getText().toString().isEmpty());
        return info;
    }

    /**
     * Logs in with the given phone and the shared test password, opens the worker profile from the
     * me tab and waits for its name to load.
     */
    private static PersonInfoActivity personInfo(String phone) {
        MainActivity main = AppRun.login(phone, "123456");
        AppRun.clickText(main.findViewById(R.id.home_tab_group), "我的");
        main.findViewById(R.id.rl_info_container).performClick();
        PersonInfoActivity info = AppRun.next(PersonInfoActivity.class);
        AppRun.waitFor(() -> !((TextView) info.findViewById(R.id.tv_name)).getText().toString().isEmpty());
        return info;
    }

    /** The shown name, sex, education, hometown, work age and status, one per line. */
    private static String fields(PersonInfoActivity info) {
        StringBuilder sb = new StringBuilder();
        return fields(info, R.id.tv_name, R.id.tv_sex, R.id.tv_qualifications, R.id.tv_hometown, R.id.tv_work_age, R.id.tv_status);
    }

    /**
     * Appends each TextView's text followed by a newline, so ids reading a and b give "a\nb\n"
     * with a trailing newline; an id not found on the screen throws.
     */
    static String fields(Activity screen, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(((TextView) screen.findViewById(id)).getText()).append('\n');
        }
        return sb.toString();
    }

    /** The head photo from the camera, cropped in place: uploaded and saved as the user's picture key. */
    private static String takeHeadPhoto(PersonInfoActivity info) throws Exception {
        // Grants the camera permission on the application before the tap, so the app's permission
        // check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        info.findViewById(R.id.rl_head_icon).performClick();
        // Chooses take photo in the dialog that the head icon opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.wod_tv_take_photo).performClick();
        // The camera app is not run: its capture intent is taken from the queue of started
        // activities and answered by hand.
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Writes a 640 by 480 JPEG where the app asked the camera to save, then reports success as
        // a camera would.
        writeImage((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 640, 480);
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);

        // The app is expected to follow a successful capture with a crop request.
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop output is 400 by 400, a different size from the capture, so the length check
        // below tells which image was uploaded.
        byte[] cropped = writeImage((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 400, 400);
        // Counts the stored files before the crop result, so the upload shows as the count
        // growing.
        int before = StandIn.server().files.size();
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        AppRun.waitFor(() -> StandIn.server().files.size() > before);
        // The upload and the profile update are separate steps, so the user's picture field is
        // awaited on its own.
        AppRun.waitFor(() -> StubServer.str(StandIn.server().find("users", "id", "me41"), "picture") != null);
        String key = StubServer.str(StandIn.server().find("users", "id", "me41"), "picture");
        assertNotNull(StandIn.server().files.get(key));
        // Matching byte lengths show that the cropped file, and not the capture, is the one stored
        // under the key.
        assertEquals(cropped.length, StandIn.server().files.get(key).length);
        return key;
    }

    /** What a camera or crop app writes to the output URI it was given. */
    private static byte[] writeImage(Uri uri, int width, int height) throws Exception {
        // ImageIO writes a plain RGB JPEG to a temp file; its bytes are then copied through the
        // content resolver to the given URI and returned for comparison.
        File file = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        byte[] bytes = Files.readAllBytes(file.toPath());
        try (java.io.OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        }
        return bytes;
    }

    /**
     * Clicks the row, then takes the next started screen of the given class from AppRun; every
     * step down into a child screen goes through here.
     */
    static <T extends Activity> T open(Activity from, int rowId, Class<T> screen) {
        from.findViewById(rowId).performClick();
        return AppRun.next(screen);
    }

    /**
     * Fires the title bar's save menu item as a tap would, then idles the main looper so work the
     * save posted runs before the caller checks toasts or finishing.
     */
    static void save(Activity screen) {
        ((TitleBar) screen.findViewById(R.id.tb_title)).getToolbar().getMenu().performIdentifierAction(R.id.mit_save, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the screen, waits until it closes and hands its result to the screen that opened it. */
    static void saved(Activity caller, Activity screen) {
        save(screen);
        // Finishing may wait on a server reply, so it is polled.
        AppRun.waitFor(screen::isFinishing);
        returnResult(caller, screen);
    }

    static void returnResult(Activity caller, Activity callee) {
        // Passes the callee's recorded result code and data back as the answer to the intent that
        // started it, then idles so the caller's result handling runs.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list row showing the text, as a finger would. */
    static void pick(Activity screen, String text) {
        // Rows are built with the adapter's getView to read their text, so rows that are not laid
        // out are found too; the first row whose text starts with the given text is clicked.
        ListView list = screen.findViewById(R.id.lv_main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppRun.text(row).startsWith(text)) {
                // performItemClick runs the list's item listener with the row, position and id, as
                // a real tap would.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // With no matching row the test fails, naming the text it looked for.
        throw new AssertionError("no row " + text);
    }

    /**
     * Presses the positive button of the most recent dialog, then idles the main looper so the
     * work its handler posted runs.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
