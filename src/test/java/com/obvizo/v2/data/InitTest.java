/*
 * Drives DataManager.init, as the splash screen runs it, against the backend stub and checks what
 * ends up downloaded and readable. The test class is its own InitListener. onInitProgress appends
 * each percentage to a list, and onInitDone stores the result in a volatile Boolean that the init
 * helper polls until it is non-null. The first test checks a full first download and then an empty
 * second run. The second checks the fallback to assets while the stub is stopped, and a retry
 * after the stub refuses a token.
 */
package com.obvizo.v2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import com.obvizo.backend.BackendStub;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 1: the start, DataManager.init as the splash screen runs it, against the backend stub. */
@RunWith(RobolectricTestRunner.class)
public class InitTest implements IDataManager.InitListener {

    /**
     * A copy-on-write list, so that progress reports added on another thread can be read by the
     * test thread without extra locking.
     */
    private final List<Integer> progress = new CopyOnWriteArrayList<Integer>();
    /**
     * Null means the current init has not finished yet. Volatile makes the write from the callback
     * visible to the polling loop.
     */
    private volatile Boolean done;

    @Override
    public void onInitProgress(int percent) {
        progress.add(percent);
    }

    @Override
    public void onInitDone(boolean ok) {
        done = ok;
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Clears the progress list and the done flag first, so a second init in the same test sees
     * only its own reports. It then blocks until onInitDone has stored a result.
     */
    private IDataManager init() throws InterruptedException {
        progress.clear();
        done = null;
        DataManager.instance().init(this);
        TestSupport.waitFor(() -> done != null);
        return DataManager.instance();
    }

    @Test
    public void initDownloadsEveryFileThenNothingWhenUpToDate() throws Exception {
        IDataManager dm = init();
        assertTrue(done);
        // 7 images, the font, the HTML page, the plugin file and the controller
        assertEquals(11, progress.size());
        // The eleventh and last report is 100, so the percentages end at full completion.
        assertEquals(100, (int) progress.get(10));

        // settings and language texts come from the server, not from the assets
        assertEquals(3, Settings.getGbsettingsSectionsCount());
        assertEquals("html", Settings.getGbsettingsSectionsTemplate(2));
        assertTrue(dm.getSettingsTimestamp() > 0 && dm.getLanguagesTimestamp("us") > 0);
        assertEquals("[X] minutes ago", Languages.getAgoMinutes());

        // Each imageUrl found anywhere in the settings tree must exist as a file on disk and also
        // load as a bitmap.
        Set<String> images = Settings.getStringValuesFromJson(dm.getSettings(), "imageUrl");
        assertEquals(7, images.size());
        for (String url : images) {
            assertTrue(url, new File(dm.getItemsAbsoluteUrl(url)).isFile());
            assertNotNull(url, dm.getSettingsBitmap(url));
        }
        String font = Settings.getGbsettingsSectionsNavbarTitlefontUrl(0);
        // A file over 100000 bytes shows that real font data was stored, and the loaded typeface
        // must differ from the default one.
        assertTrue(new File(dm.getItemsAbsoluteUrl(font)).length() > 100000);
        assertNotSame(Typeface.DEFAULT, dm.getTypeface(font));
        String base = CommonConstants.BASE_URL;
        assertTrue(dm.getHTML(base + "/html/about.html").contains("<h1>About</h1>"));
        assertTrue(dm.getHTML(base + "/controllers/main.js").contains("controller"));
        assertTrue(new File(dm.getPluginsBaseUrl("3").substring("file://".length()), "plugin.js").isFile());

        // timestamps up to date: nothing to download
        init();
        assertTrue(done);
        assertTrue(progress.isEmpty());
    }

    @Test
    public void initFallsBackToAssetsWithoutServerAndRetriesARefusedToken() throws Exception {
        BackendStub.stop();
        try {
            IDataManager dm = init();
            assertTrue(done);
            assertTrue(progress.isEmpty());
            // A timestamp of -1 shows that nothing came from the server, while a non-zero section
            // count shows the settings were read from the assets.
            assertEquals(-1, dm.getSettingsTimestamp());
            assertTrue(Settings.getGbsettingsSectionsCount() > 0);
        } finally {
            BackendStub.start();
        }

        // the stub forgets the first token: its settings request gets 401, the next token works
        BackendStub.refuseNextToken();
        init();
        assertTrue(done);
        assertEquals(3, Settings.getGbsettingsSectionsCount());
    }
}
