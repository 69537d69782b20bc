/*
 * Drives the About screen's two feedback paths against the stub AppServer. It reads the outcome
 * from the latest alert dialog and from what the server recorded. Each screen is opened from a
 * fresh AboutActivity, and activity changes and waiting are done through helpers inherited from
 * JobTest.
 */
package com.android.shenyangbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.webkit.WebView;
import android.widget.EditText;
import com.android.stubserver.AppServer;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Feedback from AboutActivity, typed in FanKuiActivity or sent by the help page's script. */
public class AboutTest extends JobTest {

    private static <T extends android.app.Activity> T open(int button) {
        // Makes a new AboutActivity on each call, so a test that opens two screens has two About
        // activities behind them.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(button).performClick();
        return next(about);
    }

    private static String message() {
        // String.valueOf turns a null message into the text null, so a missing message fails the
        // comparison instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Waits for the alert that follows the sending's progress dialog and gives its message. */
    private static String answer() {
        // Holds the dialog showing before the send. A ProgressDialog is an AlertDialog too, so it
        // is skipped while waiting.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return message();
    }

    private static String sent() {
        // Only the first recorded feedback is read, since each test here has at most one send that
        // succeeds.
        Map<String, String> f = AppServer.feedback.get(0);
        return f.get("nick") + " " + f.get("system") + " " + f.get("version") + " " + f.get("text");
    }

    @Test
    public void feedbackReachesServer() {
        FanKuiActivity fankui = open(R.id.about_fankui_btn);
        fankui.findViewById(R.id.top_view_right).performClick();
        // An empty content is refused with an alert before anything is sent.
        assertEquals("请您输入反馈内容!", message());

        ((EditText) fankui.findViewById(R.id.fankui_lianxifangshi_edit)).setText("qq 10001");
        ((EditText) fankui.findViewById(R.id.fankui_content_edit)).setText("希望增加夜班车");
        fankui.findViewById(R.id.top_view_right).performClick();
        idleUntil(() -> "感谢您的反馈!".equals(message()));
        // The contact field is sent as nick.
        assertEquals("qq 10001 1 1.6 希望增加夜班车", sent());
    }

    @Test
    public void helpPageScriptSendsFeedback() throws Exception {
        HelpActivity help = open(R.id.about_start_bg);
        WebView web = (WebView) help.findViewById(R.id.help_webview);
        assertEquals("http://help.example/mobile/help/androidhelp.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Robolectric's WebView runs no script: call the object the page's button calls
        HelpActivity.JsObj page = (HelpActivity.JsObj) shadowOf(web).getJavascriptInterface("sendfeedback");
        Thread bridge = new Thread(() -> page.sendMessage("")); // the page calls in on the WebView's own thread
        bridge.start();
        bridge.join();
        // After join, idle lets the UI work posted by the call run.
        idle(50);
        assertEquals("反馈内容不能为空", message());
        assertTrue(AppServer.feedback.isEmpty());

        page.sendMessage("帮助页很清楚");
        idleUntil(() -> "感谢您的反馈!".equals(message()));
        // With no contact given, the nick is 匿名用户.
        assertEquals("匿名用户 1 1.6 帮助页很清楚", sent());
    }

    @Test
    public void failedSendIsNotThanked() throws Exception {
        FanKuiActivity fankui = open(R.id.about_fankui_btn);
        HelpActivity help = open(R.id.about_start_bg);
        // Both screens are opened first, so the server is down for both sends.
        AppServer.stop(); // the network is down
        ((EditText) fankui.findViewById(R.id.fankui_content_edit)).setText("希望增加夜班车");
        fankui.findViewById(R.id.top_view_right).performClick();
        assertEquals("发送失败，请稍候重试", answer());

        WebView web = (WebView) help.findViewById(R.id.help_webview);
        ((HelpActivity.JsObj) shadowOf(web).getJavascriptInterface("sendfeedback")).sendMessage("帮助页很清楚");
        assertEquals("发送失败，请稍候重试", answer());
    }
}
