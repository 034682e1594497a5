/*
 * register asks the Google services framework for a registration. The answer comes later as a
 * REGISTRATION broadcast, which onReceive handles by storing the id, clearing it or only logging
 * the error. getRegistrationID reads what onReceive last stored, so it returns an empty string
 * until a broadcast has carried an id, and again after an unregistered answer.
 */
package mnc.drawmenot.GCMPush;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Asks c2dm for a push registration and keeps the id that its REGISTRATION broadcast brings; the id
 * goes to the game server at each login.
 */
public class C2DM_Registration extends BroadcastReceiver {

	private static final String PREFS = "c2dm";
	private static final String ID = "registration_id";

	public static void register(Context context, String sender) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", sender);
		context.startService(intent);
	}

	public static String getRegistrationID(Context context) {
		// An empty string means no id is stored, so callers must treat "" as not registered.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(ID, "");
	}

	public static void clearRegistrationId(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(ID).commit();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// This receiver ignores any broadcast with another action.
		if (!"com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction()))
			return;
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// The checks run in order, so an intent that carries an id is stored even if it also
		// carries an error or unregistered extra.
		if (intent.getStringExtra(ID) != null)
			prefs.edit().putString(ID, intent.getStringExtra(ID)).commit();
		else if (intent.getStringExtra("unregistered") != null)
			clearRegistrationId(context);
		else if (intent.getStringExtra("error") != null)
			Log.w("C2DM", "registration failed: " + intent.getStringExtra("error"));
	}
}
