package com.android.shenyangbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import com.android.entity.LocationEntity;
import com.android.preference.DefaultPreference;
import com.android.stubserver.AppServer;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Base of the screen tests: the server stand-in runs afresh from its seed for each test, and the real
 * TabActivity runs (RealTabShadows), so a task can be followed from the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {
        RealTabShadows.RealTabActivity.class,
        RealTabShadows.RealActivityGroup.class,
        RealTabShadows.RealTabHost.class,
        RealTabShadows.RealTabSpec.class,
        RealTabShadows.RoboLocalActivityManager.class})
public abstract class JobTest {
    // Each test starts the server afresh, so state one test leaves on it cannot reach the next.
    @Before
    public void startServer() throws Exception {
        AppServer.start();
    }

    @After
    public void stopServer() throws Exception {
        AppServer.stop();
    }

    /** Lets worker threads run and delivers what they post (and delayed messages) until done holds. */
    protected static void idleUntil(BooleanSupplier done) {
        // Wall-clock deadline of 10 s. Each turn gives the looper 50 ms of its clock and the
        // worker threads up to 50 ms of real time.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            idle(50);
        }
    }

    /** Runs the main looper for ms of its clock, with real time for worker threads in between. */
    protected static void idle(long ms) {
        try {
            // Real sleep is capped at 50 ms, so idle(2000) advances the looper clock by 2 s
            // without costing 2 s of wall time.
            Thread.sleep(Math.min(ms, 50));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Advances the looper's clock by the full ms and runs whatever falls due in that time,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The main screen with its real tabs, as LoadingActivity opens it. */
    protected static ShenyangBusActivity startMain() {
        ShenyangBusActivity main = Robolectric.buildActivity(ShenyangBusActivity.class).setup().get();
        idle(50);
        return main;
    }

    /** Presses a tab button of the main screen and gives the tab's activity. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T tab(ShenyangBusActivity main, int button) {
        main.findViewById(button).performClick();
        idle(50);
        // This cast is unchecked, so a wrong T surfaces as a ClassCastException in the caller.
        return (T) main.getCurrentActivity();
    }

    /** Saves the location the app has found, then presses a tab and that tab's map button. */
    protected static <T extends Activity> T mapPressed(int lat, int lng, int tabButton, int mapButton) {
        LocationEntity here = new LocationEntity();
        here.lat = lat;
        here.lng = lng;
        // Saved before the screens are built, so they read this location when they open.
        DefaultPreference.saveLocation(RuntimeEnvironment.getApplication(), here);
        T screen = tab(startMain(), tabButton);
        screen.findViewById(mapButton).performClick();
        return screen;
    }

    /** Starts, as Android would, the activity that from asked for last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        try {
            // Only explicit intents work here, because getComponent() is null for an implicit one.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Android hands the new activity a copy of the intent, extras included
            Parcel p = Parcel.obtain();
            intent.writeToParcel(p, 0);
            // Rewinds before reading; without this the read would start past the written data.
            p.setDataPosition(0);
            intent = Intent.CREATOR.createFromParcel(p);
            p.recycle();
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The list's row view at this position (headers counted), as laid out on screen. */
    protected static View itemView(AdapterView<?> list, int position) {
        // Children are numbered from the first visible row, hence position minus first visible
        // position. A row scrolled off screen gives null.
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        if (v == null) {
            throw new AssertionError("no row on screen at " + position);
        }
        return v;
    }

    /** A finger put down on the view at (x, y), held for holdMs of looper time, then lifted. */
    protected static void press(View view, float x, float y, long holdMs) {
        // Both events share the down time, and the up event carries the clock after the hold, so
        // the gesture lasts holdMs. A holdMs of 0 makes a tap.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(holdMs);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }
}
