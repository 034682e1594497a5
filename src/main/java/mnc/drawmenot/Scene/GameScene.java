/*
 * Runs one turn of a number-guessing game in which the player must avoid the hidden number inside
 * the range min..max, which comes from the bundle's gamedata array. onCreate builds the whole
 * screen in code: a header with the coin count, a message strip, and a play area where a seekbar
 * and plus and minus buttons choose a guess. The quit and confirm buttons open popups over the
 * disabled screen, and their yes buttons start the UpdateGame task, which sends a quit or a guess
 * through WebServices and keeps the reply in resultdata. onPostExecute then shows the quitted,
 * safe or lose result. On a loss it uses the iscompleted and isvideoended flags so the lose screen
 * appears only once both the lose video and the reply have finished.
 */
package mnc.drawmenot.Scene;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import mnc.drawmenot.R;
import mnc.drawmenot.Utilities.GlobalFunction;
import mnc.drawmenot.WebServices.WebServices;

public class GameScene extends Activity
{
	/**
	 * Kept as a field because friendname is read from it again in pattern() and losepopup(), after
	 * onCreate has returned.
	 */
	private Bundle bundle;
	/**
	 * Indices read in this class: 0 is the game id sent to the server, 3 the hidden number, 4 and
	 * 5 the current bounds, and 6 the friend's last guess; 3 to 5 go through Integer.parseInt, so
	 * a non-numeric value throws there.
	 */
	private String[] gamedata;
	/**
	 * Inclusive bounds of the range; when they are equal only one guess is possible, and content()
	 * shows it fixed with the confirm button enabled from the start.
	 */
	private int min, max;
	/**
	 * Offset of the guess from min, not the guess itself, so it runs from 0 to max-min and matches
	 * the seekbar progress; every place that shows or sends the guess adds min back.
	 */
	private int guessednumber;
	private DisplayMetrics screen;
	/**
	 * confirmpopup holds whichever popup was built last (quit, guess confirmation or safe result);
	 * each popup method replaces it, except quitedpopup(), which refills the one quitpopup() left
	 * on screen.
	 */
	private RelativeLayout rLayout, confirmpopup;
	private ImageButton confirmbtn;
	private TextView answer, guess;
	private SeekBar rangenumber;
	private boolean isexistgame;
	/**
	 * Chooses between WebServices.QuitGame and WebServices.UpdateGame in doInBackground, and
	 * between the quit and guess branches of onPostExecute; each yes button sets it just before
	 * starting the task.
	 */
	private boolean isquit;
	/**
	 * True when the confirmed guess equals the hidden number; onPostExecute reads it to choose
	 * between the lose screen and safepopup().
	 */
	private boolean islose;
	/**
	 * Holds the running task, so that code inside that same instance can cancel it and test
	 * isCancelled through this field.
	 */
	private UpdateGame updategame;
	/**
	 * Server reply; index 0 is shown as the total number of guesses, and a null value is treated
	 * by onPostExecute as a request that was sent but gave no readable answer.
	 */
	private String[] resultdata;
	private VideoView video;
	private boolean iscompleted;//set once the game update has finished, checked when the video completes
	private boolean isvideoended;//set once the lose video has finished, checked when the game update finishes
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView, or the platform throws; the
		// fullscreen flag set above also hides the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_game_scene);/*call to view*/
		
		//set the orientation of this activity to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				
		//retrieve bundle
		bundle = getIntent().getExtras();
		// Only the text built in pattern() depends on this flag; the controls behave the same for
		// a new game and a continued one.
		isexistgame = bundle.getBoolean("isexistgame");//retrieve this boolean to check if the user create a game question or continue a game question
		gamedata = bundle.getStringArray("gamedata");//get game data from bundle
		
		//initialize relative layout of this activity
		rLayout = (RelativeLayout) findViewById(R.id.gamebg);
		// The high byte 0x99 is the alpha channel, so this color is partly transparent.
		rLayout.setBackgroundColor(0x9909c0d6);//set translucent background color
		
		//get the measurement of the screen(width / height)
		screen = GlobalFunction.getScreendimension(GameScene.this);
		
		// pattern() may run before header() even though it is placed below it, because
		// RelativeLayout resolves BELOW rules by id at layout time, not when children are added;
		// content() needs screen, so it must stay after the measurement above.
		pattern();
		header();
		content();
	}

	/**
	 * Runs each time the activity becomes visible, including on return from CoinScene, so
	 * GlobalFunction.activity is set to this screen again every time.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		//intialize activity first to GlobalFunction
		GlobalFunction.activity = this;
	}

	//here it is empty to prevent the user to press back button
	@Override
	public void onBackPressed() {
		
	}

	/**
	 * Builds the top bar (id 1) with a coin button that opens CoinScene and the player's coin
	 * count; pattern() places itself below this id.
	 */
	private void header()
	{
		//dynamically add header of this activity
		RelativeLayout gameheader = new RelativeLayout(GameScene.this);
		gameheader.setId(1);
		gameheader.setGravity(Gravity.CENTER_VERTICAL);
		gameheader.setBackgroundResource(R.drawable.game_header);
		RelativeLayout.LayoutParams gameheaderparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		Button addcoinbtn = new Button(GameScene.this);
		// Id 10 is what the coin text's RIGHT_OF rule below refers to.
		addcoinbtn.setId(10);
		addcoinbtn.setBackgroundResource(R.drawable.profile_coins_btn);
		RelativeLayout.LayoutParams addcoinbtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addcoinbtnparam.setMargins(10, 0, 0, 0);
		addcoinbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				/*following method : play sound according to the selected button sound*/
				GlobalFunction.playSound(GameScene.this, R.raw.sound_btn_clicked);
				/*These two lines of the code open CoinScene*/
				Intent intent = new Intent(GameScene.this, CoinScene.class);
				startActivity(intent);
			}
		});
		
		TextView cointext = new TextView(GameScene.this);
		// Index 9 of the stored user data is shown as the coin count; it is read only here, during
		// onCreate, so the text keeps the value from when the screen was built.
		cointext.setText(GlobalFunction.RetrieveUserData(GameScene.this)[9]+" coin(s)");
		cointext.setTextColor(Color.BLACK);
		cointext.setTextSize(20);
		cointext.setTypeface(null, Typeface.BOLD);
		cointext.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams cointextparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cointextparam.addRule(RelativeLayout.RIGHT_OF, 10);
		cointextparam.setMargins(5, 0, 0, 0);
		
		gameheader.addView(addcoinbtn, addcoinbtnparam);
		gameheader.addView(cointext, cointextparam);
		
		rLayout.addView(gameheader, gameheaderparam);						
	}

	/**
	 * Builds the message strip (id 2) below the header; its second line shows the friend's last
	 * guess when continuing a game, or a prompt when starting one.
	 */
	private void pattern()
	{
		//dynamically the text of this activity
		RelativeLayout gamepattern = new RelativeLayout(GameScene.this);
		gamepattern.setId(2);
		gamepattern.setGravity(Gravity.CENTER_VERTICAL);
		gamepattern.setBackgroundResource(R.drawable.game_pattern);
		RelativeLayout.LayoutParams gamepatternparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		gamepatternparam.addRule(RelativeLayout.BELOW, 1);
		// The negative top margin pulls the strip 9 pixels up over the header image; content()
		// adds the same 9 back to its own height.
		gamepatternparam.setMargins(0, -9, 0, 0);
		
		TextView messagetext = new TextView(GameScene.this);
		messagetext.setId(20);
		messagetext.setText("Avoid guessing the correct number in the box!");
		messagetext.setTextColor(Color.BLACK);
		messagetext.setTextSize(13);
		messagetext.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams messagetextparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		TextView friendguesstext = new TextView(GameScene.this);
		friendguesstext.setId(21);
		// A continued game needs both friendname in the bundle and gamedata[6]; a new game reads
		// neither.
		if(isexistgame)
			friendguesstext.setText(bundle.getString("friendname") + " guessed : " + gamedata[6]);
		else
			friendguesstext.setText("Your Guess?");
		friendguesstext.setTextColor(Color.BLACK);
		friendguesstext.setTextSize(15);
		friendguesstext.setTypeface(null, Typeface.BOLD);
		friendguesstext.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams friendguesstextparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		friendguesstextparam.addRule(RelativeLayout.BELOW, 20);
		
		gamepattern.addView(messagetext, messagetextparam);
		gamepattern.addView(friendguesstext, friendguesstextparam);
		
		rLayout.addView(gamepattern, gamepatternparam);												
	}

	/**
	 * Builds the play area (id 3) and all of its controls; the seekbar, the plus and minus buttons
	 * and the confirm popup share guessednumber, min and max, and confirm stays disabled until one
	 * of the controls changes the guess, unless the range has a single value.
	 */
	private void content()
	{
		// Example: "10" and "20" give min 10 and max 20, so guessednumber is (30/2)-10 = 5 and the
		// seekbar starts at progress 5, which stands for 15; for 10 and 13 integer division gives
		// 23/2 = 11, so offset 1, which stands for 11.
		min = Integer.parseInt(gamedata[4]);//game data index 4(current min value of the range)
		max = Integer.parseInt(gamedata[5]);//game data index 5(current max value of the range)
		guessednumber = ((max+min)/2)-min;//default guessed number which is the average of the current min and max range value
		
		//dynamically the body of this activity
		BitmapDrawable headerbd = (BitmapDrawable) GameScene.this.getResources().getDrawable(R.drawable.game_header);
		int headerheight = headerbd.getBitmap().getHeight();
		
		BitmapDrawable patternbd = (BitmapDrawable) GameScene.this.getResources().getDrawable(R.drawable.game_pattern);
		int patternheight = patternbd.getBitmap().getHeight();
		
		RelativeLayout gamecontent = new RelativeLayout(GameScene.this);
		gamecontent.setId(3);
		gamecontent.setBackgroundResource(R.drawable.game_bg);
		// Gives the play area the height left below the header and the strip; the +9 undoes the
		// strip's -9 overlap. Example: screen 800, header 100, strip 60 gives 800-100-60+9 = 649,
		// and 100 + (60-9) + 649 = 800.
		RelativeLayout.LayoutParams gamecontentparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, screen.heightPixels-headerheight-patternheight+9);
		gamecontentparam.addRule(RelativeLayout.BELOW, 2);
		
		//for answer
		BitmapDrawable answerdefaultbd = (BitmapDrawable) GameScene.this.getResources().getDrawable(R.drawable.game_answer_default);
		int answerwidth = answerdefaultbd.getBitmap().getWidth();
		int answerheight = answerdefaultbd.getBitmap().getHeight();
			
		LinearLayout answernumberimage = new LinearLayout(GameScene.this);
		answernumberimage.setId(30);
		answernumberimage.setBackgroundResource(R.drawable.game_answer_bg);
		answernumberimage.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams answernumberimageparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		answernumberimageparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		answernumberimageparam.setMargins(0, 20, 0, 0);
			
		answer = new TextView(GameScene.this);
		answer.setTextColor(Color.BLACK);
		answer.setTextSize(50);
		answer.setTypeface(null, Typeface.BOLD);
		answer.setGravity(Gravity.CENTER);
		answer.setBackgroundResource(R.drawable.game_answer_default);
		RelativeLayout.LayoutParams answerparam = new RelativeLayout.LayoutParams(
				answerwidth, answerheight);
			
		// The answer box stays blank until the player hits the hidden number, when the confirm
		// handler writes gamedata[3] into it and drops its default image.
		answernumberimage.addView(answer, answerparam);
		//for guess
		BitmapDrawable guessdefaultbd = (BitmapDrawable) GameScene.this.getResources().getDrawable(R.drawable.game_guess_default);
		int guesswidth = guessdefaultbd.getBitmap().getWidth();
		int guessheight = guessdefaultbd.getBitmap().getHeight();
		
		LinearLayout guessnumberimage = new LinearLayout(GameScene.this);
		guessnumberimage.setId(31);
		guessnumberimage.setBackgroundResource(R.drawable.game_guess_bg);
		guessnumberimage.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams guessnumberimageparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		guessnumberimageparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		guessnumberimageparam.addRule(RelativeLayout.BELOW, 30);
		guessnumberimageparam.setMargins(0, 15, 0, 0);
				
		guess = new TextView(GameScene.this);
		guess.setTextColor(Color.BLACK);
		guess.setTextSize(40);
		guess.setTypeface(null, Typeface.BOLD);
		RelativeLayout.LayoutParams guessparam;
		
		// With a one-value range there is nothing to pick, so the value is shown at once with no
		// image; otherwise the default image stays at its bitmap size until the first seekbar
		// change replaces it with the number.
		if(max-min == 0)
		{
			guess.setBackgroundDrawable(null);
			guess.setText(String.valueOf(min));
			guessparam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}	
		else
		{
			guess.setBackgroundResource(R.drawable.game_guess_default);
			guessparam = new RelativeLayout.LayoutParams(
					guesswidth, guessheight);
		}								
		
		guessnumberimage.addView(guess, guessparam);
		//for minus btn
		BitmapDrawable plusbtndefaultbd = (BitmapDrawable) GameScene.this.getResources().getDrawable(R.drawable.game_plus_btn);
		int pluswidth = plusbtndefaultbd.getBitmap().getWidth();
		
		BitmapDrawable rangendefaultbd = (BitmapDrawable) GameScene.this.getResources().getDrawable(R.drawable.game_range_bg);
		int rangewidth = rangendefaultbd.getBitmap().getWidth();
		
		ImageButton minusbtn = new ImageButton(GameScene.this);
		minusbtn.setId(32);
		minusbtn.setBackgroundResource(R.drawable.game_minus_btn);
		RelativeLayout.LayoutParams minusbtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		minusbtnparam.addRule(RelativeLayout.BELOW, 30);
		// Centres the minus button over the minimum label, which sits 10 pixels from the left and
		// is rangewidth wide; the plus bitmap's width is used for the minus button too. Example:
		// rangewidth 120, pluswidth 60 gives 30+10 = 40, so the button spans 40 to 100 around the
		// label centre at 70.
		minusbtnparam.setMargins(((rangewidth - pluswidth)/2)+10, 25, 0, 0);
		minusbtn.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(GameScene.this, R.raw.sound_btn_clicked);
				confirmbtn.setEnabled(true);
				//keep the guess inside the range
				guessednumber = Math.max(guessednumber - 1, 0);
				// setProgress passes the new value to the seekbar, whose change listener then
				// writes guessednumber+min into the guess text.
				rangenumber.setProgress(guessednumber);							
			}
		});
		
		TextView minimum = new TextView(GameScene.this);
		minimum.setId(33);
		minimum.setText(String.valueOf(min));
		minimum.setTextColor(Color.BLACK);
		minimum.setTextSize(23);
		minimum.setTypeface(null, Typeface.BOLD);
		minimum.setBackgroundResource(R.drawable.game_range_bg);
		minimum.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams minimumparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		minimumparam.addRule(RelativeLayout.BELOW, 32);
		minimumparam.setMargins(10, 5, 0, 0);
		
		//for plus number btn
		ImageButton plusbtn = new ImageButton(GameScene.this);
		plusbtn.setId(34);
		plusbtn.setBackgroundResource(R.drawable.game_plus_btn);
		RelativeLayout.LayoutParams plusbtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		plusbtnparam.addRule(RelativeLayout.BELOW, 30);
		// Mirrors the minus margin on the right, centring the plus button over the maximum label.
		// Example: width 720, rangewidth 120, pluswidth 60 gives 720-30-60-10 = 620, so the button
		// spans 620 to 680 around the label centre at 650.
		plusbtnparam.setMargins(screen.widthPixels - ((rangewidth - pluswidth)/2)- pluswidth-10, 25, 0, 0);
		plusbtn.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(GameScene.this, R.raw.sound_btn_clicked);
				confirmbtn.setEnabled(true);
				//keep the guess inside the range
				guessednumber = Math.min(guessednumber + 1, max - min);
				rangenumber.setProgress(guessednumber);	
			}
		});
		
		TextView maximum = new TextView(GameScene.this);
		maximum.setId(35);
		maximum.setText(String.valueOf(max));
		maximum.setTextColor(Color.BLACK);
		maximum.setTextSize(23);
		maximum.setTypeface(null, Typeface.BOLD);
		maximum.setBackgroundResource(R.drawable.game_range_bg);
		maximum.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams maximumparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		maximumparam.addRule(RelativeLayout.BELOW, 34);
		// The label's right edge ends 10 pixels from the right side of the screen, matching the
		// minimum label's 10-pixel left margin.
		maximumparam.setMargins(screen.widthPixels - rangewidth - 10, 5, 0, 0);
		//for seekbar
		BitmapDrawable rangebtndrawable = (BitmapDrawable) GameScene.this.getResources().getDrawable(R.drawable.game_indicator_btn);
		int thumbwidth = rangebtndrawable.getBitmap().getWidth();
		
		rangenumber = new SeekBar(GameScene.this);
		rangenumber.setId(36);
		rangenumber.setBackgroundColor(Color.TRANSPARENT);
		rangenumber.setThumb(GameScene.this.getResources().getDrawable(R.drawable.game_indicator_btn));
		rangenumber.setThumbOffset(thumbwidth/2);
		rangenumber.setProgressDrawable(GameScene.this.getResources().getDrawable(R.drawable.game_indicator_line));
		// the seekbar max is the range length, so progress 0 means min and progress max-min means
		// max; it is set first, so the guess is not cut to the default max of 100
		rangenumber.setMax(max-min);
		rangenumber.setProgress(guessednumber);
		rangenumber.setPadding(thumbwidth/2, 0, thumbwidth/2, 0);
		// The view is one thumb wider than the track and padded by half a thumb on each side, so
		// the track itself is screen.widthPixels - rangewidth - 20 long and, centred, runs between
		// the centres of the two labels. Example: width 720 and rangewidth 120 give a 580-pixel
		// track from 70 to 650.
		RelativeLayout.LayoutParams rangenumberparam = new RelativeLayout.LayoutParams(
				(screen.widthPixels - rangewidth - 20) + thumbwidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rangenumberparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rangenumberparam.addRule(RelativeLayout.BELOW, 35);	
		rangenumber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Called for drags and for the plus and minus buttons alike; each change enables
				// confirm, stores the offset, and turns the guess box from its image into the bare
				// number.
				confirmbtn.setEnabled(true);
				guessednumber = progress;
				guess.setBackgroundDrawable(null);
				// The cast works because guess sits in the LinearLayout guessnumberimage, which
				// replaced the RelativeLayout params given in addView with its own
				// LinearLayout.LayoutParams.
				LinearLayout.LayoutParams guessparam =
						(LinearLayout.LayoutParams)guess.getLayoutParams();
				guessparam.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				guessparam.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				guess.setLayoutParams(guessparam);
				guess.setText(String.valueOf(guessednumber+min));
			}
		});
		
		//for quit and send button
		BitmapDrawable quitbitmapdrawable = (BitmapDrawable) GameScene.this.getResources().getDrawable(R.drawable.game_quit_btn);
		int quitwidth = quitbitmapdrawable.getBitmap().getWidth();
							
		ImageButton quitbtn = new ImageButton(GameScene.this);
		quitbtn.setId(37);
		quitbtn.setBackgroundResource(R.drawable.game_quit_btn);
		RelativeLayout.LayoutParams quitbtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		quitbtnparam.addRule(RelativeLayout.BELOW, 36);
		// Quit ends at 48% of the screen width and confirm starts at 52%, leaving a gap around the
		// centre. Example: width 720 puts the end of quit at 345 and the start of confirm at 374.
		quitbtnparam.setMargins((screen.widthPixels*48/100)-quitwidth, 15, 0, 0);
		quitbtn.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(GameScene.this, R.raw.sound_btn_clicked);
	 			// The screen beneath is disabled while the popup is shown; the popup's no button
	 			// enables it again.
	 			GlobalFunction.disableEnableControls(false, rLayout);
	 			quitpopup();											
			}
		});
		
		confirmbtn = new ImageButton(GameScene.this);	
		// Starts disabled unless the range has one value, so a guess cannot be sent before the
		// player has used the seekbar or the plus and minus buttons.
		if(max-min != 0)
			confirmbtn.setEnabled(false);
		confirmbtn.setId(38);
		confirmbtn.setBackgroundResource(R.drawable.game_confirm_btn);
		RelativeLayout.LayoutParams confirmbtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		confirmbtnparam.addRule(RelativeLayout.BELOW, 36);
		confirmbtnparam.setMargins((screen.widthPixels*52/100), 15, 0, 0);
		confirmbtn.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(GameScene.this, R.raw.sound_btn_clicked);
				GlobalFunction.disableEnableControls(false, rLayout);
				confirmpopup();
			}
		});
		
		//adding all the view in the game content
		gamecontent.addView(answernumberimage, answernumberimageparam);
		gamecontent.addView(guessnumberimage, guessnumberimageparam);
		gamecontent.addView(minusbtn, minusbtnparam);
		gamecontent.addView(plusbtn, plusbtnparam);
		gamecontent.addView(minimum, minimumparam);
		gamecontent.addView(maximum, maximumparam);
		gamecontent.addView(rangenumber, rangenumberparam);
		gamecontent.addView(quitbtn, quitbtnparam);
		gamecontent.addView(confirmbtn, confirmbtnparam);
		
		//adding game content to layout
		rLayout.addView(gamecontent, gamecontentparam);
	}
	
	/**
	 * Shows the quit question over the disabled screen; its yes button leaves the popup in place,
	 * because quitedpopup() later clears and refills this same confirmpopup.
	 */
	private void quitpopup()
	{
		//dynamically add the quit popup
		confirmpopup = new RelativeLayout(GameScene.this);
		RelativeLayout.LayoutParams confirmpopupparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		confirmpopupparam.addRule(RelativeLayout.CENTER_IN_PARENT);				
		
		ImageView gameimage = new ImageView(GameScene.this);
		// Ids 1111 and 2222 only need to be unique inside the popup, which is its own
		// RelativeLayout, so they do not clash with the screen's ids.
		gameimage.setId(1111);
		gameimage.setBackgroundResource(R.drawable.dialog_game_quit_header);
		RelativeLayout.LayoutParams gameimageparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		confirmpopup.addView(gameimage, gameimageparam);
		
		ImageButton nobtn = new ImageButton(GameScene.this);
		nobtn.setId(2222);
		nobtn.setBackgroundResource(R.drawable.dialog_game_quit_cancel_btn);
		RelativeLayout.LayoutParams nobtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		nobtnparam.addRule(RelativeLayout.BELOW, 1111);
		nobtn.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(GameScene.this, R.raw.sound_btn_clicked);
				rLayout.removeView(confirmpopup);
				GlobalFunction.disableEnableControls(true, rLayout);
			}
		});
		
		confirmpopup.addView(nobtn, nobtnparam);
		
		ImageButton yesbtn = new ImageButton(GameScene.this);
		yesbtn.setBackgroundResource(R.drawable.dialog_game_quit_chic_btn);
		RelativeLayout.LayoutParams yesbtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		yesbtnparam.addRule(RelativeLayout.BELOW, 1111);
		yesbtnparam.addRule(RelativeLayout.RIGHT_OF, 2222);
		yesbtn.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(GameScene.this, R.raw.sound_btn_clicked);
				// Must be set before the task starts, since doInBackground reads it to choose the
				// quit call.
				isquit = true;
				rLayout.addView(GlobalFunction.AddLoadingScreen(GameScene.this, rLayout));
				updategame = new UpdateGame();
				updategame.execute();
			}
		});
		
		confirmpopup.addView(yesbtn, yesbtnparam);
				
		rLayout.addView(confirmpopup, confirmpopupparam);
	}
	
	/**
	 * Shows the chosen number for confirmation; yes decides the outcome locally against
	 * gamedata[3] and then starts UpdateGame in both cases, while no removes the popup and enables
	 * the screen again.
	 */
	private void confirmpopup()
	{
		//dynamically add the guess confirmation popup
		confirmpopup = new RelativeLayout(GameScene.this);
		RelativeLayout.LayoutParams confirmpopupparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		confirmpopupparam.addRule(RelativeLayout.CENTER_IN_PARENT);				
		
		ImageView gameimage = new ImageView(GameScene.this);
		gameimage.setId(1111);
		gameimage.setBackgroundResource(R.drawable.dialog_game_guess_header);
		RelativeLayout.LayoutParams gameimageparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		confirmpopup.addView(gameimage, gameimageparam);
		
		BitmapDrawable bd = (BitmapDrawable) this.getResources().getDrawable(R.drawable.dialog_game_guess_header);
		int headerheight = bd.getBitmap().getHeight();
		
		TextView guessednumbertext = new TextView(GameScene.this);
		// guessednumber is an offset, so min is added back to show the number the player chose.
		guessednumbertext.setText(String.valueOf(guessednumber+min));
		guessednumbertext.setTextColor(Color.BLACK);
		guessednumbertext.setTextSize(25);
		guessednumbertext.setTypeface(null, Typeface.BOLD);
		RelativeLayout.LayoutParams guessednumbertextparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		guessednumbertextparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		guessednumbertextparam.setMargins(0, headerheight/2, 0, 0);
		guessednumbertextparam.addRule(RelativeLayout.BELOW, R.id.gameturntitle);
		confirmpopup.addView(guessednumbertext, guessednumbertextparam);
		
		ImageButton yesbtn = new ImageButton(GameScene.this);
		yesbtn.setId(2222);
		yesbtn.setBackgroundResource(R.drawable.dialog_game_guess_yes_btn);
		RelativeLayout.LayoutParams yesbtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		yesbtnparam.addRule(RelativeLayout.BELOW, 1111);
		yesbtn.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				rLayout.removeView(confirmpopup);
				GlobalFunction.playSound(GameScene.this, R.raw.sound_btn_clicked);				
				isquit = false;
			   	
				// Hitting the hidden number loses the game: the answer is revealed and the lose
				// video is scheduled, with no loading screen, and the lose screen waits for both
				// the video and the reply.
				if((guessednumber + min) == Integer.parseInt(gamedata[3]))
				{
					islose = true;
					isvideoended = false;
					answer.setText(gamedata[3]);
					answer.setBackgroundDrawable(null);
				   		
					// The video starts one second later, which leaves the revealed answer visible
					// before the video covers the screen.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable(){
						 public void run(){	     			
							 Uri myUri = Uri.parse("android.resource://" +
							            GameScene.this.getPackageName() +
							            "/" + R.raw.lose_video);
							 	video = new VideoView(GameScene.this);
							 	video.setVideoURI(myUri);
							 	//full screen video
							    RelativeLayout.LayoutParams videoparam = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
							 	videoparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							 	videoparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							 	videoparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							 	videoparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							 	
							 	video.setOnPreparedListener(new OnPreparedListener()
							 	{
							 	    @Override
							 	    public void onPrepared(MediaPlayer m) {
							 	    	try{
							 	            if (m.isPlaying()) {
							 	                m.stop();
							 	                m.release();
							 	                m = new MediaPlayer();
							 	            }
							 	            // The player's sound setting is applied by muting the
							 	            // player when sound is off; looping is turned off so
							 	            // playback ends and the completion listener below
							 	            // runs.
							 	            boolean issoundon = GlobalFunction.RetrieveSoundState(GameScene.this.getApplicationContext());
						 				   	if(!issoundon)
						 				   		m.setVolume(0, 0);
							 	            m.setLooping(false);
							 	            m.start();
							 	        }catch(Exception e)
							 	        {
							 	        	e.printStackTrace();
							 	        }
							 	    }
							 	});
							 	video.setOnCompletionListener(new OnCompletionListener()
							 	{
							 		@Override
									public void onCompletion(MediaPlayer vmp) {
							 			// Removing the view uncovers the screen beneath; the flag
							 			// set next lets onPostExecute build the lose screen itself
							 			// if the reply comes later.
							 			rLayout.removeView(video);
							 			isvideoended = true;
							 			// iscompleted is only set in onPostExecute of the update,
							 			// so the lose screen, which reads resultdata, is built
							 			// only once the server reply has come back; the flag is
							 			// cleared inside, so this body runs at most once; a reply
							 			// that comes later builds it in onPostExecute
							 			while(iscompleted)
							 			{
						 					losepopup();
						 					iscompleted = false;
							 			}
									}
							 	});
							 	// Added last and sized to match the parent, so the video lies over
							 	// every other view.
							 	rLayout.addView(video, videoparam);
						 }
					}, 1000);//delay in millisecond
				}
				else
				{
					rLayout.addView(GlobalFunction.AddLoadingScreen(GameScene.this, rLayout));
					islose = false;
				}
				
				// Runs for both outcomes, so every confirmed guess is sent; the islose,
				// isvideoended and iscompleted flags then decide what onPostExecute shows.
				updategame = new UpdateGame();
		   		updategame.execute();
			}
		});
		
		confirmpopup.addView(yesbtn, yesbtnparam);
		
		ImageButton nobtn = new ImageButton(GameScene.this);
		nobtn.setBackgroundResource(R.drawable.dialog_game_guess_cancel_btn);
		RelativeLayout.LayoutParams nobtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		nobtnparam.addRule(RelativeLayout.BELOW, 1111);
		nobtnparam.addRule(RelativeLayout.RIGHT_OF, 2222);
		nobtn.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(GameScene.this, R.raw.sound_btn_clicked);
				rLayout.removeView(confirmpopup);
				GlobalFunction.disableEnableControls(true, rLayout);
			}
		});
		
		confirmpopup.addView(nobtn, nobtnparam);
				
		rLayout.addView(confirmpopup, confirmpopupparam);
	}
	
	/**
	 * Shows the narrowed range that the friend must pick from next and returns to UserProfileScene
	 * on ok; it reads only min, max, guessednumber and gamedata[3], never resultdata, so it works
	 * the same with or without a reply.
	 */
	private void safepopup()
	{
		GlobalFunction.disableEnableControls(false, rLayout);
		BitmapDrawable bd = (BitmapDrawable) this.getResources().getDrawable(R.drawable.dialog_game_safe_header);
		int headerwidth = bd.getBitmap().getWidth();
		int headerheight = bd.getBitmap().getHeight();
		
		confirmpopup = new RelativeLayout(GameScene.this);
		RelativeLayout.LayoutParams confirmpopupparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		confirmpopupparam.addRule(RelativeLayout.CENTER_IN_PARENT);
				
		RelativeLayout safeheader = new RelativeLayout(GameScene.this);
		safeheader.setId(1111);
		safeheader.setBackgroundResource(R.drawable.dialog_game_safe_header);
		RelativeLayout.LayoutParams safeheaderparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
		TextView safemsgtext = new TextView(GameScene.this);
		// A guess above the hidden number keeps the lower part of the range, a guess below it the
		// upper part; equality never reaches here. Example: min 1, max 100, hidden 40: guess 60
		// gives "1 to 59", guess 20 gives "21 to 100".
		if((guessednumber+min) > Integer.parseInt(gamedata[3]))
			safemsgtext.setText("You're safe! Now your friend \nhas to choose from " + min + " to " + (min+guessednumber-1));
		else
			safemsgtext.setText("You're safe! Now your friend \nhas to choose from " + (min+guessednumber+1) + " to " + max);
		safemsgtext.setTextColor(Color.BLACK);
		safemsgtext.setTextSize(15);
		// Padding of an eighth of the header width on each side keeps the text inside the header
		// image, which this view matches in size.
		safemsgtext.setPadding(headerwidth/8, 0, headerwidth/8, 0);
		safemsgtext.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams safemsgtextparam = new RelativeLayout.LayoutParams(
				headerwidth, headerheight);
		
		safeheader.addView(safemsgtext, safemsgtextparam);
				
		ImageButton okbtn = new ImageButton(GameScene.this);
		okbtn.setBackgroundResource(R.drawable.dialog_signup_ok_btn);
		RelativeLayout.LayoutParams okbtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		okbtnparam.addRule(RelativeLayout.BELOW, 1111);
		okbtn.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(GameScene.this, R.raw.sound_btn_clicked);
				Intent intent = new Intent(GameScene.this, UserProfileScene.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing UserProfileScene forward and removes
				// the activities above it, and finish() also ends this one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
				
		confirmpopup.addView(safeheader, safeheaderparam);
		confirmpopup.addView(okbtn, okbtnparam);		
			
		rLayout.addView(confirmpopup, confirmpopupparam);
	}
	
	/**
	 * Replaces the whole screen with the lose result; it reads resultdata[0], and both callers
	 * reach it only with a non-null reply: the video listener through iscompleted, and
	 * onPostExecute after its null case has been handled first.
	 */
	private void losepopup()
	{
		// Removing every child frees ids 1, 2 and 3 for the result views, so their BELOW rules
		// cannot match the old header or strip.
		rLayout.removeAllViews();
		rLayout.setBackgroundResource(R.drawable.game_result_bg);
		
		//header
		ImageView gameheader = new ImageView(GameScene.this);
		gameheader.setId(1);
		gameheader.setBackgroundResource(R.drawable.game_result_lose_header);
		RelativeLayout.LayoutParams gameheaderparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		gameheaderparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		gameheaderparam.setMargins(0, screen.heightPixels/30, 0, 0);
		
		TextView resulttext = new TextView(GameScene.this);
		resulttext.setId(2);
		resulttext.setBackgroundResource(R.drawable.game_result_text_lose_bg);
		resulttext.setText("Total guesses X " + resultdata[0] + "\n\nCoin earned X 0 coins");
		resulttext.setTextColor(Color.BLACK);
		resulttext.setTextSize(17);
		resulttext.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams resulttextparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		resulttextparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		resulttextparam.addRule(RelativeLayout.BELOW, 1);
		resulttextparam.setMargins(0, screen.heightPixels/20, 0, 0);
		
		TextView punishtext = new TextView(GameScene.this);
		punishtext.setId(3);
		punishtext.setText("The winner gets to paint on your face!\nFind out soon how " + bundle.getString("friendname") + " made fun of your photo.");
		punishtext.setTextColor(Color.BLACK);
		punishtext.setTextSize(19);
		punishtext.setTypeface(null, Typeface.BOLD);
		punishtext.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams punishtextparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		punishtextparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		punishtextparam.addRule(RelativeLayout.BELOW, 2);
		punishtextparam.setMargins(screen.heightPixels/25, screen.heightPixels/20, screen.heightPixels/25, 0);
		
		ImageButton okbtn = new ImageButton(GameScene.this);
		okbtn.setBackgroundResource(R.drawable.game_result_ok_btn);
		RelativeLayout.LayoutParams okbtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		okbtnparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		okbtnparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		okbtnparam.setMargins(0, 0, 0, screen.heightPixels/10);
		okbtn.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(GameScene.this, R.raw.sound_btn_clicked);
				Intent intent = new Intent(GameScene.this, UserProfileScene.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		rLayout.addView(gameheader, gameheaderparam);
		rLayout.addView(resulttext, resulttextparam);
		rLayout.addView(punishtext, punishtextparam);
		rLayout.addView(okbtn, okbtnparam);
	}
	
	/**
	 * Clears the current confirmpopup and refills it with the quitted message, so it depends on
	 * confirmpopup still existing; in the quit flow that is the popup quitpopup() left on screen,
	 * and its ok button leads to quittedresultpopup().
	 */
	private void quitedpopup()
	{
		GlobalFunction.disableEnableControls(false, rLayout);
		confirmpopup.removeAllViews();
		ImageView gameimage = new ImageView(GameScene.this);
		gameimage.setId(1111);
		gameimage.setBackgroundResource(R.drawable.dialog_game_quitted_header);
		RelativeLayout.LayoutParams gameimageparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
		confirmpopup.addView(gameimage, gameimageparam);
				
		ImageButton yesbtn = new ImageButton(GameScene.this);
		yesbtn.setId(2222);
		yesbtn.setBackgroundResource(R.drawable.dialog_game_quitted_ok_btn);
		RelativeLayout.LayoutParams yesbtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		yesbtnparam.addRule(RelativeLayout.BELOW, 1111);
		yesbtn.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(GameScene.this, R.raw.sound_btn_clicked);
				quittedresultpopup();
			}
		});
				
		confirmpopup.addView(yesbtn, yesbtnparam);
	}
	
	/**
	 * Replaces the whole screen with the quit result, showing resultdata[0] as the total guesses,
	 * and returns to UserProfileScene on ok.
	 */
	private void quittedresultpopup()
	{
		rLayout.removeAllViews();
		rLayout.setBackgroundResource(R.drawable.game_result_bg);
		
		//header
		ImageView gameheader = new ImageView(GameScene.this);
		gameheader.setId(1);
		gameheader.setBackgroundResource(R.drawable.game_result_chic_lose_header);
		RelativeLayout.LayoutParams gameheaderparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		gameheaderparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		gameheaderparam.setMargins(0, screen.heightPixels/30, 0, 0);
		
		TextView resulttext = new TextView(GameScene.this);
		resulttext.setId(2);
		resulttext.setBackgroundResource(R.drawable.game_result_text_lose_bg);
		resulttext.setText("Total guesses X " + resultdata[0] + "\n\nCoin earned X 0 coins");
		resulttext.setTextColor(Color.BLACK);
		resulttext.setTextSize(17);
		resulttext.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams resulttextparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		resulttextparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		resulttextparam.addRule(RelativeLayout.BELOW, 1);
		resulttextparam.setMargins(0, screen.heightPixels/20, 0, 0);
		
		TextView quittext = new TextView(GameScene.this);
		quittext.setId(3);
		quittext.setText("You quit on the game!");
		quittext.setTextColor(Color.BLACK);
		quittext.setTextSize(18);
		quittext.setTypeface(null, Typeface.BOLD);
		RelativeLayout.LayoutParams quittextparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		quittextparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		quittextparam.addRule(RelativeLayout.BELOW, 2);
		quittextparam.setMargins(0, screen.heightPixels/20, 0, 0);
		
		TextView punishtext = new TextView(GameScene.this);
		punishtext.setId(4);
		punishtext.setText("The winner gets to paint on your face!\nFind out soon how your friend made fun of your photo.");
		punishtext.setTextColor(Color.BLACK);
		punishtext.setTextSize(19);
		punishtext.setTypeface(null, Typeface.BOLD);
		punishtext.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams punishtextparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		punishtextparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		punishtextparam.addRule(RelativeLayout.BELOW, 3);
		punishtextparam.setMargins(screen.heightPixels/25, screen.heightPixels/20, screen.heightPixels/25, 0);
		
		ImageButton okbtn = new ImageButton(GameScene.this);
		okbtn.setBackgroundResource(R.drawable.game_result_ok_btn);
		RelativeLayout.LayoutParams okbtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		okbtnparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		okbtnparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		okbtnparam.setMargins(0, 0, 0, screen.heightPixels/30);
		okbtn.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(GameScene.this, R.raw.sound_btn_clicked);
				Intent intent = new Intent(GameScene.this, UserProfileScene.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		rLayout.addView(gameheader, gameheaderparam);
		rLayout.addView(resulttext, resulttextparam);
		rLayout.addView(quittext, quittextparam);
		rLayout.addView(punishtext, punishtextparam);
		rLayout.addView(okbtn, okbtnparam);
	}
		
	/**
	 * Sends the quit or the guess off the UI thread, then, on the UI thread, picks what to show
	 * from isquit, islose, isvideoended and whether resultdata is null; an exception in the call
	 * cancels the task, which reaches onPostExecute's failure branch through onCancelled.
	 */
	private class UpdateGame extends AsyncTask<Void, Void, Void>
	{			
		@Override
		protected Void doInBackground(Void... params) {
			try {
				
				// Index 8 of the stored user data is sent with the game id, and a guess is sent as
				// the absolute number guessednumber+min.
				if(isquit)
					resultdata = WebServices.QuitGame(gamedata[0], GlobalFunction.RetrieveUserData(GameScene.this)[8]);
				else
					resultdata = WebServices.UpdateGame(gamedata[0], GlobalFunction.RetrieveUserData(GameScene.this)[8], (guessednumber+min));
			} catch (Exception e) {
				// updategame is this running instance, so the task cancels itself and resultdata
				// keeps whatever it held before.
				updategame.cancel(true);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {			
			// The loading screen is removed first, on every path including failure.
			GlobalFunction.RemoveLoadingScreen(rLayout);
		    if(!updategame.isCancelled())
		    {
		    	if(isquit)
				{
		    		// A quit with a reply shows the quitted popup; without one, the player gets a
		    		// message and is sent back to UserProfileScene.
		    		if(resultdata != null)
					{
						quitedpopup();
					}
					else
					{
						GlobalFunction.ShowMessageLong("Failed to retrieve server response but was successed sent!", GameScene.this);
						Intent intent = new Intent(GameScene.this, UserProfileScene.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}		    						
				}				
				else
				{
					// on a loss the result screen is opened by the video completion listener, not
					// here; this flag tells that listener the update has finished with a reply
					iscompleted = resultdata != null;
					// A loss with no reply cannot build the lose screen, which needs
					// resultdata[0], so the player is sent back to UserProfileScene instead.
					if(islose && resultdata == null)
					{
						GlobalFunction.ShowMessageLong("Failed to retrieve server response but was successed sent!", GameScene.this);
						Intent intent = new Intent(GameScene.this, UserProfileScene.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
					else if(islose && isvideoended)
					{
						// the video ended before the reply came
						losepopup();
						// Left false once the lose screen has been built here, the same state the
						// video listener leaves after it builds the screen.
						iscompleted = false;
					}
					// A guess that missed always ends in safepopup(); with no reply, quitedpopup()
					// and the message run first, and safepopup() then runs as well.
					if(!islose)
					{
						if(resultdata == null)
						{
							quitedpopup();
							GlobalFunction.ShowMessageLong("Failed to retrieve server response but was successed sent!", GameScene.this);
						}
						safepopup();
					}					
				}
		    }			   
			else
			{
				// Reached through onCancelled when the server call threw; after a failed quit the
				// controls stay disabled and the quit popup stays shown.
				GlobalFunction.ShowMessageLong("failed to retrieve and data from server", GameScene.this);
				// a guess that did not reach the server can be made again
				if(!isquit)
					GlobalFunction.disableEnableControls(true, rLayout);
			}
		}
		
		// A task cancelled in the background gets onCancelled instead of onPostExecute, so the
		// failure branch above is reached from here.
		@Override
		protected void onCancelled()
		{
			// isCancelled is true at this point, so onPostExecute goes straight to its failure
			// branch.
			onPostExecute(null);
		}
	}
}
