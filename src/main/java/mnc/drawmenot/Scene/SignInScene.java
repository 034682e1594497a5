/*
 * Signs the user in through the Facebook session, then logs into the game server and opens the
 * next screen. A tap on the sign-in button opens the session with a cached token or through the
 * login UI. The login result comes back through onActivityResult. Once the session is open,
 * SessionStatusCallback saves it and starts IsExistMember. That task fetches and stores the user,
 * calls the game login, and opens the profile screen or the photo screen depending on the result.
 */
package mnc.drawmenot.Scene;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

import mnc.drawmenot.Facebook.SessionStore;
import mnc.drawmenot.GCMPush.C2DM_Registration;
import mnc.drawmenot.R;
import mnc.drawmenot.Utilities.GlobalFunction;
import mnc.drawmenot.Utilities.Utils;
import mnc.drawmenot.WebServices.WebServices;

public class SignInScene extends Activity 
{
	private DisplayMetrics screen;
	private RelativeLayout rLayout;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private IsExistMember checkmember;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_scene);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Ensures an active session exists before the button handler and updateView call getState
        // on it.
        Session session = Session.getActiveSession();
	    if (session == null) 
	    {
	        if (session == null) {
	        	session = new Session(this);
	        }
	        Session.setActiveSession(session);
	    }
	    
	    screen = GlobalFunction.getScreendimension(SignInScene.this);
        
        rLayout = (RelativeLayout) findViewById(R.id.signinbg);
        rLayout.setBackgroundResource(R.drawable.welcome_bg);
        
        content();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		GlobalFunction.activity = this;
    	GlobalFunction.startFlurry(this);
	}
	
	/**
	 * Left empty, so back does nothing on this screen.
	 */
	@Override
	public void onBackPressed()
	{
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		GlobalFunction.endFlurry(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // Passes the login UI's result to the active session, which then finishes opening and
	    // fires statusCallback.
	    Session.getActiveSession().onActivityResult(SignInScene.this, requestCode, resultCode, data);
	}

	private void content()
	{
		RelativeLayout welcomelayout = new RelativeLayout(SignInScene.this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Places the block a quarter of the way down, for example 200 px on an 800 px tall screen.
        rlp.setMargins(0, screen.heightPixels/4, 0, 0);
        
        ImageView welcomefbimage = new ImageView(SignInScene.this);
        // The button is placed BELOW 888, and the terms link BELOW 889, so these ids must stay in
        // step.
        welcomefbimage.setId(888);
        welcomefbimage.setImageResource(R.drawable.login_header);
        RelativeLayout.LayoutParams welcomefbimageparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        ImageButton signinfbbtn = new ImageButton(SignInScene.this);
        signinfbbtn.setBackgroundResource(R.drawable.login_btn);
        RelativeLayout.LayoutParams signinfbbtnparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        signinfbbtnparam.addRule(RelativeLayout.BELOW, 888);
        signinfbbtn.setOnClickListener(new Button.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				GlobalFunction.playSound(SignInScene.this, R.raw.sound_btn_clicked);
				
				Session session = Session.getActiveSession();
			    // A cached token opens without a login UI; every other state goes to updateView.
			    if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) 
			    {
			    	session.openForRead(new Session.OpenRequest(SignInScene.this).setCallback(statusCallback));
			    }
			    else 
			    {
			    	updateView();
			    }
			}
	        	
		});
        
        // Nothing else opens the terms, so a link under the sign-in button does.
        signinfbbtn.setId(889);
        TextView termslink = new TextView(SignInScene.this);
        termslink.setText("Terms and Conditions");
        termslink.setTextColor(Color.BLUE);
        termslink.setTextSize(16);
        termslink.setPaintFlags(termslink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        RelativeLayout.LayoutParams termslinkparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        termslinkparam.addRule(RelativeLayout.BELOW, 889);
        termslinkparam.setMargins(0, 20, 0, 0);
        termslink.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				GlobalFunction.playSound(SignInScene.this, R.raw.sound_btn_clicked);
				startActivity(new Intent(SignInScene.this, TandCScene.class));
			}
        });
        
        welcomelayout.addView(welcomefbimage, welcomefbimageparam);
        welcomelayout.addView(signinfbbtn, signinfbbtnparam);
        welcomelayout.addView(termslink, termslinkparam);
        rLayout.addView(welcomelayout, rlp);
	}
	
	private void updateView() 
	{
	    Session session = Session.getActiveSession();
	    
	    // A fresh session is opened for read with email and user_photos permissions. An opened,
	    // closed or opening session goes through openActiveSession with the login UI allowed.
	    if (!session.isOpened() && !session.isClosed() && session.getState() != SessionState.OPENING) 
	    {
	    	Session.OpenRequest open = new Session.OpenRequest(SignInScene.this).setCallback(statusCallback);
	    	List<String> permission = new ArrayList<String>();
            permission.add("email");
            permission.add("user_photos");
	    	open.setPermissions(permission);
	    	
	    	session.openForRead(open.setCallback(statusCallback));
	    } 
	    else 
	    {
	        Session.openActiveSession(this, true, statusCallback);
	    }
	}
	
	private class SessionStatusCallback implements Session.StatusCallback
	{
	    @Override
	    public void call(Session session, SessionState state, Exception exception) 
	    {
	        // Shows the loading screen, stores the session, then starts the server login.
	        if (session.isOpened()) 
	        {
	        	rLayout.addView(GlobalFunction.AddLoadingScreen(SignInScene.this,rLayout));
	        	
	        	SessionStore.save(session, SignInScene.this);
	        	
	        	checkmember = new IsExistMember();
	        	checkmember.execute();
	        }
	    }
	}
	
	private class IsExistMember extends AsyncTask<Void, Void, Void>
	{
		private boolean result;
		private String[] userdata;
		
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground, which reads the registration id from
			// C2DM_Registration.
			C2DM_Registration.register(SignInScene.this, "push-sender@mail.example");
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				// The fetched user is saved and read back, and userdata[1] and userdata[2] feed
				// the game login below.
				GlobalFunction.SaveUserData(SignInScene.this, WebServices.FetchFBUser(SignInScene.this.getApplicationContext()));
				
				userdata = GlobalFunction.RetrieveUserData(SignInScene.this);
				
				Log.d("TEST", "MOO2");
				
				// Sends the device's IP and wlan0 MAC address, name, model, OS version, package
				// name and version along with the user data; any exception cancels the task.
				result = WebServices.LoginGame(userdata[1], userdata[2], C2DM_Registration.getRegistrationID(SignInScene.this), Utils.getIPAddress(true), Utils.getMACAddress("wlan0"), 
						GlobalFunction.getDeviceName(), GlobalFunction.getDeviceModel(), "null", GlobalFunction.getDeviceOSVersion(), GlobalFunction.getPackageName(SignInScene.this), 
						GlobalFunction.getPackageVersion(SignInScene.this));
				// This login takes the day's bonus, so it is kept for the profile to show.
				if(result)
					GlobalFunction.SaveDailyBonus(SignInScene.this, WebServices.dailybonus);
			}
			catch(Exception e)
			{
				checkmember.cancel(true);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void params)
		{
			// A successful login goes to the profile with the bonus flag; a false result goes to
			// the photo screen. Both finish this screen.
			if(!checkmember.isCancelled())
			{
				if(result)
				{
					Intent intent = new Intent(SignInScene.this, UserProfileScene.class);
					// Clears any screens above an existing profile instance in the back stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("bonus", true);
					startActivity(intent);
					
					finish();
				}
				else
				{
					Intent intent = new Intent(SignInScene.this, BeginTakePhotoScene.class);
					startActivity(intent);
					
					finish();
				}
			}
			else
			{
				// On failure the loading screen is removed and the user stays here to try again.
				GlobalFunction.RemoveLoadingScreen(rLayout);
				GlobalFunction.ShowMessageLong("failed to login to server" , SignInScene.this);
			}
		}
		
		// A task cancelled in the background gets onCancelled instead of onPostExecute, so the
		// failure branch above is reached from here.
		@Override
		protected void onCancelled()
		{
			onPostExecute(null);
		}
	}
	
}
