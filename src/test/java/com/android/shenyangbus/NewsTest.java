/*
 * Exercises the news tab the main screen opens on. It covers bus news with a weather header,
 * opening an item as HTML in a WebView, paging by dragging the list up, refreshing by pulling it
 * down, and the local-news feed, which pages by cursor. Row counts come from the adapter that
 * HeaderViewListAdapter wraps, where each row holds two items. Waits go through idleUntil or
 * dragUntil. Further tests check late, missing and stale answers by holding AppServer's class
 * lock, stopping the server, or putting a bare socket in its place. One test checks loading on a
 * device with Wi-Fi only.
 */
package com.android.shenyangbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.android.entity.PinglunEntity;
import com.android.stubserver.AppServer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The news tab the app opens on, paged and refreshed by dragging its list as a finger would. */
public class NewsTest extends JobTest {
    @Test
    public void busNewsWithWeatherPagesToEndRefreshesAndOpens() {
        // No tab is pressed: news is the current tab right after startMain.
        NewsActivity news = (NewsActivity) startMain().getCurrentActivity();
        ListView list = news.findViewById(R.id.news_listview);
        // Five rows of two items hold up to ten items of the first page.
        idleUntil(() -> rows(list) == 5);
        assertEquals("多云转晴  17℃~28℃", text(news, R.id.news_header_todaytemp));
        assertEquals("23℃", text(news, R.id.news_header_currenttemp));
        // One footer is shown while more pages remain.
        assertEquals(1, list.getFooterViewsCount());

        // Child 1 is the row at position 1. Its right half opens that row's second news item.
        list.getChildAt(1).findViewById(R.id.news_item_layout_right).performClick();
        BusNewsActivity opened = next(news);
        // The page is read from the data last passed to loadDataWithBaseURL.
        String html = shadowOf((WebView) opened.findViewById(R.id.busnews_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("10路临时改道通知"));
        assertTrue(html.contains("因道路施工，10路途经青年大街段临时改道"));

        // An upward drag loads the next page. Twelve items at two per row make six rows.
        dragUntil(list, -300, () -> rows(list) == 6);
        assertEquals(0, list.getFooterViewsCount()); // all 12 loaded: no more pages

        // A 600 px pull down from the top reloads page 1, which gives five rows and brings the
        // footer back.
        dragUntil(list, 600, () -> rows(list) == 5); // pull to refresh: page 1 again
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void localNewsByBannerPagesByCursorAndOpens() {
        NewsActivity news = (NewsActivity) startMain().getCurrentActivity();
        ListView list = news.findViewById(R.id.news_listview);
        idleUntil(() -> rows(list) == 5);
        // The banner switches the list to the local feed, which shows three rows.
        news.findViewById(R.id.news_header_layout_locnews).performClick();
        idleUntil(() -> rows(list) == 3);
        // item() indexes items, not rows, so index 0 is the first local item.
        assertEquals("浑河沿岸步道全线贯通", item(list, 0));

        // The left half of row 1 opens its first item.
        list.getChildAt(1).findViewById(R.id.news_item_layout_left).performClick();
        LocNewsActivity opened = next(news);
        WebView web = opened.findViewById(R.id.locnews_webview);
        // The local page is loaded in the background, so the wait ends when its HTML is handed to
        // the WebView.
        idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("浑河沿岸步道全线贯通"));
        assertTrue(html.contains("src='http://api.example/pic/loc1b.png'"));
        assertTrue(html.contains("沿线设有十处休息驿站，市民可骑行或步行游览。"));

        dragUntil(list, -300, () -> rows(list) == 4);
        // Index 5 is the first item after the first page, so that page filled indexes 0 to 4 in
        // three rows, the third one half full. Items 5 and 6 make the count four rows.
        assertEquals("老街区改造完工", item(list, 5)); // the page after cursor "5"
        assertEquals("夜市开放时间公布", item(list, 6));
    }

    @Test
    public void busNewsTextWithAngleBracketsShowsAsText() {
        // The entity is built by hand, so the page is checked without the list or the server.
        PinglunEntity entity = new PinglunEntity();
        entity.title = "10路<B线>临时改道";
        entity.content = "首班车6:00 & 末班车<22:00>";
        BusNewsActivity opened = Robolectric.buildActivity(BusNewsActivity.class,
                new Intent().putExtra("busNews", entity)).setup().get();
        String html = shadowOf((WebView) opened.findViewById(R.id.busnews_webview)).getLastLoadDataWithBaseURL().data;
        // The brackets and the ampersand must reach the HTML as entities, so they show as text and
        // are not read as markup.
        assertTrue(html.contains("10路&lt;B线&gt;临时改道"));
        assertTrue(html.contains("首班车6:00 &amp; 末班车&lt;22:00&gt;"));
    }

    @Test
    public void switchingFeedWhileAPageLoadsShowsOnlyTheNewFeed() throws Exception {
        NewsActivity news = (NewsActivity) startMain().getCurrentActivity();
        ListView list = news.findViewById(R.id.news_listview);
        idleUntil(() -> rows(list) == 5);
        // the server stand-in answers under its class's lock: holding it keeps the requests in flight
        synchronized (Class.forName(AppServer.class.getName(), true, ClassLoader.getSystemClassLoader())) {
            news.findViewById(R.id.news_header_layout_locnews).performClick();
            // idle() runs the messages already due on the main looper without moving its clock,
            // which is enough for the click's request to start.
            shadowOf(Looper.getMainLooper()).idle(); // the local page's request starts
            news.findViewById(R.id.news_header_layout_busnews).performClick(); // back before it arrives
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the bus rows are back, ten further 50 ms idles give the late local page time to
        // arrive. The checks then show it did not replace them.
        idleUntil(() -> rows(list) >= 5);
        for (int i = 0; i < 10; i++) {
            idle(50); // time for the local page to arrive as well
        }
        assertEquals(5, rows(list));
        assertEquals("地铁二号线接驳公交今起开通", item(list, 0));
    }

    @Test
    public void leavingLocalNewsBeforeItsLoadFailsShowsNoAlert() throws Exception {
        NewsActivity news = (NewsActivity) startMain().getCurrentActivity();
        ListView list = news.findViewById(R.id.news_listview);
        idleUntil(() -> rows(list) == 5);
        news.findViewById(R.id.news_header_layout_locnews).performClick();
        idleUntil(() -> rows(list) == 3);
        list.getChildAt(1).findViewById(R.id.news_item_layout_left).performClick();
        // With AppServer stopped, the socket bound below on loopback port 80 takes the page's
        // request and never answers it.
        AppServer.stop();
        // in its place a listener that takes the page's request and hangs up, unanswered, when closed
        try (ServerSocket hangUp = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"))) {
            ActivityController<LocNewsActivity> opened = Robolectric.buildActivity(LocNewsActivity.class,
                    shadowOf(news).getNextStartedActivity()).create().start().resume();
            shadowOf(Looper.getMainLooper()).idle(); // its request starts
            // Back is pressed and the activity destroyed inside the try block, so the socket
            // closes, and the request fails, only after the page is gone.
            opened.get().findViewById(R.id.top_view_left).performClick();
            opened.pause().stop().destroy();
        }
        for (int i = 0; i < 10; i++) {
            idle(50);
        }
        // the page's own progress dialog is still the last one shown: no failure alert after it
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void noServerAnswerGivesAlert() throws Exception {
        // The server is stopped before the main screen exists, so the first news request gets no
        // answer.
        AppServer.stop();
        startMain();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("暂时未能与服务器联系，请稍候重试",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A tablet with Wi-Fi and no mobile radio loads the news as well. */
    @Test
    public void wifiOnlyDeviceLoadsNews() {
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // Mobile has no network info at all, and only Wi-Fi is connected.
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        NewsActivity news = (NewsActivity) startMain().getCurrentActivity();
        ListView list = news.findViewById(R.id.news_listview);
        idleUntil(() -> rows(list) == 5);
    }

    /** Rows of news (two items a row) the list's adapter holds. */
    private static int rows(ListView list) {
        // getWrappedAdapter skips the header and footer views, so its count is rows of items only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Title of the news item at index (the adapter's items, two to a row). */
    private static String item(ListView list, int index) {
        // The wrapped adapter's getItem indexes single items, two to each row.
        return ((PinglunEntity) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(index)).title;
    }

    private static String text(Activity in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** Drags the list by dy pixels (negative: up) a few times, as a finger would, until done holds. */
    private static void dragUntil(ListView list, int dy, BooleanSupplier done) {
        // At most five drags are made. After that, idleUntil's ten-second deadline applies.
        for (int i = 0; i < 5 && !done.getAsBoolean(); i++) {
            long t = SystemClock.uptimeMillis();
            // The finger starts 10 px inside the edge it moves away from. For dy = -300 it goes
            // from height - 10 up to height - 310.
            float x = list.getWidth() / 2f, y = dy < 0 ? list.getHeight() - 10 : 10;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int j = 1; j <= 10; j++) {
                // Ten moves, 100 ms apart, each cover a tenth of dy, for example -30 px each when
                // dy is -300.
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + j * 100, MotionEvent.ACTION_MOVE, x, y + dy * j / 10f, 0));
            }
            // The finger lifts at the final point, 2000 ms after touching down.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
            // The 500 ms of looper time lets the load or refresh set off by the drag begin before
            // the next check.
            idle(500);
        }
        idleUntil(done);
    }
}
