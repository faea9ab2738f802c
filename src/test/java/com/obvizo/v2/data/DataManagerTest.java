/*
 * Exercises DataManager against the backend stub. The tests cover item feeds read from the network
 * and then from the cache, deactivation on a gone feed, comments, and favorites kept across a
 * reset. They also cover the settings and language getters after init, image loading with memory
 * and disk caches and pausing, resources, and plugin data. Each test starts from TestSupport.reset
 * and waits on the main looper for the listeners. Rec records every callback so that deliveries
 * and failures can be counted.
 */
package com.obvizo.v2.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.backend.BackendStub;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.models.GBComment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.DiskCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    /**
     * Delivered containers are kept in order and failures are counted. done stays null until
     * onInitDone reports the init result.
     */
    static class Rec implements IDataManager.ItemsListener, IDataManager.InitListener {
        final List<IDataManager.ItemsContainer> got = new ArrayList<>();
        final List<Integer> progress = new ArrayList<>();
        int failures;
        Boolean done;
        public void itemsRetrieved(IDataManager.ItemsContainer c) { got.add(c); }
        public void itemsNotRetrieved() { failures++; }
        public void onInitProgress(int percent) { progress.add(percent); }
        public void onInitDone(boolean ok) { done = ok; }
    }

    private String FEEDS;
    private IDataManager dm;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        new DiskCache("settings").initCache(); // the settings that ship in the app
        dm = DataManager.instance();
        FEEDS = CommonConstants.BASE_URL + "/feeds/";
    }

    private Rec fetch(String feed) throws Exception {
        Rec r = new Rec();
        // Fetches a feed by url and waits for either one delivery or one failure.
        dm.getItems(r, FEEDS + feed, 0, -1, false, false);
        TestSupport.waitFor(() -> r.got.size() + r.failures > 0);
        return r;
    }

    @Test
    public void itemsComeFromNetworkThenCacheFirst() throws Exception {
        Rec first = new Rec();
        // With no cached copy yet, this first call gets a single delivery from the network.
        dm.getItems(first, 0, -1, true);
        TestSupport.waitFor(() -> first.got.size() == 1);
        IDataManager.ItemsContainer net = first.got.get(0);
        // The first page holds 6 of the 8 items in total, and points to page 2.
        assertEquals(6, net.items.size());
        assertEquals(FEEDS + "photos_2.json", net.nextPage);
        assertEquals("8", net.infos.get("total"));
        // Removes the cache file of item photop2, so the next cache read has one item fewer.
        assertTrue(new DiskCache("items").getFile("photop2" + DataManager.CACHE_ITEMS_SUFFIX, false).delete());

        Rec second = new Rec();
        dm.getItems(second, 0, -1, true);
        // The second call delivers twice: the cached list first, then the network one.
        TestSupport.waitFor(() -> second.got.size() == 2);
        IDataManager.ItemsContainer cached = second.got.get(0);
        assertEquals("the unreadable item is dropped", 5, cached.items.size());
        assertNull(cached.nextPage);
        assertEquals("Lake", cached.items.get(0).getTitle());
        assertEquals("1", cached.infos.get("page"));
        // Only the network delivery carries the next page.
        assertNotNull(second.got.get(1).nextPage);

        // Page 2 holds the remaining 2 of the 8 items.
        Rec page2 = fetch("photos_2.json");
        assertEquals(2, page2.got.get(0).items.size());
        assertNull("\"null\" means no next page", page2.got.get(0).nextPage);

        // Details come back in the order of the ids given: photop3, then photop1.
        List<GBItem> details = dm.getItemsFromCacheForDetails(new ArrayList<>(Arrays.asList("photop3", "photop1")), 0, -1);
        assertEquals("Forest", details.get(0).getTitle());
        assertEquals("Lake", details.get(1).getTitle());
        // photop2 is back in the cache after the later fetches. An id that was never cached gives
        // null.
        assertEquals("Bridge", dm.getItemByIdInCache("photop2").getTitle());
        assertNull(dm.getItemByIdInCache("photo404"));

        Rec city = new Rec();
        // Subsection 1 of section 0 serves the city photos.
        dm.getItems(city, 0, 1, true);
        TestSupport.waitFor(() -> city.got.size() == 1);
        assertEquals("Avenue", city.got.get(0).items.get(0).getTitle());
    }

    @Test
    public void aSectionWithOneSubsectionIsReadFromItsCache() throws Exception {
        // Replaces the settings with one section, id 9, that has a single subsection and the
        // section's own contentUrl. invalidateSettings makes the next read see them.
        dm.saveSettings(new ObjectMapper().readTree("{\"gbsettings\": {\"sections\": [{\"id\": \"9\", \"contentUrl\": \""
                + FEEDS + "photos.json\", \"subsections\": [{\"title\": \"Only\"}]}]}}"));
        Settings.invalidateSettings();
        Rec first = new Rec();
        dm.getItems(first, 0, -1, true);
        TestSupport.waitFor(() -> first.got.size() == 1);
        Rec second = new Rec();
        dm.getItems(second, 0, -1, true);
        // The second call delivers twice, cache first, so a section with one subsection is cached
        // as well.
        TestSupport.waitFor(() -> second.got.size() == 2);
        assertEquals("Lake", second.got.get(0).items.get(0).getTitle());
        assertEquals("1", second.got.get(0).infos.get("page"));
    }

    @Test
    public void goneDeactivatesUntilItemsComeAndFailuresAreReported() throws Exception {
        // A gone feed fails and deactivates the app. A later ko failure leaves it deactivated, and
        // only a successful fetch clears it.
        assertEquals(1, fetch("gone.json").failures);
        assertTrue(dm.isAppDeactivate());
        assertEquals(1, fetch("ko.json").failures);
        assertTrue(dm.isAppDeactivate());
        assertEquals(1, fetch("missing.json").failures);
        assertEquals(1, fetch("photos.json").got.size());
        assertFalse(dm.isAppDeactivate());
    }

    @Test
    public void commentsAreDelivered() throws Exception {
        Rec r = new Rec();
        dm.getComments(r, FEEDS + "comments.json", true);
        TestSupport.waitFor(() -> r.got.size() == 1);
        // The feed's two items arrive as GBComment objects.
        GBComment c = (GBComment) r.got.get(0).items.get(0);
        assertEquals("Lovely rooms.", c.getContent());
        assertEquals(2, r.got.get(0).items.size());

        Rec missing = new Rec();
        dm.getComments(missing, FEEDS + "missing.json", false);
        // A missing feed and a ko feed must each report exactly one failure.
        TestSupport.waitFor(() -> missing.failures == 1);

        Rec ko = new Rec();
        dm.getComments(ko, FEEDS + "ko.json", false);
        TestSupport.waitFor(() -> ko.failures == 1);
    }

    @Test
    public void favoritesAreKeptOnDisk() throws Exception {
        GBItem lake = fetch("photos.json").got.get(0).items.get(0);
        // addFavorite returns true only on the first add; adding the same item again returns
        // false.
        assertTrue(dm.addFavorite(lake, 0));
        assertFalse(dm.addFavorite(lake, 0));
        assertTrue(dm.isFavorite(lake));

        // The reset drops the DataManager instance, so the favorite found afterwards must have
        // been read from disk.
        TestSupport.reset();
        dm = DataManager.instance();
        Map.Entry<GBItem, String> fav = dm.getFavorites().entrySet().iterator().next();
        assertEquals(lake.getId(), fav.getKey().getId());
        // The stored value is the section id "1", not the index 0 passed to addFavorite.
        assertEquals("section id", "1", fav.getValue());
        assertTrue(dm.isFavorite(lake));
        // deleteFavorite returns true once and false when the item is already gone.
        assertTrue(dm.deleteFavorite(lake));
        assertFalse(dm.deleteFavorite(lake));
        assertFalse(dm.isFavorite(lake));
        assertTrue(dm.getFavorites().isEmpty());
    }

    @Test
    public void settingsGettersServeWhatInitDownloaded() throws Exception {
        Rec r = new Rec();
        dm.init(r);
        // done is set when init ends, whether it succeeded or not.
        TestSupport.waitFor(() -> r.done != null);
        assertEquals(3, dm.getSettings().path("gbsettings").path("sections").size());
        assertEquals("now", dm.getLanguage("us").path("agoNow").asText());
        // A language that was not downloaded gives null, and its timestamp is -1.
        assertNull(dm.getLanguage("de"));
        // Timestamps are in seconds, and being within 60 of now means they were set during this
        // init.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(now - dm.getSettingsTimestamp()) < 60);
        assertTrue(Math.abs(now - dm.getLanguagesTimestamp("us")) < 60);
        assertEquals(-1, dm.getLanguagesTimestamp("de"));
        assertTrue(dm.setSettingsTimestamp(42));
        assertEquals(42, dm.getSettingsTimestamp());

        String base = CommonConstants.BASE_URL;
        assertNull(dm.getHTML(base + "/html/none.html"));
        assertNull(dm.getItemsAbsoluteUrl(null));
        String thumb = base + "/images/default_thumb.png";
        Bitmap b = dm.getSettingsBitmap(thumb);
        // The second call returns the same Bitmap object, so it came from memory, and the drawable
        // wraps that same bitmap.
        assertSame("memory cache", b, dm.getSettingsBitmap(thumb));
        assertSame(b, ((BitmapDrawable) dm.getSettingsDrawable(thumb)).getBitmap());
        assertNull(dm.getSettingsBitmap(""));
        // With a url the default drawable wraps the settings bitmap; with null it falls back to a
        // ColorDrawable of the given colour.
        assertSame(b, ((BitmapDrawable) DataManager.getDefaultDrawable(thumb, Color.RED)).getBitmap());
        assertEquals(Color.RED, ((ColorDrawable) DataManager.getDefaultDrawable(null, Color.RED)).getColor());
    }

    @Test
    public void itemImagesLoadIntoViews() throws Exception {
        String url = CommonConstants.BASE_URL + "/images/p1_t.png";
        ImageView iv = new ImageView(GBApplication.getAppContext());
        dm.loadItemImage(url, iv, null);
        // A network load ends in a TransitionDrawable whose layer 1 holds the new bitmap, and the
        // file is also written to the disk cache.
        TestSupport.waitFor(() -> iv.getDrawable() instanceof TransitionDrawable);
        assertTrue(new DiskCache("items").getFile(url, false).isFile());
        Bitmap shown = ((BitmapDrawable) ((TransitionDrawable) iv.getDrawable()).getDrawable(1)).getBitmap();

        ImageView hit = new ImageView(GBApplication.getAppContext());
        // A memory hit sets the bitmap during the call itself, with no transition and no wait.
        dm.loadItemImage(url, hit, null);
        assertSame("memory cache", shown, ((BitmapDrawable) hit.getDrawable()).getBitmap());

        String other = CommonConstants.BASE_URL + "/images/p2_t.png";
        ImageView paused = new ImageView(GBApplication.getAppContext());
        // While work is paused the download still reaches the disk, but the view keeps an empty
        // BitmapDrawable until work resumes.
        dm.setPauseWork(true);
        dm.loadItemImage(other, paused, null, false);
        TestSupport.waitFor(() -> new DiskCache("items").getFile(other, false).isFile());
        // The sleep and the empty wait let any pending posts run before the view is checked for
        // still being empty.
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertNull("paused", ((BitmapDrawable) paused.getDrawable()).getBitmap());
        dm.setPauseWork(false);
        TestSupport.waitFor(() -> ((BitmapDrawable) paused.getDrawable()).getBitmap() != null);

        Bitmap def = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // The string "null" shows the default bitmap during the call itself.
        dm.loadItemImage("null", iv, def);
        assertSame(def, ((BitmapDrawable) iv.getDrawable()).getBitmap());

        String[] path = new String[1];
        IDataManager.ImageListener il = (id, p) -> path[0] = id + " " + p;
        String photo = CommonConstants.BASE_URL + "/images/p1.png";
        // getItemPhoto reports the id and the absolute path of the downloaded file in the items
        // disk cache.
        dm.getItemPhoto("p1", photo, il, 100, 100);
        TestSupport.waitFor(() -> path[0] != null);
        assertEquals("p1 " + new DiskCache("items").getFile(photo, false).getAbsolutePath(), path[0]);
        assertNotNull(il);
    }

    @Test
    public void newerLoadOfAViewWinsAndTheDiskCopyServesWithoutServer() throws Exception {
        String a = CommonConstants.BASE_URL + "/images/p1_t.png", b = CommonConstants.BASE_URL + "/images/p2_t.png";
        ImageView iv = new ImageView(GBApplication.getAppContext());
        // a's bitmap is already posted when the row is given b: the post must not show a.
        ImageView row = new ImageView(GBApplication.getAppContext());
        dm.loadItemImage(a, row, null, false);
        // Sleeps until the main looper has work queued, which means a's bitmap has been posted,
        // for at most 500 × 20 ms.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        dm.setPauseWork(true);
        // b is requested while work is paused. Idling then runs a's post, which must leave the
        // view empty because the view now belongs to b.
        dm.loadItemImage(b, row, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((BitmapDrawable) row.getDrawable()).getBitmap());
        dm.setPauseWork(false);
        TestSupport.waitFor(() -> ((BitmapDrawable) row.getDrawable()).getBitmap() != null);
        // Both caches are emptied so that the next part downloads again.
        dm.clearMemoryCache();
        dm.clearItemsCache();

        dm.setPauseWork(true);
        // Two loads into one view while paused: a is requested first, then b.
        dm.loadItemImage(a, iv, null, false);
        dm.loadItemImage(b, iv, null, false);
        TestSupport.waitFor(() -> new DiskCache("items").getFile(b, false).isFile());
        dm.setPauseWork(false);
        TestSupport.waitFor(() -> ((BitmapDrawable) iv.getDrawable()).getBitmap() != null);
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        ImageView hit = new ImageView(GBApplication.getAppContext());
        dm.loadItemImage(b, hit, null);
        // The new view takes b from memory, and iv shows that same bitmap, so b is the load that
        // won.
        assertSame(((BitmapDrawable) hit.getDrawable()).getBitmap(), ((BitmapDrawable) iv.getDrawable()).getBitmap());

        dm.clearMemoryCache();
        // With memory cleared and the stub stopped, b can only come from its disk copy. The stub
        // is restarted in finally so the tests that follow still have a server.
        BackendStub.stop();
        try {
            ImageView disk = new ImageView(GBApplication.getAppContext());
            dm.loadItemImage(b, disk, null, false);
            TestSupport.waitFor(() -> ((BitmapDrawable) disk.getDrawable()).getBitmap() != null);
        } finally {
            BackendStub.start();
        }
        dm.clearItemsCache();
        // clearItemsCache deletes the disk copy as well.
        assertFalse(new DiskCache("items").getFile(b, false).exists());
    }

    @Test
    public void resourcesGiveTextAndMemoryCachedBitmaps() {
        // A raw resource is read as text, and this one starts with the RIFF header. Resource id 0
        // gives null.
        assertTrue(dm.getStringFromResources(R.raw.track01).startsWith("RIFF"));
        assertNull(dm.getStringFromResources(0));
        Bitmap icon = dm.getBitmapFromResources(R.drawable.icon);
        assertEquals(48, icon.getWidth());
        // The second call returns the same Bitmap, so it came from memory, and the drawable wraps
        // it.
        assertSame("memory cache", icon, dm.getBitmapFromResources(R.drawable.icon));
        assertSame(icon, ((BitmapDrawable) dm.getDrawableFromResources(R.drawable.icon)).getBitmap());
    }

    @Test
    public void pluginDataIsSavedAndRead() {
        // Request bytes are stored under a key and read back whole, and an unknown key gives null.
        dm.savePluginDataRequest(new ByteArrayInputStream(new byte[] {1, 2}), "req1");
        assertArrayEquals(new byte[] {1, 2}, dm.getPluginDataRequest("req1"));
        assertNull(dm.getPluginDataRequest("none"));
        dm.savePluginDataMedia(new ByteArrayInputStream(new byte[] {3}), "media/m.png");
        // Media is saved under its relative path, and getPluginAbsoluteMediaPath locates the
        // 1-byte file.
        assertEquals(1, new File(dm.getPluginAbsoluteMediaPath("media/m.png")).length());
    }
}
