package mnc.drawmenot.Scene;

import static mnc.drawmenot.Utilities.GlobalFunction.RemoveLoadingScreen;
import static mnc.drawmenot.Utilities.GlobalFunction.ShowMessageLong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.AnimationStyle;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mnc.drawmenot.Entity.FriendTurnEntity;
import mnc.drawmenot.Entity.GameFriendEntity;
import mnc.drawmenot.Entity.UserTurnEntity;
import mnc.drawmenot.GCMPush.C2DM_Registration;
import mnc.drawmenot.ImageLoader.ImageLoader_Loader;
import mnc.drawmenot.R;
import mnc.drawmenot.Utilities.CustomViewPager;
import mnc.drawmenot.Utilities.GlobalFunction;
import mnc.drawmenot.Utilities.MyListView;
import mnc.drawmenot.Utilities.Utils;
import mnc.drawmenot.WebServices.WebServices;

/**
 * Extends FragmentActivity because the first-time guide's FragmentPagerAdapter needs its support
 * fragment manager. Everything else on the screen is a plain view built in code and attached under
 * rLayout. There, children added later draw above earlier ones, which is how loading views and
 * popups cover the content.
 */
public class UserProfileScene extends FragmentActivity {

	/**
	 * Static, so these outlive any single instance of the activity. The adapters read the static
	 * lists directly in getCount and getView instead of holding copies, so a list view shows
	 * whatever list GetUserProfile last stored once its adapter is set again.
	 */
	private static YourTurnAdapter yourturnadapter;
	private static FriendTurnAdapter friendturnadapter;
	private static GameFriendListAdapter friendlistadapter;

	/**
	 * These stay null until the first successful GetUserProfile fetch. Adapters call size() on
	 * them, which is why setAdapter is only called from that task's success branch. Click handlers
	 * and tasks index yourturnlist and gamefriendlist with positionclicked, so the row at that
	 * index must still be the one the user picked.
	 */
	private static List<UserTurnEntity> yourturnlist;
	private static List<FriendTurnEntity> friendturnlist;
	private static List<GameFriendEntity> gamefriendlist;

	/**
	 * The three section lists; each is shown with its header and cover only when its list has
	 * rows. Their ids 444, 666 and 888 are anchors that other views in the scroll content are
	 * placed below.
	 */
	private static MyListView yourturnlistlv;
	private static MyListView friendturnlistlv;
	private static MyListView gamefriendlistlv;

	/**
	 * Image loader for the profile photo and the popup photos. The three adapters each create
	 * their own loader, and only this one is cleared in onDestroy.
	 */
	private ImageLoader_Loader imageLoader;

	/**
	 * Created only when firsttimeguide runs, so these stay null on launches without the signup
	 * extra.
	 */
	private CustomViewPager toolspager;
	private CirclePageIndicator circleindicator;
	private PagerIndicatorAdapter indicatoradapter;

	/**
	 * Its refresh listener is swapped several times. Refresh installs one when offline.
	 * GetUserProfile installs one that only closes the header while a fetch runs, then installs a
	 * full reload again when the fetch ends, on success and on failure.
	 */
	private PullToRefreshScrollView profilescroll;

	private LinearLayout yourturnheader;
	private LinearLayout friendturnheader;
	private LinearLayout gamefriendlistheader;

	/**
	 * rLayout is the root from the XML layout; loading views, popups and overlays are all added to
	 * it, and every disableEnableControls call passes it. popup is built once and shown or hidden.
	 * dailybonus and resultrl are rebuilt each time and removed on dismissal. requestchange is one
	 * centered container whose children are cleared and rebuilt for each dialog.
	 */
	private RelativeLayout rLayout;
	private RelativeLayout popup;
	private RelativeLayout dailybonus;
	private RelativeLayout resultrl;
	private RelativeLayout requestchange;

	/**
	 * profileimage shows the user's own photo, loaded from stored user data index 7, and opens
	 * ChangePhotoScene when tapped. uncroppedimage and closebtn belong to the zoom popup; the row
	 * image clicks fill and reopen them.
	 */
	private ImageView profileimage;
	private ImageView uncroppedimage;
	private ImageButton closebtn;

	/**
	 * Strips in the scroll background colour, as wide as a list row bitmap and 15 px high. Each is
	 * shown and hidden together with one section: cover1 with your turn, cover2 with friends'
	 * turn, cover3 with game friends. They are added after the lists, so they draw on top where
	 * they overlap.
	 */
	private LinearLayout cover1;
	private LinearLayout cover2;
	private LinearLayout cover3;

	/**
	 * cointext is written from stored user data index 9 in onStart, in bonuslayout and after
	 * login. firsttimetext is shown only when all three lists come back empty.
	 */
	private TextView cointext;
	private TextView firsttimetext;

	/**
	 * Pages for the first-time guide; firsttimeguide replaces this list and hands it to the pager
	 * adapter by reference.
	 */
	private ArrayList<View> views = new ArrayList<View>();

	/**
	 * Display size, read once in onCreate. Most pixel sizes and margins in this class are
	 * fractions of its width or height, which holds because the screen is locked to portrait.
	 */
	private DisplayMetrics screen;

	/**
	 * Each task tests its own field, as in getuserprofile.isCancelled(), so every start site
	 * assigns the new task to its field before calling execute. A second start of the same kind
	 * replaces the reference that the earlier task will test when it finishes.
	 */
	private GetUserProfile getuserprofile;
	private IsExistMember checkmember;
	private Game game;
	private ViewPhoto viewphoto;
	/**
	 * Spinner inside the zoom popup; closing the popup brings it back to the front of that popup.
	 */
	private ProgressBar loading;
	private UpdateViewPhoto updateviewphoto;
	private RequestChangePhoto requestchangephoto;

	/**
	 * Intent extras, possibly null. Refresh checks the keys isnotification, signup and bonus, and
	 * the profile fetch checks signup again when it succeeds.
	 */
	private Bundle bundle;

	/**
	 * Set by RequestChangePhoto on success, so the GetUserProfile it starts next shows the
	 * confirmation dialog; cleared once that dialog is built.
	 */
	private boolean isrequestfrom;
	/**
	 * False while GetUserProfile fetches and after UpdateViewPhoto succeeds, true after a
	 * successful fetch. The bonus popup's OK button re-enables the screen only when it is true.
	 */
	private boolean iscompleted;
	/**
	 * True when the change-photo dialog answers a friend's request with a decline. It picks the
	 * dialog header, makes RequestChangePhoto call UpdateRequest, and is reset after a successful
	 * decline.
	 */
	private boolean isupdaterequest;
	/**
	 * Chooses which list RequestChangePhoto reads the friend from: gamefriendlist when true,
	 * yourturnlist when false.
	 */
	private boolean isfriendlist;
	/**
	 * Read by Game: true fetches an existing game by its id, false creates a new one with the
	 * friend.
	 */
	private boolean isexist;
	/**
	 * Set when a pull started the reload and cleared by the fetch's success branch when it closes
	 * the header.
	 */
	private boolean ispull;
	/**
	 * Flipped on each tap of the game-friend header; when true, the next animation slides the list
	 * up and hides it.
	 */
	private boolean iscollapse;
	private TranslateAnimation anim;
	/**
	 * Filled with the game-friend list's screen position on each header tap and passed to
	 * expandanimation.
	 */
	private int[] coordinates = new int[2];

	/**
	 * Guide page images in page order. The first one's bitmap size sets the pager size, and the
	 * array length sets both the page count and the pager's off-screen limit.
	 */
	private int[] helpbglist = { R.drawable.setting_help_list_01,
			R.drawable.setting_help_list_02, R.drawable.setting_help_list_03,
			R.drawable.setting_help_list_04, R.drawable.setting_help_list_07 };

	/**
	 * Row index last acted on, into yourturnlist or, when isfriendlist is set, into
	 * gamefriendlist. Tasks and popups read it after the click, and it is set to -1 once a request
	 * confirmation is shown.
	 */
	private int positionclicked;

	// FACEBOOK
	private Bitmap bitmap;
	/**
	 * Social session used by the share button. viewpaintresult takes the active one, or creates
	 * and registers a new one, so it is set whenever the share button exists. The bitmap field
	 * above holds the picture that SessionStatusCallback posts.
	 */
	private Session session;
	/**
	 * Last photo written by a done or OK button, used right after writing for the media scan.
	 */
	private File photofile;

	/**
	 * One callback instance for every share attempt; the session calls it on each state change,
	 * not just once.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * Builds the whole static layout; none of it depends on server data. pattern and header anchor
	 * to ids set by each other, which RelativeLayout resolves at layout time regardless of add
	 * order. imagezoompopup runs after content, so the popup is added later and draws over the
	 * scroll view. Data loading waits for onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("TEST", "LAUNCH01");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile_scene);

		// Locked to portrait; the layout arithmetic uses a screen size read once and relies on it
		// not rotating.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		imageLoader = new ImageLoader_Loader(getApplicationContext());

		// May be null when the activity is launched without extras; each use below checks for that
		// first.
		bundle = getIntent().getExtras();

		rLayout = (RelativeLayout) findViewById(R.id.userprofilebg);

		screen = GlobalFunction.getScreendimension(this);

		pattern();

		header();

		content();

		imagezoompopup();
		

	}

	/**
	 * Runs on first launch and on every return from a screen this one started, so the lists and
	 * coin count are reloaded each time the user comes back. The coin text first shows the stored
	 * value, and IsExistMember overwrites it after login.
	 */
	@Override
	public void onStart() {
		Log.d("TEST", "LAUNCH07");
		super.onStart();
		Log.d("TEST", "LAUNCH08");
		Refresh();
		GlobalFunction.activity = this;
		GlobalFunction.startFlurry(this);
		cointext.setText(GlobalFunction.RetrieveUserData(UserProfileScene.this)[9]
				+ " coin(s)");
	}

	/**
	 * Back does not leave directly: it opens the quit confirmation, and only that dialog's yes
	 * button finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		GlobalFunction.playSound(UserProfileScene.this, R.raw.sound_btn_clicked);
		UserProfileScene.this.exitpopup();
	}

	@Override
	public void onStop() {
		super.onStop();
		GlobalFunction.endFlurry(this);
	}

	/**
	 * Clears the activity-level image loader's cache; the adapters' own loaders are separate
	 * instances that this does not touch.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		imageLoader.clearCache();
	}

	/**
	 * Starts a reload, or when offline installs a pull listener that starts the same reload later.
	 * In both paths one loading view is added, then IsExistMember and GetUserProfile are executed
	 * in that order, and GetUserProfile removes the loading view when it ends. Afterwards the
	 * extras decide whether the first-time guide or the daily bonus popup appears; this happens at
	 * once and does not wait for the tasks.
	 */
	private void Refresh() {
		
		// A launch from a notification starts connection checking before anything else.
		if (bundle != null) {
			Log.d("TEST", "LAUNCH01a");
			if (bundle.containsKey("isnotification")) {
				Log.d("TEST", "LAUNCH02");
				GlobalFunction.activity = this;
				GlobalFunction.CheckingConnection();
			}
		}
		
		if (GlobalFunction.isOnline(this)) {
			Log.d("TEST", "LAUNCH03");
			rLayout.addView(GlobalFunction.AddLoadingScreen(this, rLayout));


			
			Log.d("TEST", "CHECKMEMBER-02");
			// call async

			checkmember = new IsExistMember();
			// Login is started before the profile fetch, because the fetch reads stored user data
			// that a successful login updates.
			checkmember.execute();
			
			Log.d("TEST", "CHECKMEMBER-02en");

			getuserprofile = new GetUserProfile();
			getuserprofile.execute();

		} else {
			Log.d("TEST", "LAUNCH04");
			// Offline, nothing loads now. A pull sets ispull and runs the same two tasks; once a
			// fetch starts, GetUserProfile replaces this listener.
			profilescroll
					.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

						@Override
						public void onRefresh(
								PullToRefreshBase<ScrollView> refreshView) {
							ispull = true;
							rLayout.addView(GlobalFunction.AddLoadingScreen(
									UserProfileScene.this, rLayout));


							Log.d("TEST", "CHECKMEMBER-03");
							// call async
							checkmember = new IsExistMember();
							checkmember.execute();
							
							Log.d("TEST", "CHECKMEMBER-03end");
							getuserprofile = new GetUserProfile();
							getuserprofile.execute();

						}
					});
		}

		if (bundle != null) {
			Log.d("TEST", "LAUNCH05");
			if (bundle.containsKey("signup")) {
				firsttimeguide();
			} else if (bundle.containsKey("bonus")) {
				Log.d("TEST", "LAUNCH06");
				// The bonus shows only while the stored count is above zero; then {"0", day} is
				// saved so a later start does not show it again. With stored {"5","3"}, the popup
				// shows DAY 3 and x 5, and {"0","3"} is saved.
				if (Integer.parseInt(GlobalFunction
						.RetrieveDailyBonus(UserProfileScene.this)[0]) > 0) {
					bonuslayout();
					GlobalFunction.SaveDailyBonus(
							UserProfileScene.this,
							new String[] { "0",
									GlobalFunction.RetrieveDailyBonus(this)[1] });
				}
			}
		}

	}

	/**
	 * Top header with id 111, which the pattern strip anchors below. The profile image is sized
	 * from the settings button bitmap, so the two stay in proportion on any density.
	 */
	private void header() {
		final RelativeLayout profileheader = new RelativeLayout(this);
		profileheader.setId(111);
		profileheader.setGravity(Gravity.CENTER_VERTICAL);
		profileheader.setBackgroundResource(R.drawable.profile_header);
		RelativeLayout.LayoutParams profileheaderparam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		Drawable settingdd = getResources().getDrawable(
				R.drawable.profile_setting_btn);
		final int settingbdwidth = ((BitmapDrawable) settingdd).getBitmap()
				.getWidth();

		profileimage = new ImageView(this);
		profileimage.setPadding(2, 2, 2, 2);
		profileimage.setScaleType(ScaleType.FIT_XY);
		profileimage.setBackgroundColor(Color.BLACK);
		// The square side is 1.2 times the settings bitmap width in integer pixels: a 75 px bitmap
		// gives 75 * 12 / 10 = 90 px.
		RelativeLayout.LayoutParams profileimageparam = new RelativeLayout.LayoutParams(
				settingbdwidth * 12 / 10, settingbdwidth * 12 / 10);
		profileimageparam.setMargins(10, -5, 0, 0);
		profileimage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserProfileScene.this,
						ChangePhotoScene.class);
				Bundle bundle = new Bundle();
				// Index 8 of stored user data, which this class sends everywhere as the user's own
				// member id, goes out as friendid with from=self. YourTurnAdapter opens the same
				// screen with a friend's id and from=request.
				bundle.putString("friendid",
						GlobalFunction.RetrieveUserData(UserProfileScene.this)[8]);
				bundle.putString("from", "self");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		ImageButton settingbtn = new ImageButton(this);
		settingbtn.setBackgroundResource(R.drawable.profile_setting_btn);
		RelativeLayout.LayoutParams settingbtnparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The left margin is 85% of the screen width: on a 480 px screen the button starts at 408
		// px.
		settingbtnparam.setMargins(screen.widthPixels * 17 / 20, -5, 0, 0);
		settingbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalFunction.playSound(UserProfileScene.this,
						R.raw.sound_btn_clicked);
				Intent intent = new Intent(UserProfileScene.this,
						SettingScene.class);
				startActivity(intent);

			}
		});
		profileheader.addView(profileimage, profileimageparam);
		profileheader.addView(settingbtn, settingbtnparam);
		rLayout.addView(profileheader, profileheaderparam);

	}

	/**
	 * Strip below the header with id 222, holding the coin button, coin count and tools button;
	 * the scroll area and the bonus popup anchor below it.
	 */
	private void pattern() {
		RelativeLayout profilepattern = new RelativeLayout(this);
		profilepattern.setId(222);
		profilepattern.setGravity(Gravity.CENTER_VERTICAL);
		profilepattern.setBackgroundResource(R.drawable.profile_pattern_bg);
		RelativeLayout.LayoutParams profilepatternparam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		profilepatternparam.addRule(RelativeLayout.BELOW, 111);
		// The -9 top margin overlaps the header by 9 px; content adds 9 px back to the scroll
		// height to match.
		profilepatternparam.topMargin = -9;

		ImageButton addcoinbtn = new ImageButton(this);
		addcoinbtn.setId(234);
		addcoinbtn.setBackgroundResource(R.drawable.profile_coins_btn);
		RelativeLayout.LayoutParams addcoinbtnparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addcoinbtnparam.setMargins(10, 0, 0, 0);
		addcoinbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalFunction.playSound(UserProfileScene.this,
						R.raw.sound_btn_clicked);
				Intent intent = new Intent(UserProfileScene.this,
						CoinScene.class);
				startActivity(intent);
			}
		});

		cointext = new TextView(this);
		cointext.setTextColor(Color.BLACK);
		cointext.setTextSize(20);
		cointext.setTypeface(null, Typeface.BOLD);
		cointext.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams cointextparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Placed to the right of the coin button through its id 234.
		cointextparam.addRule(RelativeLayout.RIGHT_OF, 234);
		cointextparam.setMargins(5, 0, 0, 0);

		Drawable tooldd = getResources().getDrawable(
				R.drawable.profile_tools_btn);
		int toolbdwidth = ((BitmapDrawable) tooldd).getBitmap().getWidth();

		ImageButton toolbtn = new ImageButton(this);
		toolbtn.setBackgroundResource(R.drawable.profile_tools_btn);
		RelativeLayout.LayoutParams toolbtnparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The left margin puts the button's right edge 10 px from the screen edge: a 480 px screen
		// and a 60 px bitmap give a margin of 410.
		toolbtnparam.setMargins(screen.widthPixels - toolbdwidth - 10, 0, 0, 0);
		toolbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalFunction.playSound(UserProfileScene.this,
						R.raw.sound_btn_clicked);
				Intent intent = new Intent(UserProfileScene.this,
						ToolScene.class);
				startActivity(intent);
			}
		});
		profilepattern.addView(addcoinbtn, addcoinbtnparam);
		profilepattern.addView(cointext, cointextparam);
		profilepattern.addView(toolbtn, toolbtnparam);
		rLayout.addView(profilepattern, profilepatternparam);

	}

	/**
	 * Builds the pull-to-refresh content: three hidden sections, the first-time text, the invite
	 * block and the three covers. Views are stacked with BELOW rules on fixed ids in the chain
	 * 333, 444, 555, 666, 777, 888, 999, 1000, 1100. The on-screen order is your turn, friends'
	 * turn, game friends, first-time text, then the invite title, text and button. All sections
	 * start GONE, and GetUserProfile shows the non-empty ones.
	 */
	private void content() {

		Drawable headerdd = getResources().getDrawable(
				R.drawable.profile_header);
		int headerheight = ((BitmapDrawable) headerdd).getBitmap().getHeight();

		Drawable patterndd = getResources().getDrawable(
				R.drawable.profile_pattern_bg);
		int patternheight = ((BitmapDrawable) patterndd).getBitmap()
				.getHeight();

		// Mode.BOTH accepts pulls from the top and from the bottom; both call the same listener.
		profilescroll = new PullToRefreshScrollView(this, Mode.BOTH,
				AnimationStyle.FLIP);
		profilescroll.setBackgroundColor(Color.parseColor("#00C3D8"));
		profilescroll.setVerticalFadingEdgeEnabled(false);
		// The height fills the screen under the two bars: screen height minus both bitmap heights
		// plus the 9 px overlap, e.g. 800 - 120 - 70 + 9 = 619 px.
		RelativeLayout.LayoutParams profilescrollparam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, screen.heightPixels - headerheight
						- patternheight + 9);
		profilescrollparam.addRule(RelativeLayout.BELOW, 222);

		RelativeLayout profilecontent = new RelativeLayout(this);
		profilecontent.setBackgroundColor(Color.TRANSPARENT);
		// Bottom padding is 1/40 of the screen height, 20 px on an 800 px screen, below the last
		// view.
		profilecontent.setPadding(0, 0, 0, screen.heightPixels / 40);
		RelativeLayout.LayoutParams profilecontentparam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		Drawable yourturnlistdd = getResources().getDrawable(
				R.drawable.friendlist_list);
		int friendlistwidth = ((BitmapDrawable) yourturnlistdd).getBitmap()
				.getWidth();

		cover1 = new LinearLayout(this);
		cover1.setBackgroundColor(Color.parseColor("#00C3D8"));
		cover1.setVisibility(View.GONE);
		RelativeLayout.LayoutParams cover1param = new RelativeLayout.LayoutParams(
				friendlistwidth, 15);
		cover1param.addRule(RelativeLayout.CENTER_HORIZONTAL);

		yourturnheader = new LinearLayout(this);
		yourturnheader.setId(333);
		yourturnheader.setVisibility(View.GONE);
		yourturnheader.setBackgroundResource(R.drawable.yourturn_header);
		RelativeLayout.LayoutParams yourturnheaderparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		yourturnheaderparam.addRule(RelativeLayout.BELOW, 222);
		yourturnheaderparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		yourturnheaderparam.setMargins(0, 15, 0, 0);

		yourturnlistlv = new MyListView(this);
		yourturnlistlv.setId(444);
		yourturnlistlv.setVisibility(View.GONE);
		RelativeLayout.LayoutParams yourturnlistlvparam = new RelativeLayout.LayoutParams(
				friendlistwidth, LayoutParams.WRAP_CONTENT);
		yourturnlistlvparam.addRule(RelativeLayout.BELOW, 333);
		yourturnlistlvparam.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// Adapters are created now but not attached; attaching before the first fetch would call
		// size() on a null list.
		yourturnadapter = new YourTurnAdapter(this);

		friendturnheader = new LinearLayout(this);
		friendturnheader.setId(555);
		friendturnheader.setVisibility(View.GONE);
		friendturnheader.setBackgroundResource(R.drawable.friendturn_header);
		RelativeLayout.LayoutParams friendturnheaderparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		friendturnheaderparam.addRule(RelativeLayout.BELOW, 444);
		friendturnheaderparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		friendturnheaderparam.setMargins(0, 15, 0, 0);

		cover2 = new LinearLayout(this);
		cover2.setBackgroundColor(Color.parseColor("#00C3D8"));
		cover2.setVisibility(View.GONE);
		RelativeLayout.LayoutParams cover2param = new RelativeLayout.LayoutParams(
				friendlistwidth, 15);
		cover2param.addRule(RelativeLayout.BELOW, 444);
		cover2param.addRule(RelativeLayout.CENTER_HORIZONTAL);

		friendturnlistlv = new MyListView(this);
		friendturnlistlv.setId(666);
		friendturnlistlv.setVisibility(View.GONE);
		RelativeLayout.LayoutParams friendturnlistlvparam = new RelativeLayout.LayoutParams(
				friendlistwidth, LayoutParams.WRAP_CONTENT);
		friendturnlistlvparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		friendturnlistlvparam.addRule(RelativeLayout.BELOW, 555);

		friendturnadapter = new FriendTurnAdapter(this);

		cover3 = new LinearLayout(this);
		cover3.setBackgroundColor(Color.parseColor("#00C3D8"));
		cover3.setVisibility(View.GONE);
		RelativeLayout.LayoutParams cover3param = new RelativeLayout.LayoutParams(
				friendlistwidth, 15);
		cover3param.addRule(RelativeLayout.BELOW, 666);
		cover3param.addRule(RelativeLayout.CENTER_HORIZONTAL);

		gamefriendlistheader = new LinearLayout(this);
		gamefriendlistheader.setId(777);
		gamefriendlistheader.setVisibility(View.GONE);
		gamefriendlistheader.setBackgroundResource(R.drawable.friendlist_header);
		gamefriendlistheader.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams gamefriendlistheaderparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		gamefriendlistheaderparam.addRule(RelativeLayout.BELOW, 666);
		gamefriendlistheaderparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		gamefriendlistheaderparam.setMargins(0, 15, 0, 0);
		// Only the lift toggles the list. Returning true for every event claims the gesture from
		// its down, so this view receives the matching lift. The list's screen position is
		// captured before the toggle.
		gamefriendlistheader.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					gamefriendlistlv
							.getLocationOnScreen(UserProfileScene.this.coordinates);
					iscollapse = !iscollapse;
					expandanimation(UserProfileScene.this.coordinates);
				}
				return true;
			}
		});

		ImageView tickimage = new ImageView(this);
		tickimage.setBackgroundResource(R.drawable.friendlist_tick);
		LinearLayout.LayoutParams tickimageparam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The tick sits at 80% of the list row bitmap width from the header's left edge.
		tickimageparam.setMargins(friendlistwidth * 8 / 10, 0, 0, 0);
		gamefriendlistheader.addView(tickimage, tickimageparam);

		gamefriendlistlv = new MyListView(this);
		gamefriendlistlv.setId(888);
		gamefriendlistlv.setVisibility(View.GONE);
		RelativeLayout.LayoutParams gamefriendlistlvparam = new RelativeLayout.LayoutParams(
				friendlistwidth, LayoutParams.WRAP_CONTENT);
		gamefriendlistlvparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		gamefriendlistlvparam.addRule(RelativeLayout.BELOW, 777);

		friendlistadapter = new GameFriendListAdapter(this);

		firsttimetext = new TextView(this);
		firsttimetext.setId(999);
		firsttimetext.setVisibility(View.GONE);
		firsttimetext
				.setText("It seems you are the FIRST to play Draw Me Not amongst your friends. Start inviting them to begin playing.");
		firsttimetext.setTextColor(Color.BLACK);
		firsttimetext.setTextSize(15);
		firsttimetext.setGravity(Gravity.LEFT);
		RelativeLayout.LayoutParams firsttimetextparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		firsttimetextparam.addRule(RelativeLayout.BELOW, 888);
		// Side margins of a tenth of the screen width, 48 px each on a 480 px screen, are shared
		// by the three text blocks.
		firsttimetextparam.setMargins(screen.widthPixels / 10, 15,
				screen.widthPixels / 10, 0);

		TextView invitefriendtitletext = new TextView(this);
		invitefriendtitletext.setId(1000);
		invitefriendtitletext.setText("Find Friends");
		invitefriendtitletext.setTextColor(Color.BLACK);
		invitefriendtitletext.setTextSize(20);
		invitefriendtitletext.setTypeface(null, Typeface.BOLD);
		invitefriendtitletext.setGravity(Gravity.LEFT);
		RelativeLayout.LayoutParams invitefriendtitletextparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		invitefriendtitletextparam.addRule(RelativeLayout.BELOW, 999);
		invitefriendtitletextparam.setMargins(screen.widthPixels / 10, 15,
				screen.widthPixels / 10, 0);

		TextView invitefriendtext = new TextView(this);
		invitefriendtext.setId(1100);
		invitefriendtext.setText("Invite your friends and challenge them in this fun game!");
		invitefriendtext.setTextColor(Color.BLACK);
		invitefriendtext.setTextSize(15);
		invitefriendtext.setGravity(Gravity.LEFT);
		RelativeLayout.LayoutParams invitefriendtextparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		invitefriendtextparam.addRule(RelativeLayout.BELOW, 1000);
		invitefriendtextparam.setMargins(screen.widthPixels / 10, 0,
				screen.widthPixels / 10, 0);

		ImageButton fbbtn = new ImageButton(this);
		fbbtn.setBackgroundResource(R.drawable.profile_fb_btn);
		RelativeLayout.LayoutParams fbbtnparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fbbtnparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		fbbtnparam.addRule(RelativeLayout.BELOW, 1100);
		fbbtnparam.setMargins(0, 15, 0, 20);
		fbbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalFunction.playSound(UserProfileScene.this,
						R.raw.sound_btn_clicked);
				Intent intent = new Intent(UserProfileScene.this,
						FriendListScene.class);
				startActivity(intent);
			}
		});

		// The covers are added last, after the lists, so they draw on top where they overlap.
		profilecontent.addView(gamefriendlistlv, gamefriendlistlvparam);
		profilecontent.addView(gamefriendlistheader, gamefriendlistheaderparam);
		profilecontent.addView(yourturnheader, yourturnheaderparam);
		profilecontent.addView(yourturnlistlv, yourturnlistlvparam);
		profilecontent.addView(friendturnheader, friendturnheaderparam);
		profilecontent.addView(friendturnlistlv, friendturnlistlvparam);
		profilecontent.addView(firsttimetext, firsttimetextparam);
		profilecontent.addView(invitefriendtitletext, invitefriendtitletextparam);
		profilecontent.addView(invitefriendtext, invitefriendtextparam);
		profilecontent.addView(fbbtn, fbbtnparam);
		profilecontent.addView(cover1, cover1param);
		profilecontent.addView(cover2, cover2param);
		profilecontent.addView(cover3, cover3param);

		profilescroll.addView(profilecontent, profilecontentparam);
		rLayout.addView(profilescroll, profilescrollparam);

		// Shared dialog container, hidden and centered over the whole screen.
		// changephotorequestpopup, creategamerequest and the request confirmation fill it, and
		// exitpopup empties it.
		requestchange = new RelativeLayout(this);
		requestchange.setVisibility(View.GONE);
		RelativeLayout.LayoutParams requestchangeparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		requestchangeparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		rLayout.addView(requestchange, requestchangeparam);

	}
	
		/**
		 * Builds the photo zoom overlay once: header art, a close button, an image view on the
		 * zoom background and a spinner on top. Row image clicks clear the image, load the
		 * uncropped photo into it and make the overlay visible; the close button hides it again.
		 */
		private void imagezoompopup() {

			Drawable closebd = getResources().getDrawable(
					R.drawable.profile_image_zoom_header);
			int headerheight = ((BitmapDrawable) closebd).getBitmap().getWidth();
			int headerwidth = ((BitmapDrawable) closebd).getBitmap().getHeight();

			popup = new RelativeLayout(this);
			popup.setVisibility(View.GONE);
			RelativeLayout.LayoutParams popupparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			popupparam.addRule(RelativeLayout.CENTER_IN_PARENT);

			Drawable bgdd = getResources().getDrawable(
					R.drawable.profile_image_zoom_bg);
			int bgwidth = ((BitmapDrawable) bgdd).getBitmap().getWidth();
			int bgheight = ((BitmapDrawable) bgdd).getBitmap().getHeight();

			ImageView header = new ImageView(this);
			header.setId(100);
			header.setBackgroundResource(R.drawable.profile_image_zoom_header);
			RelativeLayout.LayoutParams headerparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			closebtn = new ImageButton(this);
			closebtn.setBackgroundResource(R.drawable.profile_image_zoom_close_btn);
			RelativeLayout.LayoutParams closebtnparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The left margin is 73% of the header bitmap's width and the top margin is half its
			// height minus 5; a 400 x 80 bitmap gives 292 and 35.
			closebtnparam.setMargins(headerheight * 73 / 100, headerwidth / 2 - 5, 0,
					0);
			closebtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					GlobalFunction.playSound(UserProfileScene.this,
							R.raw.sound_btn_clicked);

					popup.setVisibility(View.GONE);

					// Re-enables the screen that the row click disabled, then puts the spinner
					// above the image again within the popup.
					GlobalFunction.disableEnableControls(true, rLayout);
					loading.bringToFront();
				}
			});

			Drawable scrollviewdd = getResources().getDrawable(
					R.drawable.profile_image_zoom_bg);
			int scrollviewwidth = ((BitmapDrawable) scrollviewdd).getBitmap().getWidth();
			int scrollviewheight = ((BitmapDrawable) scrollviewdd).getBitmap()
					.getHeight();

			// Added last, so it draws above the photo inside the popup.
			loading = new ProgressBar(this, null, android.R.attr.progressBarStyle);
			RelativeLayout.LayoutParams loadinglp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			loadinglp.addRule(RelativeLayout.CENTER_IN_PARENT);

			uncroppedimage = new ImageView(this);
			uncroppedimage.setBackgroundResource(R.drawable.profile_image_zoom_bg);
			uncroppedimage.setScaleType(ScaleType.FIT_XY);
			// Padding keeps the photo inside the background art: a twentieth of the width on the
			// left, a tenth of the width on the right and a tenth of the height at the bottom. A
			// 400 x 500 background gives 20, 40 and 50 px.
			uncroppedimage.setPadding(bgwidth / 20, 0, bgwidth / 10, bgheight / 10);
			RelativeLayout.LayoutParams uncroppedimageparam = new RelativeLayout.LayoutParams(
					scrollviewwidth, scrollviewheight);
			uncroppedimageparam.addRule(RelativeLayout.BELOW, 100);

			popup.addView(header, headerparam);
			popup.addView(closebtn, closebtnparam);
			popup.addView(uncroppedimage, uncroppedimageparam);
			popup.addView(loading, loadinglp);
			rLayout.addView(popup, popupparam);

		}

		
	/**
	 * Daily bonus popup placed under the strip. Controls are disabled before the popup is added,
	 * so its own OK button is not among the disabled views. DAY comes from stored bonus index 1
	 * and the coin count from index 0.
	 */
	private void bonuslayout() {

		dailybonus = new RelativeLayout(this);
		GlobalFunction.disableEnableControls(false, rLayout);
		RelativeLayout.LayoutParams dailybonusparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dailybonusparam.addRule(RelativeLayout.BELOW, 222);
		dailybonusparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		dailybonusparam.setMargins(0, 10, 0, 0);

		RelativeLayout bonusheader = new RelativeLayout(this);
		bonusheader.setId(10001);
		bonusheader.setBackgroundResource(R.drawable.bonus_header);
		RelativeLayout.LayoutParams bonusheaderparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		RelativeLayout bonuscontent = new RelativeLayout(this);
		bonuscontent.setId(10002);
		RelativeLayout.LayoutParams bonuscontentparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bonuscontentparam.addRule(RelativeLayout.BELOW, 10001);

		ImageView contentimage = new ImageView(this);
		contentimage.setId(10003);
		contentimage.setBackgroundResource(R.drawable.bonus_bg);
		RelativeLayout.LayoutParams contentimageparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		ImageButton okbonusbtn = new ImageButton(this);
		okbonusbtn.setBackgroundResource(R.drawable.bonus_ok_btn);
		RelativeLayout.LayoutParams okbonusbtnparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		okbonusbtnparam.addRule(RelativeLayout.BELOW, 10003);
		okbonusbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalFunction.playSound(UserProfileScene.this,
						R.raw.sound_btn_clicked);
				// Re-enables the screen only once a profile fetch has finished; while one is still
				// running, the screen stays disabled here.
				rLayout.removeView(dailybonus);
				if (iscompleted)
					GlobalFunction.disableEnableControls(true, rLayout);
			}
		});

		TextView daytext = new TextView(this);
		// Reads the stored bonus each time the popup is built, so callers must save the zeroed
		// count only after this returns, as both callers do.
		daytext.setText("DAY "
				+ GlobalFunction.RetrieveDailyBonus(UserProfileScene.this)[1]);
		daytext.setTextColor(Color.BLACK);
		daytext.setTextSize(16);
		daytext.setTypeface(null, Typeface.BOLD);
		RelativeLayout.LayoutParams daytextparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		daytextparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		daytextparam.setMargins(0, 25, 0, 0);

		TextView coinstext = new TextView(this);
		coinstext.setText("x "
				+ GlobalFunction.RetrieveDailyBonus(UserProfileScene.this)[0]);
		coinstext.setTextColor(Color.BLACK);
		coinstext.setTextSize(24);
		coinstext.setTypeface(null, Typeface.BOLD);
		RelativeLayout.LayoutParams coinstextparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		coinstextparam.addRule(RelativeLayout.CENTER_IN_PARENT);

		bonuscontent.addView(contentimage, contentimageparam);
		bonuscontent.addView(okbonusbtn, okbonusbtnparam);
		bonuscontent.addView(daytext, daytextparam);
		bonuscontent.addView(coinstext, coinstextparam);
		dailybonus.addView(bonusheader, bonusheaderparam);
		dailybonus.addView(bonuscontent, bonuscontentparam);
		rLayout.addView(dailybonus, dailybonusparam);
		// Refreshes the coin text from stored user data at the moment the popup appears.
		cointext.setText(String.valueOf(GlobalFunction
				.RetrieveUserData(UserProfileScene.this)[9])
				+ " coin(s)");
	}

	/**
	 * Full-screen result for a lost game, built from the row at positionclicked. It does not
	 * disable the screen but covers it, and both buttons remove it.
	 */
	private void viewgameresultpopup() {

		Drawable paintbtndd = getResources().getDrawable(
				R.drawable.game_result_paint_now_btn);
		int paintbtnwidth = ((BitmapDrawable) paintbtndd).getBitmap().getWidth();

		resultrl = new RelativeLayout(this);
		RelativeLayout.LayoutParams resultrlparam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		resultrl.setBackgroundResource(R.drawable.game_result_bg);

		ImageView gameheader = new ImageView(this);
		gameheader.setId(1);
		gameheader.setBackgroundResource(R.drawable.game_result_win_header);
		RelativeLayout.LayoutParams gameheaderparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		gameheaderparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		gameheaderparam.setMargins(0, screen.heightPixels / 30, 0, 0);

		TextView resulttext = new TextView(this);
		resulttext.setId(2);
		resulttext.setBackgroundResource(R.drawable.game_result_text_lose_bg);

		// Shows that row's turn count; the 10 coins is fixed text.
		resulttext
				.setText("Total guesses X "
						+ yourturnlist.get(positionclicked).getTurncount()
						+ "\n\nCoin earned X 10 coins");
		resulttext.setTextColor(Color.BLACK);
		resulttext.setTextSize(17);
		resulttext.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams resulttextparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		resulttextparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		resulttextparam.addRule(RelativeLayout.BELOW, 1);
		resulttextparam.setMargins(0, screen.heightPixels / 20, 0, 0);

		TextView punishtext = new TextView(this);
		punishtext.setId(3);
		punishtext
				.setText("You get to make fun of your friend's photo. Are you ready to paint?");
		punishtext.setTextColor(Color.BLACK);
		punishtext.setTextSize(19);
		punishtext.setTypeface(null, Typeface.BOLD);
		punishtext.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams punishtextparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		punishtextparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		punishtextparam.addRule(RelativeLayout.BELOW, 2);
		punishtextparam.setMargins(screen.heightPixels / 25,
				screen.heightPixels / 20, screen.heightPixels / 25, 0);

		ImageButton nowbtn = new ImageButton(this);
		nowbtn.setId(4);
		nowbtn.setBackgroundResource(R.drawable.game_result_paint_now_btn);
		RelativeLayout.LayoutParams nowbtnparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nowbtnparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The two buttons sit on either side of a 4% gap around the centre: paint now ends at 48%
		// of the screen width and later starts at 52%. On 480 px with a 150 px button, paint now
		// spans 80 to 230 and later starts at 249.
		nowbtnparam.setMargins(
				screen.widthPixels * 48 / 100 - paintbtnwidth, 0, 0,
				screen.heightPixels / 10);
		nowbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalFunction.playSound(UserProfileScene.this,
						R.raw.sound_btn_clicked);
				Intent intent = new Intent(UserProfileScene.this,
						PaintLoseScene.class);
				Bundle bundle = new Bundle();
				// PaintLoseScene gets the friend's id, name, uncropped photo and game id, all from
				// the same row.
				bundle.putString("friendid", yourturnlist.get(positionclicked)
						.getMemberid());
				bundle.putString("friendname", yourturnlist.get(positionclicked)
						.getFriendname());
				bundle.putString("friendimage",
						yourturnlist.get(positionclicked).getUncroppedimage());
				bundle.putString("gameid", yourturnlist.get(positionclicked)
						.getGameid());
				intent.putExtras(bundle);
				startActivity(intent);
                // Removed after startActivity, so the popup is gone when the user returns.
                rLayout.removeView(resultrl);
			}
		});

		ImageButton laterbtn = new ImageButton(this);
		laterbtn.setBackgroundResource(R.drawable.game_result_paint_later_btn);
		RelativeLayout.LayoutParams laterbtnparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		laterbtnparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		laterbtnparam.setMargins(
				screen.widthPixels * 52 / 100, 0, 0,
				screen.heightPixels / 10);
		laterbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalFunction.playSound(UserProfileScene.this,
						R.raw.sound_btn_clicked);
                rLayout.removeView(resultrl);
			}
		});

		resultrl.addView(gameheader, gameheaderparam);
		resultrl.addView(resulttext, resulttextparam);
		resultrl.addView(punishtext, punishtextparam);
		resultrl.addView(nowbtn, nowbtnparam);
		resultrl.addView(laterbtn, laterbtnparam);
		rLayout.addView(resultrl, resultrlparam);

	}

	/**
	 * Shows a photo a friend painted. photodata[0] is the image address, and photodata[1] is the
	 * friend's message or the text "null" when there is none. The message bar starts collapsed;
	 * touching it shows the message and an OK button, and OK collapses it. Below the photo, share
	 * posts it through the session, and done saves it locally and updates it on the server.
	 */
	private void viewpaintresult(final String[] photodata, final String name) {

		GlobalFunction.disableEnableControls(false, rLayout);

		// Reuses the active session or creates and registers one, so the share button always has a
		// session to open.
		session = Session.getActiveSession();
		if (session == null) {
			if (session == null) {
				session = new Session(UserProfileScene.this);
			}
			Session.setActiveSession(session);
		}

		final RelativeLayout loserphotobg = new RelativeLayout(this);
		loserphotobg.setBackgroundColor(Color.LTGRAY);
		RelativeLayout.LayoutParams loserphotobgparam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		final RelativeLayout messagebg = new RelativeLayout(this);
		messagebg.setId(900);

		final ImageView dialog = new ImageView(this);
		dialog.setId(901);
		dialog.setBackgroundResource(R.drawable.paint_view_message_default);
		RelativeLayout.LayoutParams dialogparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialogparam.addRule(RelativeLayout.CENTER_VERTICAL);
		dialogparam.setMargins(screen.widthPixels / 20, 0, 0, 0);

		final TextView messagetitletext = new TextView(this);
		messagetitletext.setId(902);
		messagetitletext.setText(name + "'s message to you!");
		messagetitletext.setTextColor(Color.BLACK);
		messagetitletext.setTextSize(16);
		RelativeLayout.LayoutParams messagetitletextparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messagetitletextparam.addRule(RelativeLayout.RIGHT_OF, 901);
		messagetitletextparam.addRule(RelativeLayout.CENTER_VERTICAL);
		messagetitletextparam.setMargins(5, 0, 0, 0);

		final TextView messagecontenttext = new TextView(this);
		messagecontenttext.setVisibility(View.GONE);
		// Quoted message body, hidden until the bar is touched and placed below id 900, the bar.
		messagecontenttext.setText("\"" + photodata[1] + "\"");
		messagecontenttext.setBackgroundColor(0xff9DE6EF);
		messagecontenttext.setId(903);
		messagecontenttext.setTextColor(Color.BLACK);
		messagecontenttext.setTextSize(16);
		messagecontenttext.setPadding(screen.widthPixels / 20,
				screen.widthPixels / 40, screen.widthPixels / 20,
				screen.widthPixels / 40);
		RelativeLayout.LayoutParams messagecontenttextparam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		messagecontenttextparam.addRule(RelativeLayout.BELOW, 900);

		final ImageButton okbtn = new ImageButton(this);
		okbtn.setVisibility(View.GONE);
		okbtn.setBackgroundResource(R.drawable.paint_view_ok_btn);
		RelativeLayout.LayoutParams okbtnparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		okbtnparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		okbtnparam.addRule(RelativeLayout.CENTER_VERTICAL);
		okbtnparam.setMargins(0, 0, screen.widthPixels / 20, 0);
		okbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				messagebg.setBackgroundColor(Color.TRANSPARENT);
				dialog.setBackgroundResource(R.drawable.paint_view_message_default);
				messagetitletext.setText(name + "'s message to you!");
				messagetitletext.setTypeface(null, Typeface.NORMAL);
				messagecontenttext.setVisibility(View.GONE);
				arg0.setVisibility(View.GONE);

			}
		});

		RelativeLayout.LayoutParams messagebgparam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, screen.heightPixels / 15);
		// Any touch event expands the bar and is consumed; the title switches to the row's friend
		// name.
		messagebg.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				arg0.setBackgroundColor(0xff09C0D6);
				dialog.setBackgroundResource(R.drawable.paint_view_message_selected);
				messagetitletext.setText(yourturnlist.get(positionclicked)
						.getFriendname() + " says ...");
				messagetitletext.setTypeface(null, Typeface.BOLD);
				messagecontenttext.setVisibility(View.VISIBLE);
				okbtn.setVisibility(View.VISIBLE);
				return true;
			}
		});

		messagebg.addView(dialog, dialogparam);
		messagebg.addView(messagetitletext, messagetitletextparam);
		messagebg.addView(okbtn, okbtnparam);

		Drawable chickenbd = getResources().getDrawable(
				R.drawable.paint_view_fb_btn);
		int chickenheight = ((BitmapDrawable) chickenbd).getBitmap().getHeight();

		final ImageView image = new ImageView(this);
		image.setScaleType(ScaleType.FIT_CENTER);
		// The photo box is 90% of the screen width wide. Its height is the screen height minus the
		// share button bitmap height minus a twentieth of the width: 800 - 100 - 24 = 676 px on
		// 480 x 800.
		RelativeLayout.LayoutParams imageparam = new RelativeLayout.LayoutParams(
				screen.widthPixels * 9 / 10,
				screen.heightPixels - chickenheight - screen.widthPixels / 20);
		imageparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageparam.setMargins(0, screen.widthPixels / 20, 0, 0);
		imageLoader.DisplayImage(photodata[0], image);

		RelativeLayout btmbg = new RelativeLayout(this);
		RelativeLayout.LayoutParams btmbgparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btmbgparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btmbgparam.addRule(RelativeLayout.CENTER_HORIZONTAL);

		final ImageButton fbbtn = new ImageButton(this);
		fbbtn.setId(904);
		fbbtn.setBackgroundResource(R.drawable.paint_view_fb_btn);
		RelativeLayout.LayoutParams fbbtnparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Share posts the loaded bitmap. A loading view is added first, and the upload callback
		// removes it when the request completes.
		fbbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalFunction.playSound(UserProfileScene.this,
						R.raw.sound_btn_clicked);

				if (image.getDrawable() != null) {
					rLayout.addView(GlobalFunction.AddLoadingScreen(
							UserProfileScene.this, rLayout));
					BitmapDrawable bd = (BitmapDrawable) image.getDrawable();
					// Stored in the field because the upload happens later, in
					// SessionStatusCallback, not in this handler.
					bitmap = bd.getBitmap();
					// A cached token is opened directly. Otherwise openActiveSession is called
					// with login UI allowed, so a session without a token opens too. Either way,
					// SessionStatusCallback does the upload once the session is open.
					if (session.getState().equals(
							SessionState.CREATED_TOKEN_LOADED)) {
						session.openForRead(new Session.OpenRequest(
								UserProfileScene.this)
								.setCallback(statusCallback));
					} else {
						Session.openActiveSession(UserProfileScene.this, true,
								statusCallback);
					}
				}
			}
		});

		ImageButton donebtn = new ImageButton(this);
		donebtn.setBackgroundResource(R.drawable.paint_view_done_btn);
		RelativeLayout.LayoutParams donebtnparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		donebtnparam.addRule(RelativeLayout.RIGHT_OF, 904);
		// Done saves the photo as a JPEG in the public pictures folder, asks the media scanner to
		// index it, updates the photo on the server and closes the popup.
		donebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalFunction.playSound(UserProfileScene.this,
						R.raw.sound_btn_clicked);
				// As with the share button, nothing happens until the picture has loaded.
				if (image.getDrawable() == null)
					return;

				/*** CONVERT TO BITMAP ***/
				BitmapDrawable bd = (BitmapDrawable) image.getDrawable();
				Bitmap resultimage = bd.getBitmap();

				/** CREATE FOLDER IF IT DOES NOT EXIST ***/
				File createpath = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
								+ "/DrawMeNot/");
				if (!createpath.exists())
					createpath.mkdirs();

				/*** CREATE NEW FILE **/
				photofile = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES)
						+ "/DrawMeNot/",
						String.valueOf(System.currentTimeMillis())
								+ "_loser.jpg");

				// The file name built above is the current time in milliseconds plus _loser.jpg,
				// so saves made in different milliseconds get different files.
				try {
					photofile.createNewFile();

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// The JPEG is encoded at quality 50 in memory first and then written in one
					// call. An IOException is only printed, and the scan and server update below
					// still run.
					resultimage.compress(Bitmap.CompressFormat.JPEG, 50, bos);
					byte[] bitmapdata = bos.toByteArray();
					FileOutputStream fos = new FileOutputStream(photofile);
					fos.write(bitmapdata);
					fos.flush();
					fos.close();

					// Recycled right after writing; the popup holding this image is removed at the
					// end of this handler.
					resultimage.recycle();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// photofile is set before the try block, so the scan request is sent for that path
				// even when writing failed.
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(photofile);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);

				rLayout.addView(GlobalFunction.AddLoadingScreen(
						UserProfileScene.this, rLayout));
				// UpdateViewPhoto updates the game's photo on the server and, on success, reloads
				// the lists; the loading view added just before stays until that reload ends.
				updateviewphoto = new UpdateViewPhoto();
				updateviewphoto.execute();
				
				rLayout.removeView(loserphotobg);
				// the controls that the popup turned off work again
				GlobalFunction.disableEnableControls(true, rLayout);

			}
		});

		btmbg.addView(fbbtn, fbbtnparam);
		btmbg.addView(donebtn, donebtnparam);

		// The message bar is attached only when a message exists; the content view is still added
		// but stays hidden.
		if (!photodata[1].equals("null"))
			loserphotobg.addView(messagebg, messagebgparam);
		loserphotobg.addView(image, imageparam);
		loserphotobg.addView(messagecontenttext, messagecontenttextparam);
		loserphotobg.addView(btmbg, btmbgparam);
		rLayout.addView(loserphotobg, loserphotobgparam);

	}

	/**
	 * Loser photo on the result background with one OK button. OK saves the photo the same way as
	 * the done button, updates it on the server and removes this overlay by its id 900.
	 */
	private void viewquitpopup(String photodata) {

		GlobalFunction.disableEnableControls(false, rLayout);

		Drawable chic_dd = getResources().getDrawable(
				R.drawable.game_result_chic_content);
		int chicheight = ((BitmapDrawable) chic_dd).getBitmap().getHeight();
		int chicwidth = ((BitmapDrawable) chic_dd).getBitmap().getWidth();

		final RelativeLayout loserphotobg = new RelativeLayout(this);
		loserphotobg.setId(900);
		loserphotobg.setBackgroundResource(R.drawable.game_result_bg);
		RelativeLayout.LayoutParams loserphotobgparam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		final ImageView loserphoto = new ImageView(this);
		loserphoto.setId(901);
		// The photo box takes the exact size of the game_result_chic_content bitmap and sits a
		// thirtieth of the screen height below the top.
		RelativeLayout.LayoutParams loserphotoparam = new RelativeLayout.LayoutParams(
				chicwidth, chicheight);
		loserphotoparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loserphotoparam.setMargins(0, screen.heightPixels / 30, 0, 0);
		imageLoader.DisplayImage(photodata, loserphoto);

		ImageButton okbtn = new ImageButton(this);
		okbtn.setBackgroundResource(R.drawable.game_result_ok_btn);
		RelativeLayout.LayoutParams okbtnparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		okbtnparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		okbtnparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		okbtnparam.setMargins(0, 0, 0, screen.heightPixels / 10);
		// OK repeats the done button's sequence of save, scan and server update for this photo.
		okbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalFunction.playSound(UserProfileScene.this,
						R.raw.sound_btn_clicked);
				// Nothing happens until the picture has loaded.
				if (loserphoto.getDrawable() == null)
					return;

				/*** CONVERT TO BITMAP ***/
				BitmapDrawable bd = (BitmapDrawable) loserphoto.getDrawable();
				Bitmap resultimage = bd.getBitmap();

				/** CREATE FOLDER IF IT DOES NOT EXIST ***/
				File createpath = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
								+ "/DrawMeNot/");
				if (!createpath.exists())
					createpath.mkdirs();

				/*** CREATE NEW FILE **/
				photofile = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES)
						+ "/DrawMeNot/",
						String.valueOf(System.currentTimeMillis())
								+ "_loser.jpg");

				try {
					photofile.createNewFile();

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					resultimage.compress(Bitmap.CompressFormat.JPEG, 50, bos);
					byte[] bitmapdata = bos.toByteArray();
					FileOutputStream fos = new FileOutputStream(photofile);
					fos.write(bitmapdata);
					fos.flush();
					fos.close();

					resultimage.recycle();
				} catch (IOException e) {
					e.printStackTrace();
				}

				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(photofile);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);

				rLayout.addView(GlobalFunction.AddLoadingScreen(
						UserProfileScene.this, rLayout));
				updateviewphoto = new UpdateViewPhoto();
				updateviewphoto.execute();
				
					// Looked up by id 900, the id this overlay was given when built.
					rLayout.removeView(findViewById(900));
					// the controls that the popup turned off work again
					GlobalFunction.disableEnableControls(true, rLayout);

			}
		});

		loserphotobg.addView(loserphoto, loserphotoparam);
		loserphotobg.addView(okbtn, okbtnparam);
		rLayout.addView(loserphotobg, loserphotobgparam);

	}

	/**
	 * Fills the shared dialog with a yes/no prompt. The header shows a decline when
	 * isupdaterequest is set and a photo request otherwise. Yes runs RequestChangePhoto with the
	 * flags and positionclicked that the caller set; no hides the dialog and re-enables the
	 * screen.
	 */
	private void changephotorequestpopup() {

		GlobalFunction.disableEnableControls(false, rLayout);
		// Clears any earlier dialog's views, so the fixed ids 1111 and 2222 are unique within the
		// container.
		requestchange.removeAllViews();

		ImageView requestimage = new ImageView(this);
		requestimage.setId(1111);
		if (isupdaterequest)
			requestimage
					.setBackgroundResource(R.drawable.dialog_decline_header);
		else
			requestimage.setBackgroundResource(R.drawable.dialog_photo_header);
		RelativeLayout.LayoutParams requestimageparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		requestchange.addView(requestimage, requestimageparam);

		ImageButton yesbtn = new ImageButton(this);
		yesbtn.setId(2222);
		yesbtn.setBackgroundResource(R.drawable.dialog_yes_btn);
		RelativeLayout.LayoutParams yesbtnparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		yesbtnparam.addRule(RelativeLayout.BELOW, 1111);
		yesbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalFunction.playSound(UserProfileScene.this,
						R.raw.sound_btn_clicked);
				rLayout.addView(GlobalFunction.AddLoadingScreen(
						UserProfileScene.this, rLayout));
				requestchangephoto = new RequestChangePhoto();
				requestchangephoto.execute();
			}
		});
		requestchange.addView(yesbtn, yesbtnparam);

		ImageButton nobtn = new ImageButton(this);
		nobtn.setBackgroundResource(R.drawable.dialog_no_btn);
		RelativeLayout.LayoutParams nobtnparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nobtnparam.addRule(RelativeLayout.BELOW, 1111);
		nobtnparam.addRule(RelativeLayout.RIGHT_OF, 2222);
		nobtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalFunction.playSound(UserProfileScene.this,
						R.raw.sound_btn_clicked);
				requestchange.setVisibility(View.GONE);
				GlobalFunction.disableEnableControls(true, rLayout);
			}
		});
		requestchange.addView(nobtn, nobtnparam);

		requestchange.setVisibility(View.VISIBLE);

	}

	/**
	 * Same dialog layout as changephotorequestpopup with the photo header, but yes runs Game,
	 * using whatever isexist and positionclicked hold at that moment.
	 */
	private void creategamerequest() {
		GlobalFunction.disableEnableControls(false, rLayout);
		requestchange.removeAllViews();

		ImageView requestimage = new ImageView(this);
		requestimage.setId(1111);
		requestimage.setBackgroundResource(R.drawable.dialog_photo_header);
		RelativeLayout.LayoutParams requestimageparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		requestchange.addView(requestimage, requestimageparam);

		ImageButton yesbtn = new ImageButton(this);
		yesbtn.setId(2222);
		yesbtn.setBackgroundResource(R.drawable.dialog_yes_btn);
		RelativeLayout.LayoutParams yesbtnparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		yesbtnparam.addRule(RelativeLayout.BELOW, 1111);
		yesbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalFunction.playSound(UserProfileScene.this,
						R.raw.sound_btn_clicked);
				rLayout.addView(GlobalFunction.AddLoadingScreen(
						UserProfileScene.this, rLayout));
				game = new Game();
				game.execute();
			}
		});
		requestchange.addView(yesbtn, yesbtnparam);

		ImageButton nobtn = new ImageButton(this);
		nobtn.setBackgroundResource(R.drawable.dialog_no_btn);
		RelativeLayout.LayoutParams nobtnparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nobtnparam.addRule(RelativeLayout.BELOW, 1111);
		nobtnparam.addRule(RelativeLayout.RIGHT_OF, 2222);
		nobtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalFunction.playSound(UserProfileScene.this,
						R.raw.sound_btn_clicked);
				requestchange.setVisibility(View.GONE);
				GlobalFunction.disableEnableControls(true, rLayout);
			}
		});
		requestchange.addView(nobtn, nobtnparam);

		requestchange.setVisibility(View.VISIBLE);
	}

	/**
	 * First-time guide shown after signup: a full-screen overlay with a pager of help images, a
	 * page indicator under it and a close button above it. Closing removes the overlay. The pager
	 * adapter gets its pages only after everything is attached, and then both the pager and the
	 * indicator are told the data changed.
	 */
	private void firsttimeguide() {

		final RelativeLayout firsttimeguidebg = new RelativeLayout(this);
		firsttimeguidebg.setBackgroundColor(Color.parseColor("#00C3D8"));
		firsttimeguidebg.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams firsttimeguidebgparam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		firsttimeguidebgparam.addRule(RelativeLayout.CENTER_IN_PARENT);

		// The first page image sets the pager's size; each page view fills that size with
		// MATCH_PARENT.
		Drawable profileguidedd = getResources().getDrawable(helpbglist[0]);
		int width = ((BitmapDrawable) profileguidedd).getBitmap().getWidth();
		int height = ((BitmapDrawable) profileguidedd).getBitmap().getHeight();

		toolspager = new CustomViewPager(this);
		toolspager.setId(56);
		// Keeps all five pages alive, since the limit equals the page count.
		toolspager.setOffscreenPageLimit(helpbglist.length);
		RelativeLayout.LayoutParams toolspagerparam = new RelativeLayout.LayoutParams(
				width, height);
		toolspagerparam.addRule(RelativeLayout.CENTER_HORIZONTAL);

		circleindicator = new CirclePageIndicator(this);
		RelativeLayout.LayoutParams circleindicatorparam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		circleindicatorparam.addRule(RelativeLayout.BELOW, 56);
		circleindicatorparam.setMargins(0, 5, 0, 0);

		// The adapter starts with an empty list; pages are supplied at the end of this method.
		indicatoradapter = new PagerIndicatorAdapter(getSupportFragmentManager());
		toolspager.setAdapter(indicatoradapter);
		circleindicator.setViewPager(toolspager);

		Drawable profileconniehelpbd = getResources().getDrawable(
				R.drawable.profile_guide_bg);
		int profileconniehelpbdwidth = ((BitmapDrawable) profileconniehelpbd)
				.getBitmap().getWidth();

		Drawable zoombd = getResources().getDrawable(
				R.drawable.tools_zoom_close_btn);
		int closebdwidth = ((BitmapDrawable) zoombd).getBitmap().getWidth();

		ImageButton backbtn = new ImageButton(this);
		backbtn.setBackgroundResource(R.drawable.tools_zoom_close_btn);
		RelativeLayout.LayoutParams backbtnparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backbtnparam.addRule(RelativeLayout.ABOVE, 56);
		// Left margin: screen width minus half the side space around the guide background, minus
		// two close-button widths and 10 px; on 480 px with a 440 px background and a 40 px
		// button, 480 - 20 - 80 - 10 = 370. The negative bottom margin of one button width pulls
		// it down over the pager's top edge.
		backbtnparam.setMargins(
				screen.widthPixels
						- (screen.widthPixels - profileconniehelpbdwidth) / 2
						- closebdwidth * 2 - 10, 0, 0, -closebdwidth);
		backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalFunction.playSound(UserProfileScene.this,
						R.raw.sound_btn_clicked);
				rLayout.removeView(firsttimeguidebg);
			}
		});

		firsttimeguidebg.addView(toolspager, toolspagerparam);
		firsttimeguidebg.addView(circleindicator, circleindicatorparam);
		firsttimeguidebg.addView(backbtn, backbtnparam);
		rLayout.addView(firsttimeguidebg, firsttimeguidebgparam);

		// The guide is built again on each return to this screen, with pages of its own.
		views = new ArrayList<View>();
		// One ImageView per drawable, each sized to fill its page.
		for (int i = 0; i < helpbglist.length; i++) {
			ImageView image = new ImageView(this);
			image.setBackgroundResource(helpbglist[i]);
			RelativeLayout.LayoutParams imageparam = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			image.setLayoutParams(imageparam);
			views.add(image);
		}

		// setView swaps the list reference; the two notify calls make the pager and the indicator
		// count the five pages.
		indicatoradapter.setView(views);
		indicatoradapter.notifyDataSetChanged();
		circleindicator.notifyDataSetChanged();

	}

	/**
	 * Quit confirmation over the screen. It first empties the shared request dialog, so a request
	 * prompt that was open loses its views. No removes only this overlay and re-enables the
	 * screen.
	 */
	private void exitpopup() {

		GlobalFunction.disableEnableControls(false, rLayout);
		requestchange.removeAllViews();

		final RelativeLayout exitbg = new RelativeLayout(this);
		exitbg.bringToFront();
		RelativeLayout.LayoutParams exitbgparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		exitbgparam.addRule(RelativeLayout.CENTER_IN_PARENT);

		TextView requestimage = new TextView(this);
		requestimage.setId(1111);
		requestimage.setBackgroundResource(R.drawable.dialog_paint_game_header);
		requestimage.setGravity(Gravity.CENTER);
		requestimage
				.setText("Are you sure you want\nto quit Draw Me Not?");
		requestimage.setTextColor(Color.BLACK);
		requestimage.setTextSize(18);
		RelativeLayout.LayoutParams requestimageparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		exitbg.addView(requestimage, requestimageparam);

		ImageButton yesbtn = new ImageButton(this);
		yesbtn.setId(2222);
		yesbtn.setBackgroundResource(R.drawable.dialog_paint_game_yes_btn);
		RelativeLayout.LayoutParams yesbtnparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		yesbtnparam.addRule(RelativeLayout.BELOW, 1111);
		yesbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalFunction.playSound(UserProfileScene.this,
						R.raw.sound_btn_clicked);
				GlobalFunction.stopChecking();
				UserProfileScene.this.finish();
				
				UserProfileScene.this.finish();
			}
		});
		exitbg.addView(yesbtn, yesbtnparam);

		ImageButton nobtn = new ImageButton(this);
		nobtn.setBackgroundResource(R.drawable.dialog_paint_game_no_btn);
		RelativeLayout.LayoutParams nobtnparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nobtnparam.addRule(RelativeLayout.BELOW, 1111);
		nobtnparam.addRule(RelativeLayout.RIGHT_OF, 2222);
		nobtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalFunction.playSound(UserProfileScene.this,
						R.raw.sound_btn_clicked);
				rLayout.removeView(exitbg);
				GlobalFunction.disableEnableControls(true, rLayout);
			}
		});
		exitbg.addView(nobtn, nobtnparam);
		rLayout.addView(exitbg, exitbgparam);

	}

	/**
	 * Slides the game-friend list up out of view or down into place, depending on iscollapse. The
	 * list is made visible first, so the animation draws even when it was hidden. The distance is
	 * the list's current height: 300 px slides from 0 to -300 to collapse and from -300 to 0 to
	 * expand.
	 */
	private void expandanimation(int[] location) {

		gamefriendlistlv.setVisibility(View.VISIBLE);

		if (iscollapse) {
			anim = new TranslateAnimation(0, 0, 0,
					-gamefriendlistlv.getHeight());
		} else {
			anim = new TranslateAnimation(0, 0,
					-gamefriendlistlv.getHeight(), 0);
		}

		// A 150 ms slide. Fill-after holds the end position, and the end listener hides the list
		// after a collapse so it takes no space and no touches.
		anim.setDuration(150);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if (iscollapse) {
					gamefriendlistlv.setVisibility(View.GONE);
				} else {
					gamefriendlistlv.setVisibility(View.VISIBLE);
				}
			}
		});

		anim.setFillAfter(true);
		gamefriendlistlv.startAnimation(anim);
	}

	/**
	 * Adapter for the friends' turn list. It reads the static friendturnlist on every call, so its
	 * count follows whatever list the last fetch stored. Rows are laid out in code from the
	 * friendturn_list_game bitmap size.
	 */
	private class FriendTurnAdapter extends BaseAdapter {

		private Activity activity;
		private LayoutInflater inflater = null;
		private ImageLoader_Loader imageLoader;

		public FriendTurnAdapter(Activity friendturn) {
			activity = friendturn;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader_Loader(activity
					.getApplicationContext());
		}

		/**
		 * The count comes straight from the static list, which must be non-null once this adapter
		 * is attached.
		 */
		@Override
		public int getCount() {
			return friendturnlist.size();
		}

		/**
		 * Returns the position, not the entity; callers read the list directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through convertView, so every row-dependent view state is set in both
		 * branches below; the two action buttons are always hidden in this list.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			if (convertView == null) {
				vi = inflater.inflate(R.layout.listview_turnlist, parent,
						false);
			}

			Drawable bd = activity.getResources().getDrawable(
					R.drawable.friendturn_list_game);
			int width = ((BitmapDrawable) bd).getBitmap().getWidth();
			int height = ((BitmapDrawable) bd).getBitmap().getHeight();

			RelativeLayout bg = (RelativeLayout) vi
					.findViewById(R.id.turnlistbg);
			final ImageView imageview = (ImageView) vi
					.findViewById(R.id.friendimage);
			// The photo square is 55% of the row bitmap height, with margins in eighths,
			// fifteenths and tenths of it: a height of 120 gives a 66 px square and margins of 15,
			// 8, 12 and 15 px.
			RelativeLayout.LayoutParams imageviewparam = new RelativeLayout.LayoutParams(
					height * 55 / 100, height * 55 / 100);
			imageviewparam.setMargins(height / 8, height / 15, height / 10,
					height / 8);
			imageview.setPadding(2, 2, 2, 2);
			imageview.setBackgroundColor(Color.BLACK);
			imageview.setLayoutParams(imageviewparam);
			imageview.setScaleType(ScaleType.CENTER_CROP);
			// Opens the zoom popup with this row's uncropped photo. The screen is disabled and the
			// close button alone is re-enabled, so the popup can still be dismissed.
			imageview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					GlobalFunction.disableEnableControls(false, rLayout);
					closebtn.setEnabled(true);
					uncroppedimage.setImageDrawable(null);
					imageLoader.DisplayImage(friendturnlist.get(position).getUncroppedimage(), uncroppedimage, true);
					popup.setVisibility(View.VISIBLE);
				}
			});
			// The small cropped photo is loaded for the row itself; the uncropped one is loaded
			// only when tapped.
			imageLoader.DisplayImage(friendturnlist.get(position)
					.getCroppedimage(), imageview);

			TextView usernametext = (TextView) vi
					.findViewById(R.id.friendname);
			usernametext.setText(friendturnlist.get(position).getFriendname());
			usernametext.setTextColor(Color.BLACK);
			usernametext.setTextSize(15);
			usernametext.setTypeface(null, Typeface.BOLD);
			usernametext.setSingleLine(true);
			usernametext.setMaxLines(1);
			usernametext.setEllipsize(TruncateAt.END);
			RelativeLayout.LayoutParams usernametextparam = new RelativeLayout.LayoutParams(
					width / 2, LayoutParams.WRAP_CONTENT);
			usernametextparam.addRule(RelativeLayout.RIGHT_OF,
					R.id.friendimage);
			usernametextparam.setMargins(0, height / 20, height / 10, 0);
			usernametext.setLayoutParams(usernametextparam);

			TextView messagetext = (TextView) vi.findViewById(R.id.message);
			messagetext.setText(friendturnlist.get(position).getMessage());
			messagetext.setTextColor(Color.BLACK);
			messagetext.setTextSize(13);
			RelativeLayout.LayoutParams messagetextparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			messagetextparam.addRule(RelativeLayout.RIGHT_OF,
					R.id.friendimage);
			messagetextparam.addRule(RelativeLayout.BELOW, R.id.friendname);
			messagetextparam.rightMargin = height / 10;
			messagetext.setLayoutParams(messagetextparam);

			TextView timetext = (TextView) vi.findViewById(R.id.time);
			timetext.setText(friendturnlist.get(position).getTimedifferent());
			timetext.setTextColor(0xff999999);
			timetext.setTextSize(13);
			RelativeLayout.LayoutParams timetextparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			timetextparam.addRule(RelativeLayout.RIGHT_OF, R.id.friendimage);
			timetextparam.addRule(RelativeLayout.BELOW, R.id.message);
			timetextparam.rightMargin = height / 10;
			timetext.setLayoutParams(timetextparam);

			TextView gameturntitletext = (TextView) vi
					.findViewById(R.id.gameturntitle);
			gameturntitletext.setText("Round");
			gameturntitletext.setTextColor(Color.BLACK);
			gameturntitletext.setTextSize(17);
			gameturntitletext.setTypeface(null, Typeface.BOLD);
			RelativeLayout.LayoutParams gameturntitletextparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			gameturntitletextparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			gameturntitletextparam.setMargins(0, height / 20, height / 5, 0);
			gameturntitletext.setLayoutParams(gameturntitletextparam);

			TextView gameturntext = (TextView) vi.findViewById(R.id.gameturn);
			gameturntext.setTextColor(Color.BLACK);
			gameturntext.setTextSize(19);
			gameturntext.setTypeface(null, Typeface.BOLD);
			RelativeLayout.LayoutParams gameturntextparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			gameturntextparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			gameturntextparam.addRule(RelativeLayout.BELOW,
					R.id.gameturntitle);
			gameturntextparam.setMargins(0, 0, height * 2 / 5, 0);
			gameturntext.setLayoutParams(gameturntextparam);

			TextView totalgametext = (TextView) vi.findViewById(R.id.totalgame);
			totalgametext.setTextColor(Color.BLACK);
			totalgametext.setTextSize(13);
			RelativeLayout.LayoutParams totalgametextparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			totalgametextparam.addRule(RelativeLayout.BELOW, R.id.time);
			totalgametextparam.addRule(RelativeLayout.RIGHT_OF, R.id.friendimage);
			totalgametextparam.setMargins(0, height / 8, 0, 0);
			totalgametext.setLayoutParams(totalgametextparam);

			TextView wintext = (TextView) vi.findViewById(R.id.win);
			wintext.setTextColor(Color.BLACK);
			wintext.setTextSize(13);
			RelativeLayout.LayoutParams wintextparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			wintextparam.addRule(RelativeLayout.BELOW, R.id.time);
			wintextparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			wintextparam.setMargins(0, height / 8, height / 3, 0);
			wintext.setLayoutParams(wintextparam);

			// Only rows with the notice "Their move..." show the round counter, game total and
			// wins and use the game background; any other notice hides them and uses the plain
			// background.
			if (friendturnlist.get(position).getNotice()
					.equals("Their move...")) {
				gameturntitletext.setVisibility(View.VISIBLE);
				gameturntext.setText(friendturnlist.get(position)
						.getTurncount());
				gameturntext.setVisibility(View.VISIBLE);
				totalgametext.setText("Total Game: "
						+ friendturnlist.get(position).getTotalplayed());
				totalgametext.setVisibility(View.VISIBLE);
				wintext.setText("You Win: "
						+ friendturnlist.get(position).getWins());
				wintext.setVisibility(View.VISIBLE);
				bg.setBackgroundResource(R.drawable.friendturn_list_game);
			} else {
				gameturntitletext.setVisibility(View.GONE);
				gameturntext.setVisibility(View.GONE);
				totalgametext.setVisibility(View.GONE);
				wintext.setVisibility(View.GONE);
				bg.setBackgroundResource(R.drawable.friendturn_list);
			}

			ImageButton firstbtn = (ImageButton) vi.findViewById(R.id.firstbtn);
			firstbtn.setVisibility(View.GONE);

			ImageButton secondbtn = (ImageButton) vi.findViewById(R.id.secondbtn);
			secondbtn.setVisibility(View.GONE);

			return vi;
		}

	}

	/**
	 * Opens or creates a game for the row at positionclicked and moves to GameScene. isexist picks
	 * the web call, and any exception cancels the task, which then shows a message instead.
	 */
	private class Game extends AsyncTask<Void, Void, Void> {

		/**
		 * Game data returned by the server, passed on unchanged under the key gamedata.
		 */
		private String[] gamedata;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (isexist) {
					gamedata = WebServices.GetExistGame(yourturnlist.get(
							positionclicked).getGameid());
				} else if (!isexist) {
					gamedata = WebServices.CreateGame(
							GlobalFunction.RetrieveUserData(UserProfileScene.this)[8],
							yourturnlist.get(positionclicked).getMemberid());
				}
			} catch (Exception e) {
				// Cancels through the field, which the start sites point at this task; gamedata
				// stays null on this path.
				game.cancel(true);
			}
			return null;
		}

		/**
		 * The loading view is removed first on both paths. On success the Flurry event acceptgame
		 * is logged before GameScene starts.
		 */
		@Override
		protected void onPostExecute(Void result) {

			RemoveLoadingScreen(rLayout);

			if (!game.isCancelled()) {

				FlurryAgent.logEvent("acceptgame");
				Intent intent = new Intent(UserProfileScene.this,
						GameScene.class);
				Bundle bundle = new Bundle();
				bundle.putStringArray("gamedata", gamedata);
				bundle.putString("friendname",
						yourturnlist.get(positionclicked).getFriendname());
				// isexistgame tells GameScene which of the two web calls produced gamedata.
				if (isexist) {
					bundle.putBoolean("isexistgame", true);
				} else {
					bundle.putBoolean("isexistgame", false);
				}
				intent.putExtras(bundle);
				startActivity(intent);
				
				// finish() follows startActivity, so this screen closes behind the game.
				finish();
			} else {
				ShowMessageLong("failed to retrieve and data from server",
						UserProfileScene.this);
			}
		}

		// A task cancelled in the background gets onCancelled instead of onPostExecute, so the
		// failure branch above is reached from here.
		@Override
		protected void onCancelled() {
			onPostExecute(null);
		}

	}

	/**
	 * Adapter for friends already in the game. Each row offers a game request, which opens
	 * StatisticScene for that friend, and a photo-change request. The photo-change request opens
	 * the shared yes/no dialog with isfriendlist set, so RequestChangePhoto reads this list.
	 */
	private class GameFriendListAdapter extends BaseAdapter {

		private Activity activity;
		private LayoutInflater inflater = null;
		private ImageLoader_Loader imageLoader;

		public GameFriendListAdapter(Activity friendslist) {
			activity = friendslist;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader_Loader(activity
					.getApplicationContext());
		}

		@Override
		public int getCount() {
			return gamefriendlist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			if (convertView == null) {
				vi = inflater.inflate(R.layout.listview_gamefriendlist, parent, false);
			}

			// The background is set on every call because rows are recycled; as in the turn lists,
			// sizes come from the friendturn_list_game bitmap.
			RelativeLayout bg = (RelativeLayout) vi
					.findViewById(R.id.friendlistlvbg);
			bg.setBackgroundResource(R.drawable.friendlist_list);

			Drawable bd = getResources().getDrawable(R.drawable.friendturn_list_game);
			int width = ((BitmapDrawable) bd).getBitmap().getWidth();
			int height = ((BitmapDrawable) bd).getBitmap().getHeight();
			
			ImageView imageview = (ImageView) vi
					.findViewById(R.id.friendimage);
			RelativeLayout.LayoutParams imageviewparam = new RelativeLayout.LayoutParams(
					height * 55 / 100, height * 55 / 100);
			imageviewparam.setMargins(height / 8, height / 15, height / 10,
					height / 8);
			imageview.setPadding(2, 2, 2, 2);
			imageview.setBackgroundColor(Color.BLACK);
			imageview.setLayoutParams(imageviewparam);
			imageview.setScaleType(ScaleType.CENTER_CROP);
			// Same zoom popup path as the turn lists; here the image is cleared before the screen
			// is disabled.
			imageview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					uncroppedimage.setImageDrawable(null);
					GlobalFunction.disableEnableControls(false, rLayout);
					closebtn.setEnabled(true);
					imageLoader.DisplayImage(gamefriendlist.get(position).getUncroppedImage(), uncroppedimage, true);
					popup.setVisibility(View.VISIBLE);
				}
			});
			imageLoader.DisplayImage(gamefriendlist.get(position).getCroppedImage(), imageview);

			TextView usernametext = (TextView) vi
					.findViewById(R.id.friendname);
			usernametext.setText(gamefriendlist.get(position).getFriendName());
			usernametext.setTextColor(Color.BLACK);
			usernametext.setTextSize(15);
			usernametext.setTypeface(null, Typeface.BOLD);
			usernametext.setSingleLine(true);
			usernametext.setMaxLines(1);
			usernametext.setEllipsize(TruncateAt.END);
			RelativeLayout.LayoutParams usernametextparam = new RelativeLayout.LayoutParams(
					width / 2, LayoutParams.WRAP_CONTENT);
			usernametextparam.addRule(RelativeLayout.RIGHT_OF,
					R.id.friendimage);
			usernametextparam.setMargins(0, height / 20, height / 10, 0);
			usernametext.setLayoutParams(usernametextparam);

			ImageButton requestgamebtn = (ImageButton) vi
					.findViewById(R.id.requestgamebtn);
			requestgamebtn
					.setBackgroundResource(R.drawable.friendlist_request_game_btn);
			RelativeLayout.LayoutParams requestgamebtnparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			requestgamebtnparam.addRule(RelativeLayout.RIGHT_OF,
					R.id.friendimage);
			requestgamebtnparam.addRule(RelativeLayout.BELOW, R.id.friendname);
			requestgamebtnparam.rightMargin = 5;
			requestgamebtn.setLayoutParams(requestgamebtnparam);
			// Opens the friend's statistics with isafterpaint false and the cropped photo as
			// friendimage.
			requestgamebtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					GlobalFunction.playSound(UserProfileScene.this,
							R.raw.sound_btn_clicked);
					Intent intent = new Intent(UserProfileScene.this,
							StatisticScene.class);
					Bundle bundle = new Bundle();
					bundle.putString("friendid",
							gamefriendlist.get(position).getMemberid());
					bundle.putString("friendname",
							gamefriendlist.get(position).getFriendName());
					bundle.putString("friendimage",
							gamefriendlist.get(position).getCroppedImage());
					bundle.putBoolean("isafterpaint", false);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			ImageButton requestchangebtn = (ImageButton) vi
					.findViewById(R.id.requestchangebtn);
			requestchangebtn
					.setBackgroundResource(R.drawable.friendlist_request_change_btn);
			RelativeLayout.LayoutParams requestchangebtnparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			requestchangebtnparam.addRule(RelativeLayout.RIGHT_OF,
					R.id.requestgamebtn);
			requestchangebtnparam.addRule(RelativeLayout.BELOW,
					R.id.friendname);
			requestchangebtn.setLayoutParams(requestchangebtnparam);
			// Records the row and both flags before the dialog opens, since RequestChangePhoto
			// reads them only when yes is pressed.
			requestchangebtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					GlobalFunction.playSound(UserProfileScene.this,
							R.raw.sound_btn_clicked);
					GlobalFunction.disableEnableControls(false, rLayout);
					positionclicked = position;
					isupdaterequest = false;
					isfriendlist = true;
					changephotorequestpopup();
				}
			});

			return vi;
		}
	}

	/**
	 * Fetches the game-friend list and both turn lists, then shows or hides each section, installs
	 * the pull-to-reload listener and closes the refresh header. It also shows the request
	 * confirmation when a photo request led here and removes the loading view on every path. It is
	 * started from Refresh, from pulls, and after successful request or photo updates.
	 */
	private class GetUserProfile extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				Log.d("TEST", "Moo1");
				iscompleted = false;
				// While this fetch runs, a pull only closes its header instead of starting a
				// second fetch.
				profilescroll
						.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

							@Override
							public void onRefresh(
									PullToRefreshBase<ScrollView> refreshView) {
								profilescroll.onRefreshComplete();
							}
						});

				// Stored user data index 8 identifies this user to both web calls.
				gamefriendlist = WebServices
						.GetGameFriend(GlobalFunction
								.RetrieveUserData(UserProfileScene.this)[8]);
				// GetTurnList's return value is not used; its two lists are read from
				// WebServices.userturnlist and friendturnlist and copied into this class's static
				// fields.
				WebServices
						.GetTurnList(GlobalFunction
								.RetrieveUserData(UserProfileScene.this)[8]);
				yourturnlist = WebServices.userturnlist;
				friendturnlist = WebServices.friendturnlist;
				
			
				

			} catch (Exception e) {
				// A failed fetch leaves the three list fields as they were, which may be null on
				// the first run; the failure branch does not read them.
				getuserprofile.cancel(true);
			}

			return null;
		}

		/**
		 * Runs on the UI thread, including after a cancel through onCancelled;
		 * getuserprofile.isCancelled() separates the two paths.
		 */
		@Override
		protected void onPostExecute(Void result) {

			

			if (!getuserprofile.isCancelled()) {
				iscompleted = true;
				// Restores a full reload on pull now that the fetch is done.
				profilescroll
						.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

							@Override
							public void onRefresh(
									PullToRefreshBase<ScrollView> refreshView) {

								ispull = true;
								rLayout.addView(GlobalFunction.AddLoadingScreen(
										UserProfileScene.this, rLayout));

								Log.d("TEST", "CHECKMEMBER-04");
								// call async
								checkmember = new IsExistMember();
								checkmember.execute();
								Log.d("TEST", "CHECKMEMBER-04end");
								getuserprofile = new GetUserProfile();
								getuserprofile.execute();

							}
						});
				// ispull is cleared so that the next reload not started by a pull skips this
				// branch.
				if (ispull) {
					ispull = false;
					profilescroll.onRefreshComplete();
				}
				// The login step shows the refreshing header without a pull, and only this closes it.
				profilescroll.onRefreshComplete();

				// After signup, the screen under the first-time guide is disabled here once the
				// lists are shown.
				if (bundle != null)
					if (bundle.containsKey("signup")) {

						GlobalFunction.disableEnableControls(false, rLayout);

					}

				// Each section gets a fresh footer, its adapter and its visibility from its own
				// list's size; an empty list hides the list, its header and its cover. The adapter
				// is set again on each success, which makes the list re-read the static list.
				if (gamefriendlist.size() > 0) {
					LinearLayout listfooter = new LinearLayout(
							UserProfileScene.this);
					listfooter
							.setBackgroundResource(R.drawable.friendlist_footer);
					gamefriendlistlv.initFooterView(listfooter);
					gamefriendlistlv.setAdapter(friendlistadapter);
					gamefriendlistlv.setVisibility(View.VISIBLE);
					gamefriendlistheader.setVisibility(View.VISIBLE);
					cover3.setVisibility(View.VISIBLE);
				} else {
					gamefriendlistlv.setVisibility(View.GONE);
					gamefriendlistheader.setVisibility(View.GONE);
					cover3.setVisibility(View.GONE);
				}

				if (yourturnlist.size() > 0) {
					LinearLayout listfooter = new LinearLayout(
							UserProfileScene.this);
					listfooter
							.setBackgroundResource(R.drawable.friendlist_footer);
					yourturnlistlv.initFooterView(listfooter);
					yourturnlistlv.setAdapter(yourturnadapter);
					yourturnlistlv.setVisibility(View.VISIBLE);
					yourturnheader.setVisibility(View.VISIBLE);
					cover1.setVisibility(View.VISIBLE);
				} else {
					yourturnlistlv.setVisibility(View.GONE);
					yourturnheader.setVisibility(View.GONE);
					cover1.setVisibility(View.GONE);
				}

				if (friendturnlist.size() > 0) {
					LinearLayout listfooter = new LinearLayout(
							UserProfileScene.this);
					listfooter
							.setBackgroundResource(R.drawable.friendlist_footer);
					friendturnlistlv.initFooterView(listfooter);
					friendturnlistlv.setAdapter(friendturnadapter);
					friendturnlistlv.setVisibility(View.VISIBLE);
					friendturnheader.setVisibility(View.VISIBLE);
					cover2.setVisibility(View.VISIBLE);
				} else {
					friendturnlistlv.setVisibility(View.GONE);
					friendturnheader.setVisibility(View.GONE);
					cover2.setVisibility(View.GONE);
				}

				// If all three lists are empty, the first-time text is shown; otherwise the scroll
				// background is reset to the plain colour.
				if (gamefriendlist.size() <= 0 && yourturnlist.size() <= 0
						&& friendturnlist.size() <= 0) {
					firsttimetext.setVisibility(View.VISIBLE);
				} else {
					profilescroll.setBackgroundDrawable(null);
					profilescroll.setBackgroundColor(Color.parseColor("#00C3D8"));
					firsttimetext.setVisibility(View.GONE);
				}

				// After a photo request or decline, the shared dialog is refilled with a
				// confirmation header and one OK button, which hides it and re-enables the screen.
				if (isrequestfrom) {
					RemoveLoadingScreen(rLayout);
					
					GlobalFunction.disableEnableControls(false, rLayout);

					// -1 marks that no row is selected; any later action sets it again before use.
					positionclicked = -1;

					// The yes/no prompt that led here left the container VISIBLE; its children are
					// replaced and its visibility is not set again.
					requestchange.removeAllViews();

					isrequestfrom = false;
					ImageView requestimage = new ImageView(UserProfileScene.this);
					requestimage.setId(1111);
					requestimage.setBackgroundResource(R.drawable.dialog_request_header);
					RelativeLayout.LayoutParams requestimageparam = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					requestchange.addView(requestimage, requestimageparam);

					ImageButton okbtn = new ImageButton(UserProfileScene.this);
					okbtn.setBackgroundResource(R.drawable.dialog_ok_btn);
					RelativeLayout.LayoutParams okbtnparam = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					okbtnparam.addRule(RelativeLayout.BELOW, 1111);
					okbtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							GlobalFunction.playSound(UserProfileScene.this,
									R.raw.sound_btn_clicked);

							requestchange.setVisibility(View.GONE);

							GlobalFunction.disableEnableControls(true, rLayout);
						}
					});

					requestchange.addView(okbtn, okbtnparam);
				} else {
					RemoveLoadingScreen(rLayout);
				}
			} else {
				
				// Failure keeps the old lists on screen and installs the reload listener, so the
				// user can retry by pulling.
				RemoveLoadingScreen(rLayout);
				// a pull that failed stops its refreshing header too
				profilescroll.onRefreshComplete();
				ShowMessageLong("failed to retrieve and data from server",
						UserProfileScene.this);

				profilescroll
						.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

							@Override
							public void onRefresh(
									PullToRefreshBase<ScrollView> refreshView) {

								ispull = true;
								rLayout.addView(GlobalFunction.AddLoadingScreen(
										UserProfileScene.this, rLayout));

								Log.d("TEST", "CHECKMEMBER-05");
								// call async
								checkmember = new IsExistMember();
								checkmember.execute();
								Log.d("TEST", "CHECKMEMBER-05end");
								getuserprofile = new GetUserProfile();
								getuserprofile.execute();

							}
						});
			}
			
			// Reloads the profile photo from stored user data index 7, but only when the view
			// already shows an image.
			if (profileimage.getDrawable() != null)
				imageLoader.DisplayImage(
						GlobalFunction
								.RetrieveUserData(UserProfileScene.this)[7],
						profileimage);


		}

		// A task cancelled in the background gets onCancelled instead of onPostExecute, so the
		// failure branch above is reached from here.
		@Override
		protected void onCancelled() {
			onPostExecute(null);
		}
	}

	/**
	 * Logs in with stored user data and device details, then saves the returned image data and
	 * daily bonus, updates the coin text and photo, and may show the bonus popup. It ends by
	 * putting the scroll view into its refreshing state, which GetUserProfile later closes.
	 */
	private class IsExistMember extends AsyncTask<Void, Void, Void> {

		private boolean result;
		private String[] userdata;

		/**
		 * Push registration starts on the UI thread before the login; the registration id is read
		 * during the background login call.
		 */
		@Override
		protected void onPreExecute() {
			C2DM_Registration.register(UserProfileScene.this,
					"push-sender@mail.example");
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {

				// Reads stored user data in the background; indexes 1 and 2 go to the login call.
				userdata = GlobalFunction
						.RetrieveUserData(UserProfileScene.this);

				Log.d("TEST", "MOO3");
				// Arguments in order: stored user data fields 1 and 2, the push registration id,
				// the device's IP address, the wlan0 MAC address, the device name and model, the
				// literal "null", the OS version, the package name and the package version. Only a
				// true result saves anything.
				result = WebServices.LoginGame(userdata[1],
						userdata[2], C2DM_Registration
								.getRegistrationID(UserProfileScene.this),
								Utils.getIPAddress(true),
								Utils.getMACAddress("wlan0"),
								GlobalFunction.getDeviceName(),
						GlobalFunction.getDeviceModel(), "null",
						GlobalFunction.getDeviceOSVersion(),
						GlobalFunction.getPackageName(UserProfileScene.this),
						GlobalFunction.getPackageVersion(UserProfileScene.this));
				// Stored here, so the profile task that runs next reads this member's id.
				if (result)
					GlobalFunction.SaveUserImage(UserProfileScene.this, WebServices.userimagedata);

			} catch (Exception e) {
				// Cancels through the field. This task has no onCancelled override, so on this
				// path its onPostExecute does not run and the header is not set refreshing.
				checkmember.cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {

			// On success the image data is saved again on the UI thread, then the daily bonus. The
			// coin text and photo are read back from stored user data, not from the response.
			if (!checkmember.isCancelled()) {
				if (result) {
					GlobalFunction.SaveUserImage(UserProfileScene.this,
							WebServices.userimagedata);
					GlobalFunction.SaveDailyBonus(UserProfileScene.this,
							WebServices.dailybonus);
					cointext.setText(GlobalFunction.RetrieveUserData(UserProfileScene.this)[9] + " coin(s)");
					imageLoader.DisplayImage(GlobalFunction.RetrieveUserData(UserProfileScene.this)[7], profileimage);

					// Same show-once rule as in Refresh: a count above zero shows the popup and is
					// then saved as zero with the day kept.
					if (Integer.parseInt(GlobalFunction
							.RetrieveDailyBonus(UserProfileScene.this)[0]) > 0) {
						bonuslayout();
						GlobalFunction.SaveDailyBonus(
								UserProfileScene.this,
								new String[] {
										"0",
										GlobalFunction.RetrieveDailyBonus(UserProfileScene.this)[1] });
					}

				}
			}
			// Runs whether the login result was true or false, so the refreshing header appears
			// after every completed login attempt.
			profilescroll.setRefreshing();
		}
	}

	/**
	 * Pager adapter for the guide. Each page is a ViewFragment wrapping the prebuilt view at that
	 * index, and the count is the list size, so it shows nothing until setView supplies pages.
	 */
	private class PagerIndicatorAdapter extends FragmentPagerAdapter {

		private ArrayList<View> viewcontent = new ArrayList<View>();

		public PagerIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Creates a new fragment per call; FragmentPagerAdapter reuses fragments it already made,
		 * so this normally runs once per page.
		 */
		@Override
		public Fragment getItem(int arg0) {
			return ViewFragment.newInstance(viewcontent.get(arg0));
		}

		@Override
		public int getCount() {
			return viewcontent.size();
		}

		/**
		 * Replaces the list reference without notifying; callers call notifyDataSetChanged
		 * themselves.
		 */
		public void setView(ArrayList<View> view) {
			this.viewcontent = view;
		}

	}

	/**
	 * Sends a photo-change request, or a decline, for the row at positionclicked. On success it
	 * sets isrequestfrom and starts GetUserProfile, which reloads the lists, removes the loading
	 * view and shows the confirmation. A false status removes the loading view and shows the
	 * message that the friend already started the game.
	 */
	private class RequestChangePhoto extends AsyncTask<Void, Void, Void> {

		private boolean status;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A decline reads the friend from yourturnlist and sends both ids with the fixed
				// value 2. A request reads the friend from gamefriendlist or yourturnlist
				// according to isfriendlist. The user's own id is always stored user data index 8.
				if (isupdaterequest) {
					status = WebServices.UpdateRequest(yourturnlist.get(
							positionclicked).getMemberid(), GlobalFunction.RetrieveUserData(UserProfileScene.this)[8], 2);
				} else {

					if (isfriendlist) {
						status = WebServices
								.SendRequestChange(GlobalFunction
										.RetrieveUserData(UserProfileScene.this)[8],
										gamefriendlist.get(positionclicked)
												.getMemberid());
					} else {
						status = WebServices.SendRequestChange(
								GlobalFunction
										.RetrieveUserData(UserProfileScene.this)[8],
								yourturnlist.get(positionclicked).getMemberid());
					}
				}
			} catch (Exception e) {
				requestchangephoto.cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (!requestchangephoto.isCancelled()) {
				// isupdaterequest is reset only after a successful decline; otherwise it keeps its
				// value until the next button sets it.
				if (status) {
					if (isupdaterequest) {
						FlurryAgent.logEvent("declinephotochangerequest");
						isupdaterequest = false;
					} else {
						FlurryAgent.logEvent("requestphotochange");
					}
					isrequestfrom = true;
					getuserprofile = new GetUserProfile();
					getuserprofile.execute();
				} else {
					RemoveLoadingScreen(rLayout);
					ShowMessageLong(
							"Uh-oh! Your friend was faster than you and has initiated this game. Enjoy and good luck!",
							UserProfileScene.this);
				}
			} else {
				RemoveLoadingScreen(rLayout);
				ShowMessageLong("failed to retrieve and data from server",
						UserProfileScene.this);
			}
		}

		// A task cancelled in the background gets onCancelled instead of onPostExecute, so the
		// failure branch above is reached from here.
		@Override
		protected void onCancelled() {
			onPostExecute(null);
		}
	}

	/**
	 * Fragment that shows a view built elsewhere: onCreateView returns the same instance given to
	 * newInstance, so that view must not already have another parent.
	 */
	public static class ViewFragment extends Fragment {

		private View view;

		/**
		 * A View cannot be stored in a Bundle, so it is held in a plain field instead of fragment
		 * arguments.
		 */
		public static ViewFragment newInstance(View v) {
			ViewFragment childFragment = new ViewFragment();
			childFragment.view = v;
			return childFragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return view;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
		}
	}

	/**
	 * Runs on every state change of the session opened by the share button. Once the session is
	 * open, it posts the bitmap field to me/photos as the picture parameter. The request callback
	 * removes the loading view and reports success when the response carries an id. A state that
	 * is not open does nothing here.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state,
				final Exception exception) {

			if (session.isOpened()) {
				Bundle params = new Bundle();
				params.putParcelable("picture", bitmap);
				Request requestphoto = new Request(Session.getActiveSession(),
						"me/photos", params, HttpMethod.POST,
						new Request.Callback() {

							@Override
							public void onCompleted(Response response) {

								GlobalFunction
										.RemoveLoadingScreen(rLayout);

								// A failed request has no graph object.
								if (response.getGraphObject() != null
										&& response.getGraphObject().getProperty("id") != null) {

									Log.d("TEST", "losersharefb_id "
											+ response.getGraphObject()
													.getProperty("id"));

									ShowMessageLong(
											"Successfully upload onto your wall.",
											UserProfileScene.this);
								} else
									ShowMessageLong(
											"Failed to upload photo on your wall.",
											UserProfileScene.this);
							}
						});

				requestphoto.executeAsync();

			}
		}
	}

	/**
	 * Updates the photo of the game at positionclicked on the server. On success it clears
	 * iscompleted and reloads the lists through GetUserProfile, which removes the loading view.
	 */
	private class UpdateViewPhoto extends AsyncTask<Void, Void, Void> {

		private boolean status;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				status = WebServices.UpdateLoserPhoto(yourturnlist.get(
						positionclicked).getGameid());
			} catch (Exception e) {
				updateviewphoto.cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (!updateviewphoto.isCancelled()) {

				if (status) {
					iscompleted = false;
					getuserprofile = new GetUserProfile();
					getuserprofile.execute();
				} else {
					// the server kept the photo unseen; the row stays for another try
					RemoveLoadingScreen(rLayout);
					ShowMessageLong("Failed to request!", UserProfileScene.this);
				}

			} else {

				RemoveLoadingScreen(rLayout);
				ShowMessageLong("failed to retrieve and data from server",
						UserProfileScene.this);

			}

		}

		// A task cancelled in the background gets onCancelled instead of onPostExecute, so the
		// failure branch above is reached from here.
		@Override
		protected void onCancelled() {
			onPostExecute(null);
		}

	}

	/**
	 * Fetches the photo for the game at positionclicked. When photodata[2] equals "Yes", it plays
	 * the chicken sound and opens viewquitpopup with photodata[0]. Any other value opens
	 * viewpaintresult with the whole array and the row's friend name.
	 */
	private class ViewPhoto extends AsyncTask<Void, Void, Void> {

		private String[] photodata;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				photodata = WebServices.GetLoserPhoto(yourturnlist.get(
						positionclicked).getGameid());
			} catch (Exception e) {
				viewphoto.cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The loading view is removed before either popup or the error message appears.
			RemoveLoadingScreen(rLayout);

			if (!viewphoto.isCancelled()) {

				if (photodata[2].equals("Yes")) {
					GlobalFunction.playSound(UserProfileScene.this,
							R.raw.sound_chicken_outed);
					viewquitpopup(photodata[0]);
				} else {
					viewpaintresult(photodata, yourturnlist
							.get(positionclicked).getFriendname());
				}
			} else {
				ShowMessageLong("failed to retrieve and data from server",
						UserProfileScene.this);
			}
		}

		// A task cancelled in the background gets onCancelled instead of onPostExecute, so the
		// failure branch above is reached from here.
		@Override
		protected void onCancelled() {
			onPostExecute(null);
		}

	}

	/**
	 * Adapter for the your-turn list, which drives most actions. Each row's notice string decides
	 * the background, which stat texts show, which of the two buttons appear with what art, and
	 * what each button does when tapped. The button and row-touch handlers record the row in
	 * positionclicked before acting.
	 */
	private class YourTurnAdapter extends BaseAdapter {

		private Activity activity;
		private LayoutInflater inflater = null;
		private ImageLoader_Loader imageLoader;

		public YourTurnAdapter(Activity yourturn) {
			activity = yourturn;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader_Loader(activity
					.getApplicationContext());
		}

		@Override
		public int getCount() {
			return yourturnlist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			if (convertView == null) {
				vi = inflater
						.inflate(R.layout.listview_turnlist, parent, false);
			}

			// Row sizes come from the friendturn_list_game bitmap here too, so both turn lists lay
			// out alike.
			Drawable bd = activity.getResources().getDrawable(
					R.drawable.friendturn_list_game);
			int width = ((BitmapDrawable) bd).getBitmap().getWidth();
			int height = ((BitmapDrawable) bd).getBitmap().getHeight();

			RelativeLayout bg = (RelativeLayout) vi
					.findViewById(R.id.turnlistbg);
			final ImageView imageview = (ImageView) vi
					.findViewById(R.id.friendimage);
			RelativeLayout.LayoutParams imageviewparam = new RelativeLayout.LayoutParams(
					height * 55 / 100, height * 55 / 100);
			imageviewparam.setMargins(height / 8, height / 15, height / 10,
					height / 8);
			imageview.setPadding(2, 2, 2, 2);
			imageview.setBackgroundColor(Color.BLACK);
			imageview.setLayoutParams(imageviewparam);
			imageview.setScaleType(ScaleType.CENTER_CROP);
			// Tapping the photo opens the zoom popup, not the row's actions.
			imageview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					GlobalFunction.disableEnableControls(false, rLayout);
					closebtn.setEnabled(true);
					uncroppedimage.setImageDrawable(null);
					imageLoader.DisplayImage(yourturnlist.get(position)
							.getUncroppedimage(), uncroppedimage, true);
					popup.setVisibility(View.VISIBLE);
				}
			});
			imageLoader.DisplayImage(yourturnlist.get(position)
					.getCroppedimage(), imageview);

			TextView usernametext = (TextView) vi
					.findViewById(R.id.friendname);
			usernametext.setText(yourturnlist.get(position).getFriendname());
			usernametext.setTextColor(Color.BLACK);
			usernametext.setTextSize(15);
			usernametext.setTypeface(null, Typeface.BOLD);
			usernametext.setSingleLine(true);
			usernametext.setMaxLines(1);
			usernametext.setEllipsize(TruncateAt.END);
			RelativeLayout.LayoutParams usernametextparam = new RelativeLayout.LayoutParams(
					width / 2, LayoutParams.WRAP_CONTENT);
			usernametextparam.addRule(RelativeLayout.RIGHT_OF,
					R.id.friendimage);
			usernametextparam.setMargins(0, height / 20, height / 10, 0);
			usernametext.setLayoutParams(usernametextparam);

			TextView messagetext = (TextView) vi.findViewById(R.id.message);
			messagetext.setText(yourturnlist.get(position).getMessage());
			messagetext.setTextColor(Color.BLACK);
			messagetext.setTextSize(13);
			RelativeLayout.LayoutParams messagetextparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			messagetextparam.addRule(RelativeLayout.RIGHT_OF,
					R.id.friendimage);
			messagetextparam.addRule(RelativeLayout.BELOW, R.id.friendname);
			messagetextparam.rightMargin = height / 10;
			messagetext.setLayoutParams(messagetextparam);

			TextView timetext = (TextView) vi.findViewById(R.id.time);
			timetext.setText(yourturnlist.get(position).getTimedifferent());
			timetext.setTextColor(0xff999999);
			timetext.setTextSize(13);
			RelativeLayout.LayoutParams timetextparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			timetextparam.addRule(RelativeLayout.RIGHT_OF, R.id.friendimage);
			timetextparam.addRule(RelativeLayout.BELOW, R.id.message);
			timetextparam.rightMargin = height / 10;
			timetext.setLayoutParams(timetextparam);

			TextView gameturntitletext = (TextView) vi
					.findViewById(R.id.gameturntitle);
			gameturntitletext.setText("Round");
			gameturntitletext.setTextColor(Color.BLACK);
			gameturntitletext.setTextSize(17);
			gameturntitletext.setTypeface(null, Typeface.BOLD);
			RelativeLayout.LayoutParams gameturntitletextparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			gameturntitletextparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			gameturntitletextparam.setMargins(0, 0, height / 5, 0);
			gameturntitletext.setLayoutParams(gameturntitletextparam);

			TextView gameturntext = (TextView) vi.findViewById(R.id.gameturn);
			gameturntext.setTextColor(Color.BLACK);
			gameturntext.setTextSize(19);
			gameturntext.setTypeface(null, Typeface.BOLD);
			RelativeLayout.LayoutParams gameturntextparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			gameturntextparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			gameturntextparam.addRule(RelativeLayout.BELOW,
					R.id.gameturntitle);
			gameturntextparam.setMargins(0, 0, height * 2 / 5, 0);
			gameturntext.setLayoutParams(gameturntextparam);

			TextView totalgametext = (TextView) vi.findViewById(R.id.totalgame);
			totalgametext.setTextColor(Color.BLACK);
			totalgametext.setTextSize(13);
			RelativeLayout.LayoutParams totalgametextparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			totalgametextparam.addRule(RelativeLayout.BELOW, R.id.time);
			totalgametextparam.addRule(RelativeLayout.RIGHT_OF, R.id.friendimage);
			totalgametextparam.setMargins(0, height / 8, 0, 0);
			totalgametext.setLayoutParams(totalgametextparam);

			TextView wintext = (TextView) vi.findViewById(R.id.win);
			wintext.setTextColor(Color.BLACK);
			wintext.setTextSize(13);
			RelativeLayout.LayoutParams wintextparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			wintextparam.addRule(RelativeLayout.BELOW, R.id.time);
			wintextparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			wintextparam.setMargins(0, height / 8, height / 3, 0);
			wintext.setLayoutParams(wintextparam);

			// Both buttons are hidden on every call and shown again below according to the notice,
			// since recycled rows keep the previous row's state.
			ImageButton firstbtn = (ImageButton) vi.findViewById(R.id.firstbtn);
			firstbtn.setVisibility(View.GONE);
			RelativeLayout.LayoutParams firstbtnparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			firstbtnparam.addRule(RelativeLayout.RIGHT_OF, R.id.friendimage);
			firstbtnparam.addRule(RelativeLayout.BELOW, R.id.time);
			firstbtnparam.setMargins(0, height / 15, 0, 0);
			firstbtn.setLayoutParams(firstbtnparam);
			firstbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					GlobalFunction.playSound(UserProfileScene.this,
							R.raw.sound_btn_clicked);
					positionclicked = position;
					// First button, by notice. A change-photo request opens ChangePhotoScene with
					// from=request; a play request creates a new game; a changed or declined photo
					// opens StatisticScene; a painted photo is fetched with ViewPhoto. A quit game
					// opens PaintQuitGameScene and finishes this activity, and a lost game shows
					// the result popup. Any other notice does nothing.
					if (yourturnlist.get(position).getNotice()
							.equals("Want you to change photo")) {
						
						Intent intent = new Intent(UserProfileScene.this, ChangePhotoScene.class);
						Bundle bundle = new Bundle();
						bundle.putString("friendid", yourturnlist.get(position).getMemberid());
						bundle.putString("from", "request");
						intent.putExtras(bundle);
						startActivity(intent);

					} else if (yourturnlist.get(position).getNotice()
							.equals("Want to play with you")) {
						rLayout.addView(GlobalFunction.AddLoadingScreen(
								UserProfileScene.this, rLayout));
						// false makes Game call CreateGame with both member ids instead of
						// fetching an existing game.
						isexist = false;
						game = new Game();
						game.execute();
					} else if (yourturnlist.get(position).getNotice()
							.equals("has changed to new photo")
							|| yourturnlist.get(position).getNotice()
									.equals("Decline on change photo request")) {

						Intent intent = new Intent(UserProfileScene.this,
								StatisticScene.class);
						Bundle bundle = new Bundle();
						bundle.putString("friendid", yourturnlist.get(position)
								.getMemberid());
						bundle.putString("friendname", yourturnlist.get(
								position).getFriendname());
						bundle.putString("friendimage", yourturnlist.get(
								position).getCroppedimage());
						bundle.putBoolean("isafterpaint", false);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (yourturnlist.get(position).getNotice()
							.equals("Painted on your photo")) {
						rLayout.addView(GlobalFunction.AddLoadingScreen(
								UserProfileScene.this, rLayout));
						viewphoto = new ViewPhoto();
						viewphoto.execute();
					} else if (yourturnlist.get(position).getNotice()
							.equals("Quit from the game")) {
						// PaintQuitGameScene gets the row's friend, photo, turn count and game id,
						// and this screen finishes behind it.
						Intent intent = new Intent(UserProfileScene.this,
								PaintQuitGameScene.class);
						Bundle bundle = new Bundle();
						bundle.putString("friendid", yourturnlist.get(position)
								.getMemberid());
						bundle.putString("friendname", yourturnlist.get(
								position).getFriendname());
						bundle.putString("friendimage", yourturnlist.get(
								position).getCroppedimage());
						bundle.putString("turncount", yourturnlist.get(position).getTurncount());
						bundle.putString("gameid", yourturnlist.get(
								position).getGameid());
						intent.putExtras(bundle);
						startActivity(intent);
						finish();

					} else if (yourturnlist.get(position).getNotice()
							.equals("Lost the game")) {
						viewgameresultpopup();
					}
				}
			});

			ImageButton secondbtn = (ImageButton) vi
					.findViewById(R.id.secondbtn);
			secondbtn.setVisibility(View.GONE);
			RelativeLayout.LayoutParams secondbtnparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			secondbtnparam.addRule(RelativeLayout.RIGHT_OF, R.id.firstbtn);
			secondbtnparam.addRule(RelativeLayout.BELOW, R.id.time);
			secondbtnparam.setMargins(5, height / 15, 0, 0);
			secondbtn.setLayoutParams(secondbtnparam);
			// Second button: on a change-photo request it opens the decline dialog; on a play
			// request it opens the photo-request dialog when validcreatephotorequest is "true",
			// otherwise the create-game dialog.
			secondbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					GlobalFunction.playSound(UserProfileScene.this,
							R.raw.sound_btn_clicked);
					positionclicked = position;

					if (yourturnlist.get(position).getNotice()
							.equals("Want you to change photo")) {

						isupdaterequest = true;
						isfriendlist = false;
						changephotorequestpopup();
					} else if (yourturnlist.get(position).getNotice()
							.equals("Want to play with you")) {
						if (yourturnlist.get(position)
								.getValidcreatephotorequest().equals("true")) {
							isupdaterequest = false;
							isfriendlist = false;
							changephotorequestpopup();
						} else {
							creategamerequest();
						}
					}
				}
			});

			// Button art and visibility per notice. A play request shows the second button only
			// when validcreatephotorequest is "true".
			if (yourturnlist.get(position).getNotice()
					.equals("Want you to change photo")) {
				firstbtn.setBackgroundResource(R.drawable.yourturn_change_photo_btn);
				firstbtn.setVisibility(View.VISIBLE);

				secondbtn.setBackgroundResource(R.drawable.yourturn_decline_btn);
				secondbtn.setVisibility(View.VISIBLE);
			} else if (yourturnlist.get(position).getNotice()
					.equals("has changed to new photo")
					|| yourturnlist.get(position).getNotice()
							.equals("Decline on change photo request")) {
				firstbtn.setVisibility(View.VISIBLE);

				// getGamerequest "0" picks the request-game art and any other value picks the
				// accept art; the click handler does not read it, and both open StatisticScene.
				if (yourturnlist.get(position).getGamerequest().equals("0"))
					firstbtn.setBackgroundResource(R.drawable.friendlist_request_game_btn);
				else
					firstbtn.setBackgroundResource(R.drawable.yourturn_accept_btn);
			} else if (yourturnlist.get(position).getNotice()
					.equals("Want to play with you")) {
				firstbtn.setBackgroundResource(R.drawable.yourturn_accept_btn);
				firstbtn.setVisibility(View.VISIBLE);

				if (yourturnlist.get(position).getValidcreatephotorequest()
						.equals("true")) {
					secondbtn
							.setBackgroundResource(R.drawable.friendlist_request_change_btn);
					secondbtn.setVisibility(View.VISIBLE);
				}
			} else if (yourturnlist.get(position).getNotice()
					.equals("Painted on your photo")) {
				firstbtn.setBackgroundResource(R.drawable.yourturn_view_photo_btn);
				firstbtn.setVisibility(View.VISIBLE);
			} else if (yourturnlist.get(position).getNotice()
					.equals("Quit from the game")
					|| yourturnlist.get(position).getNotice()
							.equals("Lost the game")) {
				firstbtn.setBackgroundResource(R.drawable.yourturn_view_game_btn);
				firstbtn.setVisibility(View.VISIBLE);
			}

			// Only "Your Turn..." rows show the round, game total and wins and start the existing
			// game on touch.
			if (yourturnlist.get(position).getNotice().equals("Your Turn...")) {
				gameturntitletext.setVisibility(View.VISIBLE);
				gameturntext.setText(yourturnlist.get(position).getTurncount());
				gameturntext.setVisibility(View.VISIBLE);
				totalgametext.setText("Total Game: "
						+ yourturnlist.get(position).getTotalplayed());
				totalgametext.setVisibility(View.VISIBLE);
				wintext.setText("You Win: "
						+ yourturnlist.get(position).getWins());
				wintext.setVisibility(View.VISIBLE);
				bg.setBackgroundResource(R.drawable.yourturn_list_game);
				// The game starts when the finger lifts on the row; the row keeps the touch from
				// its down on, and a scroll takes it away (cancel) before any lift. The lift
				// returns false, which leaves it to the row's other handlers.
				bg.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if (arg1.getAction() != MotionEvent.ACTION_UP)
							return true;
						rLayout.addView(GlobalFunction.AddLoadingScreen(
								UserProfileScene.this, rLayout));
						// true makes Game fetch this row's existing game by its id.
						isexist = true;

						positionclicked = position;
						game = new Game();
						game.execute();
						return false;
					}
				});
			} else {
				gameturntitletext.setVisibility(View.GONE);
				gameturntext.setVisibility(View.GONE);
				totalgametext.setVisibility(View.GONE);
				wintext.setVisibility(View.GONE);
				bg.setBackgroundResource(R.drawable.yourturn_list);
				// Cleared so that a recycled row that was a "Your Turn..." row does not keep
				// starting a game.
				bg.setOnTouchListener(null);
			}

			return vi;
		}
	}

}
