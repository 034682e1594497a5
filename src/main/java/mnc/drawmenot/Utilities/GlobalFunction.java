package mnc.drawmenot.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The helpers every scene shares: the stored user data and settings, the loading overlay, sounds,
 * device facts, the connection watch and a few bitmap and file tools.
 */
public class GlobalFunction {

	/** The scene on screen; each scene sets it when it starts. The connection watch speaks through it. */
	public static Activity activity;

	/** Where getFilteredBitmap found the strokes' box inside the drawing. */
	public static int leftmargin;
	public static int topmargin;

	private static final String PREFS = "DrawMeNot";
	private static final String USERDATA = "userdata";
	private static final int USERDATA_SIZE = 10;
	private static final String FLURRY_KEY = "DRAWMENOT_FLURRY_KEY";
	private static final Object LOADING = "loadingscreen";
	private static Timer connectionwatch;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * The stored user data: 0 username, 1 Facebook id, 2 email, 3 name, 4 first name, 5 last name
	 * (from Facebook), then from the game server 6 full picture, 7 square picture, 8 member id, 9 coins.
	 */
	public static String[] RetrieveUserData(Context context) {
		SharedPreferences sp = prefs(context);
		String[] userdata = new String[USERDATA_SIZE];
		for (int i = 0; i < USERDATA_SIZE; i++)
			userdata[i] = sp.getString(USERDATA + i, "");
		return userdata;
	}

	/** Stores the Facebook user from index 0. */
	public static void SaveUserData(Context context, String[] userdata) {
		saveUserData(context, 0, userdata);
	}

	/** Stores what the game server gave at login (pictures, member id, coins) from index 6. */
	public static void SaveUserImage(Context context, String[] imagedata) {
		saveUserData(context, 6, imagedata);
	}

	public static void UpdateCoins(Context context, String coins) {
		saveUserData(context, 9, new String[] { coins });
	}

	private static void saveUserData(Context context, int from, String[] data) {
		SharedPreferences.Editor editor = prefs(context).edit();
		for (int i = 0; i < data.length && from + i < USERDATA_SIZE; i++)
			editor.putString(USERDATA + (from + i), data[i] == null ? "" : data[i]);
		editor.commit();
	}

	/** Forgets the stored user and their daily bonus. */
	public static void ClearUserData(Context context) {
		SharedPreferences.Editor editor = prefs(context).edit();
		for (int i = 0; i < USERDATA_SIZE; i++)
			editor.remove(USERDATA + i);
		editor.remove("bonuscoins").remove("bonusday").commit();
	}

	/** [0] the bonus coins not yet shown, [1] the day of the bonus. */
	public static String[] RetrieveDailyBonus(Context context) {
		SharedPreferences sp = prefs(context);
		return new String[] { sp.getString("bonuscoins", "0"), sp.getString("bonusday", "") };
	}

	public static void SaveDailyBonus(Context context, String[] bonus) {
		prefs(context).edit().putString("bonuscoins", bonus[0]).putString("bonusday", bonus[1]).commit();
	}

	public static boolean RetrieveSoundState(Context context) {
		return prefs(context).getBoolean("sound", true);
	}

	public static void SaveSoundState(Context context, boolean soundon) {
		prefs(context).edit().putBoolean("sound", soundon).commit();
	}

	/** 1 after sign-up until the first painting has shown its help. */
	public static void FirstTimeUser(Context context, int firsttime) {
		prefs(context).edit().putInt("firsttime", firsttime).commit();
	}

	public static int getFirstTimeUser(Context context) {
		return prefs(context).getInt("firsttime", 0);
	}

	public static int RetrievePaintHelpTimes(Context context) {
		return prefs(context).getInt("painthelp", 0);
	}

	public static void SavePaintHelpTimes(Context context, int times) {
		prefs(context).edit().putInt("painthelp", times).commit();
	}

	/** A full-screen overlay with a spinner that takes every touch until RemoveLoadingScreen. */
	public static View AddLoadingScreen(Context context, RelativeLayout layout) {
		RelativeLayout overlay = new RelativeLayout(context);
		overlay.setTag(LOADING);
		overlay.setBackgroundColor(Color.argb(120, 0, 0, 0));
		overlay.setClickable(true);
		overlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams spinnerparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		spinnerparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		overlay.addView(new ProgressBar(context), spinnerparam);
		return overlay;
	}

	public static void RemoveLoadingScreen(RelativeLayout layout) {
		for (int i = layout.getChildCount() - 1; i >= 0; i--)
			if (LOADING.equals(layout.getChildAt(i).getTag()))
				layout.removeViewAt(i);
	}

	/** Enables or disables every control inside the group. */
	public static void disableEnableControls(boolean enable, ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			child.setEnabled(enable);
			if (child instanceof ViewGroup)
				disableEnableControls(enable, (ViewGroup) child);
		}
	}

	public static void ShowMessageLong(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/** Plays a raw sound unless the sound setting is off. */
	public static void playSound(Context context, int resid) {
		if (!RetrieveSoundState(context))
			return;
		try {
			MediaPlayer player = MediaPlayer.create(context, resid);
			if (player == null)
				return;
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		} catch (RuntimeException e) {
			// no sound is no reason to stop the game
		}
	}

	public static DisplayMetrics getScreendimension(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getPackageVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Watches the connection every 5 s and tells the scene on screen when it is lost. */
	public static void CheckingConnection() {
		stopChecking();
		connectionwatch = new Timer(true);
		connectionwatch.schedule(new TimerTask() {
			@Override
			public void run() {
				final Activity current = activity;
				if (current != null && !isOnline(current))
					current.runOnUiThread(new Runnable() {
						public void run() {
							ShowMessageLong("No internet connection", current);
						}
					});
			}
		}, 5000, 5000);
	}

	public static void stopChecking() {
		if (connectionwatch != null)
			connectionwatch.cancel();
		connectionwatch = null;
	}

	public static String readTxt(Context context, String asset) {
		try {
			InputStream in = context.getAssets().open(asset);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/** Decodes a picked image, scaled down by powers of two to about 1024 px on its longer side. */
	public static Bitmap decodeUri(Context context, Uri uri) throws FileNotFoundException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, bounds);
		int scale = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / (scale * 2) >= 1024)
			scale *= 2;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, options);
	}

	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** A background that shows pressed while touched, normal otherwise. */
	public static StateListDrawable backgroundselector(Context context, int normal, int pressed) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(pressed));
		selector.addState(new int[] {}, context.getResources().getDrawable(normal));
		return selector;
	}

	/**
	 * Crops a drawing to the box around its strokes (its non-transparent pixels) and keeps the box's
	 * corner in leftmargin and topmargin; null when nothing is drawn.
	 */
	public static Bitmap getFilteredBitmap(Bitmap drawing) {
		if (drawing == null)
			return null;
		int width = drawing.getWidth(), height = drawing.getHeight();
		int[] pixels = new int[width * height];
		drawing.getPixels(pixels, 0, width, 0, 0, width, height);
		int left = width, top = height, right = -1, bottom = -1;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				if (Color.alpha(pixels[y * width + x]) != 0) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
		if (right < 0)
			return null;
		leftmargin = left;
		topmargin = top;
		return Bitmap.createBitmap(drawing, left, top, right - left + 1, bottom - top + 1);
	}

	public static void startFlurry(Context context) {
		FlurryAgent.onStartSession(context, FLURRY_KEY);
	}

	public static void endFlurry(Context context) {
		FlurryAgent.onEndSession(context);
	}
}
