/*
 * Turns an incoming C2DM push broadcast into a status-bar notification. onReceive accepts only the
 * RECEIVE action and passes the "alert" extra to createNotification. That method builds an
 * expanded-text notification; tapping it opens UserProfileScene with an "isnotification" flag set
 * to true.
 */
package mnc.drawmenot.GCMPush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import mnc.drawmenot.R;
import mnc.drawmenot.Scene.UserProfileScene;

public class C2DM_MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The constant is compared first, so a null action gives false instead of an exception,
		// and every other action is ignored.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			String message = intent.getStringExtra("alert");

			createNotification(context, message);
		}
	}

	private void createNotification(Context context, String message) {

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence tickerText = "Draw Me Not";
		long when = System.currentTimeMillis();
		Intent notificationIntent = new Intent(context,UserProfileScene.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isnotification", true);
		notificationIntent.putExtras(bundle);
		// NEW_TASK is needed because the activity is started from a receiver context rather than
		// from an activity.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		NotificationCompat.BigTextStyle bigxtstyle = new NotificationCompat.BigTextStyle();
		bigxtstyle.bigText(message);
		bigxtstyle.setBigContentTitle(tickerText);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setStyle(bigxtstyle)
				.setSmallIcon(R.drawable.icon).setAutoCancel(true)
				.setContentIntent(contentIntent);
		Notification noti = mBuilder.build();
		// Sets the collapsed title and text from the same message, while the big-text style
		// supplies the expanded form.
		noti.setLatestEventInfo(context, tickerText, message, contentIntent);
		// The fixed id 0 makes each new push replace the previous notification instead of adding
		// another.
		mNotificationManager.notify(0, noti);
	}
}
