/*
 * Starts AppServer before each test and stops it after; a test can also stop it midway so that
 * later requests fail to connect. The tests cover GetJsonUtils' two getRemoteJson overloads,
 * FileUtils.downloadRemoteIcon and ImageLoadUtils.loadImage with its file cache under
 * IMAGE_CACHE_PATH.
 */
package com.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import com.android.common.Constants;
import com.android.stubserver.AppServer;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GetJsonUtils' null and "" answers, FileUtils' picture download and ImageLoadUtils' cache, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteRulesTest {
    /**
     * Two picture URLs on the same host: the server answers the first with a picture and has
     * nothing at the second.
     */
    private static final String PIC = "http://api.example/pic/news112.png", NO_PIC = "http://api.example/pic/none.png";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        AppServer.start();
    }

    @After
    public void stopServer() throws Exception {
        AppServer.stop();
    }

    /** A status other than 200 gives null; a failed connection gives "". */
    @Test
    public void jsonNullForNotFoundEmptyForNoConnection() throws Exception {
        String url = "http://api.example/mobile/none.php";
        assertNull(new GetJsonUtils().getRemoteJson(url, new StringBuffer("page=1")));
        // The overload taking a file path also returns null for the unknown page.
        assertNull(new GetJsonUtils().getRemoteJson(url, null, dir.newFile().getPath()));
        // Stopping the server turns the same requests into connection failures, which return ""
        // instead of null.
        AppServer.stop();
        assertEquals("", new GetJsonUtils().getRemoteJson(url, new StringBuffer("page=1")));
        assertEquals("", new GetJsonUtils().getRemoteJson(url, null, dir.newFile().getPath()));
    }

    /** The whole picture is kept; a failed download leaves no file behind. */
    @Test
    public void downloadKeepsPictureAndRemovesFailedFile() throws Exception {
        File ok = new File(dir.getRoot(), "ok"), missing = new File(dir.getRoot(), "missing");
        assertTrue(FileUtils.downloadRemoteIcon(PIC, ok.getPath()));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds decodes only the size, enough to show the file holds a readable
        // 160×120 picture.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ok.getPath(), bounds);
        assertEquals(160, bounds.outWidth);
        assertEquals(120, bounds.outHeight);
        assertFalse(FileUtils.downloadRemoteIcon(NO_PIC, missing.getPath()));
        // A failed download returns false and leaves nothing at the target path.
        assertFalse(missing.exists());
    }

    /** A cached picture is used again without asking the server. */
    @Test
    public void secondLoadComesFromCache() throws Exception {
        ImageLoadUtils loader = new ImageLoadUtils(RuntimeEnvironment.getApplication());
        // The cache name is the URL's last segment plus "_" under IMAGE_CACHE_PATH; deleting it
        // forces the first load to download.
        String cached = Constants.IMAGE_CACHE_PATH + "/news112.png_";
        new File(cached).delete();
        assertEquals(cached, loader.loadImage(PIC, 0));
        AppServer.stop();
        // With the server stopped, the same URL still returns the cached path.
        assertEquals(cached, loader.loadImage(PIC, 0));
        // A URL that was never cached returns "" once the server is gone.
        assertEquals("", loader.loadImage("http://api.example/pic/news109.png", 0)); // not cached: the server is gone
    }
}
