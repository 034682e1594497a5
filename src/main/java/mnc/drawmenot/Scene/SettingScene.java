/*
 * A portrait settings screen that swaps between six pages (settings list, account, about list,
 * help pager, privacy policy and terms) by clearing one root RelativeLayout and rebuilding that
 * page's views in code. pagestate records the page on show; list clicks and on-screen back buttons
 * set it and then call the matching builder, while onBackPressed maps it to the parent page.
 * setting() measures the header bitmap and derives headerwidth, headerheight and topmargin, which
 * the other pages reuse for margins and sizes, so it has to run before any of them; onCreate
 * ensures this. The nested adapters fill the two lists and the help pager, and ViewFragment hands
 * each prebuilt help image to the pager.
 */
package mnc.drawmenot.Scene;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import mnc.drawmenot.Facebook.SessionStore;
import mnc.drawmenot.GCMPush.C2DM_Registration;
import mnc.drawmenot.ImageLoader.ImageLoader_Loader;
import mnc.drawmenot.R;
import mnc.drawmenot.Utilities.CustomViewPager;
import mnc.drawmenot.Utilities.GlobalFunction;

public class SettingScene extends FragmentActivity
{
	/**
	 * Only the logout handler uses this. It is created there when still null.
	 */
	private Session session;
	/**
	 * Help page images. help() replaces this list each time it runs and gives it to the pager
	 * adapter.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	
	/**
	 * Root container for every page. Each page builder starts with removeAllViews() on it, so only
	 * one page's views are ever attached.
	 */
	private RelativeLayout rLayout;
	private ListView settinglistlv;
	private ListView aboutlistlv;
	/**
	 * Help page pager and its dot indicator. Both are rebuilt on every call to help().
	 */
	private CustomViewPager toolspager;
	private CirclePageIndicator circleindicator;
	
	private SettingAdapter adapter;
	private AboutAdapter aboutadapter;
	private PagerIndicatorAdapter indicatoradapter;

	/**
	 * Screen size in pixels. Pages use it to centre content horizontally and to size the text
	 * scroll areas.
	 */
	private DisplayMetrics screen;
	/**
	 * Loads the user photo on the account page. onDestroy clears its cache.
	 */
	private ImageLoader_Loader imageLoader;
	
	/**
	 * Privacy page language flag: false shows the English text, true shows the Malay text.
	 * privacy() resets it to false each time.
	 */
	private boolean language;
	
	/**
	 * Pixel size of the settings header bitmap. It is set in setting() and used by every page as
	 * its reference width.
	 */
	private int headerwidth;
	private int headerheight;
	/**
	 * Gap above a vertically centred stack of header, setting rows and footer. It is computed in
	 * setting() and used as the header top margin on the privacy and terms pages.
	 */
	private int topmargin;
	
	// 1 settings, 2 account, 3 about, 4 help, 5 privacy policy, 6 terms
	private int pagestate = 1;
	/**
	 * One background per settings row, so its length (4) is the row count. The row count also
	 * enters the topmargin calculation.
	 */
	private int[] bglist = {R.drawable.setting_list_01,R.drawable.setting_list_02,R.drawable.setting_list_03,R.drawable.setting_list_04};
	/**
	 * Backgrounds of the three about rows. Row 0 also shows the app version.
	 */
	private int[] aboutbglist = {R.drawable.setting_about_list_01,R.drawable.setting_about_list_02,R.drawable.setting_about_list_03};
	/**
	 * The seven help page images. Their count also sets the pager's offscreen page limit.
	 */
	private int[] helpbglist = {R.drawable.setting_help_list_01,R.drawable.setting_help_list_02,R.drawable.setting_help_list_03,R.drawable.setting_help_list_04,R.drawable.setting_help_list_05,R.drawable.setting_help_list_06,R.drawable.setting_help_list_07};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_scene);
		// Fixes the screen to portrait, so the pixel sizes computed from screen stay valid while
		// the activity lives.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The application context is passed in, so the loader is not tied to this activity's own
		// context.
		imageLoader = new ImageLoader_Loader(this.getApplicationContext());
		
		rLayout = (RelativeLayout)findViewById(R.id.settingbg);
		rLayout.setBackgroundResource(R.drawable.game_result_bg);
		rLayout.setGravity(Gravity.CENTER);
		// screen must be set before setting() runs, because setting() reads screen.widthPixels and
		// screen.heightPixels.
		screen = GlobalFunction.getScreendimension(this);
		
		setting();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Stores this activity in a static field of GlobalFunction each time it comes to the
		// front.
		GlobalFunction.activity = this;
		GlobalFunction.startFlurry(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Pairs with the startFlurry call in onStart.
		GlobalFunction.endFlurry(this);
	}
	
	@Override
	public void onBackPressed()
	{
		// The click sound plays on every back press, before the page is chosen. From settings the
		// activity closes; account, about and help return to settings; privacy and terms return to
		// about.
		GlobalFunction.playSound(this,R.raw.sound_btn_clicked);
		if(pagestate == 1)
		{
			finish();
		}else if(pagestate == 2||pagestate == 3||pagestate == 4)
		{
			pagestate = 1;
			setting();
		}else if(pagestate == 5||pagestate == 6)
		{
			pagestate = 3;
			about();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The image cache is released only once, when the activity is destroyed, not on each page
		// change.
		imageLoader.clearCache();
	}

	private void setting()
	{
		rLayout.removeAllViews();
		// The header bitmap's pixel size becomes headerwidth and headerheight. The list and all
		// later pages are laid out from these two values.
		BitmapDrawable headerbd =(BitmapDrawable) getResources().getDrawable(R.drawable.setting_header);
		headerwidth= headerbd.getBitmap().getWidth();
		headerheight= headerbd.getBitmap().getHeight();
		
		settinglistlv = new ListView(this);
		settinglistlv.setDivider(null);
		settinglistlv.setSelector(R.color.transparent);
		settinglistlv.setCacheColorHint(Color.TRANSPARENT);
		RelativeLayout.LayoutParams settinglistlvparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The left margin centres a list as wide as the header. Example: screen 720 and header 600
		// give (720-600)/2 = 60 pixels.
		settinglistlvparam.setMargins((screen.widthPixels-headerwidth)/2, 0, 0, 0);
		adapter= new SettingAdapter(this);
		// Positions include the header view at 0, so 1 is the sound row, 2 account, 3 about and 4
		// help. Position 1 (toggled through its switch) and the footer at 5 fall through with no
		// page change.
		settinglistlv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
	  		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	  		{
				if(arg2==2)
				{
					pagestate =2;
					account();
				}else if(arg2==3)
				{
					pagestate =3;
					about();
				}
				else if(arg2==4)
				{
					pagestate =4;
					help();
				}
	  		}	
		});
		
		RelativeLayout header = new RelativeLayout(this);
		header.setBackgroundResource(R.drawable.setting_header);
		AbsListView.LayoutParams headerparam = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(headerparam);
        
        ImageButton backbtn = new ImageButton(this);
        backbtn.setBackgroundResource(R.drawable.setting_back_btn);
		RelativeLayout.LayoutParams backbtnparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backbtnparam.addRule(RelativeLayout.CENTER_VERTICAL);
		// The back button sits a twentieth of the header width from its left edge. Example: 600/20
		// = 30 pixels. Every page uses the same offset.
		backbtnparam.setMargins(headerwidth/20, 0, 0, 0);
		backbtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				GlobalFunction.playSound(SettingScene.this,R.raw.sound_btn_clicked);
				finish();
			}
		});
		header.addView(backbtn, backbtnparam);
		
		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		settinglistlv.addHeaderView(header);
		
		RelativeLayout footer = new RelativeLayout(this);
		footer.setBackgroundResource(R.drawable.setting_footer);
		AbsListView.LayoutParams footerparam = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		footer.setLayoutParams(footerparam);
		
		settinglistlv.addFooterView(footer);
		settinglistlv.setAdapter(adapter);
		
		rLayout.addView(settinglistlv, settinglistlvparam);
		
		BitmapDrawable footerbd =(BitmapDrawable) getResources().getDrawable(R.drawable.setting_footer);
		int footerheight= footerbd.getBitmap().getHeight();

		BitmapDrawable contentbd =(BitmapDrawable) getResources().getDrawable(R.drawable.setting_list_01);
		int contentheight= contentbd.getBitmap().getHeight();
		// topmargin is half of the height left after the header, footer and four rows. Example:
		// (1280-150-50-4*100)/2 = 340. It becomes negative when the stack is taller than the
		// screen. Only row 01's height is measured, so all rows are taken as equal in height.
		topmargin = (screen.heightPixels-headerheight-footerheight-bglist.length*contentheight)/2;
			
		Log.e("width",String.valueOf(headerwidth));
		Log.e("height",String.valueOf(headerheight));
	}
	
	private void account()
	{
		rLayout.removeAllViews();
		
		// The photo frame's bitmap size sets the size of the photo view and the padding used to
		// inset the photo.
		BitmapDrawable framebd =(BitmapDrawable) getResources().getDrawable(R.drawable.photo_image_bg);
		int framewidth= framebd.getBitmap().getWidth();
		int frameheight= framebd.getBitmap().getHeight();
        
        RelativeLayout accountheader = new RelativeLayout(this);
        // The literal ids 11, 12 and 13 are the targets of the BELOW rules further down. Changing
        // one means changing the matching rule.
        accountheader.setId(11);
        accountheader.setBackgroundResource(R.drawable.setting_account_header);
		RelativeLayout.LayoutParams accountheaderparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		accountheaderparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		ImageButton backbtn = new ImageButton(this);
        backbtn.setBackgroundResource(R.drawable.setting_back_btn);
		RelativeLayout.LayoutParams backbtnparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backbtnparam.addRule(RelativeLayout.CENTER_VERTICAL);
		backbtnparam.setMargins(headerwidth/20, 0, 0, 0);
		backbtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				GlobalFunction.playSound(SettingScene.this,R.raw.sound_btn_clicked);
				pagestate = 1;
				setting();
			}
		});
		accountheader.addView(backbtn, backbtnparam);
		
		RelativeLayout accountcontent = new RelativeLayout(this);
		accountcontent.setId(12);
		accountcontent.setBackgroundResource(R.drawable.setting_account_content_bg);
		RelativeLayout.LayoutParams accountcontentparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		accountcontentparam.addRule(RelativeLayout.BELOW,11);
		accountcontentparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		ImageView userimage = new ImageView(this);
		userimage.setId(13);
		// Insets the photo by an eleventh of the frame width on each side, so the frame drawable
		// shows around it. Example: a frame 220 wide gives 20 pixels.
		userimage.setPadding(framewidth/11, framewidth/11, framewidth/11, framewidth/11);
		userimage.setBackgroundResource(R.drawable.photo_image_bg);
		userimage.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams userimageparam = new RelativeLayout.LayoutParams(framewidth, frameheight);
		userimageparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		userimageparam.setMargins(0,framewidth/11, 0, 0);
		// Entry 7 of the stored user data is passed to the loader as the image to display, and
		// entry 3 is shown as the text under the photo.
		imageLoader.DisplayImage(GlobalFunction.RetrieveUserData(this)[7], userimage);

		TextView usernametext = new TextView(this);
		usernametext.setText(GlobalFunction.RetrieveUserData(this)[3]);
		usernametext.setTextColor(Color.BLACK);
		usernametext.setTextSize(17);
		usernametext.setTypeface(null, Typeface.BOLD);
		usernametext.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams usernametextparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		usernametextparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		usernametextparam.addRule(RelativeLayout.BELOW,13);
		usernametextparam.setMargins(0,framewidth/11, 0, 0);
		
		accountcontent.addView(userimage, userimageparam);
		accountcontent.addView(usernametext, usernametextparam);
		
		ImageButton logoutbtn = new ImageButton(this);
		logoutbtn.setBackgroundResource(R.drawable.setting_account_logout_btn);
		RelativeLayout.LayoutParams logoutbtnparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		logoutbtnparam.addRule(RelativeLayout.BELOW,12);
		logoutbtnparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logoutbtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				GlobalFunction.playSound(SettingScene.this,R.raw.sound_btn_clicked);
							
				// A session is created when none is held and then made active, so the token clear
				// acts on the current Facebook session. After that, the stored session, user data
				// and push registration id are cleared, and only then does SignInScene start.
				if(session==null){session = new Session(SettingScene.this);}
				Session.setActiveSession(session);
				session.closeAndClearTokenInformation();
				SessionStore.clear(SettingScene.this);
				GlobalFunction.ClearUserData(SettingScene.this);
				C2DM_Registration.clearRegistrationId(SettingScene.this);
				session.close();
				Intent intent = new Intent(SettingScene.this, SignInScene.class);
				// CLEAR_TOP removes any activities above an existing SignInScene so that it
				// becomes the top screen. finish() then also closes this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		// The header is added first. The content is placed BELOW id 11 and the logout button BELOW
		// id 12, forming one vertical stack.
		rLayout.addView(accountheader, accountheaderparam);
		rLayout.addView(accountcontent, accountcontentparam);
		rLayout.addView(logoutbtn, logoutbtnparam);
		
	}
	private void about()
	{
		rLayout.removeAllViews();
		
		// Built like the settings list, with the same centring margin from headerwidth, so both
		// lists line up.
		aboutlistlv = new ListView(this);
		aboutlistlv.setDivider(null);
		aboutlistlv.setSelector(R.color.transparent);
		aboutlistlv.setCacheColorHint(Color.TRANSPARENT);
		RelativeLayout.LayoutParams aboutlistlvparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		aboutlistlvparam.setMargins((screen.widthPixels-headerwidth)/2, 0, 0, 0);
		aboutadapter= new AboutAdapter(this);
		// The header takes position 0, so 1 is the version row, 2 privacy and 3 terms. The version
		// row and the footer at 4 do nothing.
		aboutlistlv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
	  		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	  		{
				if(arg2==2)
				{
					pagestate =5;
					privacy();
				}else if(arg2==3)
				{
					pagestate =6;
					termandcond();
				}
	  		}	
		});
		
		RelativeLayout header = new RelativeLayout(this);
		header.setBackgroundResource(R.drawable.setting_about_header);
		AbsListView.LayoutParams headerparam = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(headerparam);
        
        ImageButton backbtn = new ImageButton(this);
        backbtn.setBackgroundResource(R.drawable.setting_back_btn);
		RelativeLayout.LayoutParams backbtnparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backbtnparam.addRule(RelativeLayout.CENTER_VERTICAL);
		backbtnparam.setMargins(headerwidth/20, 0, 0, 0);
		// Back from about always returns to the settings page, matching onBackPressed for
		// pagestate 3.
		backbtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				GlobalFunction.playSound(SettingScene.this,R.raw.sound_btn_clicked);
				pagestate = 1;
				setting();
			}
		});
		header.addView(backbtn, backbtnparam);
		
		aboutlistlv.addHeaderView(header);
		
		RelativeLayout footer = new RelativeLayout(this);
		footer.setBackgroundResource(R.drawable.setting_about_footer);
		AbsListView.LayoutParams footerparam = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		footer.setLayoutParams(footerparam);
		
		aboutlistlv.addFooterView(footer);
		aboutlistlv.setAdapter(aboutadapter);
		
		rLayout.addView(aboutlistlv, aboutlistlvparam);

	}
	
	private void privacy()
	{
		// Logs an analytics event each time the privacy page opens.
		FlurryAgent.logEvent("privacypolicy");
		rLayout.removeAllViews();
		BitmapDrawable contentbd =(BitmapDrawable) getResources().getDrawable(R.drawable.setting_privacy_content_bg);
		int contentwidth= contentbd.getBitmap().getWidth();
		
		// The switch button is sized to this bitmap's pixel width and height.
		BitmapDrawable btnbd =(BitmapDrawable) getResources().getDrawable(R.drawable.tools_price_btn_bg);
		int btnwidth= btnbd.getBitmap().getWidth();
		int btnheight= btnbd.getBitmap().getHeight();
		
		
		RelativeLayout privacybg = new RelativeLayout(this);
		RelativeLayout.LayoutParams privacybgparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout privacyheader = new RelativeLayout(this);
		privacyheader.setId(21);
		privacyheader.setBackgroundResource(R.drawable.setting_privacy_header);
		// The header uses the settings header's size, not its own drawable's size, and sits
		// topmargin pixels from the top.
		RelativeLayout.LayoutParams privacyheaderparam = new RelativeLayout.LayoutParams(headerwidth, headerheight);
		privacyheaderparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		privacyheaderparam.setMargins(0, topmargin, 0, 0);
		
		ImageButton backbtn = new ImageButton(this);
        backbtn.setBackgroundResource(R.drawable.setting_back_btn);
		RelativeLayout.LayoutParams backbtnparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backbtnparam.addRule(RelativeLayout.CENTER_VERTICAL);
		backbtnparam.setMargins(headerwidth/20, 0, 0, 0);
		backbtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				GlobalFunction.playSound(SettingScene.this,R.raw.sound_btn_clicked);
				pagestate = 3;
				about();
			}
		});
		
		privacyheader.addView(backbtn, backbtnparam);

		ScrollView textscroll = new ScrollView(this);
		textscroll.setBackgroundResource(R.drawable.setting_privacy_content_bg);
		// Text padding comes from the header width. Example: 600 gives 60 on the left and right,
		// 30 on top and 24 at the bottom.
		textscroll.setPadding(headerwidth/10, headerwidth/20, headerwidth/10, headerwidth/25);
		textscroll.setVerticalScrollBarEnabled(false);
		// The scroll area fills the height below the header. Example: 1280-340-150 = 790 pixels.
		// Its width is the content background's bitmap width.
		RelativeLayout.LayoutParams textscrollparam = new RelativeLayout.LayoutParams(contentwidth, screen.heightPixels-topmargin-headerheight);
		textscrollparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textscrollparam.addRule(RelativeLayout.BELOW,21);

		// Declared final so the switch listener can replace its text.
		final TextView contenttext = new TextView(this);
		// Each opening starts in English, with the button offering Malay.
		language = false;
		contenttext.setText(GlobalFunction.readTxt(this, "privacypolicy_eng.txt"));
		contenttext.setTextColor(Color.BLACK);
		contenttext.setTextSize(15);
		RelativeLayout.LayoutParams contenttextparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textscroll.addView(contenttext, contenttextparam);
		
		TextView switchbtn = new TextView(this);
		switchbtn.setBackgroundResource(R.drawable.tools_price_btn_bg);
		switchbtn.setText("Malay");
		switchbtn.setTextColor(Color.BLACK);
		switchbtn.setTextSize(15);
		switchbtn.setGravity(Gravity.CENTER);
		switchbtn.setTypeface(null, Typeface.BOLD);
		RelativeLayout.LayoutParams switchbtnparam = new RelativeLayout.LayoutParams(btnwidth, btnheight);
		switchbtnparam.addRule(RelativeLayout.BELOW,21);
		switchbtnparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Both the switch and the scroll area are placed BELOW id 21. The switch is added later,
		// so it is drawn over the top of the text area, a third of its own height down. Its right
		// margin is the centring gap plus 3/4 of its height. Example: 60 + 80*3/4 = 120.
		switchbtnparam.setMargins(0,btnheight/3, (screen.widthPixels-headerwidth)/2+btnheight*3/4, 0);
		switchbtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				GlobalFunction.playSound(SettingScene.this,R.raw.sound_btn_clicked);
				// Each tap flips the flag and loads the other language file. The button label
				// always names the language not on show.
				language=!language;
				if(!language)
				{
					((TextView)arg0).setText("Malay");
					contenttext.setText(GlobalFunction.readTxt(SettingScene.this, "privacypolicy_eng.txt"));
				}else 
				{
					((TextView)arg0).setText("English");
					contenttext.setText(GlobalFunction.readTxt(SettingScene.this, "privacypolicy_bm.txt"));
				}
			}
		});
		
		privacybg.addView(privacyheader, privacyheaderparam);
		privacybg.addView(textscroll, textscrollparam);
		privacybg.addView(switchbtn, switchbtnparam);
		
		rLayout.addView(privacybg, privacybgparam);		
	}
	
	private void termandcond()
	{
		// Logs an analytics event each time the terms page opens.
		FlurryAgent.logEvent("termofuse");
		rLayout.removeAllViews();
		
		BitmapDrawable contentbd =(BitmapDrawable) getResources().getDrawable(R.drawable.setting_term_content_bg);
		int contentwidth= contentbd.getBitmap().getWidth();

		// Laid out like the privacy page: the header at topmargin and id 31 as the BELOW target,
		// but with no language switch. Its views go straight into rLayout.
		RelativeLayout termheader = new RelativeLayout(this);
		termheader.setId(31);
		termheader.setBackgroundResource(R.drawable.setting_term_header);
		RelativeLayout.LayoutParams termheaderparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		termheaderparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		termheaderparam.setMargins(0, topmargin, 0, 0);
		
		ImageButton backbtn = new ImageButton(this);
        backbtn.setBackgroundResource(R.drawable.setting_back_btn);
		RelativeLayout.LayoutParams backbtnparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backbtnparam.addRule(RelativeLayout.CENTER_VERTICAL);
		backbtnparam.setMargins(headerwidth/20, 0, 0, 0);
		backbtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				GlobalFunction.playSound(SettingScene.this,R.raw.sound_btn_clicked);
				// Back from terms returns to the about page, like onBackPressed for pagestate 6.
				pagestate = 3;
				about();
			}
		});
		
		termheader.addView(backbtn, backbtnparam);
		
		ScrollView textscroll = new ScrollView(this);
		textscroll.setBackgroundResource(R.drawable.setting_term_content_bg);
		textscroll.setPadding(headerwidth/10, headerwidth/20, headerwidth/10,headerwidth/25);
		textscroll.setVerticalScrollBarEnabled(false);
		// Same height rule as the privacy page: the screen height minus topmargin minus
		// headerheight.
		RelativeLayout.LayoutParams textscrollparam = new RelativeLayout.LayoutParams(contentwidth, screen.heightPixels-topmargin-headerheight);
		textscrollparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textscrollparam.addRule(RelativeLayout.BELOW,31);

		TextView contenttext = new TextView(this);
		contenttext.setText(GlobalFunction.readTxt(this, "termcondition.txt"));
		contenttext.setTextColor(Color.BLACK);
		contenttext.setTextSize(15);
		RelativeLayout.LayoutParams contenttextparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textscroll.addView(contenttext, contenttextparam);
		
		rLayout.addView(termheader, termheaderparam);
		rLayout.addView(textscroll, textscrollparam);
		
	}

	private void help()
	{
		// Logs an analytics event each time the help page opens.
		FlurryAgent.logEvent("helpguide");
		rLayout.removeAllViews();
		
		BitmapDrawable contentbd =(BitmapDrawable) getResources().getDrawable(R.drawable.setting_help_content_bg);
		int contentwidth= contentbd.getBitmap().getWidth();
		int contentheight= contentbd.getBitmap().getHeight();
		
		RelativeLayout helpheader = new RelativeLayout(this);
		// Ids 41 and 42 chain the header, pager and indicator vertically through BELOW rules.
		helpheader.setId(41);
		helpheader.setBackgroundResource(R.drawable.setting_help_header);
		RelativeLayout.LayoutParams helpheaderparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		helpheaderparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		ImageButton backbtn = new ImageButton(this);
        backbtn.setBackgroundResource(R.drawable.setting_back_btn);
		RelativeLayout.LayoutParams backbtnparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backbtnparam.addRule(RelativeLayout.CENTER_VERTICAL);
		backbtnparam.setMargins(headerwidth/20, 0, 0, 0);
		backbtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				GlobalFunction.playSound(SettingScene.this,R.raw.sound_btn_clicked);
				pagestate = 1;
				setting();
			}
		});
		
		helpheader.addView(backbtn, backbtnparam);
		
		toolspager = new CustomViewPager(this);
		toolspager.setId(42);
		// The offscreen page limit equals the number of help pages, which is seven.
		toolspager.setOffscreenPageLimit(helpbglist.length);
		toolspager.setBackgroundResource(R.drawable.setting_help_content_bg);
		RelativeLayout.LayoutParams toolspagerparam = new RelativeLayout.LayoutParams(contentwidth, contentheight);
		toolspagerparam.addRule(RelativeLayout.BELOW,41);
		toolspagerparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		circleindicator = new CirclePageIndicator(this);
		RelativeLayout.LayoutParams circleindicatorparam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		circleindicatorparam.addRule(RelativeLayout.BELOW,42);
		// The negative top margin pulls the dots up into the bottom of the pager by a twentieth of
		// its width. Example: 600/20 = 30 pixels.
		circleindicatorparam.setMargins(0, -contentwidth/20, 0, 0);
		
		// The adapter starts with an empty list, so the pager shows no pages until setView and the
		// notify calls below run.
		indicatoradapter = new PagerIndicatorAdapter(getSupportFragmentManager());
		toolspager.setAdapter(indicatoradapter);
		
		circleindicator.setViewPager(toolspager);
		
		rLayout.addView(helpheader, helpheaderparam);
		rLayout.addView(toolspager, toolspagerparam);
		rLayout.addView(circleindicator,circleindicatorparam);
		
		// each opening of the help builds its own pages
		views = new ArrayList<View>();
		for(int i=0;i<helpbglist.length;i++)
		{
			ImageView image = new ImageView(SettingScene.this);
			image.setImageResource(helpbglist[i]);
			// Each image is inset by a tenth of the content width on the sides and a twentieth of
			// its height top and bottom.
			image.setPadding(contentwidth/10, contentheight/20, contentwidth/10, contentheight/20);
			RelativeLayout.LayoutParams imageparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			image.setLayoutParams(imageparam);

			views.add(image);
			
		}
		
		// Order matters: the list is set first, then the adapter is notified so the pager sees
		// seven pages, then the indicator is notified to redraw its dots for the new count.
		indicatoradapter.setView(views);
		indicatoradapter.notifyDataSetChanged();
		circleindicator.notifyDataSetChanged();
		
	}
	
	/**
	 * Supplies the settings rows. Row 0 carries the sound switch, and the other rows carry an
	 * arrow.
	 */
	private class SettingAdapter extends BaseAdapter 
	{
		private LayoutInflater inflater = null;
		private Activity activity;
		/**
		 * Reassigned on every getView call, so it refers to the switch of the row bound last.
		 */
		ToggleButton soundswitch;
		
		public SettingAdapter(Activity activity)
		{
			this.activity = activity;
			inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() 
		{
			// The row count comes from the background array, so adding a row needs a new drawable
			// there.
			return bglist.length;
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	// A recycled row is reused when one is passed in. Because a recycled row may have been
	    	// bound to another position, every property below is set again, including visibility
	    	// in both branches.
	    	View vi=convertView;
	        if(convertView==null)
	            vi = inflater.inflate(R.layout.listview_settinglist, parent, false);
	        RelativeLayout bg =(RelativeLayout) vi.findViewById(R.id.settinglistbg);
	        bg.setBackgroundResource(bglist[position]);
	        ImageView arrow = (ImageView)vi.findViewById(R.id.arrow);
	        arrow.setBackgroundResource(R.drawable.setting_arrow);
	        RelativeLayout.LayoutParams arrowparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        arrowparam.addRule(RelativeLayout.CENTER_VERTICAL);
	        // The arrow sits 85% of the header width from the left. Example: 600*85/100 = 510
	        // pixels.
	        arrowparam.setMargins(headerwidth*85/100, 0, 0, 0);
	        arrow.setLayoutParams(arrowparam);
	        
	        soundswitch =(ToggleButton)vi.findViewById(R.id.soundswitch);
	        // The stored sound state is applied before this call attaches its listener. On a
	        // recycled row, the listener from its earlier binding may fire and save that same
	        // state back.
	        soundswitch.setChecked(GlobalFunction.RetrieveSoundState(SettingScene.this));
			soundswitch.setBackgroundResource(R.drawable.layer);
			soundswitch.setText("");
			soundswitch.setTextOff("");
			soundswitch.setTextOn("");

	        RelativeLayout.LayoutParams soundswitchparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        soundswitchparam.addRule(RelativeLayout.CENTER_VERTICAL);
	        // The switch sits three quarters of the header width from the left. Example: 450
	        // pixels for a 600 header.
	        soundswitchparam.setMargins(headerwidth*3/4, 0, 0, 0);
	        soundswitch.setLayoutParams(soundswitchparam);
	        soundswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	        {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
				{
					// Saves each toggle at once, so the sound state persists without a separate
					// save step.
					GlobalFunction.SaveSoundState(SettingScene.this,isChecked);
				}
			});
	       
	        // Only row 0 (the sound row) shows the switch. The other rows show the arrow, matching
	        // the click handling in setting().
	        if(position>0)
	        {
	        	arrow.setVisibility(View.VISIBLE);
		        soundswitch.setVisibility(View.GONE);
	        }else
	        {
	        	arrow.setVisibility(View.GONE);
		        soundswitch.setVisibility(View.VISIBLE);
	        }

	        return vi;
	    }
	}
	
	/**
	 * Supplies the three about rows. Only row 0 shows the version text.
	 */
	private class AboutAdapter extends BaseAdapter 
	{
		private LayoutInflater inflater = null;
		private Activity activity;
		
		public AboutAdapter(Activity activity)
		{
			this.activity = activity;
			inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() 
		{
			return aboutbglist.length;
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	View vi=convertView;
	        // Reuses a recycled row when given one. The background and the version visibility are
	        // set again for each position.
	        if(convertView==null)
	            vi = inflater.inflate(R.layout.listview_aboutlist, parent, false);
	        RelativeLayout bg =(RelativeLayout) vi.findViewById(R.id.aboutlistbg);
	        bg.setBackgroundResource(aboutbglist[position]);

	        TextView versiontext = (TextView)vi.findViewById(R.id.version);
	        // Shows the package version as returned by GlobalFunction with ".0" appended.
	        versiontext.setText(GlobalFunction.getPackageVersion(activity)+".0");
	        versiontext.setTextColor(Color.BLACK);
	        versiontext.setTextSize(16);
	        versiontext.setGravity(Gravity.CENTER);
	        RelativeLayout.LayoutParams versiontextparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        versiontextparam.addRule(RelativeLayout.CENTER_VERTICAL);
	        versiontextparam.setMargins(headerwidth*3/4, 0, 0, 0);
	        versiontext.setLayoutParams(versiontextparam);
	        if(position==0){versiontext.setVisibility(View.VISIBLE);}
	        else{versiontext.setVisibility(View.GONE);}
	        
	        return vi;
	    }
	}
	
	/**
	 * Feeds the help pager. Its page count is the size of the list last given to setView, which is
	 * 0 until then.
	 */
	private class PagerIndicatorAdapter extends FragmentPagerAdapter
	{
		private ArrayList<View> viewcontent = new ArrayList<View>();

		public PagerIndicatorAdapter(FragmentManager fm) 
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) 
		{
			// Each page is a fragment wrapping the prebuilt view at that index.
			return ViewFragment.newInstance(viewcontent.get(arg0));
		}

		@Override
		public int getCount() 
		{
			return viewcontent.size();
		}
		
		public void setView(ArrayList<View> viewcontent)
		{
			// Stores the caller's list reference. The adapter and indicator must then be notified
			// for the new count to show.
			this.viewcontent=viewcontent;
		}
		
	}
	
	/**
	 * A fragment that displays a view built elsewhere instead of inflating a layout.
	 */
	public static class ViewFragment extends Fragment
	{
		private View view;
		/**
		 * The view is only set through this factory. A ViewFragment created any other way has a
		 * null view field.
		 */
		public static ViewFragment newInstance(View view)
		{
			ViewFragment viewfragment = new ViewFragment();
			viewfragment.view = view;
			
			return viewfragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
		{
			// Returns the stored view as the page content, without using the inflater or
			// container.
			return view;
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) 
		{
			super.onSaveInstanceState(outState);
		}
	}
}
