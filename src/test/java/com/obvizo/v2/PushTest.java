/*
 * Checks the push path end to end. A receive intent delivered to GCMIntentService must post one
 * notification whose tap reopens the splash with the pushed section and url. Registration intents
 * must store the device token in the stats preferences or clear it. Each test resets the app's
 * singletons first and polls the main looper for its results.
 */
package com.obvizo.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.activities.SplashscreenActivity;
import com.obvizo.v2.activities.StartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    private void deliver(Intent intent) {
        // Builds the service and runs one start command with the intent, as the system does on
        // delivery: no flags, start id 1.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void messageBecomesNotificationThatOpensThePushedSection() throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("body", "New photos");
        // Sound "03" must map to the raw resource track03, as the assertion on n.sound checks.
        push.putExtra("sound", "03");
        push.putExtra("id_section", "2");
        push.putExtra("url", "http://localhost:18765/html/about.html");
        deliver(push);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected. waitFor polls until it is there, and fails the
        // test after ten seconds.
        TestSupport.waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New photos", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("android.resource://com.obvizo.v2/" + R.raw.track03, n.sound.toString());

        // The pending intent's saved intent is what a tap on the notification would launch.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashscreenActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("2", tap.getStringExtra(CommonConstants.SECTION_ID));
        assertEquals("http://localhost:18765/html/about.html", tap.getStringExtra(GCMIntentService.URL));

        // The splash that the tap opens hands the pushed section on to the root screen.
        Intent root = StartTest.runSplash(tap);
        // runSplash resets the app first, so this shows that the splash alone carries SECTION_ID
        // on to the root.
        assertEquals(RootActivity.class.getName(), root.getComponent().getClassName());
        assertEquals("2", root.getStringExtra(CommonConstants.SECTION_ID));
    }

    @Test
    public void registrationSetsTheDeviceTokenAndErrorsClearIt() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        // A registration carrying a registration_id must be stored as deviceToken.
        registration.putExtra("registration_id", "device-42");
        deliver(registration);
        TestSupport.waitFor(() -> "device-42".equals(prefs.getString("deviceToken", null)));

        Intent error = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        // A registration carrying an error must replace the stored token with an empty string.
        error.putExtra("error", "SERVICE_NOT_AVAILABLE");
        deliver(error);
        TestSupport.waitFor(() -> "".equals(prefs.getString("deviceToken", null)));
    }
}
