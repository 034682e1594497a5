package mnc.drawmenot.Facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.Session;

/** Keeps the signed-in Facebook session's token and expiry, and forgets them at log out. */
public class SessionStore {

	private static final String KEY = "facebook-session";

	public static boolean save(Session session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString("access_token", session.getAccessToken());
		editor.putLong("expires_in", session.getExpirationDate().getTime());
		return editor.commit();
	}

	public static void clear(Context context) {
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
