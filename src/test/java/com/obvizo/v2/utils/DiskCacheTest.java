/*
 * Exercises DiskCache under Robolectric as a file cache kept in a named subfolder of the app's
 * cache directory. The first test checks how keys turn into relative paths, then round-trips
 * bytes, text, serialized objects and bitmaps, and finally empties the folder. The second test
 * checks that initCache fills a cache from the asset folder of the same name. Each test builds its
 * own DiskCache, and the cacheExists checks assume the folder is absent until something is
 * written.
 */
package com.obvizo.v2.utils;

import static org.junit.Assert.*;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.obvizo.v2.GBApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    @Test
    public void keepsNamesAsRelativePathsAndRoundTrips() {
        DiskCache cache = new DiskCache("items");
        File root = new File(GBApplication.getAppContext().getCacheDir(), "items");
        String url = "http://localhost:18765/img/a b.png?x=1";
        // In a URL key the "://" becomes one folder separator, and the port's colon, the space,
        // the question mark and the equals sign each become an underscore. Slashes stay as folder
        // separators.
        assertEquals(new File(root, "http/localhost_18765/img/a_b.png_x_1"), cache.getFile(url, false));
        // A leading slash is dropped, so the key still resolves under the cache root.
        assertEquals(new File(root, "plugins/1/f.js"), cache.getFile("/plugins/1/f.js", false));

        assertNull(cache.getText("missing"));
        assertNull(cache.getData("missing", false));
        assertNull(cache.getObject("missing"));
        // Each read of a missing key gives null, and none of these reads creates the folder.
        assertFalse(cache.cacheExists());

        // Saving under the URL key writes the file into the nested folders traced above.
        assertTrue(cache.saveDataStream(new ByteArrayInputStream(new byte[] {1, 2}), url));
        assertArrayEquals(new byte[] {1, 2}, cache.getData(url, false));
        assertTrue(cache.saveText("héllo", "t"));
        assertEquals("héllo", cache.getText("t"));
        Map<String, String> favorites = new LinkedHashMap<String, String>();
        favorites.put("7", "1");
        assertTrue(cache.saveObject(favorites, "favorites"));
        assertEquals(favorites, cache.getObject("favorites"));
        // Not a serialized object: unreadable
        assertNull(cache.getObject("t"));

        // An 8x8 picture asked at 2x2 is sampled by 4; -1 keeps it whole
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        cache.saveData(png.toByteArray(), "p.png", false);
        // The 8-pixel side sampled down by a factor of 4 gives a width of 2.
        assertEquals(2, cache.getBitmap("p.png", 2, 2).getWidth());
        assertEquals(8, cache.getBitmap("p.png", -1, -1).getWidth());

        assertTrue(cache.cacheExists());
        // emptyCache removes the folder itself, so cacheExists turns false and the earlier text
        // can no longer be read.
        cache.emptyCache();
        assertFalse(cache.cacheExists());
        assertNull(cache.getText("t"));
    }

    @Test
    public void initCacheCopiesTheAssetsFolder() throws Exception {
        DiskCache settings = new DiskCache("settings");
        assertFalse(settings.cacheExists());
        // initCache creates the "settings" folder, which the assertion just above showed absent.
        settings.initCache();
        assertTrue(settings.cacheExists());

        AssetManager assets = GBApplication.getAppContext().getAssets();
        String[] files = assets.list("settings");
        assertTrue(files.length > 0);
        for (String file : files) {
            // Each asset must come back byte for byte under its bare file name.
            assertArrayEquals(Utils.getBinaryFromStream(assets.open("settings/" + file)), settings.getData(file, false));
        }
    }
}
