/*
 * Receives push messages through the GCM client library's base intent service, turns each into a
 * status bar notification that opens SplashscreenActivity, and keeps the stats manager's device
 * token current. onMessage reads the payload from the intent extras and hands it to
 * generateNotification. That method builds the launch intent, picks a sound through getSoundId and
 * posts the notification. Successful registration stores the token; an error or unregistration
 * stores an empty string.
 */
package com.obvizo.v2;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.obvizo.v2.activities.SplashscreenActivity;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	 
	private static final String TAG = "GCMIntentService";
	public static final String URL = "url";

	/**
	 * Read from a string resource at class initialization and given to the base class, which
	 * registers with this sender id.
	 */
	private final static String mSenderId = GBApplication.getAppContext().getString(R.string.gcm_sender_id);

	/**
	 * Android creates services through a public no-argument constructor, so the sender id has to
	 * come from a static field rather than a parameter.
	 */
	public GCMIntentService() {
		super(mSenderId);
	}
	
	/**
	 * The newer Builder and BigTextStyle calls are guarded by the SDK_INT check below.
	 */
	@SuppressLint("NewApi")
	private static void generateNotification(Context context, String message, String id_notif, String sound, String url, String sectionId, String itemId) {

		
		GBLog.i(TAG, "generating notification with this data: " + message + " SOUND " + sound + " URL " + url + " SECTION_ID " + sectionId + " ITEM_ID " + itemId);

		String title = context.getString(R.string.app_name);
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notificationIntent = new Intent(context, SplashscreenActivity.class);
		
		// Extras are added only when present, so the activity finds no url or section extra when
		// the payload had none.
		if (url != null) {
			notificationIntent.putExtra(GCMIntentService.URL, url);
		}
		
		if (sectionId != null) {
			notificationIntent.putExtra(CommonConstants.SECTION_ID, sectionId);
		}
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
		// and replaces its extras with the latest ones.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification;
		// BigTextStyle needs API 16 and lets a long message expand; older devices get a
		// single-line notification built with getNotification().
		if (Build.VERSION.SDK_INT >= 16) {
			Notification.Builder builder = new Notification.Builder(context);
			builder.setSmallIcon(R.drawable.icon);
			builder.setTicker(message);
	        builder.setWhen(System.currentTimeMillis());
	        builder.setContentTitle(title);
	        builder.setContentText(message);
	        builder.setContentIntent(intent);
	        
		    notification = new Notification.BigTextStyle(builder)
		            .bigText(message)
		            .build();	        
		} else {
	        notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon).setTicker(message).setContentTitle(title).setContentText(message).setContentIntent(intent).getNotification();
		}
		// -1 means no bundled track matched, so the system default notification sound is used.
		int id = getSoundId(sound);
		if (id == -1 ) {
			notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		} else {			
			// Refers to a raw resource by its numeric id under the package name.
			notification.sound =  Uri.parse("android.resource://com.obvizo.v2/" + id);
		}
		
		// Removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		GBLog.i(TAG, notification.toString());
		// A fixed id of 0 means each new push replaces the one already shown instead of stacking.
		notificationManager.notify(0, notification);
	}
	
	@Override
	protected void onError(Context context, String error) {		
		GBLog.important(TAG, "On Error = " + error);
		// An empty token marks the device as having no valid registration.
		GBApplication.mStatsManager.setDeviceToken("");
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		
		GBLog.d("GCM", "RECIEVED A MESSAGE");
		
		// getString returns null for any key the payload lacks; the url and section values are
		// then skipped when building the intent.
		Bundle b = intent.getExtras();
		String message = b.getString("body");
		String id_notif = b.getString("id_notif");
		String sound = b.getString("sound");
		String url = b.getString(URL);
		String sectionId = b.getString("id_section");
		String itemId = b.getString("id_item");
		
		generateNotification(context, message, id_notif, sound, url, sectionId, itemId); 
	 }
	 
	 @Override
	 protected void onRegistered(Context context, String registrationId) {
		GBApplication.mStatsManager.setDeviceToken(registrationId);
	 }
	 
	 @Override
	 protected void onUnregistered(Context context, String registrationId) {
		StatsManager.getInstance().setDeviceToken("");
	 }
	
	 //ids for Soundtracks, -1 means the default notification sound
	private static int getSoundId(String sound){
		int id = -1;
		
		if (sound == null) {
			return id;
		}
		
		// Only exact two-digit codes from "01" to "16" match; "7" or "17" returns -1, e.g. "07"
		// gives R.raw.track07.
		if (sound.contentEquals("01")) {
			id = R.raw.track01;
		} else if (sound.contentEquals("02")) {
			id = R.raw.track02;
		} else if (sound.contentEquals("03")) {
			id = R.raw.track03;
		} else if (sound.contentEquals("04")) {
			id = R.raw.track04;
		} else if (sound.contentEquals("05")) {
			id = R.raw.track05;
		} else if (sound.contentEquals("06")) {
			id = R.raw.track06;
		} else if (sound.contentEquals("07")) {
			id = R.raw.track07;
		} else if (sound.contentEquals("08")) {
			id = R.raw.track08;
		} else if (sound.contentEquals("09")) {
			id = R.raw.track09;
		} else if (sound.contentEquals("10")) {
			id = R.raw.track10;
		} else if (sound.contentEquals("11")) {
			id = R.raw.track11;
		} else if (sound.contentEquals("12")) {
			id = R.raw.track12;
		} else if (sound.contentEquals("13")) {
			id = R.raw.track13;
		} else if (sound.contentEquals("14")) {
			id = R.raw.track14;
		} else if (sound.contentEquals("15")) {
			id = R.raw.track15;
		} else if (sound.contentEquals("16")) {
			id = R.raw.track16;
		}
		return id;
	}
}
