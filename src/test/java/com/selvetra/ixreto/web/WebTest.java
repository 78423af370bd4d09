/*
 * Checks the web screens under Robolectric. companyPage() signs in, opens the work tab, taps the
 * first row of the first visible RecyclerView and returns the WebActivity it starts. Tests then
 * act as the page's script by calling methods of the AppJs bridge by reflection through call(),
 * and read what the app sends back through lastScript(). Both go through the system WebView that
 * inner() unwraps from the X5 view. Other tests cover uploading, sharing, the photo viewer paging
 * over pictures placed in the StandIn file store, and the mall app opening its page.
 */
package com.selvetra.ixreto.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.MallActivity;
import com.selvetra.ixreto.ui.PhotoViewActivity;
import com.selvetra.ixreto.ui.WebActivity;
import com.selvetra.ixreto.ui.me.FaceAlignmentActivity;
import com.selvetra.ixreto.ui.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import hrstub.StubServer;

/** Web pages (job 21): the page a row opens, the JS bridge as the page calls it, the photo viewer and the mall. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /** The system web view inside the X5 one, which Robolectric records loads and scripts on. */
    private static android.webkit.WebView inner(Activity page) {
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.wv_main)).getView();
    }

    /** Calls a method of the page's bridge (AppJs) as the page's script would. */
    private static void call(WebActivity page, String method, Object... args) throws Exception {
        Object bridge = shadowOf(inner(page)).getJavascriptInterface("AppJs");
        // Every bridge argument is passed as a String, so the method is looked up with that many
        // String parameters. A bridge method taking other types would not be found.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        java.lang.reflect.Method m = bridge.getClass().getDeclaredMethod(method, types);
        // setAccessible lets the call reach a non-public method. Idling afterwards runs any work
        // the method posts to the main thread, such as starting an activity or showing a dialog.
        m.setAccessible(true);
        m.invoke(bridge, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastScript(Activity page) {
        // String.valueOf turns a missing script into the text null, so startsWith checks on it
        // fail instead of throwing.
        return String.valueOf(shadowOf(inner(page)).getLastEvaluatedJavascript());
    }

    /** Signs in as the general contractor, opens its labor company tab and taps the first company. */
    private static WebActivity companyPage() {
        MainActivity main = AppRun.login("13800000001", "123456");
        main.findViewById(R.id.home_tab_work).performClick();
        // Waits for a visible RecyclerView with at least one child, since the tab's list may still
        // be empty at first.
        AppRun.waitFor(() -> list(main.getWindow().getDecorView()) != null && list(main.getWindow().getDecorView()).getChildCount() > 0);
        list(main.getWindow().getDecorView()).getChildAt(0).performClick();
        return AppRun.next(WebActivity.class);
    }

    private static RecyclerView list(View view) {
        // Depth-first search that skips views that are not VISIBLE, together with their children,
        // and returns the first visible RecyclerView.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void thePageOpensTheFaceCheckBeforeAnyPlaceIsAsked() throws Exception {
        WebActivity page = companyPage();
        call(page, "validUser", "张立", "上班打卡", "face.jpg");
        FaceAlignmentActivity check = AppRun.next(FaceAlignmentActivity.class);
        assertTrue(AppRun.screenText(check).contains("张立"));
    }

    @Test
    public void aRowOpensItsPageAndThePageOpensAnother() throws Exception {
        WebActivity page = companyPage();
        String name = AppRun.text(page.findViewById(R.id.tv_title)).trim();
        // The title bar shows the company's full name, which finds its row in the labors table.
        // The loaded address must end in that row's id and the info route.
        String id = StubServer.str(StandIn.server().find("labors", "fullName", name), "id");
        assertEquals("http://app.hrportal.example/app.html#/detail/labor/" + id + "/info", shadowOf(inner(page)).getLastLoadedUrl());

        // A redirect with a hash route opens a new WebActivity. Its address is the app page joined
        // with the route, and its title bar shows the given title.
        call(page, "redirect", "{\"url\":\"#/detail/work_show/r1\",\"title\":\"招聘详情\"}");
        WebActivity next = AppRun.next(WebActivity.class);
        assertEquals("http://app.hrportal.example/app.html#/detail/work_show/r1", shadowOf(inner(next)).getLastLoadedUrl());
        assertEquals("招聘详情", AppRun.text(next.findViewById(R.id.tv_title)).trim());
    }

    @Test
    public void aLoadedPageGetsTheUserInfoAsItIs() {
        WebActivity page = companyPage();
        // The name holds a double quote, a single quote and a backslash, the characters that could
        // break the quoted script argument.
        AppManager.shared.getUserModel().realname = "张\"立'\\";
        // Calling onPageFinished directly makes the page's client send the init script as if
        // loading had just completed.
        shadowOf(inner(page)).getWebViewClient().onPageFinished(inner(page), shadowOf(inner(page)).getLastLoadedUrl());
        String script = lastScript(page);
        assertTrue(script.startsWith("init('"));
        // read the quoted text as the page's script does: a backslash keeps the character after it
        String quoted = script.substring("init('".length(), script.length() - "')".length());
        StringBuilder read = new StringBuilder();
        // Drops each backslash and keeps the character after it, so an escaped quote reads as a
        // plain quote. The result must parse as JSON whose realname equals the name set above.
        for (int i = 0; i < quoted.length(); i++) read.append(quoted.charAt(i) == '\\' ? quoted.charAt(++i) : quoted.charAt(i));
        assertEquals("张\"立'\\", JsonParser.parseString(read.toString()).getAsJsonObject().get("realname").getAsString());
    }

    private static File picture(Activity page) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG saved in the cache directory gives the gallery pick a real file to return.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(page.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png.toByteArray());
        }
        return file;
    }

    /** The page asks to upload; the user picks a picture from the gallery. */
    private static void pickToUpload(WebActivity page, File picture, String tokenUrl) throws Exception {
        // navId n1 comes back later as the first argument of uploadImageClick.
        call(page, "uploadImage", "{\"tokenUrl\":\"" + tokenUrl + "\",\"navId\":\"n1\",\"clipping\":0}");
        ShadowDialog.getLatestDialog().findViewById(R.id.wod_tv_get_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The file's Uri is delivered as the gallery result, which starts the upload through
        // tokenUrl.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void theBridgeUploadStoresThePictureAndHandsItsKeyToThePage() throws Exception {
        WebActivity page = companyPage();
        File picture = picture(page);
        // The token address sits on the server named by the hr.server system property.
        pickToUpload(page, picture, System.getProperty("hr.server") + "/upload/token");
        AppRun.waitFor(() -> lastScript(page).startsWith("uploadImageClick("));
        String script = lastScript(page);
        // The script has the form uploadImageClick('n1','key'), so the key lies between that
        // prefix and the final two characters. The stored bytes must equal the file's.
        String key = script.substring("uploadImageClick('n1','".length(), script.length() - 2);
        assertArrayEquals(java.nio.file.Files.readAllBytes(picture.toPath()), StandIn.server().files.get(key));
    }

    @Test
    public void anUploadWithoutATokenToastsAndTellsThePageNothing() throws Exception {
        WebActivity page = companyPage();
        // The /upload/none path gives no token, so the upload ends in the failure toast and no
        // uploadImageClick script is sent.
        pickToUpload(page, picture(page), System.getProperty("hr.server") + "/upload/none");
        AppRun.waitFor(() -> "图片上传失败".equals(AppRun.lastToast()));
        assertFalse(lastScript(page).startsWith("uploadImageClick("));
    }

    @Test
    public void theBridgeShareReachesTheSharePanel() throws Exception {
        WebActivity page = companyPage();
        call(page, "share", "{\"title\":\"劳务公司\",\"text\":\"推荐\",\"url\":\"http://app.hrportal.example/app.html#/detail/labor/x/info\",\"images\":\"a.png\"}");
        AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.screenText(page).contains("分享到\n新浪微博\nQQ\n微信\n微信朋友圈"));
        // Item 2 of the panel is 微信, counting from 新浪微博. Without that client installed, the app
        // toasts instead of sharing.
        panel.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未安装微信客户端", AppRun.lastToast());
    }

    @Test
    public void thePhotoViewerShowsEachPictureAndPages() {
        MainActivity main = AppRun.login("13800000001", "123456");
        ArrayList<String> keys = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The pictures are 4, 5 and 6 pixels square, so the three keys hold different bytes.
            Bitmap.createBitmap(4 + i, 4 + i, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            keys.add("hmPhoto" + i + ".png");
            StandIn.server().files.put(keys.get(i), png.toByteArray());
        }
        // The pager keeps one page on each side by default, so starting at index 1 creates all
        // three pages. Moving to 2 later drops page 0, leaving two children.
        PhotoViewActivity.start(main, keys, 1);
        PhotoViewActivity photos = AppRun.next(PhotoViewActivity.class);
        ViewPager pager = photos.findViewById(R.id.vp_images);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        AppRun.waitFor(() -> shown(pager) == 3);

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        AppRun.waitFor(() -> pager.getChildCount() == 2 && shown(pager) == 2);

        // The right button fetches the shown picture. The loop idles the main looper for a second
        // of real time while the result arrives, then checks that no failure toast was shown.
        photos.findViewById(R.id.tv_btn_right).performClick();
        long fetched = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < fetched) shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("图片下载失败", AppRun.lastToast());
    }

    /** Pages of the pager whose picture has arrived. */
    private static int shown(ViewPager pager) {
        int shown = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page counts once its pv_image has a drawable, meaning its picture has been fetched
            // and set.
            if (((ImageView) pager.getChildAt(i).findViewById(R.id.pv_image)).getDrawable() != null) shown++;
        }
        return shown;
    }

    @Test
    public void theMallAppOpensTheMallPage() {
        MainActivity main = AppRun.login("13800000011", "123456");
        // This app code leads to MallActivity, whose inner web view must have loaded the mall
        // page.
        HomeFragment.goToApp(main, 201000, true);
        MallActivity mall = AppRun.next(MallActivity.class);
        assertNotNull(inner(mall));
        assertEquals("http://mall.example/", shadowOf(inner(mall)).getLastLoadedUrl());
    }
}
