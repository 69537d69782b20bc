/*
 * Checks that the splash leads to the main screen and that its tab buttons switch tabs. The splash
 * is run on the main looper's clock through idle, and the activity it starts is followed with
 * next. A third test ends the splash early and checks that it never starts the main screen.
 */
package com.android.shenyangbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The splash opens the main screen on the news tab, and the four buttons switch tabs. */
public class LaunchTest extends JobTest {
    @Test
    public void splashOpensMainScreenOnNews() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Looper time moves in two steps, 2000 ms and then 2100 ms, so a message posted while the
        // first step runs, with a delay of up to 2100 ms, still runs before the checks. Each idle
        // call also sleeps briefly in real time, which gives worker threads time to run.
        idle(2000);
        idle(2100);
        assertTrue(loading.isFinishing());
        // next rebuilds the started activity from a parcelled copy of the splash's intent, so it
        // gets the extras it would get on a device.
        ShenyangBusActivity main = next(loading);
        assertEquals(ShenyangBusActivity.NEWS, main.getTabHost().getCurrentTabTag());
        assertTrue(main.getCurrentActivity() instanceof NewsActivity);
    }

    @Test
    public void buttonsSwitchTabs() {
        ShenyangBusActivity main = startMain();
        TabHost host = main.getTabHost();
        // Each tab() call clicks the button, idles 50 ms and returns the current activity of
        // RoboLocalActivityManager, that is, the child it last started for the tab id.
        assertTrue(tab(main, R.id.imageView1) instanceof SearchPlanActivity);
        assertEquals(ShenyangBusActivity.SEARCH_PLAN, host.getCurrentTabTag());
        assertTrue(tab(main, R.id.imageView2) instanceof SearchLineActivity);
        assertTrue(tab(main, R.id.imageView3) instanceof SearchStationActivity);
        assertTrue(tab(main, R.id.imageView4) instanceof NewsActivity);
        assertEquals(ShenyangBusActivity.NEWS, host.getCurrentTabTag());
    }

    @Test
    public void backOnSplashOpensNothing() {
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        idle(1000);
        // back pressed: the splash finishes and is destroyed before its delayed messages fire
        loading.get().finish();
        // Running the controller to destroy means the splash's pending delayed messages only come
        // due after it is gone.
        loading.pause().stop().destroy();
        idle(2000);
        idle(2100);
        // Null means no intent was recorded for the splash, so it started no activity.
        assertNull(shadowOf(loading.get()).getNextStartedActivity());
    }
}
