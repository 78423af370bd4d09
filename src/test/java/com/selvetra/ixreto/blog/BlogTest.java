/*
 * Exercises the forum: posting with a topic and picture, replying, praising, sharing, deleting and
 * searching. It drives the app's views under Robolectric and checks both the screens and the rows
 * in StandIn.server(). Posts are put straight into the server's blogs table with newBlog, dated an
 * hour ahead so they top the newest-first list. forum signs in and opens the 工友圈 tab, and
 * firstTitle and currentList read the pager's visible page. The editor's WebView is driven by
 * hand: pickPicture fires onPageFinished, and editorText feeds in the callback URL the page would
 * load. confirm and returnResult replay a dialog tap and a finished screen's result.
 */
package com.selvetra.ixreto.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.blog.BlogAddActivity;
import com.selvetra.ixreto.ui.blog.BlogDetailActivity;
import com.selvetra.ixreto.ui.blog.BlogSearchActivity;
import com.selvetra.ixreto.ui.list.AfProjectSelectActivity;
import com.selvetra.ixreto.util.ImageUtil;
import com.yancy.gallerypick.config.GalleryPickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import hrstub.StubServer;

/** The forum (job 18): the work tab of contractors and workers, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {

    /** Posts under a topic with a picture: first under that topic, found by a word of its text only. */
    @Test
    public void postWithPictureShowsFirstUnderItsTopicAndInSearch() throws Exception {
        MainActivity main = forum("13800000031");
        AppRun.clickText(main.getWindow().getDecorView(), "发布");
        BlogAddActivity add = AppRun.next(BlogAddActivity.class);

        add.findViewById(R.id.tv_btn_right).performClick();
        // Publishing with nothing filled in is refused first for the missing topic.
        assertEquals("请选择话题", AppRun.lastToast());

        add.findViewById(R.id.rl_topic_container).performClick();
        AppRun.waitForStart(); // before the topics are in, the picker opens once they come
        AfProjectSelectActivity topics = AppRun.next(AfProjectSelectActivity.class);
        // The topic picker offers no 全部 entry, which would stand for all topics.
        assertFalse(AppRun.text(topics.getWindow().getDecorView()).contains("全部"));
        // the picker's search finds the first topic too
        View topicRows = topics.findViewById(R.id.rv_main);
        ((TextView) topics.findViewById(R.id.et_search)).setText("经验");
        // The exact match proves that the search leaves just the one topic row.
        AppRun.waitFor(() -> AppRun.text(topicRows).equals("经验分享\n"));
        ((TextView) topics.findViewById(R.id.et_search)).setText("");
        AppRun.waitFor(() -> AppRun.text(topicRows).contains("工地生活"));
        AppRun.clickText(topics.getWindow().getDecorView(), "工地生活");
        // Robolectric doesn't pass a finished activity's result back to its caller, so the
        // picker's result is delivered to the add screen by hand.
        returnResult(add, topics);
        assertEquals("工地生活", AppRun.text(add.findViewById(R.id.tv_select_topic)).trim());

        // The nanoTime suffix keeps the title unique among posts left by earlier runs, so a title
        // match finds this post only.
        String title = "塔吊下面的午饭" + System.nanoTime();
        ((TextView) add.findViewById(R.id.et_title)).setText(title);
        String picture = pickPicture(add);
        editorText(add, "<p>盒饭里有红烧肉</p><img src=\"" + picture + "\">");
        add.findViewById(R.id.tv_btn_right).performClick();
        // The add screen finishes once the server has taken the post, which is what the wait
        // checks.
        AppRun.waitFor(add::isFinishing);

        AppRun.clickText(main.getWindow().getDecorView(), "工地生活");
        AppRun.waitFor(() -> title.equals(firstTitle(main)));
        // The post carries a picture, so its row shows the cover view.
        assertEquals(View.VISIBLE, currentList(main).getChildAt(0).findViewById(R.id.iv_cover).getVisibility());

        AppRun.clickText(main.getWindow().getDecorView(), "搜索");
        BlogSearchActivity search = AppRun.next(BlogSearchActivity.class);
        search(search, "红烧肉");
        // A word from the body alone finds the post, and a word it lacks must return other posts
        // without it.
        AppRun.waitFor(() -> title.equals(firstTitle(search.findViewById(R.id.rv_main))));
        search(search, "钢筋绑扎");
        AppRun.waitFor(() -> !title.equals(firstTitle(search.findViewById(R.id.rv_main))));
        assertFalse(AppRun.text(search.findViewById(R.id.rv_main)).contains(title));
    }

    /** On one's own post: reply, praise (counted once), delete the reply, then the post. */
    @Test
    public void replyPraiseAndDeleteOnOwnPost() {
        // The post is seeded under author u21. The visible tv_btn_right delete button below shows
        // that the signed-in user owns it.
        JsonObject blog = newBlog("u21", "收工后一起打球" + System.nanoTime());
        MainActivity main = forum("13800000021");
        AppRun.waitFor(() -> StubServer.str(blog, "title").equals(firstTitle(main)));
        currentList(main).getChildAt(0).performClick();
        BlogDetailActivity detail = AppRun.next(BlogDetailActivity.class);
        ListView replies = detail.findViewById(R.id.lv_main);
        AppRun.waitFor(() -> AppRun.text(replies).contains("收工后一起打球"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_btn_right).getVisibility());

        detail.findViewById(R.id.tv_reply_btn).performClick();
        // An empty reply is refused with a toast before any request is made.
        assertEquals("请输入评论内容", AppRun.lastToast());
        // Tapping the hint opens the reply input that the text goes into.
        detail.findViewById(R.id.tv_commit_hint).performClick();
        ((TextView) detail.findViewById(R.id.et_reply_input)).setText("我带篮球");
        detail.findViewById(R.id.tv_reply_btn).performClick();
        AppRun.waitFor(() -> AppRun.text(replies).contains("我带篮球"));

        TextView praise = detail.findViewById(R.id.tv_zan_btn);
        praise.performClick();
        AppRun.waitFor(() -> "1".contentEquals(praise.getText()));
        praise.performClick();
        // A second praise is refused with a toast. The count stays 1 both on screen and in the
        // server row.
        AppRun.waitFor(() -> "您已经点过赞了".equals(AppRun.lastToast()));
        assertEquals("1", praise.getText().toString());
        assertEquals(1, StubServer.num(blog, "praiseCount"));

        AppRun.clickText(replies, "删除");
        confirm();
        AppRun.waitFor(() -> !AppRun.text(replies).contains("我带篮球"));
        // Deleting a reply leaves its row in the table with status 0, while deleting the post
        // removes the row, as the check after the second confirm shows.
        assertEquals(0, StubServer.num(StandIn.server().find("blogReplies", "workerArticleId", StubServer.str(blog, "id")), "status"));

        detail.findViewById(R.id.tv_btn_right).performClick();
        confirm();
        AppRun.waitFor(detail::isFinishing);
        assertNull(StandIn.server().find("blogs", "id", StubServer.str(blog, "id")));
        // Once the post is gone, the forum list no longer leads with its title.
        AppRun.waitFor(() -> !StubServer.str(blog, "title").equals(firstTitle(main)));
    }

    @Test
    public void resortingAPostWithoutRepliesShowsTheEmptyNoteOnce() {
        JsonObject blog = newBlog("u21", "无人回复" + System.nanoTime());
        BlogDetailActivity detail = openNewest(blog, "13800000021");
        ListView replies = detail.findViewById(R.id.lv_main);
        // the paging row and the note that there are no replies
        AppRun.waitFor(() -> replies.getFooterViewsCount() == 2);
        detail.findViewById(R.id.tv_filter).performClick();
        long end = System.currentTimeMillis() + 1000;
        // Waiting for a third footer could otherwise never end, so the wait is capped at one
        // second. The assertion then shows that re-sorting added no second note.
        AppRun.waitFor(() -> replies.getFooterViewsCount() > 2 || System.currentTimeMillis() > end);
        assertEquals(2, replies.getFooterViewsCount());
    }

    /** Sharing counts when the share starts, then tells that the platform can't be reached; another's post offers no delete. */
    @Test
    public void shareCountsAndReportsThePlatform() {
        JsonObject blog = newBlog("u31", "分享一下安全帽" + System.nanoTime());
        BlogDetailActivity detail = openNewest(blog, "13800000021");
        AppRun.waitFor(() -> AppRun.text(detail.findViewById(R.id.lv_main)).contains("分享一下安全帽"));
        // The post belongs to another user, so the delete button is INVISIBLE, and opening it
        // raised readCount to 1.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.tv_btn_right).getVisibility());
        assertEquals(1, StubServer.num(blog, "readCount"));

        detail.findViewById(R.id.tv_share_btn).performClick();
        // Picks item 2 of the share dialog. The share is counted before the platform is reached,
        // and the toast then names 微信.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AppRun.waitFor(() -> "1".contentEquals(((TextView) detail.findViewById(R.id.tv_share_btn)).getText()));
        assertEquals(1, StubServer.num(blog, "shareCount"));
        assertTrue(AppRun.lastToast(), AppRun.lastToast().contains("微信"));
    }

    /** Search words are kept in order, newest first, for the next search screen; clearing them is kept too. */
    @Test
    public void searchHistoryIsKept() {
        MainActivity main = forum("13800000031");
        AppRun.clickText(main.getWindow().getDecorView(), "搜索");
        BlogSearchActivity search = AppRun.next(BlogSearchActivity.class);
        search(search, "木工");
        search(search, "封顶");
        search.finish();
        // Calling callActivityOnStop after finish runs the screen's stop step, so what it keeps is
        // there when the next search screen opens.
        new android.app.Instrumentation().callActivityOnStop(search);

        AppRun.clickText(main.getWindow().getDecorView(), "搜索");
        BlogSearchActivity again = AppRun.next(BlogSearchActivity.class);
        // The history lists the last search first.
        assertEquals("封顶\n木工\n", AppRun.text(again.findViewById(R.id.ll_his_container)));
        AppRun.clickText(again.findViewById(R.id.ll_his_container), "木工");
        // Tapping a history word searches it again.
        AppRun.waitFor(() -> "木工班招两名熟练木工".equals(firstTitle(again.findViewById(R.id.rv_main))));

        again.findViewById(R.id.iv_delete).performClick();
        confirm();
        // The clearing is confirmed in a dialog, after which the history container is empty.
        assertEquals("", AppRun.text(again.findViewById(R.id.ll_his_container)));
    }

    private static MainActivity forum(String phone) {
        MainActivity main = AppRun.login(phone, "123456");
        AppRun.clickText(main.findViewById(R.id.home_tab_group), "工友圈");
        // A non-null first title means that the tab's first page has loaded.
        AppRun.waitFor(() -> firstTitle(main) != null);
        return main;
    }

    /** Signs in, waits for the post to top the forum and opens it. */
    private static BlogDetailActivity openNewest(JsonObject blog, String phone) {
        MainActivity main = forum(phone);
        AppRun.waitFor(() -> StubServer.str(blog, "title").equals(firstTitle(main)));
        currentList(main).getChildAt(0).performClick();
        return AppRun.next(BlogDetailActivity.class);
    }

    private static JsonObject newBlog(String userId, String title) {
        JsonObject blog = new JsonObject();
        // A nanoTime-based id keeps each seeded post distinct across tests and runs.
        blog.addProperty("id", "blT" + System.nanoTime());
        blog.addProperty("userId", userId);
        blog.addProperty("topicTypeId", 1);
        blog.addProperty("title", title);
        blog.addProperty("content", "<p>" + title + "</p>");
        // createTime is one hour ahead, so the post sorts before every post already there.
        blog.addProperty("createTime", System.currentTimeMillis() + 3600000);
        // The add holds the server object's monitor, so it is not interleaved with code that
        // synchronizes on the same object.
        synchronized (StandIn.server()) {
            StandIn.server().table("blogs").add(blog);
        }
        return blog;
    }

    private static RecyclerView currentList(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.vp_todo_main);
        // Takes the fragment of the pager's current page from the adapter and returns the rv_main
        // inside its view.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.rv_main);
    }

    private static String firstTitle(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.vp_todo_main);
        // Returns null until the pager and its adapter exist, so waitFor can poll this before the
        // forum tab is built.
        return pager == null || pager.getAdapter() == null ? null : firstTitle(currentList(main));
    }

    private static String firstTitle(RecyclerView list) {
        // Returns null while the list has no rows or its first row has no tv_title.
        View row = list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(R.id.tv_title);
        return row == null ? null : ((TextView) row).getText().toString();
    }

    private static void search(BlogSearchActivity search, String word) {
        TextView input = search.findViewById(R.id.et_search);
        input.setText(word);
        // Firing IME_ACTION_SEARCH runs the search as the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The album pick through GalleryPick: a picture file comes back and is uploaded for the editor. Returns its URL. */
    private static String pickPicture(BlogAddActivity add) throws Exception {
        WebView editor = add.findViewById(R.id.re_content_input);
        // Reports the editor page as loaded, which lets the editor's queued script calls go
        // through.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        // the editor's calls made before its page was ready retry every 100 ms: let them run now
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // The storage permission is granted up front, so picking goes on without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.findViewById(R.id.iv_pic_add).performClick();
        // Chooses the album entry of the picture source dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.perfectinfo_dialog_selectfromphotograph).performClick();
        GalleryPickActivity gallery = AppRun.next(GalleryPickActivity.class);
        // The gallery screen asks for content with ACTION_GET_CONTENT, and that intent is answered
        // below.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File file = File.createTempFile("pick", ".png");
        // A 40 by 30 PNG in a temp file serves as the picked picture.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        // Copies the file store's keys first, so the upload can be found as the one key that is
        // new afterwards.
        java.util.Set<String> before = new java.util.HashSet<>(StandIn.server().files.keySet());
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The editor page is asked to insert the picture, then to take focus again.
        AppRun.waitFor(() -> "javascript:RE.focus();".equals(shadowOf(editor).getLastEvaluatedJavascript()));
        for (String key : StandIn.server().files.keySet()) {
            // Returns the first key not there before, turned into its full URL.
            if (!before.contains(key)) return ImageUtil.getFullUrl(key);
        }
        throw new AssertionError("nothing uploaded");
    }

    /** What the editor page reports back after its text changes. */
    private static void editorText(BlogAddActivity add, String html) {
        WebView editor = add.findViewById(R.id.re_content_input);
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + Uri.encode(html));
    }

    private static void returnResult(Activity caller, Activity callee) {
        // Hands the callee's result code and intent to the caller under the intent that started
        // the callee.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper, so work posted by the positive button runs before the test goes
        // on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
