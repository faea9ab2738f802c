package com.obvizo.v2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvizo.backend.BackendStub;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.network.AbstractHttpClient;
import com.obvizo.v2.utils.network.HttpClient2;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Robolectric keeps static fields between the tests of one run: this puts the app's singletons
 * back to a first start, and starts the backend stub once.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void reset() throws Exception {
        BackendStub.start();
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Settings.invalidateSettings();
        Languages.invalidateLanguage();
        GBApplication.httpLogin = null;
        GBApplication.httpPassword = null;
        HttpClient2.instance().setParams(new AbstractHttpClient.HTTPParams());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
