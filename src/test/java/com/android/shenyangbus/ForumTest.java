/*
 * Drives the forum screens end to end against the stub AppServer: the post and news tabs with
 * paging and pull-to-refresh, the reply list, writing a post with or without a photo, and posts
 * opened from a push notification. The helpers below find each screen's list and count its rows
 * without header and footer. They also make slow touch drags that scroll or pull the list, answer
 * the nickname dialog, and pass activity results back by hand through
 * ShadowActivity.receiveResult. Waiting is done with idle and idleUntil from JobTest.
 */
package com.android.shenyangbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import cn.jpush.android.api.JPushInterface;
import com.android.common.Constants;
import com.android.entity.PinglunEntity;
import com.android.stubserver.AppServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The forum opened from the news tab's right button, and a push opening a post. */
public class ForumTest extends JobTest {

    private static ChengKeShuoActivity openForum() {
        // The forum is reached from the news tab's right button, and its first page holds 10
        // posts.
        NewsActivity news = tab(startMain(), R.id.imageView4);
        news.findViewById(R.id.news_view_right).performClick();
        ChengKeShuoActivity cks = next(news);
        idleUntil(() -> rows(list(cks)) == 10);
        return cks;
    }

    private static ListView list(Activity a) {
        // Any activity other than the forum or the reply list is taken to be the push screen.
        return (ListView) a.findViewById(a instanceof ChengKeShuoActivity ? R.id.chengkeshuo_listview
                : a instanceof HuifuListActivity ? R.id.huifu_listview : R.id.push_listview);
    }

    /** Rows of the list's adapter (header and footer excluded). */
    private static int rows(ListView list) {
        // For example, a count of 12 with one header and one footer gives 10 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static PinglunEntity row(ListView list, int i) {
        // i is a row index, shifted past the header views to a list position.
        return (PinglunEntity) list.getItemAtPosition(i + list.getHeaderViewsCount());
    }

    private static View rowView(ListView list, int i) {
        return itemView(list, i + list.getHeaderViewsCount());
    }

    /** A finger drag on the view, slow enough to end without a fling. */
    private static void drag(View v, int fromY, int toY) {
        // Ten moves 50 ms apart cover the distance in the first 500 ms, then the finger rests
        // until the up at 1000 ms. For example, going from 790 to 10, each move goes 78 pixels up.
        long t = SystemClock.uptimeMillis();
        int x = v.getWidth() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, toY, 0));
        // Gives the scroll, and any load it starts, time to get going.
        idle(100);
    }

    /** Scrolls to the end of the list until the next page has come. */
    private static void pageDown(ListView list, int expectedRows) {
        // Makes at most ten drags, stopping as soon as enough rows are there, then waits for the
        // exact count.
        for (int i = 0; i < 10 && rows(list) < expectedRows; i++) {
            drag(list, list.getHeight() - 10, 10);
        }
        idleUntil(() -> rows(list) == expectedRows);
    }

    /** Pulls the list down from its top and lets go. */
    private static void pullToRefresh(ListView list) {
        // First scrolls back until the first position is visible, then one more drag from the top
        // pulls the header out.
        for (int i = 0; i < 10 && list.getFirstVisiblePosition() > 0; i++) {
            drag(list, 10, list.getHeight() - 10);
        }
        drag(list, 10, list.getHeight() - 10);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        return String.valueOf(shadowOf(alert()).getMessage());
    }

    /** Answers the nickname dialog shown the first time as a user would. */
    private static void nickname(String name) {
        // Gives the dialog time to appear. The first child of its view is the name field.
        idle(50);
        AlertDialog d = alert();
        assertEquals("有昵称，更精彩", String.valueOf(shadowOf(d).getTitle()));
        ((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setText(name);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The alert that the server could not be reached is up. */
    private static boolean failed() {
        // A null or hidden alert counts as not failed, so this can be polled.
        return alert() != null && alert().isShowing() && "暂时未能与服务器联系，请稍候重试".equals(message());
    }

    /** Opens the photo sheet of the send screen and presses one of its buttons. */
    private static void sheet(SendBbsActivity send, int button) {
        // Uses the same focus steps as the photo post test, before the camera button opens the
        // sheet popup.
        send.findViewById(R.id.send_bbs_content_edit).requestFocus();
        shadowOf(send).setCurrentFocus(send.getWindow().getDecorView().findFocus());
        send.findViewById(R.id.send_bss_camera).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The sheet is the application's latest popup window.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        idle(50);
    }

    private static SendBbsActivity write(ChengKeShuoActivity cks) {
        cks.findViewById(R.id.cks_view_right).performClick();
        return next(cks);
    }

    /** Waits for "发送成功", presses its button and hands the result to the forum as Android would. */
    private static void sent(ChengKeShuoActivity cks, SendBbsActivity send) {
        // Waits for a showing 发送成功 alert. Its button finishes the send screen.
        idleUntil(() -> alert().isShowing() && "发送成功".equals(message()));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertTrue(send.isFinishing());
        // The send screen's result code and intent go to the forum's onActivityResult, with a
        // SendBbsActivity intent as the request.
        shadowOf(cks).receiveResult(new Intent(cks, SendBbsActivity.class),
                shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
    }

    @Test
    public void postsAndNewsPageAndRefresh() {
        ChengKeShuoActivity cks = openForum();
        ListView list = list(cks);
        // Posts come newest first, counting down from 212.
        assertEquals("212", row(list, 0).id);
        // pic_location is filled only after the picture is cached, as bbs212.png_ in
        // IMAGE_CACHE_PATH.
        idleUntil(() -> row(list, 0).pic_location != null && !row(list, 0).pic_location.isEmpty());
        assertTrue(new File(Constants.IMAGE_CACHE_PATH, "bbs212.png_").isFile());
        assertEquals(row(list, 0).pic_location, Constants.IMAGE_CACHE_PATH + "/bbs212.png_");
        // Gives the row time to show the cached bitmap before its top-left pixel is read.
        idle(50);
        Bitmap shown = ((BitmapDrawable) ((ImageView) rowView(list, 0).findViewById(R.id.cks_item_image)).getDrawable()).getBitmap();
        assertEquals(0xffef6c00, shown.getPixel(0, 0)); // the server's picture for post 212

        // The second page brings 2 more posts, ending at 201.
        pageDown(list, 12);
        assertEquals("201", row(list, 11).id);
        // A refresh goes back to the first page alone.
        pullToRefresh(list);
        idleUntil(() -> rows(list) == 10);
        assertEquals("212", row(list, 0).id);

        cks.findViewById(R.id.busnews_btn).performClick();
        // Both tabs hold 10 rows, so the wait also needs cellindex 0 on the first row to know the
        // news has arrived.
        idleUntil(() -> rows(list) == 10 && row(list, 0).cellindex == 0);
        assertEquals("112", row(list, 0).id);
        pageDown(list, 12);
        assertEquals("101", row(list, 11).id);
        // Back on posts, only the first page shows, without the paged rows.
        cks.findViewById(R.id.bbsmessges_btn).performClick();
        idle(50);
        assertEquals(10, rows(list));
        assertEquals("212", row(list, 0).id);
    }

    @Test
    public void rowOpensRepliesAndTakesOne() {
        ChengKeShuoActivity cks = openForum();
        rowView(list(cks), 0).performClick();
        HuifuListActivity huifu = next(cks);
        ListView replies = list(huifu);
        // Row 0 is the post itself, and rows 1 onward are its first 10 replies.
        idleUntil(() -> rows(replies) == 11);
        assertEquals("前面路口堵车了。", row(replies, 1).content);

        type(huifu, R.id.huifu_send_edittext, "谢谢提醒");
        huifu.findViewById(R.id.huifu_send_button).performClick();
        // The first send asks for a nickname.
        nickname("乘客甲");
        idleUntil(() -> rows(replies) == 12);
        // The new reply goes in at row 1, above the older ones, and the post's count becomes 12.
        assertEquals("谢谢提醒", row(replies, 1).content);
        assertEquals("12", row(replies, 0).huifucount);
        Map<String, String> sent = AppServer.replies.get(AppServer.replies.size() - 1);
        // The recorded request carries 2 as biaoshi, the post id 212, the nickname and the text.
        assertEquals("2 212 乘客甲 谢谢提醒", sent.get("biaoshi") + " " + sent.get("id") + " " + sent.get("nickname") + " " + sent.get("content"));

        // Leaving the replies hands the new count back, so the forum row shows 12 before any
        // reload.
        huifu.findViewById(R.id.top_view_left).performClick();
        shadowOf(cks).receiveResult(new Intent(cks, HuifuListActivity.class),
                shadowOf(huifu).getResultCode(), shadowOf(huifu).getResultIntent());
        assertEquals("12", row(list(cks), 0).huifucount);
        // After a refresh the count comes from the server and is drawn as 评论(12).
        pullToRefresh(list(cks));
        idleUntil(() -> rows(list(cks)) == 10);
        idle(50);
        assertEquals("评论(12)", ((TextView) rowView(list(cks), 0).findViewById(R.id.cks_item_pinglun)).getText().toString());
    }

    @Test
    public void textAndPhotoPostsTopTheList() throws Exception {
        ChengKeShuoActivity cks = openForum();
        ListView list = list(cks);
        SendBbsActivity send = write(cks);
        type(send, R.id.send_bbs_line_edit, "10路");
        type(send, R.id.send_bbs_content_edit, "车上很干净");
        send.findViewById(R.id.top_view_right).performClick();
        // The nickname given here is kept, and the later post sends without the dialog.
        nickname("乘客甲");
        sent(cks, send);
        idleUntil(() -> rows(list) == 10 && "车上很干净".equals(row(list, 0).content));
        // The post's title is the nickname.
        assertEquals("乘客甲 10路", row(list, 0).title + " " + row(list, 0).busline);

        send = write(cks);
        type(send, R.id.send_bbs_content_edit, "拍到的公交车");
        send.findViewById(R.id.send_bbs_content_edit).requestFocus();
        // Robolectric's Activity.getCurrentFocus is a plain field: give it the window's focused view
        shadowOf(send).setCurrentFocus(send.getWindow().getDecorView().findFocus());
        send.findViewById(R.id.send_bss_camera).performClick();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sheet_camera_btn).performClick();
        idle(50);
        // the camera writes its photo where it was asked to
        IntentForResult camera = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo path comes from the camera intent's EXTRA_OUTPUT and must lie in
        // IMAGE_CAMERA_PATH.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(Constants.IMAGE_CAMERA_PATH, photo.getParent());
        photo.getParentFile().mkdirs();
        // A blue 434 by 648 JPEG plays the part of the camera's shot.
        Bitmap shot = Bitmap.createBitmap(434, 648, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(send).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // the cropper reads it and hands back the cropped picture
        IntentForResult crop = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(113, crop.requestCode);
        // The cropped picture is the file scaled to half size, 217 by 324, sent back in the data
        // extra.
        Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(crop.intent.getData().getPath()), 217, 324, true);
        shadowOf(send).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        idle(50);
        assertEquals(View.VISIBLE, send.findViewById(R.id.send_bbs_imagebg_layout).getVisibility());
        // The file as it stands before the send is what the server should store and send back.
        byte[] upload = Files.readAllBytes(photo.toPath());

        send.findViewById(R.id.top_view_right).performClick();
        sent(cks, send);
        idleUntil(() -> rows(list) == 10 && "拍到的公交车".equals(row(list, 0).content) && row(list, 0).pic_location != null
                && !row(list, 0).pic_location.isEmpty());
        // With no bus line entered, busline shows as ......
        assertEquals("乘客甲 ......", row(list, 0).title + " " + row(list, 0).busline);
        assertTrue(row(list, 0).pic.startsWith("http://bbs-server.example/"));
        // The cached copy of the downloaded picture must match the photo file byte for byte.
        assertArrayEquals(upload, Files.readAllBytes(new File(row(list, 0).pic_location).toPath()));
        // The earlier text post is now second.
        assertEquals("车上很干净", row(list, 1).content);
    }

    @Test
    public void pushOpensPostAndTakesReply() {
        Application app = RuntimeEnvironment.getApplication();
        // An opened notification whose extra names post 208 starts PushMessageActivity, and the
        // started intent is then built into the activity by hand.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.android.shenyangbus")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"mid\":\"208\"}"));
        idle(50);
        Intent opened = shadowOf(app).getNextStartedActivity();
        PushMessageActivity push = Robolectric.buildActivity(PushMessageActivity.class, opened).setup().get();
        ListView list = list(push);
        // These rows are the post and its single reply.
        idleUntil(() -> rows(list) == 2);
        assertEquals("拍到一张夕阳下的公交车。", row(list, 0).content);
        assertEquals("拍得真好看。", row(list, 1).content);

        type(push, R.id.push_send_edittext, "同感");
        push.findViewById(R.id.push_send_button).performClick();
        // An empty nickname is sent as 沈阳好市民.
        nickname("");
        idleUntil(() -> rows(list) == 3);
        assertEquals("同感", row(list, 1).content);
        Map<String, String> sent = AppServer.replies.get(AppServer.replies.size() - 1);
        assertEquals("2 208 沈阳好市民 同感", sent.get("biaoshi") + " " + sent.get("id") + " " + sent.get("nickname") + " " + sent.get("content"));
    }

    @Test
    public void mistakesGetAlerts() throws Exception {
        ChengKeShuoActivity cks = openForum();
        // Row 1 is a post with no replies, so its list has only the post row.
        rowView(list(cks), 1).performClick();
        HuifuListActivity huifu = next(cks);
        idleUntil(() -> rows(list(huifu)) == 1);
        int replies = AppServer.replies.size();
        huifu.findViewById(R.id.huifu_send_button).performClick();
        // An empty reply is refused with an alert.
        assertEquals("请您输入评论内容", message());

        SendBbsActivity send = write(cks);
        type(send, R.id.send_bbs_line_edit, "10路");
        send.findViewById(R.id.top_view_right).performClick();
        // A post with a line but no content gets the same alert.
        assertEquals("请您输入评论内容", message());
        // idle(200) gives any stray request time to reach the server before the counts are
        // checked. The server still holds its 12 posts.
        idle(200);
        assertEquals(replies, AppServer.replies.size());
        assertEquals(12, AppServer.posts.size());

        AppServer.stop();
        // With the server stopped, the refresh fails and the list is left empty.
        pullToRefresh(list(cks));
        idleUntil(() -> "暂时未能与服务器联系，请稍候重试".equals(message()));
        assertEquals(0, rows(list(cks)));
        // the refresh is over, failed as it is: the header no longer says it is refreshing
        TextView tips = (TextView) list(cks).findViewById(R.id.head_tipsTextView);
        idleUntil(() -> "下拉刷新".equals(tips.getText().toString()));
    }

    @Test
    public void tabLeftMidFetchKeepsItsPageToItself() {
        ChengKeShuoActivity cks = openForum();
        ListView list = list(cks);
        // news is asked for, and the user is back on the posts before it comes
        cks.findViewById(R.id.busnews_btn).performClick();
        cks.findViewById(R.id.bbsmessges_btn).performClick();
        // Twenty idles of 50 ms let any late news reply arrive.
        for (int i = 0; i < 20; i++) {
            idle(50);
        }
        // The posts page is intact from 212 to 203, and the next page still comes as posts, so the
        // news fetch did not move the posts' page count.
        assertEquals(10, rows(list));
        assertEquals("203", row(list, 9).id);
        pageDown(list, 12);
        assertEquals("201", row(list, 11).id);
    }

    @Test
    public void newsOpensWithoutPictureArea() {
        ChengKeShuoActivity cks = openForum();
        ListView list = list(cks);
        cks.findViewById(R.id.busnews_btn).performClick();
        idleUntil(() -> rows(list) == 10 && row(list, 0).cellindex == 0);
        rowView(list, 0).performClick();
        HuifuListActivity huifu = next(cks);
        // Once the news item's 3 rows are in, the first row's picture area is hidden.
        idleUntil(() -> rows(list(huifu)) == 3);
        assertEquals(View.GONE, rowView(list(huifu), 0).findViewById(R.id.hf_item_imagelayout).getVisibility());
    }

    /** The 11th reply is on page 2: asked for while the server is away, then again once it is back. */
    private static void failedPageIsAskedAgain(ListView list) throws Exception {
        AppServer.stop();
        // Drags up until the failure alert shows, ten tries at most.
        for (int i = 0; i < 10 && !failed(); i++) {
            drag(list, list.getHeight() - 10, 10);
        }
        idleUntil(() -> failed());
        // Dismisses the alert before the server returns, then the same page must load: row 11 is
        // the 11th reply.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppServer.start();
        pageDown(list, 12);
        assertEquals("明天早点出门。", row(list, 11).content);
    }

    @Test
    public void repliesPageToTheLastAndFailedPageIsAskedAgain() throws Exception {
        ChengKeShuoActivity cks = openForum();
        rowView(list(cks), 0).performClick();
        HuifuListActivity huifu = next(cks);
        ListView replies = list(huifu);
        idleUntil(() -> rows(replies) == 11);
        // The post row plus 10 replies fill the first page.
        failedPageIsAskedAgain(replies);
    }

    @Test
    public void leavingRepliesWhileTheyLoadShowsNoAlert() throws Exception {
        ChengKeShuoActivity cks = openForum();
        AppServer.stop();
        // a server that takes the request and answers nothing until it goes away
        ServerSocket silent = new ServerSocket();
        silent.setReuseAddress(true);
        silent.bind(new InetSocketAddress("127.0.0.1", 80));
        AlertDialog progress;
        try {
            rowView(list(cks), 0).performClick();
            HuifuListActivity huifu = next(cks);
            // A progress dialog is up while the replies load.
            progress = alert();
            assertTrue(progress.isShowing());
            // Leaving while loading finishes the screen, and closing the socket afterwards ends
            // the request.
            huifu.findViewById(R.id.top_view_left).performClick();
            assertTrue(huifu.isFinishing());
        } finally {
            silent.close();
        }
        idleUntil(() -> !progress.isShowing());
        // No alert comes after the progress dialog closes, because the latest dialog is still that
        // progress dialog.
        assertSame(progress, alert());
    }

    @Test
    public void pushWithoutExtraOpensAndFailedPageIsAskedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.android.shenyangbus")
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        idle(50);
        assertEquals(PushMessageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.android.shenyangbus")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"mid\":\"212\"}"));
        idle(50);
        PushMessageActivity push = Robolectric.buildActivity(PushMessageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = list(push);
        // These rows are post 212 with its first 10 replies.
        idleUntil(() -> rows(list) == 11);
        failedPageIsAskedAgain(list);
    }

    @Test
    public void cancelledPhotoLeavesTextPost() {
        ChengKeShuoActivity cks = openForum();
        ListView list = list(cks);
        SendBbsActivity send = write(cks);
        type(send, R.id.send_bbs_content_edit, "没拍成");
        sheet(send, R.id.sheet_camera_btn);
        IntentForResult camera = shadowOf(send).getNextStartedActivityForResult();
        // A cancelled camera leaves no picture, and the post still goes as text.
        shadowOf(send).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        send.findViewById(R.id.top_view_right).performClick();
        nickname("乘客甲");
        sent(cks, send);
        idleUntil(() -> rows(list) == 10 && "没拍成".equals(row(list, 0).content));

        send = write(cks);
        type(send, R.id.send_bbs_content_edit, "没裁成");
        sheet(send, R.id.sheet_albums_btn);
        IntentForResult album = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // A picked image goes on to the cropper, and cancelling the crop also leaves a text post.
        shadowOf(send).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        IntentForResult crop = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(113, crop.requestCode);
        shadowOf(send).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        send.findViewById(R.id.top_view_right).performClick();
        // No nickname dialog shows, because the one given for the first post is kept.
        sent(cks, send);
        idleUntil(() -> rows(list) == 10 && "没裁成".equals(row(list, 0).content));
    }
}
