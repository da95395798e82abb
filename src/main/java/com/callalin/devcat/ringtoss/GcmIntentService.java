/*
 * Turns incoming cloud-messaging intents into status-bar notifications that open
 * RingtossUnityActivity when tapped. onHandleIntent reads the "message", "meta" and "msgType"
 * extras and parses "meta" JSON into a GcmMeta. sendNotification then builds and posts the
 * notification from those values. The static NOTIFICATION_ID counter gives each posted
 * notification its own id and PendingIntent request code. The wake lock from GcmBroadcastReceiver
 * is released once the extras have been handled, whether or not a notification was posted. The
 * static helpers report screen state and the foreground task's top activity.
 */
package com.callalin.devcat.ringtoss;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

// This class is a service that gets executed when a new message is received
// On executing this service, we are showing a notification to the user
public class GcmIntentService extends IntentService {
	/**
	 * Looked up again on every sendNotification call, then used to post.
	 */
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	/**
	 * Shared across all notifications and bumped once per post. With the start value 1, the first
	 * notification uses id 1 and the second uses id 2.
	 */
	public static int NOTIFICATION_ID = 1;

	/**
	 * Gson fills these fields from the "meta" JSON by matching field names (Title, Ticker,
	 * AppIcon). Each getter substitutes a default when its field is null or empty.
	 */
	public class GcmMeta
	{
		private String Title;
		private String Ticker;
		private String AppIcon;

		public String GetAppIcon()
		{
			if(HasAppIcon())
				return AppIcon;			

			// This is a drawable name, not a resource id. sendNotification resolves it with
			// getIdentifier.
			return "app_icon"; // default Icon
		}
		
		public String GetTitle(Context context)
		{
			String result;

			if(HasTitle())
			{
				result = Title;
			}
			else
			{
				// Falls back to the application's label string resource.
				int stringId = context.getApplicationInfo().labelRes; //application name
				result = context.getString(stringId);
			}

			return result;
		}

		public String GetTicker()
		{
			if(HasTicker())
				return Ticker;

			// Only reached when the ticker is absent. sendNotification checks HasTicker first, so
			// this empty value is never set on the builder.
			return "";
		}

		public boolean HasTitle()
		{
			if(Title != null && Title.length() > 0)
				return true;
			else
				return false;
		}

		public boolean HasTicker()
		{
			if(Ticker != null && Ticker.length() > 0)
				return true;
			else
				return false;
		}

		public boolean HasAppIcon()
		{
			if(AppIcon != null && AppIcon.length() > 0)
				return true;
			else
				return false;
		}
	}

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);   
		// Getting the message type
		String messageType = gcm.getMessageType(intent);

		// A notification is posted only for non-empty extras of the plain message type. Any other
		// message type skips straight to releasing the wake lock.
		if(!extras.isEmpty())
		{
			// Check if a message was received
			if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) 
			{
				String message = extras.getString("message");
				String gcmMeta = extras.getString("meta");
				String msgType = extras.getString("msgType");

				GcmMeta gcmMetaObj = null;
				// A missing or empty "meta" gives an all-null GcmMeta, so every getter returns its
				// default.
				if(gcmMeta != null && !gcmMeta.isEmpty())
				{
					Gson gson = new Gson();
					gcmMetaObj = gson.fromJson(gcmMeta, GcmMeta.class);
				}
				else
					gcmMetaObj = new GcmMeta();

				sendNotification(message, gcmMetaObj, msgType);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Builds a Notification to be displayed
	private void sendNotification(String message, GcmMeta gcmMeta, String msgType) {
		//Get an instance of NotificationManager
		mNotificationManager = (NotificationManager)
				this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Post-increment: this notification takes the current value and the next call sees one
		// more.
		int currentNotiID = NOTIFICATION_ID++;
		
		// Tapping the notification opens the game activity
		Intent intent = new Intent(this, RingtossUnityActivity.class);
		// A distinct request code per notification keeps separate PendingIntents from being
		// treated as the same one.
		PendingIntent contentIntent = PendingIntent.getActivity(this, currentNotiID, intent, 0);

		//Fetching the resource id of the notification icon drawable
		int iconId = getResources().getIdentifier(gcmMeta.GetAppIcon(), "drawable", getPackageName());

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
				.setSmallIcon(iconId)
				.setContentTitle(gcmMeta.GetTitle(this))
				.setStyle(new NotificationCompat.BigTextStyle()
		        .bigText(message))
				.setContentText(message);

		if(gcmMeta.HasTicker())
			mBuilder.setTicker(gcmMeta.GetTicker());

		mBuilder.setContentIntent(contentIntent);
		Notification notification = mBuilder.build();
		
		// DEFAULT_ALL turns on the default sound, vibration and lights. It is applied after build,
		// so it replaces whatever defaults the builder set.
		notification.defaults = Notification.DEFAULT_ALL;
		
		// A msgType of "1" clears only the vibrate bit and keeps sound and lights. Any other
		// value, or null, keeps all three.
		if(msgType != null && msgType.equals("1"))
		{
			notification.defaults &= ~Notification.DEFAULT_VIBRATE;
		}

		// Uses the same number as the PendingIntent request code.
		mNotificationManager.notify(currentNotiID, notification);
	}

	public static boolean isScreenOn(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);        
		return powerManager.isScreenOn();
	}

	public static String getTopActivityPackageName(Context con) {
		ActivityManager am = (ActivityManager)con.getSystemService(ACTIVITY_SERVICE);
		// Asks for at most one running task and reads the first entry.
		ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
		ComponentName componentName = info.topActivity;
		return componentName.getPackageName();
	}

	public static String getTopActivity(Context con) {
		ActivityManager am = (ActivityManager)con.getSystemService(ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
		ComponentName componentName = info.topActivity;
		return componentName.getClassName();
	}
}
