/*
 * Shows a head-to-head statistics screen between the signed-in user and one friend, and lets the
 * user challenge that friend to a new game. The friend's name, image and id come from the
 * launching intent's extras; the user's own data comes from GlobalFunction.RetrieveUserData.
 * onCreate builds every view in code and chains the sections with RelativeLayout BELOW rules on
 * numeric ids (111 header, 222 pattern, 333 to 777 stat rows, 888 footer). When online, it shows a
 * loading overlay and runs RequestStatistic, which fills ten value TextViews. The send button runs
 * RequestGame, whose success shows the popup held in requestchange.
 */
package mnc.drawmenot.Scene;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.lang.reflect.Field;
import java.util.List;

import mnc.drawmenot.Entity.FriendStatisticEntity;
import mnc.drawmenot.ImageLoader.ImageLoader_Loader;
import mnc.drawmenot.R;
import mnc.drawmenot.Utilities.GlobalFunction;
import mnc.drawmenot.WebServices.WebServices;

/**
 * Activity that holds all of the screen's views and both background tasks; the TextView fields
 * stay empty until RequestStatistic writes into them.
 */
public class StatisticScene extends Activity {

    /**
     * Root layout from the XML; every section, the loading overlay and the popup container are
     * added to it as children.
     */
    private RelativeLayout rLayout;
    private DisplayMetrics screen;
    private Bundle bundle;
    /**
     * Container for the game-request popup, created hidden in footer() and filled and shown by
     * sendpopup(); it must exist before sendpopup runs.
     */
    private RelativeLayout requestchange;

    private ImageLoader_Loader imageLoader;


    /**
     * Left-column values for the user, one per stat row, set from element 0 of statisticlist.
     */
    TextView userplayedtext, userwintext, userlosetext, userouttext, usercointext;
    /**
     * Right-column values for the friend, one per stat row, set from element 1 of statisticlist.
     */
    TextView friendplayedtext, friendwintext, friendlosetext, friendouttext, friendcointext;
    private RequestGame requestgame;
    private RequestStatistic requeststatistic;
    /**
     * Static, so it is shared by every instance of this activity and keeps the last fetched list
     * after the activity ends.
     */
    private static List<FriendStatisticEntity> statisticlist;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic_scene);
        // Portrait is forced because each column width and margin below is computed once from the
        // width at creation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Extras must carry "friendname", "friendimage" and "friendid"; header, pattern and both
        // tasks read them.
        bundle = this.getIntent().getExtras();

        imageLoader = new ImageLoader_Loader(getApplicationContext());
        // Held in a field because every section sizes its columns from screen.widthPixels.
        screen = GlobalFunction.getScreendimension(this);

        rLayout = (RelativeLayout) findViewById(R.id.statistic_bg);
        // Alpha 153 of 255 gives the background about 60 percent opacity.
        rLayout.setBackgroundColor(Color.argb(153, 9, 192, 214));
        // pattern() is added before header() even though it is placed BELOW id 111; RelativeLayout
        // resolves rules by id when laying out, so the order of addView calls does not matter
        // here.
        pattern();
        header();
        content();
        footer();

        // Offline, no request is sent and the value TextViews stay blank.
        if (GlobalFunction.isOnline(this)) {
            rLayout.addView(GlobalFunction.AddLoadingScreen(this, rLayout));
            requeststatistic = new RequestStatistic();
            requeststatistic.execute();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Set on every start so the shared reference tracks the activity that is currently
        // visible.
        GlobalFunction.activity = StatisticScene.this;
        GlobalFunction.startFlurry(this);
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finish() alone closes the screen after the click
        // sound.
        GlobalFunction.playSound(this, R.raw.sound_btn_clicked);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the loader's cache when the activity goes away.
        imageLoader.clearCache();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with startFlurry in onStart so each visible period is one Flurry session.
        GlobalFunction.endFlurry(this);
    }

    /**
     * Builds the top bar with id 111, which the pattern section hangs below; it holds the back
     * button and the friend's name as the title.
     */
    private void header() {
        //------------------------header------------------------
        RelativeLayout statisticheader = new RelativeLayout(this);
        // 111 is the id the pattern section uses in its BELOW rule.
        statisticheader.setId(111);
        statisticheader.setGravity(Gravity.CENTER_VERTICAL);
        statisticheader.setBackgroundResource(R.drawable.statistic_header);
        RelativeLayout.LayoutParams statisticheaderparam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


        //back button
        Button backbtn = new Button(this);
        backbtn.setBackgroundResource(R.drawable.statistic_back_btn);
        RelativeLayout.LayoutParams backbtnparam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backbtnparam.leftMargin = 15;
        // Same click sound and finish as onBackPressed, so both ways out behave alike.
        backbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                GlobalFunction.playSound(StatisticScene.this, R.raw.sound_btn_clicked);
                finish();
            }
        });

        //friendname
        TextView friendnametitletext = new TextView(this);
        friendnametitletext.setText(bundle.getString("friendname"));
        friendnametitletext.setTextColor(Color.BLACK);
        friendnametitletext.setTextSize(25);
        friendnametitletext.setTypeface(null, Typeface.BOLD);
        friendnametitletext.setGravity(Gravity.CENTER);
        // Single line with an end ellipsis, so a long friend name is cut with an ellipsis instead
        // of wrapping and growing the header.
        friendnametitletext.setSingleLine(true);
        friendnametitletext.setMaxLines(1);
        friendnametitletext.setEllipsize(TruncateAt.END);

        // Title width is half the screen, for example 540 pixels on a 1080-pixel-wide display,
        // centred over the bar.
        RelativeLayout.LayoutParams friendnametitletextparam = new RelativeLayout.LayoutParams(
                screen.widthPixels / 2, LayoutParams.WRAP_CONTENT);
        friendnametitletextparam.addRule(RelativeLayout.CENTER_HORIZONTAL);


        statisticheader.addView(backbtn, backbtnparam);
        statisticheader.addView(friendnametitletext, friendnametitletextparam);

        rLayout.addView(statisticheader, statisticheaderparam);
    }

    /**
     * Builds the VS band with id 222: the user's picture and name on the left two fifths, the
     * friend's on the right two fifths, and "VS" in the middle.
     */
    private void pattern() {
        //------pattern----------
        BitmapDrawable patternbd = (BitmapDrawable) getResources().getDrawable(R.drawable.statistic_pattern);
        // The pattern bitmap's own pixel height drives the picture sizes and vertical offsets
        // below.
        int patternheight = patternbd.getBitmap().getHeight();
        RelativeLayout statisticpattern = new RelativeLayout(this);
        statisticpattern.setId(222);
        statisticpattern.setBackgroundResource(R.drawable.statistic_pattern);
        RelativeLayout.LayoutParams statisticpatternparam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        statisticpatternparam.addRule(RelativeLayout.BELOW, 111);
        // The negative top margin pulls the band up 15 pixels so it overlaps the bottom of the
        // header.
        statisticpatternparam.setMargins(0, -15, 0, 0);


        //vs text
        TextView vstext = new TextView(this);
        vstext.setText("VS");
        vstext.setTextColor(Color.BLACK);
        vstext.setTextSize(25);
        vstext.setTypeface(null, Typeface.BOLD);
        vstext.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams vstextparam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        vstextparam.addRule(RelativeLayout.CENTER_IN_PARENT);


        //user picture
        ImageView userimage = new ImageView(this);
        userimage.setId(1111);
        userimage.setPadding(2, 2, 2, 2);
        userimage.setBackgroundColor(Color.BLACK);
        userimage.setScaleType(ScaleType.CENTER_CROP);
        // Each picture is a square half the pattern height, for example 150 by 150 when the bitmap
        // is 300 pixels tall.
        RelativeLayout.LayoutParams userimageparam = new RelativeLayout.LayoutParams(
                patternheight / 2, patternheight / 2);
        // Centres the picture in the left two-fifths column; with width 1080 and side 150 the left
        // margin is (432 - 150) / 2 = 141 and the top margin is (300 - 150) / 2 = 75. Multiplying
        // before dividing keeps 2/5 from truncating to 0 in int arithmetic.
        userimageparam.setMargins((((screen.widthPixels * 2 / 5) - (patternheight / 2)) / 2),
                (patternheight - (patternheight / 2)) / 2, 0, 0);
        // Element 7 of the user data array is the source DisplayImage loads into the user's
        // picture.
        imageLoader.DisplayImage(GlobalFunction.RetrieveUserData(this)[7], userimage);


        //user name
        TextView usernametext = new TextView(this);
        // Element 3 of the same array is shown as the user's name.
        usernametext.setText(GlobalFunction.RetrieveUserData(this)[3]);
        usernametext.setTextColor(Color.BLACK);
        usernametext.setTextSize(18);
        usernametext.setTypeface(null, Typeface.BOLD);
        usernametext.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams usernametextparam = new RelativeLayout.LayoutParams(
                (screen.widthPixels * 2 / 5), LayoutParams.WRAP_CONTENT);
        usernametextparam.addRule(RelativeLayout.BELOW, 1111);
        // The right margin of three fifths stops the name spilling into the friend's side; it sits
        // under the picture with id 1111.
        usernametextparam.setMargins(0, 0, (screen.widthPixels * 3 / 5), 0);


        //friend picture
        ImageView friendimage = new ImageView(this);
        friendimage.setId(2222);
        friendimage.setPadding(2, 2, 2, 2);
        friendimage.setBackgroundColor(Color.BLACK);
        // FIT_XY scales the image into the area inside the padding, so this picture does not need
        // the crop-to-padding change applied to the user's picture below.
        friendimage.setScaleType(ScaleType.FIT_XY);
        RelativeLayout.LayoutParams friendimageparam = new RelativeLayout.LayoutParams(
                patternheight / 2, patternheight / 2);
        // Same centring as the user's picture, shifted right by three fifths of the width; with
        // the numbers above that is 141 + 648 = 789.
        friendimageparam.setMargins(
                (((screen.widthPixels * 2 / 5) - (patternheight / 2)) / 2) + (screen.widthPixels * 3 / 5),
                (patternheight - (patternheight / 2)) / 2, 0, 0);
        imageLoader.DisplayImage(bundle.getString("friendimage"), friendimage);

        //friend name
        TextView friendnametext = new TextView(this);
        friendnametext.setText(bundle.getString("friendname"));
        friendnametext.setTextColor(Color.BLACK);
        friendnametext.setTextSize(18);
        friendnametext.setTypeface(null, Typeface.BOLD);
        friendnametext.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams friendnametextparam = new RelativeLayout.LayoutParams(
                (screen.widthPixels * 2 / 5), LayoutParams.WRAP_CONTENT);
        friendnametextparam.addRule(RelativeLayout.BELOW, 2222);
        friendnametextparam.setMargins((screen.widthPixels * 3 / 5), 0, 0, 0);


        statisticpattern.addView(vstext, vstextparam);
        statisticpattern.addView(userimage, userimageparam);
        statisticpattern.addView(usernametext, usernametextparam);
        statisticpattern.addView(friendimage, friendimageparam);
        statisticpattern.addView(friendnametext, friendnametextparam);

        rLayout.addView(statisticpattern, statisticpatternparam);

        // -- users: crop the user picture to its padding so the black border stays visible
        try {
            // Sets ImageView's private mCropToPadding field by reflection; if the field is missing
            // or blocked, the stack trace is printed and the picture keeps its default drawing.
            Field field = ImageView.class.getDeclaredField("mCropToPadding");
            field.setAccessible(true);
            field.set(userimage, true);
        }
        catch(SecurityException e) {e.printStackTrace();}
        catch(NoSuchFieldException e) {e.printStackTrace();}
        catch(IllegalArgumentException e) {e.printStackTrace();}
        catch(IllegalAccessException e) {e.printStackTrace();}

    }

    /**
     * Builds five stat rows, ids 333 to 777, each stacked below the one before. Each row has the
     * user's value at the left edge, a fixed label in the centre, and the friend's value pushed
     * right by three fifths of the width.
     */
    private void content() {
        //------------------------content------------------------

        //total played
        BitmapDrawable contentbd = (BitmapDrawable) getResources().getDrawable(R.drawable.statistic_content);
        // Each row's children take the content bitmap's height, so a label and its values fill the
        // row background vertically.
        int contentheight = contentbd.getBitmap().getHeight();
        RelativeLayout totalplayed = new RelativeLayout(this);
        totalplayed.setId(333);
        totalplayed.setBackgroundResource(R.drawable.statistic_content);
        totalplayed.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams totalplayedparam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The first row hangs under the VS band, id 222.
        totalplayedparam.addRule(RelativeLayout.BELOW, 222);
        //user
        userplayedtext = new TextView(this);
        userplayedtext.setTextColor(Color.BLACK);
        userplayedtext.setTextSize(25);
        userplayedtext.setTypeface(null, Typeface.BOLD);
        userplayedtext.setGravity(Gravity.CENTER);
        // No position rule, so the user's value sits at the row's top-left and spans two fifths of
        // the width.
        RelativeLayout.LayoutParams userplayedtextparam = new RelativeLayout.LayoutParams(
                (screen.widthPixels * 2 / 5), contentheight);


        //text
        TextView totalplayedtext = new TextView(this);
        totalplayedtext.setText("Total Games Played");
        totalplayedtext.setTextColor(Color.BLACK);
        totalplayedtext.setTextSize(18);
        totalplayedtext.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams totalplayedtextparam = new RelativeLayout.LayoutParams(
                (screen.widthPixels / 3), contentheight);
        totalplayedtextparam.addRule(RelativeLayout.CENTER_IN_PARENT);

        //friend
        friendplayedtext = new TextView(this);
        friendplayedtext.setTextColor(Color.BLACK);
        friendplayedtext.setTextSize(25);
        friendplayedtext.setTypeface(null, Typeface.BOLD);
        friendplayedtext.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams friendplayedtexttextparam = new RelativeLayout.LayoutParams(
                (screen.widthPixels * 2 / 5), contentheight);
        // A left margin of three fifths plus a width of two fifths puts the friend's value flush
        // with the right edge; for width 1080 that is 648 + 432 = 1080.
        friendplayedtexttextparam.setMargins((screen.widthPixels * 3 / 5), 0, 0, 0);

        totalplayed.addView(userplayedtext, userplayedtextparam);
        totalplayed.addView(totalplayedtext, totalplayedtextparam);
        totalplayed.addView(friendplayedtext, friendplayedtexttextparam);


        //wins
        RelativeLayout wins = new RelativeLayout(this);
        wins.setId(444);
        wins.setBackgroundResource(R.drawable.statistic_content);
        wins.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams winsparam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Each later row is placed BELOW the previous row's id, so changing one id means changing
        // the next row's rule too.
        winsparam.addRule(RelativeLayout.BELOW, 333);
        //user
        userwintext = new TextView(this);
        userwintext.setTextColor(Color.BLACK);
        userwintext.setTextSize(25);
        userwintext.setTypeface(null, Typeface.BOLD);
        userwintext.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams userwintextparam = new RelativeLayout.LayoutParams(
                (screen.widthPixels * 2 / 5), contentheight);


        //text
        TextView wintext = new TextView(this);
        wintext.setText("Wins");
        wintext.setTextColor(Color.BLACK);
        wintext.setTextSize(18);
        wintext.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams wintextparam = new RelativeLayout.LayoutParams(
                (screen.widthPixels / 4), contentheight);
        wintextparam.addRule(RelativeLayout.CENTER_IN_PARENT);

        //friend
        friendwintext = new TextView(this);
        friendwintext.setTextColor(Color.BLACK);
        friendwintext.setTextSize(25);
        friendwintext.setTypeface(null, Typeface.BOLD);
        friendwintext.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams friendwintexttextparam = new RelativeLayout.LayoutParams(
                (screen.widthPixels * 2 / 5), contentheight);
        friendwintexttextparam.setMargins((screen.widthPixels * 3 / 5), 0, 0, 0);


        wins.addView(userwintext, userwintextparam);
        wins.addView(wintext, wintextparam);
        wins.addView(friendwintext, friendwintexttextparam);

        //loses
        RelativeLayout loses = new RelativeLayout(this);
        loses.setId(555);
        loses.setBackgroundResource(R.drawable.statistic_content);
        loses.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams losesparam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        losesparam.addRule(RelativeLayout.BELOW, 444);
        //user
        userlosetext = new TextView(this);
        userlosetext.setTextColor(Color.BLACK);
        userlosetext.setTextSize(25);
        userlosetext.setTypeface(null, Typeface.BOLD);
        userlosetext.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams userlosetextparam = new RelativeLayout.LayoutParams(
                (screen.widthPixels * 2 / 5), contentheight);

        //text
        TextView losetext = new TextView(this);
        losetext.setText("Loses");
        losetext.setTextColor(Color.BLACK);
        losetext.setTextSize(18);
        losetext.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams losetextparam = new RelativeLayout.LayoutParams(
                (screen.widthPixels / 4), contentheight);
        losetextparam.addRule(RelativeLayout.CENTER_IN_PARENT);

        //friend
        friendlosetext = new TextView(this);
        friendlosetext.setTextColor(Color.BLACK);
        friendlosetext.setTextSize(25);
        friendlosetext.setTypeface(null, Typeface.BOLD);
        friendlosetext.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams friendlosetextparam = new RelativeLayout.LayoutParams(
                (screen.widthPixels * 2 / 5), contentheight);
        friendlosetextparam.setMargins((screen.widthPixels * 3 / 5), 0, 0, 0);

        loses.addView(userlosetext, userlosetextparam);
        loses.addView(losetext, losetextparam);
        loses.addView(friendlosetext, friendlosetextparam);


        //chicken out
        RelativeLayout out = new RelativeLayout(this);
        out.setId(666);
        out.setBackgroundResource(R.drawable.statistic_content);
        out.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams outparam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        outparam.addRule(RelativeLayout.BELOW, 555);
        //user
        userouttext = new TextView(this);
        userouttext.setTextColor(Color.BLACK);
        userouttext.setTextSize(25);
        userouttext.setTypeface(null, Typeface.BOLD);
        userouttext.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams userouttextparam = new RelativeLayout.LayoutParams(
                (screen.widthPixels * 2 / 5), contentheight);

        //text
        TextView outtext = new TextView(this);
        outtext.setText("Chickened Out");
        outtext.setTextColor(Color.BLACK);
        outtext.setTextSize(18);
        outtext.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams outtextparam = new RelativeLayout.LayoutParams(
                (screen.widthPixels / 3), contentheight);
        outtextparam.addRule(RelativeLayout.CENTER_IN_PARENT);

        //friend
        friendouttext = new TextView(this);
        friendouttext.setTextColor(Color.BLACK);
        friendouttext.setTextSize(25);
        friendouttext.setTypeface(null, Typeface.BOLD);
        friendouttext.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams friendouttextparam = new RelativeLayout.LayoutParams(
                (screen.widthPixels * 2 / 5), contentheight);
        friendouttextparam.setMargins((screen.widthPixels * 3 / 5), 0, 0, 0);

        out.addView(userouttext, userouttextparam);
        out.addView(outtext, outtextparam);
        out.addView(friendouttext, friendouttextparam);


        //coin earned
        RelativeLayout coinearned = new RelativeLayout(this);
        coinearned.setId(777);
        coinearned.setBackgroundResource(R.drawable.statistic_content);
        coinearned.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams coinearnedparam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        coinearnedparam.addRule(RelativeLayout.BELOW, 666);
        //user
        usercointext = new TextView(this);
        usercointext.setTextColor(Color.BLACK);
        usercointext.setTextSize(25);
        usercointext.setTypeface(null, Typeface.BOLD);
        usercointext.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams usercointextparam = new RelativeLayout.LayoutParams(
                (screen.widthPixels * 2 / 5), contentheight);

        //text
        TextView cointext = new TextView(this);
        cointext.setText("Coins Earned");
        cointext.setTextColor(Color.BLACK);
        cointext.setTextSize(18);
        cointext.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams cointextparam = new RelativeLayout.LayoutParams(
                (screen.widthPixels / 4), contentheight);
        cointextparam.addRule(RelativeLayout.CENTER_IN_PARENT);

        //friend
        friendcointext = new TextView(this);
        friendcointext.setTextColor(Color.BLACK);
        friendcointext.setTextSize(25);
        friendcointext.setTypeface(null, Typeface.BOLD);
        friendcointext.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams friendcointextparam = new RelativeLayout.LayoutParams(
                (screen.widthPixels * 2 / 5), contentheight);
        friendcointextparam.setMargins((screen.widthPixels * 3 / 5), 0, 0, 0);

        coinearned.addView(usercointext, usercointextparam);
        coinearned.addView(cointext, cointextparam);
        coinearned.addView(friendcointext, friendcointextparam);

        // The five rows are attached only after all are built; their stacking comes from the BELOW
        // rules, not from this order.
        rLayout.addView(totalplayed, totalplayedparam);
        rLayout.addView(wins, winsparam);
        rLayout.addView(loses, losesparam);
        rLayout.addView(out, outparam);
        rLayout.addView(coinearned, coinearnedparam);

    }

    /**
     * Adds the footer background under the last stat row, the send-game button pinned to the
     * bottom of the screen, and the hidden popup container.
     */
    private void footer() {
        //-----------------footer-----------------

        RelativeLayout btmcontent = new RelativeLayout(this);
        btmcontent.setId(888);
        btmcontent.setBackgroundResource(R.drawable.statistic_content_footer);
        RelativeLayout.LayoutParams btmcontentparam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 777 is the coin row, the last stat row.
        btmcontentparam.addRule(RelativeLayout.BELOW, 777);


        ImageButton sendnewgamebtn = new ImageButton(this);
        sendnewgamebtn.setBackgroundResource(R.drawable.statistic_send_game_btn);
        RelativeLayout.LayoutParams sendnewgamebtnparam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sendnewgamebtnparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Aligned to the root's bottom rather than below the footer, so the button stays at the
        // screen's bottom edge with a 10-pixel gap.
        sendnewgamebtnparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        sendnewgamebtnparam.setMargins(0, 0, 0, 10);
        // Each click covers the screen with a loading overlay and starts a fresh RequestGame,
        // storing it in requestgame, which that task's callbacks read.
        sendnewgamebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GlobalFunction.playSound(StatisticScene.this, R.raw.sound_btn_clicked);
                rLayout.addView(GlobalFunction.AddLoadingScreen(StatisticScene.this, rLayout));
                requestgame = new RequestGame();
                requestgame.execute();
            }
        });


        // Created GONE and empty, centred on the screen; sendpopup() adds its children and makes
        // it visible.
        requestchange = new RelativeLayout(this);
        requestchange.setVisibility(View.GONE);
        RelativeLayout.LayoutParams requestchangeparam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        requestchangeparam.addRule(RelativeLayout.CENTER_IN_PARENT);

        rLayout.addView(btmcontent, btmcontentparam);
        rLayout.addView(sendnewgamebtn, sendnewgamebtnparam);
        rLayout.addView(requestchange, requestchangeparam);

    }

    /**
     * Called only from RequestGame.onPostExecute on success; it replaces the loading overlay with
     * a confirmation popup whose OK button leaves for the profile screen.
     */
    private void sendpopup() {
        // disable all controls behind the popup
        GlobalFunction.RemoveLoadingScreen(rLayout);
        // Disables the controls under rLayout before the popup's button exists, so the OK button
        // created below is not among those that call touched.
        GlobalFunction.disableEnableControls(false, rLayout);

        //request image
        ImageView requestimage = new ImageView(this);
        // Reuses id 1111, which is also the user picture's id, but RelativeLayout rules match only
        // siblings, so the BELOW rule on the OK button finds this image inside requestchange.
        requestimage.setId(1111);
        requestimage.setBackgroundResource(R.drawable.dialog_request_game_header);
        RelativeLayout.LayoutParams requestimageparam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        //ok button
        ImageButton okbtn = new ImageButton(this);
        okbtn.setBackgroundResource(R.drawable.dialog_request_game_ok_btn);
        RelativeLayout.LayoutParams okbtnparam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        okbtnparam.addRule(RelativeLayout.BELOW, 1111);

        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalFunction.playSound(StatisticScene.this, R.raw.sound_btn_clicked);
                Intent intent = new Intent(StatisticScene.this, UserProfileScene.class);
                // CLEAR_TOP makes an existing UserProfileScene in the task come forward with the
                // activities above it removed, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                // Finishes this screen as well, since CLEAR_TOP only affects activities above an
                // existing profile screen.
                finish();
            }
        });


        requestchange.addView(requestimage, requestimageparam);
        requestchange.addView(okbtn, okbtnparam);

        // Shown only after both children are attached, so the popup never appears half built.
        requestchange.setVisibility(View.VISIBLE);
    }


    /**
     * Sends the game request off the UI thread and turns the outcome into the popup or an error
     * toast.
     */
    private class RequestGame extends AsyncTask<Void, Void, Void> {
        /**
         * Stays false unless the web call returns true; it is written on the worker thread and
         * read in onPostExecute.
         */
        private boolean status;


        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Element 8 of the user data array and the friend's id from the extras are the two
                // arguments of the request.
                status = WebServices.RequestGame(GlobalFunction.RetrieveUserData(StatisticScene.this)[8], bundle.getString("friendid"));

            } catch (Exception e) {
                // MUST call cancel so that we can detect later in onPostexecute
                requestgame.cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // at onPostExecute, check cancellation
            if (!requestgame.isCancelled()) {
                // A call that returns without throwing but yields false lands in this branch with
                // "Failed to request!".
                if (status) {
                    FlurryAgent.logEvent("requestgame");
                    // No RemoveLoadingScreen call here because sendpopup() removes the overlay
                    // itself.
                    sendpopup();
                } else {
                    // Both failure branches must remove the overlay; otherwise it would stay over
                    // the screen.
                    GlobalFunction.RemoveLoadingScreen(rLayout);
                    GlobalFunction.ShowMessageLong("Failed to request!", StatisticScene.this);
                }
            } else {
                GlobalFunction.RemoveLoadingScreen(rLayout);
                GlobalFunction.ShowMessageLong("failed to retrieve and data from server", StatisticScene.this);
            }

        }

        // A task cancelled in the background gets onCancelled instead of onPostExecute, so the
        // failure branch above is reached from here.
        @Override
        protected void onCancelled() {
            // Passing null is harmless because onPostExecute ignores its argument and branches
            // only on isCancelled.
            onPostExecute(null);
        }

    }



    /**
     * Fetches both players' statistics off the UI thread, stores them in statisticlist, then
     * copies them into the value TextViews.
     */
    private class RequestStatistic extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Sends the same user element 8 and friend id pair as RequestGame; on success the
                // list is read by index 0 and 1 in onPostExecute.
                statisticlist = WebServices.GetStatistic(GlobalFunction.RetrieveUserData(StatisticScene.this)[8], bundle.getString("friendid"));

            } catch (Exception e) {
                // MUST call cancel so that we can detect later in onPostexecute
                requeststatistic.cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // at onPostExecute, check cancellation
            if (!requeststatistic.isCancelled()) {
                //Statistic
                userplayedtext.setText(statisticlist.get(0).getUsertotalplayed());
                // Every user value comes from element 0 through its user getters.
                userwintext.setText(statisticlist.get(0).getUserwin());
                userlosetext.setText(statisticlist.get(0).getUserlose());
                userouttext.setText(statisticlist.get(0).getUserchickenout());
                usercointext.setText(statisticlist.get(0).getUsercoinearned());

                // Every friend value comes from element 1 through its friend getters, so the list
                // needs at least two entries.
                friendplayedtext.setText(statisticlist.get(1).getFriendtotalplayed());
                friendwintext.setText(statisticlist.get(1).getFriendwin());
                friendlosetext.setText(statisticlist.get(1).getFriendlose());
                friendouttext.setText(statisticlist.get(1).getFriendchickenout());
                friendcointext.setText(statisticlist.get(1).getFriendcoinearned());
            } else {
                GlobalFunction.ShowMessageLong("failed to retrieve and data from server", StatisticScene.this);
            }

            // Runs on both branches, so the overlay added in onCreate is removed whether the fetch
            // worked or not.
            GlobalFunction.RemoveLoadingScreen(rLayout);
        }

        // A task cancelled in the background gets onCancelled instead of onPostExecute, so the
        // failure branch above is reached from here.
        @Override
        protected void onCancelled() {
            // Routes a cancelled fetch through onPostExecute, where isCancelled selects the error
            // toast and the overlay is then removed.
            onPostExecute(null);
        }

    }


}
