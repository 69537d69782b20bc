/*
 * Checks the splash across two launches. The first LoadingActivity fetches the splash picture,
 * writes it to the image cache under a name built from the splash id, saves its entry through
 * SplashPreferences and finishes after its delay. The second launch first shows the bundled splash
 * drawable, then swaps in the cached 240×400 bitmap once the clock has run.
 */
package com.android.shenyangbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.android.common.Constants;
import com.android.entity.SplashEntity;
import com.android.preference.SplashPreferences;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The first launch caches the server's splash picture and saves it; the next launch shows it. */
public class SplashTest extends JobTest {
    @Test
    public void nextLaunchShowsDownloadedSplash() {
        // Deleting the cached file makes the first launch download the picture instead of reusing
        // it.
        new File(Constants.IMAGE_CACHE_PATH + "/splash2.png_").delete(); // a first launch: nothing cached
        LoadingActivity first = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The saved location appears only after the download ends, so the test waits on it rather
        // than on a fixed time.
        idleUntil(() -> SplashPreferences.loadSplash(first).url_location != null);
        SplashEntity saved = SplashPreferences.loadSplash(first);
        assertEquals("2", saved.id);
        assertEquals(Constants.IMAGE_CACHE_PATH + "/splash2.png_", saved.url_location);
        assertTrue(new File(saved.url_location).length() > 0);
        // The first activity must be finishing once 4100 ms have passed.
        idle(4100);
        assertTrue(first.isFinishing());

        LoadingActivity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ImageView view = second.findViewById(R.id.loading_image);
        // Right after setup the view still holds R.drawable.splash; the cached picture replaces it
        // only after the idle below.
        assertEquals(R.drawable.splash, shadowOf(view.getDrawable()).getCreatedFromResId());
        idle(2000);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(240, shown.getWidth());
        assertEquals(400, shown.getHeight());
    }
}
