package mnc.drawmenot.Scene;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

import java.util.Timer;
import java.util.TimerTask;

import mnc.drawmenot.GCMPush.C2DM_Registration;
import mnc.drawmenot.R;
import mnc.drawmenot.Utilities.GlobalFunction;

/**
 * This class is the 1st scene
 * and will be executed at startup.
 * After 2 seconds it checks the stored user data
 * and moves on to the next scene.
 * This class also starting to register C2DM
 */

public class SplashScene extends Activity {
	private RelativeLayout rLayout;
	private static Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_scene);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		GlobalFunction.activity = this;
		
		// set bg resources
		rLayout = (RelativeLayout) findViewById(R.id.splashbg);
		rLayout.setBackgroundResource(R.drawable.splash_screen);
		
		//Registering C2DM
		C2DM_Registration.register(this, "sender@mail.example");

		// The Handler is made on the main thread, so this runs there after 2000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {					
				GlobalFunction.CheckingConnection();
				String userdata[] = GlobalFunction
						.RetrieveUserData(SplashScene.this);
				
				// An empty second field of the stored user data leads to the welcome scene
				// instead.
				if (userdata[1].equals("")) {
					Intent i = new Intent(SplashScene.this, SignInScene.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				} else {
					// Poll every 3 seconds until online, then open the user profile
					final Runnable runnable = new Runnable() {
						@Override
						public void run() {
							if(GlobalFunction.isOnline(getApplicationContext())){	
								// Cancelling stops further ticks once a check finds a connection.
								timer.cancel();
								FlurryAgent.logEvent("login");
								Intent i = new Intent(SplashScene.this, UserProfileScene.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();	
							}								
						}
					};					
					TimerTask doAsyncTask = new TimerTask() {		
						@Override
						public void run() {		
							// TimerTask runs on the Timer's own background thread, so the online
							// check and the scene change are handed to the UI thread.
							runOnUiThread(runnable);
						}
					};			
					timer = new Timer();
					// Delay 0 makes the first check run at once, then every 3000 ms until online.
					timer.scheduleAtFixedRate(doAsyncTask, 0, 3000);			
								
				}
			}
		}, 2000);
	}

	/**
	 * The empty body makes the back button do nothing here.
	 */
	@Override
	public void onBackPressed() {
	}

	// methods to start timing and stop timing flurry
	@Override
	public void onStart() {
		super.onStart();
		GlobalFunction.startFlurry(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GlobalFunction.endFlurry(this);
	}

	// the online poll ends with this screen, so it never opens the profile from a dead one
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null)
			timer.cancel();
	}

	

}
