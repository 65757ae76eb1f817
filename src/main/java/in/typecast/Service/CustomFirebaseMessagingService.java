/*
 * Turns incoming Firebase data messages into local notifications. The message's key-value data
 * becomes a JSONObject, and JsonUtil.parseFields returns the type, title and body in slots 0 to 2
 * of an array. A notification is posted only when the type is positive and both strings are
 * non-empty. Type 1 opens this app's store listing and every other type restarts SplashActivity in
 * a fresh task. Any exception while parsing or posting is printed and the message is dropped.
 */
package in.typecast.Service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.typecast.Activities.SplashActivity;
import in.typecast.BlackHole.GlobalApp;
import in.typecast.blackhole.R;
import in.typecast.g.JsonUtil;

import org.json.JSONObject;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {
	private final String logTag = "CustomFirebaseMsg";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		try {
			if (TextUtils.isEmpty(remoteMessage.getData().toString())) {
			}
			else {
				JSONObject notify_obj = new JSONObject(remoteMessage.getData());
				JsonUtil jsonUtil=new JsonUtil(getApplicationContext());
				Object[] outParams=jsonUtil.parseFields(notify_obj);
				// Slot 0 must hold an Integer and slots 1 and 2 must hold Strings; a null or
				// different type in slot 0 throws here and the catch below discards the message.
				int notification_type=(Integer) outParams[0];
				String notification_title=(String) outParams[1];
				String notification_msg=(String) outParams[2];
				// A type of 0 or below, or an empty title or body, drops the message with no
				// notification.
				if (notification_type > 0 && !TextUtils.isEmpty(notification_title) && !TextUtils.isEmpty(notification_msg)) {
					showNotification(notification_type, notification_title, notification_msg);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showNotification(int notificationType, String msgTitle, String msgBody) {

		Intent notifyIntent=null;
		if(notificationType==1){
			String appPackageName = getApplicationContext().getPackageName();

			try {
				notifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
				// Without a store app to open it, the listing opens on the web.
				if (notifyIntent.resolveActivity(getPackageManager()) == null) {
					// Throwing sends the missing-handler case into the same catch that builds the
					// https URL, so the web listing is the only fallback path.
					throw new ActivityNotFoundException();
				}
			} catch (ActivityNotFoundException anfe) {
				notifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
			}

		}
		else {
			notifyIntent = new Intent(this, SplashActivity.class);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getResources().getString(R.string.default_notification_channel_id))
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(msgTitle)
				.setContentText(msgBody)
				.setContentIntent(notifyPendingIntent)
				.setAutoCancel(true)
				.setPriority(Notification.PRIORITY_DEFAULT);
		// Every message uses the fixed id 1648, so a new notification replaces the previous one
		// from this service instead of stacking. The top-usage job posts under 1641, so the two
		// kinds do not overwrite each other.
		GlobalApp.getInstance().getNotificationManager()
				.notify(1648, notificationBuilder.build());
	}
}
