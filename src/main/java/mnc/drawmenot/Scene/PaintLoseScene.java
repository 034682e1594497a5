/*
 * Runs a painting screen: a friend's photo is loaded into contentimage and cropped to fill a
 * slide-shaped canvas. The user decorates it with stickers, with marker drawings that become
 * movable stickers, with slide frames and with GPUImage colour filters. onCreate builds the
 * header, canvas, tool pager and action bar, then GetOwnedTools waits for the photo and fills the
 * pager through ToolsBarMode, which the buttons and tiles call again to swap tool sets. Stickers
 * share one set of gesture fields and are tracked by view ids counting up from 1001, with a
 * parallel isselected list that every add, delete and reset keeps in step. Finishing crops
 * rLayout's drawing cache to a JPEG and swaps the layout for a send screen, from which
 * UploadLoserPhoto sends it to the game server, while the Facebook path posts it through the
 * session callback and TagFriends tags checked friends.
 */
package mnc.drawmenot.Scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

import mnc.drawmenot.Entity.FBFriendEntity;
import mnc.drawmenot.Entity.ToolsEntity;
import mnc.drawmenot.GestureDetector.MoveGestureDetector;
import mnc.drawmenot.GestureDetector.RotationGestureDetector;
import mnc.drawmenot.ImageLoader.ImageLoader_Loader;
import mnc.drawmenot.R;
import mnc.drawmenot.Utilities.CustomView;
import mnc.drawmenot.Utilities.CustomViewPager;
import mnc.drawmenot.Utilities.Drawing;
import mnc.drawmenot.Utilities.GlobalFunction;
import mnc.drawmenot.Utilities.ShakeEventListener;
import mnc.drawmenot.Utilities.SideBar;
import mnc.drawmenot.Utilities.SortBasedOnName;
import mnc.drawmenot.WebServices.WebServices;

/**
 * All screen state lives in fields of this activity, shared by the nested tasks, touch listeners
 * and adapters; the tasks reach back into the activity's views from onPostExecute, so they rely on
 * those views still being in place when they finish.
 */
public class PaintLoseScene extends FragmentActivity
{
    /**
     * patternparam is rebuilt by createnewpattern for each new sticker; the two viewpaging params
     * are built in tools() and shared by the three page containers, with viewpaging1 and
     * viewpaging2 using the same centred instance.
     */
    private RelativeLayout.LayoutParams patternparam, viewpagingparam1, viewpagingparam2;
    /**
     * photoid holds the Facebook id of the posted photo for TagFriends. msg is the note sent with
     * the game upload and fbmsg the Facebook caption; either may hold the quoted placeholder
     * "Write something..." for display, and that placeholder is turned back into an empty string
     * before sending. tags is the comma-joined list of checked friend names shown in the share
     * panel's tag box.
     */
    private String photoid, msg = "", fbmsg = "", tags = "";
    /**
     * Facebook tag entries of the form {"tag_uid":<friend id>}, one per checked friend, appended
     * by the session callback after a successful post and read by TagFriends on each try.
     */
    private ArrayList<String>list = new ArrayList<String>();
    /**
     * Rendered filter results indexed like fxlabel. GetOwnedTools adds eleven null slots and sets
     * slot 0 to the scaled photo, and fxapply fills a slot the first time its filter is picked, so
     * a null slot means that filter has not been rendered yet and a filled one is reused.
     */
    private ArrayList<Bitmap>filteredimages = new ArrayList<Bitmap>();
    /**
     * The listener is registered in onResume while the painting is not finished, removed in
     * onPause, in donepaint and at the start of each shake, and registered again when the shake
     * dialog closes by either button.
     */
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;
    /**
     * One flag per sticker in patternframe, at index view id minus 1001; the selection code clears
     * all flags before setting one, so at most one is true. Ids come from startingnumber and
     * deletions renumber the rest, keeping ids at 1001 to 1000 plus the list size.
     */
    private ArrayList<Boolean>isselected = new ArrayList<Boolean>();
    private RotationGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    /**
     * Page list for the tool pager. ToolsBarMode clears and refills it and hands this same list to
     * indicatoradapter, so clearing it also empties the adapter's pages until new containers are
     * added and the adapter is notified.
     */
    private ArrayList<View>views = new ArrayList<View>();
    private ScaleGestureDetector mScaleDetector;
    /**
     * Adapter and indicator for the tool pager only; helplayout builds its own local pair for the
     * help pages.
     */
    private PagerIndicatorAdapter indicatoradapter;
    private CirclePageIndicator circleindicator;
    /**
     * Session taken from Session.getActiveSession or created in onCreate; the share button opens
     * it and statusCallback posts the photo once it reports open.
     */
    private Session session;
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    /**
     * Loads the photo at the "friendimage" extra into contentimage; its cache is cleared in
     * onDestroy.
     */
    private ImageLoader_Loader imageLoader;
    /**
     * action1btn to action5btn form the painting toolbar and have their backgrounds switched to
     * show the active mode; donemsgbtn and donefbbtn are created only on the send screen and
     * switch looks to show which panel is open.
     */
    private ImageButton action1btn, action2btn, action3btn,
    action4btn, action5btn, donemsgbtn,
    donefbbtn;
    /**
     * rLayout is the container every piece is added to and the view whose drawing cache becomes
     * the finished picture. popbg, donepopbg and listbg are overlays created on demand, so each is
     * null until its builder first runs.
     */
    private RelativeLayout action, content, patternframe, donepopbg,
    popbg, listbg, viewpaging1, viewpaging2, viewpaging3,
    profileheader, rLayout, toolscontent;
    /**
     * contentimage shows the photo under a matrix and customimage the chosen slide frame over it;
     * both have the same size and horizontal centring as patternframe, so the three line up.
     */
    private ImageView contentimage, customimage;
    /**
     * A new EditText replaces each of these every time its panel opens; msgedittext stays null
     * until the message panel has been shown once, which the send button checks.
     */
    private EditText msgedittext, fbmsgedittext;
    /**
     * One checked flag per entry of FBFriendlist, created when the friend list loads and null
     * before that; the list adapter, the tag-name builder and the tag entries all read it by the
     * same position.
     */
    private boolean[] ischecked;
    private List<ToolsEntity> ownedtoolslist;
    /**
     * First letters of the sorted friend names, one per run of equal letters, passed to the side
     * bar.
     */
    private List<String>listchar = new ArrayList<String>();
    /**
     * Paging stays disabled until GetOwnedTools has filled the pager with the category tiles.
     */
    private CustomViewPager toolspager;
    /**
     * Each task is kept in a field so its own doInBackground can cancel it through the field and
     * its onPostExecute can test isCancelled.
     */
    private UploadLoserPhoto uploadloserphoto;
    private Bundle bundle;
    private TagFriends tagfriends;
    /**
     * Failed tagging tries in the current round; it is reset to zero when it reaches three.
     */
    private int tagtries;
    /**
     * Static, so it outlives this activity; it is assigned on the background thread in
     * GetFBFriendList and read on the UI thread by the adapter, the tag builder and the session
     * callback.
     */
    private static List<FBFriendEntity> FBFriendlist;
    /**
     * isdrawing is true while a Drawing overlay is on screen; isloaded turns true once the friend
     * list has been shown; isdone turns true in donepaint and changes what back and onResume do.
     */
    private boolean isdrawing, isloaded, isdone;
    /**
     * defaultbitmap is the friend's photo, replaced by its scaled copy when GetOwnedTools
     * finishes; bitmap is the cropped marker drawing being turned into a sticker; resultimage is
     * the finished picture saved to file and posted to Facebook.
     */
    private Bitmap defaultbitmap, bitmap, resultimage;
    /**
     * Present only while isdrawing is true; its drawing cache is read when leaving draw mode.
     */
    private Drawing drawing;
    private TextView sharetext;
    private SideBar sidebar;
    private GetFBFriendList fbfriendlist;
    /**
     * Display size used to size the canvas, filter tiles, friend list and help close button.
     */
    private DisplayMetrics screen;
    private FriendListAdapter adapter;
    private ListView friendlistlv;
    /**
     * Holds the scaled photo from GetOwnedTools as the source that fxapply filters.
     */
    private GPUImage gpuimage;
    private GetOwnedTools getownedtools;
    /**
     * JPEG written by donepaint and uploaded by UploadLoserPhoto.
     */
    private File photofile;

    /**
     * selectedid is the id of the selected sticker or 0 when none is; viewwidth and viewheight are
     * the unscaled size of the sticker being handled, multiplied by mScaleFactor on each touch;
     * size is the longer side of the last sticker drawable; startingnumber is the id the next
     * sticker gets; fxselection is the filter index being rendered.
     */
    private int selectedid, viewheight, viewwidth, size,
    startingnumber = 1001, fxselection = 0;
    /**
     * Gesture state shared by all stickers: the listeners at the end of the class change it, the
     * selected sticker copies it into itself on every touch, and selecting another sticker loads
     * that sticker's stored values back. oldDist is the finger spacing at the start of a slide
     * pinch.
     */
    private float mScaleFactor = 1.f, mRotationDegrees = 0.f,
    mFocusX = 0.f, mFocusY = 0.f, oldDist = 1f;

    /**
     * matrix is the live photo transform while a slide is dragged or pinched, savedMatrix the
     * transform at the start of that gesture, and defaultmatrix the centring shift worked out in
     * GetOwnedTools and restored when slide 0 is chosen.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private Matrix defaultmatrix = new Matrix();
    /**
     * Slide gesture phase, one of NONE, DRAG or ZOOM below.
     */
    private int modes = 0;
    private PointF start = new PointF(), mid = new PointF();

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * toolscatres runs parallel to toolscat and toolscatlabel: entry i is tool category i + 1, the
     * number compared with owned tool ids and passed to ToolsBarMode. brushsize has one entry per
     * marker size button and brushcolor one per colour tile, each indexed by the button id minus
     * its base id. helpbglist lists the help pages in order.
     */
    private int[] toolscatres = {R.drawable.paint_tools_default_1, R.drawable.paint_tools_default_2,
            R.drawable.paint_tools_default_3, R.drawable.paint_tools_default_4, R.drawable.paint_tools_default_5,
            R.drawable.paint_tools_default_6, R.drawable.paint_tools_default_7, R.drawable.paint_tools_default_8,
            R.drawable.paint_tools_default_9},
            brushsize = {4, 8, 12, 16, 20, 24},
            brushcolor = {Color.BLACK, 0xff0000cc, 0xff663300, 0xffcdcc00,
            0xff006600, 0xff707070, 0xff66ccff, 0xffa69952,
            0xff33cc00, Color.LTGRAY, 0xffff9933, 0xffff66cc,
            0xff9933cc, 0xffcc3300, Color.YELLOW},
            helpbglist = {R.drawable.paint_help_1, R.drawable.paint_help_2};

    /**
     * toolscat names form drawable names as tools_<name>_<number>: category 1 uses them for marker
     * colour tiles, 9 for slides and the rest for stickers. fxlabel has one label per filter tile,
     * matching the filteredimages slots and the fxapply cases.
     */
    private String[] toolscat = {"marker", "stencils", "text", "moustache", "firstaid", "spectacles", "nose", "accessorie", "slides"},
            toolscatlabel = {"Marker", "Stencil", "Text", "Moustache", "First Aid", "Spectacles", "Nose", "Accessories", "slides"},
            fxlabel = {"Original", "Mist", "Dream", "Summer", "Gray", "Exposed", "Mars", "Poster", "Peek", "C41", "Sepia"};

    /**
     * Builds the screen in order: header, canvas, tool pager and action bar, each placed below the
     * one before through ids 10, 1 and 2, with later views drawn above earlier ones. It then shows
     * the help once for a first-time user, makes sure a Facebook session exists, and when online
     * covers the screen with a loading view while GetOwnedTools loads the photo and the owned
     * tools.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint_lose_scene);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        imageLoader = new ImageLoader_Loader(getApplicationContext());
        gpuimage = new GPUImage(this);
        rLayout = (RelativeLayout) findViewById(R.id.paintlosebg);
        // Lets donepaint read the composed picture, photo plus slide frame plus stickers, from
        // rLayout's drawing cache.
        rLayout.setDrawingCacheEnabled(true);

        // screen, bundle and imageLoader must be set before content() runs. It sizes the photo
        // from the screen height and loads the image named in the extras.
        screen = GlobalFunction.getScreendimension(this);

        // Extras are read later by key: friendimage in content, friendname in popsend and gameid
        // in UploadLoserPhoto.
        bundle = getIntent().getExtras();
        // The three detectors only change the shared gesture fields through their listeners; the
        // sticker touch listeners feed them events.
        mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        mRotateDetector = new RotationGestureDetector(new OnRotationGestureListener());
        mMoveDetector = new MoveGestureDetector(this, new MoveListener());

        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        mSensorListener = new ShakeEventListener();
        mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener(){
            public void onShake(){
                // The listener removes itself first so further shaking while the dialog is up
                // cannot stack more dialogs; both dialog buttons register it again.
                mSensorManager.unregisterListener(mSensorListener);
                popshake();
            }
        });

        // content reads screen, bundle and imageLoader, which are set above; tools and action rely
        // on ids 1 and 2 set by the builder before them for their BELOW rules.
        header();
        content();
        tools();
        action();

        // Help is shown once for a first-time user, and the flag is cleared so later visits skip
        // it.
        if(GlobalFunction.getFirstTimeUser(getApplicationContext())==1)
        {
            helplayout();
            GlobalFunction.FirstTimeUser(getApplicationContext(), 0);
        }

        session=Session.getActiveSession();

        // With no active session a new one tied to this activity becomes the active session, so
        // the share button and the photo request find one.
        if(session==null)
        {
            if (session == null)
            {
                session = new Session(this);
            }
            Session.setActiveSession(session);
        }

        // Offline, GetOwnedTools does not run, so paging stays off and the filter button keeps its
        // disabled look.
        if(GlobalFunction.isOnline(this))
        {
            // This loading view is removed by GetOwnedTools.onPostExecute.
            rLayout.addView(GlobalFunction.AddLoadingScreen(this, rLayout));
            getownedtools = new GetOwnedTools();
            getownedtools.execute();
        }
    }
    /**
     * Publishes this activity through GlobalFunction.activity and starts the Flurry session that
     * onStop ends.
     */
    public void onStart()
    {
        super.onStart();
        GlobalFunction.activity = this;
        GlobalFunction.startFlurry(this);
    }
    /**
     * While painting, back asks through popclose whether to leave. After donepaint it acts only
     * when the friend list is open, closing it, joining checked names into tags and reopening the
     * Facebook panel, like a tap outside the list; otherwise back does nothing, since the default
     * back handling is not called. listbg exists by then because donepaint builds it.
     */
    public void onBackPressed()
    {
        if(!isdone)
        {
            GlobalFunction.playSound(this, R.raw.sound_btn_clicked);
            popclose();
        }
        else if(listbg.getVisibility() == View.VISIBLE)
        {
            listbg.setVisibility(View.GONE);
            sidebar.setVisibility(View.GONE);
            // Checked names are joined with ", " and the trailing separator is cut at the last
            // index: for checks on X and Y the builder holds "X, Y, " and tags becomes "X, Y".
            // With nothing checked tags becomes empty.
            StringBuilder sb = new StringBuilder();
            for(int i=0; i<ischecked.length; i++)
            {
                if(ischecked[i])
                    sb.append(FBFriendlist.get(i).getFBFriendName()+", ");
                if(i == ischecked.length-1)
                {
                    if(sb.length()>0)
                        sb.replace(sb.length()-2, sb.length(), "");

                    tags = sb.toString();
                }
            }
            // Reopens the Facebook panel so the new tags appear in its tag box.
            donepopup(2);
        }
    }
    /**
     * Recycles every rendered filter bitmap; slot 0 is the scaled photo, so defaultbitmap is
     * recycled too and cannot be drawn afterwards.
     */
    public void onDestroy()
    {
        super.onDestroy();
        imageLoader.clearCache();
        for(int i=0; i<filteredimages.size(); i++)
            if(filteredimages.get(i) != null)
                filteredimages.get(i).recycle();
    }
    public void onStop()
    {
        super.onStop();
        GlobalFunction.endFlurry(this);
    }
    /**
     * Shake detection is registered only while painting; after donepaint a shake does nothing.
     */
    protected void onResume()
    {
        super.onResume();
        if(!isdone)
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
    }
    protected void onPause()
    {
        // Pairs with onResume so the accelerometer is not read while the screen is hidden.
        mSensorManager.unregisterListener(mSensorListener);
        super.onPause();
    }
    /**
     * Fetches the Facebook friend list, sorts it and opens the pick list; on any failure the task
     * cancels itself and onCancelled leads to the failure message.
     */
    private class GetFBFriendList extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // The static list is replaced here on the background thread; onPostExecute and the
                // adapter read it on the UI thread.
                FBFriendlist = WebServices.FetchFBFriendList(getApplicationContext());
                // The letter grouping below compares each name only with the one before it, so it
                // needs the comparator to keep names with the same first letter together.
                Collections.sort(FBFriendlist, new SortBasedOnName());
            }
            catch (Exception e)
            {
                fbfriendlist.cancel(true);
            }
            return null;
        }
        @Override
        protected void onPostExecute(final Void result)
        {
            Log.d("TEST", "UPLOAD-01");
            // Also reached from onCancelled, where only the failure message and the loading view
            // removal run.
            if(!fbfriendlist.isCancelled())
            {
                Log.d("TEST", "UPLOAD-02");
                // An empty list is treated as a failure and shows the same message as an error.
                if(FBFriendlist.size()>0)
                {
                    Log.d("TEST", "UPLOAD-02a");
                    friendlistlv.setAdapter(adapter);
                    sidebar.setVisibility(View.VISIBLE);
                    listbg.setVisibility(View.VISIBLE);
                    // The checked flags are sized to the list here, so the adapter and the tag
                    // code can index them by friend position.
                    ischecked = new boolean[FBFriendlist.size()];
                    Arrays.fill(ischecked, false);
                    // Once set, a later tap on the tag box shows this list again instead of
                    // fetching it anew.
                    isloaded=true;
                    Log.d("TEST", "UPLOAD-02b");
                    // Builds one letter per run of equal first letters: names starting A, A, B, D,
                    // D give A, B and D.
                    for(int i=0; i<FBFriendlist.size(); i++)
                    {
                        Log.d("TEST", "UPLOAD-02c");
                        String label=FBFriendlist.get(i).getFBFriendName();

                        // Assumes every name has at least one character.
                        char firstChar = label.toUpperCase().charAt(0);

                        if(i == 0)
                        {
                            Log.d("TEST", "UPLOAD-02d");
                            listchar.add(String.valueOf(firstChar));
                        }
                        else
                        {
                            Log.d("TEST", "UPLOAD-02e");
                            String preLabel = FBFriendlist.get(i-1).getFBFriendName();
                            char preFirstChar = preLabel.toUpperCase().charAt(0);

                            if (firstChar != preFirstChar)
                            {
                                Log.d("TEST", "UPLOAD-02f");
                                listchar.add(String.valueOf(firstChar));
                            }
                        }
                    }
                    Log.d("TEST", "UPLOAD-02g");
                    // Hands the letter list to the side bar shown next to the list.
                    sidebar.setarraylist(listchar);
                }
                else
                {
                    Log.d("TEST", "UPLOAD-FAIL-01");
                    GlobalFunction.ShowMessageLong("failed to retrieve and data from server", PaintLoseScene.this);
                }
            }
            else
            {
                Log.d("TEST", "UPLOAD-FAIL-02");
                GlobalFunction.ShowMessageLong("failed to retrieve and data from server", PaintLoseScene.this);
            }
            // Runs on every path of this method, so the loading view added before the fetch is
            // removed.
            GlobalFunction.RemoveLoadingScreen(rLayout);
        }

        // A task cancelled in the background gets onCancelled instead of onPostExecute, so the
        // failure branch above is reached from here.
        @Override
        protected void onCancelled()
        {
            onPostExecute(null);
        }
    }
    /**
     * Draws one row per friend with photo and name, shows a letter header on the first row of each
     * first-letter group, and marks checked friends through the row background read from
     * ischecked.
     */
    private class FriendListAdapter extends BaseAdapter implements SectionIndexer
    {
        private Activity activity;
        private LayoutInflater inf = null;
        private ImageLoader_Loader imageLoader;
        private int height;

        public FriendListAdapter(Activity friendsList)
        {
            activity = friendsList;
            inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = new ImageLoader_Loader(activity.getApplicationContext());
        }
        /**
         * Reads the shared static list, which GetFBFriendList sets before it attaches this
         * adapter.
         */
        public int getCount()
        {
            return FBFriendlist.size();
        }
        /**
         * Returns the position itself; item clicks use the position to index ischecked, not this
         * value.
         */
        public Object getItem(int position)
        {
            return position;
        }
        public long getItemId(int position)
        {
            return position;
        }
        /**
         * Reuses convertView when given. Header, background, photo and name are all set on each
         * call, because a recycled row keeps whatever an earlier friend left in it.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View vi=convertView;

            if(convertView==null)
                vi=inf.inflate(R.layout.listview_friendlist,parent, false);

            RelativeLayout bg = (RelativeLayout) vi.findViewById(R.id.fbfriendlistlvbg);
            // The row background's height sets the scale of the avatar, margins and header
            // padding: for a height of 120 the avatar is 90 by 90 with a 20 left margin and 15
            // elsewhere, and the name sits 30 down and 12 from the right.
            BitmapDrawable bd=(BitmapDrawable)activity.getResources().getDrawable(R.drawable.fb_list_bg_default);
            height = bd.getBitmap().getHeight();

            LinearLayout header = (LinearLayout) vi.findViewById(R.id.section);

            String label=FBFriendlist.get(position).getFBFriendName();
            char firstChar = label.toUpperCase().charAt(0);
            // A header shows on row 0 and on each row whose first letter differs from the row
            // above; those rows use the section backgrounds, the others the plain ones, each in a
            // checked or unchecked look.
            if(position == 0)
            {
                // Cleared first because a recycled header may already hold another row's letter.
                header.removeAllViews();
                setSection(header, label);
                header.setVisibility(View.VISIBLE);
                if(ischecked[position])
                    bg.setBackgroundResource(R.drawable.fb_list_bgsection_selected);
                else
                    bg.setBackgroundResource(R.drawable.fb_list_bgsection_default);
            }
            else
            {
                String preLabel = FBFriendlist.get(position-1).getFBFriendName();
                char preFirstChar = preLabel.toUpperCase().charAt(0);

                if (firstChar != preFirstChar)
                {
                    header.removeAllViews();
                    setSection(header, label);
                    header.setVisibility(View.VISIBLE);
                    if(ischecked[position])
                        bg.setBackgroundResource(R.drawable.fb_list_bgsection_selected);
                    else
                        bg.setBackgroundResource(R.drawable.fb_list_bgsection_default);
                }
                else
                {
                    header.setVisibility(View.GONE);
                    header.removeAllViews();
                    if(ischecked[position])
                        bg.setBackgroundResource(R.drawable.fb_list_bg_selected);
                    else
                        bg.setBackgroundResource(R.drawable.fb_list_bg_default);
                }
            }

            ImageView imageview = (ImageView) vi.findViewById(R.id.userimage);
            imageview.setBackgroundColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams imageviewparam = new RelativeLayout.LayoutParams(height*3/4,
                    height*3/4);
            imageviewparam.addRule(RelativeLayout.BELOW, R.id.section);
            imageviewparam.setMargins(height/6, height/8, height/8, height/8);
            imageview.setPadding(2, 2, 2, 2);
            imageview.setBackgroundColor(Color.BLACK);
            imageview.setLayoutParams(imageviewparam);
            // The photo is loaded by this adapter's own loader, separate from the activity's.
            imageLoader.DisplayImage(FBFriendlist.get(position).getFBFriendImageurl(), imageview);

            TextView usernametext = (TextView) vi.findViewById(R.id.username);
            usernametext.setText(FBFriendlist.get(position).getFBFriendName());
            usernametext.setTextColor(Color.BLACK);
            usernametext.setTextSize(20);
            RelativeLayout.LayoutParams usernametextparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            usernametextparam.addRule(RelativeLayout.RIGHT_OF, R.id.userimage);
            usernametextparam.addRule(RelativeLayout.BELOW, R.id.section);
            usernametextparam.topMargin = (height-(height/2))/2;
            usernametextparam.rightMargin = height/10;
            usernametext.setLayoutParams(usernametextparam);

            return vi;
        }
        /**
         * Adds the uppercased first letter as the header label. It uses the height field that
         * getView sets just before calling it, so it is valid only when called from there.
         */
        private void setSection(LinearLayout header, String label)
        {
            header.setBackgroundResource(R.drawable.fb_list_section);
            TextView text = new TextView(activity);
            text.setTextColor(Color.BLACK);
            text.setText("");
            text.setText(label.substring(0, 1).toUpperCase());
            text.setTextSize(20);
            text.setPadding(height/6, 0, 0, 0);
            text.setGravity(Gravity.CENTER_VERTICAL);
            header.addView(text);
        }
        /**
         * Maps a letter to the first friend whose uppercased name starts with it; '#' maps to row
         * 0 and a letter with no friend to -1. For names starting A, A, B, D, D, section 'B' gives
         * 2 and 'C' gives -1.
         */
        @Override
        public int getPositionForSection(int section)
        {
            if(section == '#')
            {
                return 0;
            }
            else
            {
                for(int j = 0;j<FBFriendlist.size();j++)
                {
                    String l = FBFriendlist.get(j).getFBFriendName();
                    char firstChar = l.toUpperCase().charAt(0);
                    if (firstChar == section)
                    {
                        return j;
                    }
                }
            }
            return -1;
        }
        /**
         * Every position reports section 0 and getSections returns null, so the letter-to-position
         * lookup above is the only part of the index that carries information.
         */
        @Override
        public int getSectionForPosition(int position)
        {
            return 0;
        }
        @Override
        public Object[] getSections()
        {
            return null;
        }
    }
    /**
     * Loads the owned tools from the server, waits for the friend's photo to appear in
     * contentimage, then scales it to fill the canvas and opens the tool categories. A failure in
     * the background closes the screen.
     */
    private class GetOwnedTools extends AsyncTask<Void, Void, Void>
    {
        /**
         * Cleared inside the wait loop once a drawable is found.
         */
        private volatile boolean needloop = true;
        private BitmapDrawable drawable;

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Index 8 of the stored user data is sent as the request argument.
                ownedtoolslist = WebServices.GetOwnedTools(GlobalFunction.RetrieveUserData(PaintLoseScene.this)[8]);

                // Eleven slots, one per fxlabel entry and filter tile; ToolsBarMode's third filter
                // page and fxapply both index into them.
                for(int i=0; i<11; i++)
                {
                    filteredimages.add(null);
                }
                // wait until the image loader has put the friend's picture into contentimage;
                // reading the volatile needloop on each pass makes the view be read anew
                while(needloop)
                {
                    // The cast assumes the loader sets a BitmapDrawable. The loop has no time
                    // limit, so it ends only when a drawable appears or an exception is thrown.
                    drawable = (BitmapDrawable)contentimage.getDrawable();
                    if(drawable != null)
                    {
                        defaultbitmap = drawable.getBitmap();
                        needloop = !needloop;
                    }
                }
            }
            catch (Exception e)
            {
                // cancelled, so onPostExecute does not scale a photo that never came
                getownedtools.cancel(true);
                // Closes the screen when the tools or the photo cannot be had.
                finish();
            }
            return null;
        }
        @Override
        protected void onPostExecute(final Void result)
        {
            // Scales the photo to cover contentimage and shifts it so its middle shows.
            if(!getownedtools.isCancelled())
            {
                Bitmap bitmap;

                // A taller-than-wide photo is scaled to the view width and moved up by half its
                // overflow: 600 by 900 in a 400 by 500 view becomes 400 by 600 and moves up 50.
                // Otherwise it is scaled to the view height and moved left: 900 by 600 becomes 750
                // by 500 and moves left 175, and a square 600 by 600 becomes 500 by 500 and moves
                // left 50.
                if(defaultbitmap.getWidth()<defaultbitmap.getHeight())
                {
                    bitmap = Bitmap.createScaledBitmap(defaultbitmap, contentimage.getWidth(), contentimage.getWidth()*defaultbitmap.getHeight()/defaultbitmap.getWidth(), true);
                    // The overflow is halved in int arithmetic before conversion, so an odd
                    // overflow of 101 moves by 50.
                    defaultmatrix.postTranslate(0f, -((bitmap.getHeight()-contentimage.getHeight())/2));
                }
                else
                {
                    bitmap = Bitmap.createScaledBitmap(defaultbitmap, contentimage.getHeight()*defaultbitmap.getWidth()/defaultbitmap.getHeight(), contentimage.getHeight(), true);
                    defaultmatrix.postTranslate(-((bitmap.getWidth()-contentimage.getWidth())/2), 0f);
                }

                defaultbitmap = bitmap;
                contentimage.setImageBitmap(defaultbitmap);
                // GPUImage keeps this scaled copy as the filter source, so filters work on the
                // photo alone and not on stickers or slide frames.
                gpuimage.setImage(defaultbitmap);

                contentimage.setImageMatrix(defaultmatrix);
                // Slot 0 is the unfiltered photo, matching filter tile 0.
                filteredimages.set(0, defaultbitmap);
                // Fills the pager with the category tiles, which needs ownedtoolslist from the
                // background step.
                ToolsBarMode(1, 0);
                GlobalFunction.RemoveLoadingScreen(rLayout);
                // The filter button gets its active look and the pager can now be swiped.
                action2btn.setBackgroundResource(R.drawable.paint_action_2_default);
                toolspager.setPagingEnabled(true);

                // Help returns once the user has left through the close dialog five times, and the
                // count starts over.
                if(GlobalFunction.RetrievePaintHelpTimes(PaintLoseScene.this)>=5)
                {
                    helplayout();
                    GlobalFunction.SavePaintHelpTimes(PaintLoseScene.this, 0);
                }
            }
            else
            {
                // A cancelled run is replaced by a fresh task that fetches and waits again.
                getownedtools = new GetOwnedTools();
                getownedtools.execute();
            }
        }
    }

    /**
     * Puts a Drawing overlay over the canvas for the marker. The overlay sits at the top of
     * rLayout, so its height adds the header height to reach the photo's bottom, and the header is
     * raised above it to stay visible and usable. Its drawing cache is enabled because leaving
     * draw mode turns that cache into a sticker.
     */
    private void startdrawing()
    {
        // Starts with the first brush size and colour, matching the tiles ToolsBarMode marks as
        // selected.
        drawing = new Drawing(PaintLoseScene.this, contentimage.getWidth(), contentimage.getHeight(), brushsize[0], brushcolor[0], 1);
        drawing.setDrawingCacheEnabled(true);
        RelativeLayout.LayoutParams drawingparam = new RelativeLayout.LayoutParams(
                contentimage.getWidth(),
                contentimage.getHeight() + profileheader.getHeight());
        drawingparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rLayout.addView(drawing, drawingparam);
        isdrawing = true;
        profileheader.bringToFront();
    }

    /**
     * Adds a sticker from the drawable named res at a random spot in patternframe, gives it the
     * next id and an unselected flag, and attaches the touch handling that selects it, moves and
     * resizes it and passes it the rotation.
     */
    private void createnewpattern(String res)
    {
        // getIdentifier returns 0 for an unknown name and getDrawable then throws, so res must
        // name an existing drawable.
        BitmapDrawable image = (BitmapDrawable)getResources().getDrawable(getResources().getIdentifier(res, "drawable", getPackageName()));
        int width = image.getBitmap().getWidth();
        int height = image.getBitmap().getHeight();

        CustomView pattern = new CustomView(PaintLoseScene.this);
        pattern.setId(startingnumber);
        pattern.setImageDrawable(image);
        pattern.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // size is the longer side, so the square box fits the drawable in either orientation.
        if(width>height)
            size = width;
        else
            size = height;

        // The ten named drawables get a box of three times size with size padding, the others one
        // and a half times size with size/4 padding. Both leave a size by size inner area: for
        // size 80 that is 240 minus 160, or 120 minus 40, so the named ones differ only by a wider
        // empty border.
        if(res.equals("tools_stencils_10")||res.equals("tools_stencils_12")||res.equals("tools_moustache_6")||res.equals("tools_firstaid_7")||
        res.equals("tools_firstaid_8")||res.equals("tools_firstaid_15")||res.equals("tools_nose_3")||res.equals("tools_nose_6")||
        res.equals("tools_nose_8")||res.equals("tools_nose_15"))
        {
            pattern.setPadding(size, size, size, size);
            patternparam = new RelativeLayout.LayoutParams(
                    size*3,
                    size*3);
            // These become the sticker's base size, which touches multiply by mScaleFactor.
            viewheight = viewwidth = size*3;
        }
        else
        {
            pattern.setPadding(size/4, size/4, size/4, size/4);
            patternparam = new RelativeLayout.LayoutParams(
                    size*3/2,
                    size*3/2);
            viewheight = viewwidth = size*3/2;
        }

        pattern.setWidth(viewwidth);
        pattern.setHeight(viewheight);

        Random random = new Random();

        // Random offsets from 0 to half the canvas size: a 400 wide canvas gives nextInt(300 - 100
        // + 1), so 0 to 200.
        int rx=random.nextInt((contentimage.getWidth()*3/4 -contentimage.getWidth()/4)+1)+0;
        int ry=random.nextInt((contentimage.getHeight()*3/4 -contentimage.getHeight()/4)+1)+0;

        patternparam.setMargins(rx, ry, 0, 0);
        pattern.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // Only a selected sticker reacts to gestures; on another sticker the first touch
                // just selects it when the finger lifts.
                if(isselected.get(view.getId()-1001))
                {
                    // All three detectors see each event, and their listeners change the shared
                    // fields read right after.
                    mScaleDetector.onTouchEvent(event);
                    mRotateDetector.onTouchEvent(event);
                    mMoveDetector.onTouchEvent(event);

                    CustomView imageview = (CustomView) view;

                    // Writes the shared gesture state into the sticker so it keeps its own copy
                    // for when it is selected again.
                    imageview.setmRotationDegrees(mRotationDegrees);
                    imageview.setmFocusX(mFocusX);
                    imageview.setmFocusY(mFocusY);
                    imageview.setmScaleFactor(mScaleFactor);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            view.getLayoutParams();

                    // Margins move by the current focus offsets. The negative right and bottom
                    // margins let the view run past the frame's edge instead of being squeezed by
                    // RelativeLayout.
                    layoutParams.leftMargin = (int) (layoutParams.leftMargin + (mFocusX));
                    layoutParams.topMargin = (int) (layoutParams.topMargin + (mFocusY));
                    layoutParams.rightMargin = -view.getWidth();
                    layoutParams.bottomMargin = -view.getHeight();
                    // Size is the base size times the scale: a 120 pixel base at scale 1.5 becomes
                    // 180.
                    layoutParams.width = (int) (viewwidth * mScaleFactor);
                    layoutParams.height = (int) (viewheight * mScaleFactor);

                    view.setLayoutParams(layoutParams);
                    view.invalidate();
                }

                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_UP:
                        if (!isselected.get(view.getId()-1001))
                        {
                            // Clears every flag and border in index order, relying on ids from
                            // 1001 matching the list, then flags and borders this sticker.
                            for(int i=0; i<isselected.size(); i++)
                            {
                                isselected.set(i, false);
                                rLayout.findViewById(i+1001).setBackgroundDrawable(null);
                            }

                            selectedid = view.getId();
                            isselected.set(view.getId()-1001, true);
                            view.setBackgroundResource(R.drawable.border);

                            CustomView imageview = (CustomView) view;

                            // Loading this sticker's stored values makes the next gesture continue
                            // from where it was left, not from the last sticker's values.
                            mRotationDegrees = imageview.getmRotationDegrees();
                            mFocusX = imageview.getmFocusX();
                            mFocusY = imageview.getmFocusY();
                            mScaleFactor = imageview.getmScaleFactor();
                            // Pattern stickers are square, so the stored width serves for both
                            // sides.
                            viewwidth = viewheight = imageview.getwidth();
                        }
                        break;
                }
                // Returning true keeps this sticker receiving the whole gesture.
                return true;
            }
        });

        patternframe.addView(pattern, patternparam);
        // The new flag lands at index startingnumber minus 1001, which keeps the id-to-index rule.
        isselected.add(false);
        startingnumber++;

        // Gives the remove-last button its active look now that there is a sticker to remove.
        action4btn.setBackgroundDrawable(GlobalFunction.backgroundselector(this,
                R.drawable.paint_action_4_default,
                R.drawable.paint_action_4_selected));
    }

    /**
     * Turns the cropped marker drawing in bitmap into a sticker with the same selection and
     * gesture handling as createnewpattern, but sized exactly to the bitmap with no padding and
     * kept rectangular.
     */
    private void createnewpatterndrawing()
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        CustomView pattern = new CustomView(PaintLoseScene.this);
        pattern.setId(startingnumber);
        pattern.setImageBitmap(bitmap);
        pattern.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams patternparam = new RelativeLayout.LayoutParams(
                width,
                height);

        viewwidth = width;
        viewheight = height;

        pattern.setPadding(0, 0, 0, 0);
        pattern.setWidth(viewwidth);
        pattern.setHeight(viewheight);

        // The offsets come from GlobalFunction.leftmargin and topmargin; the header height is
        // taken off the top because the Drawing overlay begins at the top of rLayout while
        // patternframe begins below the header.
        patternparam.setMargins(GlobalFunction.leftmargin, GlobalFunction.topmargin-profileheader.getHeight(), 0, 0);
        pattern.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                if(isselected.get(view.getId()-1001))
                {
                    mScaleDetector.onTouchEvent(event);
                    mRotateDetector.onTouchEvent(event);
                    mMoveDetector.onTouchEvent(event);

                    CustomView imageview = (CustomView) view;

                    imageview.setmRotationDegrees(mRotationDegrees);
                    imageview.setmFocusX(mFocusX);
                    imageview.setmFocusY(mFocusY);
                    imageview.setmScaleFactor(mScaleFactor);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            view.getLayoutParams();

                    layoutParams.leftMargin = (int) (layoutParams.leftMargin + (mFocusX));
                    layoutParams.topMargin = (int) (layoutParams.topMargin + (mFocusY));
                    layoutParams.rightMargin = -view.getWidth();
                    layoutParams.bottomMargin = -view.getHeight();
                    layoutParams.width = (int) (viewwidth * mScaleFactor);
                    layoutParams.height = (int) (viewheight * mScaleFactor);

                    view.setLayoutParams(layoutParams);
                    view.invalidate();
                }

                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_UP:
                        if (!isselected.get(view.getId()-1001))
                        {
                            for(int i=0; i<isselected.size(); i++)
                            {
                                isselected.set(i, false);
                                rLayout.findViewById(i+1001).setBackgroundDrawable(null);
                            }

                            selectedid = view.getId();
                            isselected.set(view.getId()-1001, true);
                            view.setBackgroundResource(R.drawable.border);

                            CustomView imageview = (CustomView) view;

                            mRotationDegrees = imageview.getmRotationDegrees();
                            mFocusX = imageview.getmFocusX();
                            mFocusY = imageview.getmFocusY();
                            mScaleFactor = imageview.getmScaleFactor();
                            viewwidth = imageview.getwidth();
                            // Drawing stickers keep separate width and height, unlike the square
                            // pattern stickers.
                            viewheight = imageview.getheight();
                        }
                        break;
                }
                return true;
            }
        });

        patternframe.addView(pattern, patternparam);
        isselected.add(false);
        startingnumber++;

        action4btn.setBackgroundDrawable(GlobalFunction.backgroundselector(this,
                R.drawable.paint_action_4_default,
                R.drawable.paint_action_4_selected));
    }

    /**
     * Builds the grey top bar with id 10: a coin button opening CoinScene, the coin count from
     * user data index 9, and a close button that asks through popclose. Its height is the button
     * height plus the 20 and 10 pixel paddings.
     */
    private void header()
    {
        BitmapDrawable btnbd=(BitmapDrawable) getResources().getDrawable(R.drawable.profile_coins_btn);
        int btnheight = btnbd.getBitmap().getHeight();

        profileheader = new RelativeLayout(this);
        // Id 10 is what the canvas, slide frame and sticker frame are placed below.
        profileheader.setId(10);
        profileheader.setBackgroundColor(Color.GRAY);
        profileheader.setPadding(0, 20, 0, 10);

        RelativeLayout.LayoutParams profileheaderparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                btnheight+30);

        ImageButton addcoinbtn = new ImageButton(this);
        addcoinbtn.setId(11);
        addcoinbtn.setBackgroundResource(R.drawable.profile_coins_btn);

        RelativeLayout.LayoutParams addcoinbtnparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addcoinbtnparam.setMargins(20, 0, 0, 0);
        addcoinbtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                Intent intent = new Intent(PaintLoseScene.this, CoinScene.class);
                startActivity(intent);
            }
        });

        TextView cointext = new TextView(this);
        cointext.setText(GlobalFunction.RetrieveUserData(this)[9]+" coin(s)");
        cointext.setTextColor(Color.WHITE);
        cointext.setTextSize(20);
        cointext.setTypeface(null, Typeface.BOLD);
        cointext.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams cointextparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        cointextparam.addRule(RelativeLayout.RIGHT_OF, 11);
        cointextparam.setMargins(15, 0, 0, 0);

        ImageButton closebtn = new ImageButton(this);
        closebtn.setBackgroundResource(R.drawable.tools_zoom_close_btn);

        RelativeLayout.LayoutParams closebtnparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        closebtnparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closebtnparam.setMargins(0, 0, 20, 0);
        closebtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                popclose();
            }
        });
        profileheader.addView(addcoinbtn, addcoinbtnparam);
        profileheader.addView(cointext, cointextparam);
        profileheader.addView(closebtn, closebtnparam);
        rLayout.addView(profileheader, profileheaderparam);
    }

    /**
     * Sizes the canvas from what is left of the screen height and gives it the slide's aspect
     * ratio, then stacks photo, slide frame and sticker frame at that size below the header.
     */
    private void content()
    {
        BitmapDrawable btnbd=(BitmapDrawable) getResources().getDrawable(R.drawable.profile_coins_btn);
        int btnheight = btnbd.getBitmap().getHeight();

        BitmapDrawable toolbd=(BitmapDrawable) getResources().getDrawable(R.drawable.paint_tools_default_bg);
        int toolheight = toolbd.getBitmap().getHeight();

        BitmapDrawable actionbd=(BitmapDrawable) getResources().getDrawable(R.drawable.paint_action_1_default);
        int actionheight = actionbd.getBitmap().getHeight();

        BitmapDrawable slidebd=(BitmapDrawable) getResources().getDrawable(R.drawable.tools_slides_1);
        int slidewidth = slidebd.getBitmap().getWidth();
        int slideheight = slidebd.getBitmap().getHeight();

        // The height left after the header (button plus 30), the tools area (tool height plus a
        // fifth) and the action bar: a 1280 screen with 60, 150 and 100 gives 1280 - 90 - 180 -
        // 100 = 910. The width keeps the slide's ratio, so a 480 by 640 slide gives 910 * 480 /
        // 640 = 682.
        int height = screen.heightPixels-btnheight-30-toolheight-(toolheight/5)-actionheight;
        int width = height*slidewidth/slideheight;

        content = new RelativeLayout(this);
        content.setId(1);
        content.setBackgroundColor(Color.GRAY);
        RelativeLayout.LayoutParams contentparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentparam.addRule(RelativeLayout.BELOW, 10);

        contentimage = new ImageView(this);
        // MATRIX scale type lets GetOwnedTools and the slide gestures place the photo with a
        // matrix.
        contentimage.setScaleType(ImageView.ScaleType.MATRIX);
        RelativeLayout.LayoutParams contentimageparam = new RelativeLayout.LayoutParams(
                width,
                height);
        contentimageparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Loads asynchronously; GetOwnedTools polls contentimage until the result arrives.
        imageLoader.DisplayImage(bundle.getString("friendimage"), contentimage);

        customimage = new ImageView(this);
        customimage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams customimageparam = new RelativeLayout.LayoutParams(
                width,
                height);
        customimageparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        customimageparam.addRule(RelativeLayout.BELOW, 10);

        patternframe = new RelativeLayout(this);
        RelativeLayout.LayoutParams patternframeparam = new RelativeLayout.LayoutParams(
                width,
                height);
        patternframeparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        patternframeparam.addRule(RelativeLayout.BELOW, 10);

        // Added in this order so the slide frame draws above the photo and the stickers above
        // both.
        content.addView(contentimage, contentimageparam);
        rLayout.addView(content, contentparam);
        rLayout.addView(customimage, customimageparam);
        rLayout.addView(patternframe, patternframeparam);
    }

    /**
     * Builds the tools area with id 2 below the canvas: a pager with a circle indicator, the three
     * page containers that ToolsBarMode fills, and a hidden container with id 6 for the marker
     * size buttons.
     */
    private void tools()
    {
        BitmapDrawable toolbd=(BitmapDrawable) getResources().getDrawable(R.drawable.paint_action_2_bg);
        int toolheight = toolbd.getBitmap().getHeight();

        toolscontent = new RelativeLayout(this);
        toolscontent.setId(2);
        RelativeLayout.LayoutParams toolscontentparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                toolheight + (toolheight/5));
        toolscontentparam.addRule(RelativeLayout.BELOW, 1);
        toolscontentparam.addRule(RelativeLayout.CENTER_IN_PARENT);

        toolspager = new CustomViewPager(this);
        toolspager.setId(8);
        // No mode builds more than three pages, so a limit of three keeps every page alive while
        // swiping.
        toolspager.setOffscreenPageLimit(3);
        toolspager.setPagingEnabled(false);
        RelativeLayout.LayoutParams toolspagerparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                toolheight);

        circleindicator = new CirclePageIndicator(this);
        RelativeLayout.LayoutParams circleindicatorparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        circleindicatorparam.addRule(RelativeLayout.BELOW, 8);
        circleindicatorparam.setMargins(0, 5, 0, 0);
        indicatoradapter = new PagerIndicatorAdapter(getSupportFragmentManager());
        toolspager.setAdapter(indicatoradapter);
        circleindicator.setViewPager(toolspager);

        toolscontent.addView(toolspager, toolspagerparam);
        toolscontent.addView(circleindicator, circleindicatorparam);

        rLayout.addView(toolscontent, toolscontentparam);

        viewpagingparam1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        viewpagingparam2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        viewpagingparam2.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // These containers are reused by each ToolsBarMode call, which empties them before
        // refilling.
        viewpaging1 = new RelativeLayout(this);
        viewpaging1.setLayoutParams(viewpagingparam2);
        viewpaging2 = new RelativeLayout(this);
        viewpaging2.setLayoutParams(viewpagingparam2);
        viewpaging3 = new RelativeLayout(this);
        viewpaging3.setLayoutParams(viewpagingparam1);

        // Id 6 is looked up later to add, clear and show the marker size buttons.
        RelativeLayout markerpointerbg = new RelativeLayout(this);
        markerpointerbg.setId(6);
        markerpointerbg.setVisibility(View.GONE);

        RelativeLayout.LayoutParams markerpointerbgparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        markerpointerbgparam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        toolscontent.addView(markerpointerbg, markerpointerbgparam);
    }

    /**
     * Builds the action bar with id 3 below the tools area; the buttons sit in a row through
     * RIGHT_OF rules on ids 31 to 35. The first two switch between tool categories and filters,
     * closing any open drawing into a sticker; the next three act on the drawing or the stickers;
     * the last opens the done dialog.
     */
    private void action()
    {
        action = new RelativeLayout(this);
        action.setId(3);
        RelativeLayout.LayoutParams actionparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        actionparam.addRule(RelativeLayout.BELOW, 2);
        actionparam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        action1btn = new ImageButton(this);
        action1btn.setId(31);
        action1btn.setBackgroundResource(R.drawable.paint_action_1_selected);
        RelativeLayout.LayoutParams action1btnparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        action1btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                // Detaches the slide pan listener so touches on the photo stop moving it; the
                // slide frame itself stays.
                contentimage.setOnTouchListener(null);
                selectedid = 0;
                // Deselects every sticker so none keeps its border or reacts to gestures.
                for(int i=0; i<isselected.size(); i++)
                {
                    isselected.set(i, false);
                    patternframe.findViewById(i+1001).setBackgroundDrawable(null);
                }

                // Without a drawing this just switches the button looks and shows the categories.
                if(!isdrawing)
                {
                    action1btn.setBackgroundResource(R.drawable.paint_action_1_selected);
                    action2btn.setBackgroundResource(R.drawable.paint_action_2_default);
                    action3btn.setBackgroundResource(R.drawable.paint_action_3_disabled);
                    ToolsBarMode(1, 0);
                }
                else
                {
                    action3btn.setBackgroundResource(R.drawable.paint_action_3_disabled);
                    action4btn.setBackgroundDrawable(GlobalFunction.backgroundselector(PaintLoseScene.this,
                            R.drawable.paint_action_4_default,
                            R.drawable.paint_action_4_selected));
                    action5btn.setBackgroundDrawable(GlobalFunction.backgroundselector(PaintLoseScene.this,
                            R.drawable.paint_action_5_default,
                            R.drawable.paint_action_5_selected));

                    // Leaving draw mode turns the drawing cache into a sticker when
                    // getFilteredBitmap returns a bitmap; a null result adds nothing.
                    bitmap = GlobalFunction.getFilteredBitmap(drawing.getDrawingCache());

                    if(bitmap != null)
                        createnewpatterndrawing();

                    // The overlay and the size buttons are removed on both buttons' closing paths,
                    // so isdrawing and the screen stay in step.
                    isdrawing = false;
                    rLayout.removeView(drawing);
                    RelativeLayout markerpointerbg = (RelativeLayout) toolscontent.findViewById(6);
                    markerpointerbg.removeAllViews();
                    toolscontent.findViewById(6).setVisibility(View.GONE);

                    ToolsBarMode(1, 0);
                }
            }
        });

        action2btn = new ImageButton(this);
        action2btn.setId(32);
        action2btn.setBackgroundResource(R.drawable.paint_action_2_disabled);
        RelativeLayout.LayoutParams action2btnparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        action2btnparam.addRule(RelativeLayout.RIGHT_OF, 31);
        action2btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                selectedid = 0;
                for(int i=0; i<isselected.size(); i++)
                {
                    isselected.set(i, false);
                    patternframe.findViewById(i+1001).setBackgroundDrawable(null);
                }

                if(!isdrawing)
                {
                    action1btn.setBackgroundResource(R.drawable.paint_action_1_default);
                    action2btn.setBackgroundResource(R.drawable.paint_action_2_selected);

                    // Mode 2 fills the pager with the filter tiles.
                    ToolsBarMode(2, 0);
                }
                else
                {
                    action4btn.setBackgroundDrawable(GlobalFunction.backgroundselector(PaintLoseScene.this,
                            R.drawable.paint_action_4_default,
                            R.drawable.paint_action_4_selected));
                    action5btn.setBackgroundDrawable(GlobalFunction.backgroundselector(PaintLoseScene.this,
                            R.drawable.paint_action_5_default,
                            R.drawable.paint_action_5_selected));

                    bitmap = GlobalFunction.getFilteredBitmap(drawing.getDrawingCache());

                    if(bitmap != null)
                        createnewpatterndrawing();

                    isdrawing = false;
                    rLayout.removeView(drawing);
                    RelativeLayout markerpointerbg = (RelativeLayout) toolscontent.findViewById(6);
                    markerpointerbg.removeAllViews();
                    toolscontent.findViewById(6).setVisibility(View.GONE);
                    ToolsBarMode(2, 0);
                }
            }
        });

        action3btn = new ImageButton(this);
        action3btn.setId(33);
        action3btn.setBackgroundResource(R.drawable.paint_action_3_disabled);
        RelativeLayout.LayoutParams action3btnparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        action3btnparam.addRule(RelativeLayout.RIGHT_OF, 32);
        action3btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                // Acts only while drawing: puts the drawing in state 0 and gives this button the
                // selected look; tapping a colour tile sets state 1 and moves the selected look
                // back to the first button.
                if(isdrawing)
                {
                    drawing.setState(0);
                    action1btn.setBackgroundResource(R.drawable.paint_action_1_default);
                    action3btn.setBackgroundResource(R.drawable.paint_action_3_selected);
                }
            }
        });

        action4btn = new ImageButton(this);
        action4btn.setId(34);
        action4btn.setBackgroundDrawable(GlobalFunction.backgroundselector(this,
                R.drawable.paint_action_4_default,
                R.drawable.paint_action_4_selected));
        RelativeLayout.LayoutParams action4btnparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        action4btnparam.addRule(RelativeLayout.RIGHT_OF, 33);
        action4btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                if(!isdrawing)
                {
                    // Removes the newest sticker, whose id is 1000 plus the list size: with three
                    // stickers, 1003 goes and the next id becomes 1003 again. The selection is
                    // cleared when that sticker was the selected one.
                    if(isselected.size()>0)
                    {
                        patternframe.removeView(patternframe.findViewById(isselected.size()+1000));
                        if((selectedid-1001) == (isselected.size()-1))
                            selectedid = 0;
                        isselected.remove(isselected.size()-1);
                        startingnumber = startingnumber - 1;
                        action4btn.setBackgroundDrawable(GlobalFunction.backgroundselector(PaintLoseScene.this,
                                R.drawable.paint_action_4_default,
                                R.drawable.paint_action_4_selected));
                    }
                    else
                        action4btn.setBackgroundResource(R.drawable.paint_action_4_default);
                }
                else
                {
                    // While drawing, the button calls onClickUndo on the Drawing instead.
                    drawing.onClickUndo();
                }
            }
        });

        action5btn = new ImageButton(this);
        action5btn.setId(35);
        action5btn.setBackgroundDrawable(GlobalFunction.backgroundselector(this,
                R.drawable.paint_action_5_default,
                R.drawable.paint_action_5_selected));
        RelativeLayout.LayoutParams action5btnparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        action5btnparam.addRule(RelativeLayout.RIGHT_OF, 34);
        action5btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                // Deletes the selected sticker when not drawing. A true flag at index i means
                // selectedid is 1001 + i; with 1001 to 1004 and 1002 deleted, 1003 becomes 1002
                // and 1004 becomes 1003, and startingnumber drops from 1005 to 1004.
                for(int i=0; i<isselected.size(); i++)
                    if(!isdrawing&&isselected.get(i))
                    {
                        patternframe.removeView(patternframe.findViewById(selectedid));
                        isselected.remove(i);

                        // shift the ids of the following patterns down by one
                        for(int id=selectedid; patternframe.findViewById(id+1) != null; id++)
                            patternframe.findViewById(id+1).setId(id);

                        selectedid = 0;
                        startingnumber = startingnumber - 1;

                        // With no stickers left, the remove-last button gets its plain look.
                        if(isselected.size()<=0)
                            action4btn.setBackgroundResource(R.drawable.paint_action_4_default);
                        break;
                    }
            }
        });

        ImageButton action6btn = new ImageButton(this);
        action6btn.setBackgroundResource(R.drawable.paint_action_6);
        RelativeLayout.LayoutParams action6btnparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        action6btnparam.addRule(RelativeLayout.RIGHT_OF, 35);
        action6btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                // Opens the dialog that confirms finishing the painting.
                popdone();
            }
        });

        action.addView(action1btn, action1btnparam);
        action.addView(action2btn, action2btnparam);
        action.addView(action3btn, action3btnparam);
        action.addView(action4btn, action4btnparam);
        action.addView(action5btn, action5btnparam);
        action.addView(action6btn, action6btnparam);

        rLayout.addView(action, actionparam);
    }

    /**
     * Rebuilds the tool pager. Mode 1 shows the category tiles for category 0, marker sizes and
     * colours for 1, slides for 9, and a sticker category's 15 items otherwise; mode 2 shows the
     * eleven filter tiles. Each call first returns to page one and empties the page list and
     * containers, adds a container to the list once it holds its last tile, and passes the list to
     * the adapter.
     */
    private void ToolsBarMode(int mode, int toolscategory)
    {
        BitmapDrawable toolbd=(BitmapDrawable) getResources().getDrawable(R.drawable.paint_tools_default_bg);
        // The category tile background sets tile sizes in all modes.
        int toolwidth = toolbd.getBitmap().getWidth();
        int toolheight = toolbd.getBitmap().getHeight();

        // Returning to page one first keeps the pager off a page the new set may not have.
        toolspager.setCurrentItem(0);
        views.clear();
        viewpaging1.removeAllViews();
        viewpaging2.removeAllViews();
        viewpaging3.removeAllViews();

        if(mode == 1)
        {
            if(toolscategory == 0)
            {
                viewpaging1.setBackgroundColor(Color.BLACK);
                viewpaging2.setBackgroundColor(Color.BLACK);
                // Nine tiles with ids 101 to 109, each placed right of the id before it; the first
                // points at 100, finds no sibling and sits at the left.
                for(int i=0; i<toolscatres.length; i++)
                {
                    RelativeLayout toolscat = new RelativeLayout(this);
                    toolscat.setId(i+101);
                    toolscat.setBackgroundResource(R.drawable.paint_tools_default_bg);
                    RelativeLayout.LayoutParams toolscatparam = new RelativeLayout.LayoutParams(
                            toolwidth,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    toolscatparam.addRule(RelativeLayout.RIGHT_OF, i+100);

                    // A tile is active when some owned tool id equals its category number, tile id
                    // minus 100. At the last owned tool without a match the tile is dimmed and
                    // left without a listener; with an empty owned list the loop does not run, so
                    // tiles get neither.
                    for(int j=0; j<ownedtoolslist.size(); j++)
                    {
                        if(Integer.parseInt(ownedtoolslist.get(j).getId()) == (toolscat.getId() - 100))
                        {
                            toolscat.setOnTouchListener(new OnTouchListener()
                            {
                                public boolean onTouch(final View arg0, final MotionEvent arg1)
                                {
                                    switch(arg1.getAction() & MotionEvent.ACTION_MASK)
                                    {
                                        case MotionEvent.ACTION_UP:
                                            GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                                            // Reopens the bar with the touched tile's category.
                                            ToolsBarMode(1, arg0.getId()-100);
                                            break;
                                    }
                                    return true;
                                }
                            });
                            break;
                        }
                        else if(j==ownedtoolslist.size()-1)
                        {
                            // category not owned: dim it and leave it untouchable
                            toolscat.setOnTouchListener(null);
                            // A zero-length animation that keeps its end state fixes the tile at
                            // half opacity.
                            AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
                            alpha.setDuration(0);
                            alpha.setFillAfter(true);
                            toolscat.startAnimation(alpha);
                        }
                    }

                    ImageView toolscatimage = new ImageView(this);
                    toolscatimage.setImageResource(toolscatres[i]);

                    RelativeLayout.LayoutParams toolscatimageparam = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    toolscatimageparam.addRule(RelativeLayout.CENTER_IN_PARENT);

                    TextView toolscattext = new TextView(this);
                    toolscattext.setText(toolscatlabel[i]);
                    toolscattext.setTextColor(Color.BLACK);
                    toolscattext.setTextSize(8);
                    toolscattext.setTypeface(null, Typeface.BOLD);
                    toolscattext.setGravity(Gravity.CENTER);

                    RelativeLayout.LayoutParams toolscattextparam = new RelativeLayout.LayoutParams(
                            toolwidth - 4,
                            toolheight / 3);
                    toolscattextparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    toolscat.addView(toolscatimage, toolscatimageparam);
                    toolscat.addView(toolscattext, toolscattextparam);

                    // Tiles 0 to 5 fill the first page and 6 to 8 the second.
                    if(i<6)
                    {
                        viewpaging1.addView(toolscat, toolscatparam);
                        if(i == 5)
                            views.add(viewpaging1);
                    }
                    else
                    {
                        viewpaging2.addView(toolscat, toolscatparam);
                        if(i == toolscatres.length-1)
                            views.add(viewpaging2);
                    }
                }
                indicatoradapter.setView(views);
                indicatoradapter.notifyDataSetChanged();
                circleindicator.notifyDataSetChanged();
            }
            else if(toolscategory == 1)
            {
                // Entering marker mode from outside draw mode deselects the stickers, starts the
                // overlay and gives the delete-selected button its disabled look; while already
                // drawing, only the tiles are rebuilt.
                if(!isdrawing)
                {
                    action3btn.setBackgroundResource(R.drawable.paint_action_3_default);
                    selectedid = 0;
                    for(int i=0; i<isselected.size(); i++)
                    {
                        isselected.set(i, false);
                        patternframe.findViewById(i+1001).setBackgroundDrawable(null);
                    }
                    startdrawing();
                    action5btn.setBackgroundResource(R.drawable.paint_action_5_disabled);
                }

                // Six size buttons with ids 221 to 226 go into container 6 under the pager, the
                // first marked selected to match the starting brush.
                for(int j=0; j<6; j++)
                {
                    ImageView markersize = new ImageView(this);
                    markersize.setId(j+221);
                    if(j==0)
                        markersize.setBackgroundResource(R.drawable.paint_markersize_bg_selected);
                    else
                        markersize.setBackgroundResource(R.drawable.paint_markersize_bg_default);

                    markersize.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    markersize.setImageResource(getResources().getIdentifier("paint_markersize_"+(j+1), "drawable", getPackageName()));

                    RelativeLayout.LayoutParams markersizeparam = new RelativeLayout.LayoutParams(
                            toolwidth,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    markersizeparam.addRule(RelativeLayout.RIGHT_OF, j+220);

                    markersize.setOnTouchListener(new OnTouchListener()
                    {
                        public boolean onTouch(final View arg0, final MotionEvent arg1)
                        {
                            switch(arg1.getAction() & MotionEvent.ACTION_MASK)
                            {
                                case MotionEvent.ACTION_UP:
                                    // Marks the touched button, resets the other five, and sets
                                    // the brush from brushsize by id: id 223 gives size 12.
                                    for(int k=0; k<6; k++)
                                    {
                                        if ((arg0.getId() - 221) == k)
                                            arg0.setBackgroundResource(R.drawable.paint_markersize_bg_selected);
                                        else
                                        {
                                            RelativeLayout markerpointerbg = (RelativeLayout) toolscontent.findViewById(6);
                                            markerpointerbg.findViewById(k + 221).setBackgroundResource(R.drawable.paint_markersize_bg_default);
                                        }
                                    }
                                    drawing.setSize(brushsize[arg0.getId()-221]);
                                    break;
                            }
                            return true;
                        }
                    });

                    RelativeLayout markerpointerbg = (RelativeLayout) toolscontent.findViewById(6);
                    markerpointerbg.addView(markersize, markersizeparam);
                    toolscontent.findViewById(6).setVisibility(View.VISIBLE);
                }

                BitmapDrawable markerbd=(BitmapDrawable) getResources().getDrawable(R.drawable.paint_markercolor_bg_default);
                int markerwidth = markerbd.getBitmap().getWidth();
                int markerheight = markerbd.getBitmap().getHeight();

                // Fifteen colour tiles with ids 191 to 205, six, six and three per page, showing
                // tools_marker_1 to tools_marker_15.
                for(int i=0; i<15; i++)
                {
                    RelativeLayout markercolorbg = new RelativeLayout(this);
                    markercolorbg.setId(i+191);
                    if(i==0)
                        markercolorbg.setBackgroundResource(R.drawable.paint_markercolor_bg_selected);
                    else
                        markercolorbg.setBackgroundResource(R.drawable.paint_markercolor_bg_default);

                    // Padding in twentieths of the background width: 15, 25, 15 and 15 for a width
                    // of 100.
                    markercolorbg.setPadding(markerwidth*3/20, markerwidth*5/20, markerwidth*3/20, markerwidth*3/20);

                    RelativeLayout.LayoutParams markercolorbgparam = new RelativeLayout.LayoutParams(
                            toolwidth,
                            markerheight);
                    markercolorbgparam.addRule(RelativeLayout.RIGHT_OF, i+190);
                    markercolorbgparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    markercolorbg.setOnTouchListener(new OnTouchListener()
                    {
                        public boolean onTouch(final View arg0, final MotionEvent arg1)
                        {
                            switch(arg1.getAction() & MotionEvent.ACTION_MASK)
                            {
                                case MotionEvent.ACTION_UP:
                                    // Resets all fifteen tiles by id through the pager, marks the
                                    // touched one, sets the colour by index, so id 195 gives
                                    // brushcolor[4], and switches the drawing to state 1.
                                    for(int i=0; i<15; i++)
                                        toolspager.findViewById(i+191).setBackgroundResource(R.drawable.paint_markercolor_bg_default);
                                    arg0.setBackgroundResource(R.drawable.paint_markercolor_bg_selected);
                                    drawing.setColor(brushcolor[arg0.getId()-191]);
                                    drawing.setState(1);
                                    action1btn.setBackgroundResource(R.drawable.paint_action_1_selected);
                                    action3btn.setBackgroundResource(R.drawable.paint_action_3_default);
                                    break;
                            }
                            return true;
                        }
                    });

                    ImageView markercolorimage = new ImageView(this);
                    markercolorimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    markercolorimage.setImageResource(getResources().getIdentifier("tools_"+toolscat[toolscategory-1]+"_"+(i+1), "drawable", getPackageName()));
                    RelativeLayout.LayoutParams markercolorimageparam = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    markercolorbg.addView(markercolorimage, markercolorimageparam);

                    if(i<6)
                    {
                        viewpaging1.addView(markercolorbg, markercolorbgparam);
                        if(i==5)
                            views.add(viewpaging1);
                    }
                    else if(i>5&&i<12)
                    {
                        viewpaging2.addView(markercolorbg, markercolorbgparam);
                        if(i==11)
                            views.add(viewpaging2);
                    }
                    else
                    {
                        viewpaging3.addView(markercolorbg, markercolorbgparam);
                        if(i==14)
                            views.add(viewpaging3);
                    }
                    // The adapter and indicator are refreshed after every tile; only pages already
                    // completed are in the list at that moment.
                    indicatoradapter.setView(views);
                    indicatoradapter.notifyDataSetChanged();
                    circleindicator.notifyDataSetChanged();
                }
            }
            else if(toolscategory == 9)
            {
                // Sixteen slide tiles with ids 151 to 166 showing tools_slides_0 to
                // tools_slides_15, six, six and four per page.
                for(int i=0; i<16; i++)
                {
                    ImageView slideimages = new ImageView(this);
                    slideimages.setId(i+151);
                    slideimages.setImageResource(getResources().getIdentifier("tools_"+toolscat[toolscategory-1]+"_"+(i), "drawable", getPackageName()));
                    slideimages.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    slideimages.setPadding(1, 0, 1, 0);

                    RelativeLayout.LayoutParams slideimagesparam = new RelativeLayout.LayoutParams(
                            toolwidth,
                            toolheight);
                    slideimagesparam.addRule(RelativeLayout.RIGHT_OF, i+150);
                    slideimages.setOnTouchListener(new OnTouchListener()
                    {
                        public boolean onTouch(final View arg0, final MotionEvent arg1)
                        {
                            switch(arg1.getAction() & MotionEvent.ACTION_MASK)
                            {
                                case MotionEvent.ACTION_UP:
                                    // Slide 0 removes the frame, stops the photo gestures and puts
                                    // the photo back at its centred place.
                                    if(arg0.getId() == 151)
                                    {
                                        customimage.setImageDrawable(null);
                                        contentimage.setOnTouchListener(null);
                                        matrix.reset();
                                        contentimage.setImageMatrix(defaultmatrix);
                                    }
                                    else
                                    {
                                        // Any other slide becomes the frame, and the user can then
                                        // drag and pinch the photo under it.
                                        customimage.setImageResource(getResources().getIdentifier("tools_"+toolscat[toolscategory-1]+"_"+(arg0.getId()-151), "drawable", getPackageName()));
                                        contentimage.setOnTouchListener(new OnTouchListener()
                                        {
                                            public boolean onTouch(View v, MotionEvent event)
                                            {
                                                ImageView view = (ImageView) v;
                                                switch (event.getAction() & MotionEvent.ACTION_MASK)
                                                {
                                                    case MotionEvent.ACTION_DOWN:
                                                        // A drag starts from the photo's current matrix, so
                                                        // the first drag continues from the centred
                                                        // placement.
                                                        savedMatrix.set(view.getImageMatrix());
                                                        start.set(event.getX(), event.getY());
                                                        modes = DRAG;
                                                        break;
                                                    case MotionEvent.ACTION_POINTER_DOWN:
                                                        oldDist = spacing(event);
                                                        // A pinch starts only when the fingers are more than
                                                        // 10 pixels apart, which keeps a tiny start distance
                                                        // from giving an extreme ratio.
                                                        if (oldDist > 10f)
                                                        {
                                                            savedMatrix.set(matrix);
                                                            midPoint(mid, event);
                                                            modes = ZOOM;
                                                        }
                                                        break;

                                                    case MotionEvent.ACTION_UP:
                                                    case MotionEvent.ACTION_POINTER_UP:
                                                        modes = NONE;
                                                        break;
                                                    case MotionEvent.ACTION_MOVE:

                                                        if (modes == DRAG)
                                                        {
                                                            // Each move rebuilds from the saved matrix, so
                                                            // offsets do not pile up across events.
                                                            matrix.set(savedMatrix);
                                                            matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                                                        }
                                                        else if (modes == ZOOM)
                                                        {
                                                            float newDist = spacing(event);
                                                            if (newDist > 10f)
                                                            {
                                                                matrix.set(savedMatrix);
                                                                // Scale is new spacing over start spacing about the
                                                                // start midpoint: fingers moving from 100 to 150
                                                                // pixels apart give 1.5.
                                                                float scale = newDist / oldDist;
                                                                matrix.postScale(scale, scale, mid.x, mid.y);
                                                            }
                                                        }
                                                        break;
                                                }
                                                // Applied after every event, including ones that
                                                // left the matrix unchanged.
                                                view.setImageMatrix(matrix);
                                                return true;
                                            }
                                        });
                                    }
                                    break;
                            }
                            return true;
                        }
                    });

                    if(i<6)
                    {
                        viewpaging1.addView(slideimages, slideimagesparam);
                        if(i==5)
                            views.add(viewpaging1);
                    }
                    else if(i>5&&i<12)
                    {
                        viewpaging2.addView(slideimages, slideimagesparam);
                        if(i==11)
                            views.add(viewpaging2);
                    }
                    else
                    {
                        viewpaging3.addView(slideimages, slideimagesparam);
                        if(i==15)
                            views.add(viewpaging3);
                    }
                    indicatoradapter.setView(views);
                    indicatoradapter.notifyDataSetChanged();
                    circleindicator.notifyDataSetChanged();
                }
            }
            else
            {
                // Sticker categories use white pages with two rows of up to five columns; items 1
                // to 10 fill the first page and 11 to 15 the second.
                viewpaging1.setBackgroundColor(Color.WHITE);
                viewpaging2.setBackgroundColor(Color.WHITE);
                for(int i=1; i<=15; i++)
                {
                    ImageView decoimages = new ImageView(this);
                    decoimages.setId(i+170);
                    decoimages.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    decoimages.setImageResource(getResources().getIdentifier("tools_"+toolscat[toolscategory-1]+"_"+(i), "drawable", getPackageName()));

                    // Splits six tile widths into five columns: for a 90 by 150 tile, width (540 -
                    // 200) / 5 = 68 with 20 side margins, so five columns take 540; height 75 - 30
                    // = 45 with 15 top and bottom margins, so two rows take 150.
                    RelativeLayout.LayoutParams decoimagesparam = new RelativeLayout.LayoutParams(
                            (toolwidth*6 - toolwidth*10*6/27)/5,
                            ((toolheight)/2)-(toolwidth*2*6/36));

                    // Odd items start a column at the top, right of the odd item before; even
                    // items go below the item before, in the same column. Item 11's rule points at
                    // a view on the other page, finds no sibling and starts at the left.
                    if(i%2!=0)
                        decoimagesparam.addRule(RelativeLayout.RIGHT_OF, i+168);
                    else
                    {
                        decoimagesparam.addRule(RelativeLayout.BELOW, i+169);
                        decoimagesparam.addRule(RelativeLayout.RIGHT_OF, i+168);
                    }

                    decoimagesparam.setMargins(toolwidth*6/27, toolwidth*6/36, toolwidth*6/27, toolwidth*6/36);

                    decoimages.setOnTouchListener(new OnTouchListener()
                    {
                        public boolean onTouch(View arg0, MotionEvent arg1)
                        {
                            switch(arg1.getAction() & MotionEvent.ACTION_MASK)
                            {
                                case MotionEvent.ACTION_UP:
                                    selectedid = 0;
                                    for(int i=0; i<isselected.size(); i++)
                                    {
                                        isselected.set(i, false);
                                        patternframe.findViewById(i+1001).setBackgroundDrawable(null);
                                    }
                                    // Deselects all stickers and adds one from the touched item:
                                    // id 173 in category 4 gives tools_moustache_3.
                                    createnewpattern("tools_"+toolscat[toolscategory-1]+"_"+(arg0.getId()-170));
                                    break;
                            }
                            return true;
                        }
                    });

                    if(i<=10)
                    {
                        viewpaging1.addView(decoimages, decoimagesparam);
                        if(i==10)
                            views.add(viewpaging1);
                    }
                    else
                    {
                        viewpaging2.addView(decoimages, decoimagesparam);
                        if(i==15)
                            views.add(viewpaging2);
                    }
                    indicatoradapter.setView(views);
                    indicatoradapter.notifyDataSetChanged();
                    circleindicator.notifyDataSetChanged();
                }
            }
        }
        else if(mode == 2)
        {
            viewpaging1.setBackgroundResource(R.drawable.paint_action_2_bg);
            viewpaging2.setBackgroundResource(R.drawable.paint_action_2_bg);
            viewpaging3.setBackgroundResource(R.drawable.paint_action_2_bg);
            // Eleven filter tiles with ids 501 to 511, each a fifth of the screen wide, five, five
            // and one per page.
            for(int i=0; i<11; i++)
            {
                RelativeLayout toolscat = new RelativeLayout(this);
                toolscat.setId(i+501);
                toolscat.setPadding(5, 5, 5, 5);
                RelativeLayout.LayoutParams toolscatparam = new RelativeLayout.LayoutParams(
                        screen.widthPixels/5,
                        toolheight);
                toolscatparam.addRule(RelativeLayout.RIGHT_OF, i+500);

                toolscat.setOnTouchListener(new OnTouchListener()
                {
                    public boolean onTouch(View arg0, MotionEvent arg1)
                    {
                        switch(arg1.getAction() & MotionEvent.ACTION_MASK)
                        {
                            case MotionEvent.ACTION_UP:
                                // Tile 0 shows the unfiltered photo; other tiles show a stored
                                // result, otherwise add a loading view and render it.
                                if((arg0.getId()-501) == 0)
                                {
                                    contentimage.setImageBitmap(defaultbitmap);
                                }
                                else
                                {
                                    if(filteredimages.get(arg0.getId()-501) != null)
                                        contentimage.setImageBitmap(filteredimages.get(arg0.getId()-501));
                                    else
                                    {
                                        // This loading view is removed by the task fxapply posts
                                        // once the result is shown.
                                        rLayout.addView(GlobalFunction.AddLoadingScreen(PaintLoseScene.this, rLayout));
                                        fxselection = arg0.getId()-501;
                                        fxapply(fxselection);
                                    }
                                }
                                break;
                        }
                        return true;
                    }
                });

                ImageView toolscatimage = new ImageView(this);
                // Every tile's image uses id 512, unique within its own tile, so the label's BELOW
                // rule finds the image in the same tile.
                toolscatimage.setId(512);
                toolscatimage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                toolscatimage.setImageResource(getResources().getIdentifier("paint_fx_list_"+i, "drawable", getPackageName()));

                RelativeLayout.LayoutParams toolscatimageparam = new RelativeLayout.LayoutParams(
                        toolwidth - 10,
                        (toolheight - 10)*7/8);
                toolscatimageparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                TextView toolscattext = new TextView(this);
                toolscattext.setText(fxlabel[i]);
                toolscattext.setTextColor(Color.GRAY);
                toolscattext.setTextSize(8);
                toolscattext.setTypeface(null, Typeface.BOLD);
                toolscattext.setGravity(Gravity.CENTER);

                RelativeLayout.LayoutParams toolscattextparam = new RelativeLayout.LayoutParams(
                        toolwidth - 10,
                        (toolheight - 10) / 8);
                toolscattextparam.addRule(RelativeLayout.BELOW, 512);

                toolscat.addView(toolscatimage, toolscatimageparam);
                toolscat.addView(toolscattext, toolscattextparam);

                if(i<5)
                {
                    viewpaging1.addView(toolscat, toolscatparam);
                    if(i==4)
                        views.add(viewpaging1);
                }
                else if(i<10)
                {
                    viewpaging2.addView(toolscat, toolscatparam);
                    if(i==9)
                        views.add(viewpaging2);
                }
                else
                {
                    viewpaging3.addView(toolscat, toolscatparam);
                    // The last page is added when i reaches filteredimages.size() - 1, which is 10
                    // once GetOwnedTools has added its eleven slots.
                    if(i==filteredimages.size()-1)
                        views.add(viewpaging3);
                }
                indicatoradapter.setView(views);
                indicatoradapter.notifyDataSetChanged();
                circleindicator.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the GPUImage filter for fxselection, which its one caller sets to the same value as
     * type, then renders the photo with it and shows and stores the result. There is no case 0
     * because tile 0 is handled by the caller. Each filter replaces the last, so results do not
     * stack.
     */
    private void fxapply(int type)
    {
        switch(fxselection)
        {
            case 1:
                GPUImageLookupFilter softelegance = new GPUImageLookupFilter();
                softelegance.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_soft_elegance_1));
                softelegance.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_soft_elegance_2));
                gpuimage.setFilter(softelegance);
                break;
            case 2:
                GPUImageLookupFilter missetikate = new GPUImageLookupFilter();
                missetikate.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_miss_etikate));
                gpuimage.setFilter(missetikate);
                break;
            case 3:
                GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
                amatorka.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka));
                gpuimage.setFilter(amatorka);
                break;
            case 4:
                gpuimage.setFilter(new GPUImageGrayscaleFilter());
                break;
            case 5:
                GPUImageToneCurveFilter toneCurvesixFilter = new GPUImageToneCurveFilter();
                toneCurvesixFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.six));
                gpuimage.setFilter(toneCurvesixFilter);
                break;
            case 6:
                GPUImageToneCurveFilter toneCurveyrFilter = new GPUImageToneCurveFilter();
                toneCurveyrFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.yellow_red));
                gpuimage.setFilter(toneCurveyrFilter);
                break;
            case 7:
                GPUImagePosterizeFilter poster = new GPUImagePosterizeFilter();
                // Five colour levels per channel.
                poster.setColorLevels(5);
                gpuimage.setFilter(poster);
                break;
            case 8:
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                // Black vignette centred at the image middle in normalised coordinates, with start
                // 0.3 and end 0.75.
                gpuimage.setFilter(new GPUImageVignetteFilter(centerPoint, new float[] {
                    0.0f, 0.0f, 0.0f }, 0.3f, 0.75f));
                break;
            case 9:
                GPUImageToneCurveFilter toneCurveaquaFilter = new GPUImageToneCurveFilter();
                toneCurveaquaFilter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.aqua));
                gpuimage.setFilter(toneCurveaquaFilter);
                break;
            case 10:
                gpuimage.setFilter(new GPUImageSepiaFilter());
                break;
        }

        gpuimage.requestRender();

        // The Handler belongs to the UI thread this runs on; the new thread only posts back to it,
        // so the render, slot write and view update all run on the UI thread.
        Handler handler = new Handler();
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        // Renders the current filter on the photo given in GetOwnedTools; the
                        // stored result is reused when the tile is picked again.
                        Bitmap bitmap = gpuimage.getBitmapWithFilterApplied();
                        filteredimages.set(fxselection, bitmap);
                        contentimage.setImageBitmap(filteredimages.get(fxselection));
                        GlobalFunction.RemoveLoadingScreen(rLayout);
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Distance between the first two pointers: (0, 0) and (30, 40) give 50. The event must hold at
     * least two pointers.
     */
    private float spacing(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Writes the point halfway between the first two pointers into the caller's object instead of
     * making a new one.
     */
    private void midPoint(PointF point, MotionEvent event)
    {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Disables the screen's controls and shows the leave dialog in popbg. OK counts one more leave
     * toward the help reminder and closes the screen; cancel re-enables the controls and removes
     * the dialog.
     */
    private void popclose()
    {
        GlobalFunction.disableEnableControls(false, rLayout);

        popbg = new RelativeLayout(this);
        RelativeLayout.LayoutParams popbgparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        popbgparam.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView popheader = new ImageView(this);
        popheader.setId(301);
        popheader.setBackgroundResource(R.drawable.dialog_paint_cancel_header);
        RelativeLayout.LayoutParams popheaderparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        ImageButton popokbtn = new ImageButton(this);
        popokbtn.setId(302);
        popokbtn.setBackgroundResource(R.drawable.dialog_paint_cancel_ok_btn);
        RelativeLayout.LayoutParams popokbtnparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        popokbtnparam.addRule(RelativeLayout.BELOW, 301);
        popokbtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                int newnumber = GlobalFunction.RetrievePaintHelpTimes(PaintLoseScene.this) + 1;
                GlobalFunction.SavePaintHelpTimes(PaintLoseScene.this, newnumber);
                finish();
            }
        });

        ImageButton popcancelbtn = new ImageButton(this);
        popcancelbtn.setBackgroundResource(R.drawable.dialog_paint_cancel_cancel_btn);
        RelativeLayout.LayoutParams popcancelbtnparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        popcancelbtnparam.addRule(RelativeLayout.BELOW, 301);
        popcancelbtnparam.addRule(RelativeLayout.RIGHT_OF, 302);
        popcancelbtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                GlobalFunction.disableEnableControls(true, rLayout);
                rLayout.removeView(popbg);
            }
        });
        popbg.addView(popheader, popheaderparam);
        popbg.addView(popokbtn, popokbtnparam);
        popbg.addView(popcancelbtn, popcancelbtnparam);
        rLayout.addView(popbg, popbgparam);
    }

    /**
     * Shown on a shake to ask whether to clear everything. The dialog layout is a final local,
     * separate from the popbg field, so the button listeners can capture it.
     */
    private void popshake()
    {
        GlobalFunction.disableEnableControls(false, rLayout);

        BitmapDrawable headerbd=(BitmapDrawable) getResources().getDrawable(R.drawable.dialog_game_safe_header);
        int headerwidth = headerbd.getBitmap().getWidth();
        int headerheight = headerbd.getBitmap().getHeight();

        final RelativeLayout popbg = new RelativeLayout(this);
        RelativeLayout.LayoutParams popbgparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        popbgparam.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView popheader = new TextView(this);
        popheader.setId(301);
        popheader.setBackgroundResource(R.drawable.dialog_paint_game_header);
        popheader.setGravity(Gravity.CENTER);
        popheader.setText("Confirm delete all drawings?");
        popheader.setTextColor(Color.BLACK);
        popheader.setTextSize(17);
        popheader.setPadding(headerwidth/10, headerheight/10, headerwidth/8, headerheight/10);
        RelativeLayout.LayoutParams popheaderparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        ImageButton popokbtn = new ImageButton(this);
        popokbtn.setId(302);
        popokbtn.setBackgroundResource(R.drawable.dialog_paint_cancel_ok_btn);
        RelativeLayout.LayoutParams popokbtnparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        popokbtnparam.addRule(RelativeLayout.BELOW, 301);
        popokbtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                // Removes the drawing, stickers, marker sizes and slide frame, shows the
                // unfiltered photo and returns the bar to the categories.
                rLayout.removeView(drawing);
                GlobalFunction.disableEnableControls(true, rLayout);
                rLayout.removeView(popbg);
                selectedid = 0;
                isdrawing = false;
                // Ids restart at 1001 together with clearing the flags, keeping the id-to-index
                // rule.
                startingnumber = 1001;
                patternframe.removeAllViews();
                isselected.clear();
                RelativeLayout markerpointerbg = (RelativeLayout) toolscontent.findViewById(6);
                markerpointerbg.removeAllViews();
                toolscontent.findViewById(6).setVisibility(View.GONE);
                customimage.setImageDrawable(null);
                contentimage.setImageBitmap(defaultbitmap);
                action1btn.setBackgroundResource(R.drawable.paint_action_1_selected);
                action2btn.setBackgroundResource(R.drawable.paint_action_2_default);
                action3btn.setBackgroundResource(R.drawable.paint_action_3_disabled);
                ToolsBarMode(1, 0);
                // Shake detection resumes after either choice.
                mSensorManager.registerListener(mSensorListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_UI);
            }
        });

        ImageButton popcancelbtn = new ImageButton(this);
        popcancelbtn.setBackgroundResource(R.drawable.dialog_paint_cancel_cancel_btn);
        RelativeLayout.LayoutParams popcancelbtnparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        popcancelbtnparam.addRule(RelativeLayout.BELOW, 301);
        popcancelbtnparam.addRule(RelativeLayout.RIGHT_OF, 302);
        popcancelbtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                GlobalFunction.disableEnableControls(true, rLayout);
                rLayout.removeView(popbg);
                mSensorManager.registerListener(mSensorListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_UI);
            }
        });
        popbg.addView(popheader, popheaderparam);
        popbg.addView(popokbtn, popokbtnparam);
        popbg.addView(popcancelbtn, popcancelbtnparam);
        rLayout.addView(popbg, popbgparam);
    }

    /**
     * Asks to finish. OK deselects every sticker so no selection border is captured in the
     * picture, removes the dialog and runs donepaint; cancel returns to painting.
     */
    private void popdone()
    {
        GlobalFunction.disableEnableControls(false, rLayout);

        popbg = new RelativeLayout(this);
        RelativeLayout.LayoutParams popbgparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        popbgparam.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView popheader = new ImageView(this);
        popheader.setId(301);
        popheader.setBackgroundResource(R.drawable.dialog_paint_done_header);
        RelativeLayout.LayoutParams popheaderparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        ImageButton popokbtn = new ImageButton(this);
        popokbtn.setId(302);
        popokbtn.setBackgroundResource(R.drawable.dialog_paint_cancel_ok_btn);
        RelativeLayout.LayoutParams popokbtnparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        popokbtnparam.addRule(RelativeLayout.BELOW, 301);
        popokbtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                selectedid = 0;
                for(int i=0; i<isselected.size(); i++)
                {
                    isselected.set(i, false);
                    patternframe.findViewById(i+1001).setBackgroundDrawable(null);
                }

                rLayout.removeView(popbg);
                donepaint();
            }
        });

        ImageButton popcancelbtn = new ImageButton(this);
        popcancelbtn.setBackgroundResource(R.drawable.dialog_paint_cancel_cancel_btn);
        RelativeLayout.LayoutParams popcancelbtnparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        popcancelbtnparam.addRule(RelativeLayout.BELOW, 301);
        popcancelbtnparam.addRule(RelativeLayout.RIGHT_OF, 302);
        popcancelbtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                GlobalFunction.disableEnableControls(true, rLayout);
                rLayout.removeView(popbg);
            }
        });
        popbg.addView(popheader, popheaderparam);
        popbg.addView(popokbtn, popokbtnparam);
        popbg.addView(popcancelbtn, popcancelbtnparam);
        rLayout.addView(popbg, popbgparam);
    }

    /**
     * Covers the screen with a pager of help images, its own indicator and adapter, and a close
     * button; the controls underneath stay disabled until the close button is tapped.
     */
    private void helplayout()
    {
        GlobalFunction.disableEnableControls(false, rLayout);

        ArrayList<View> helpviews = new ArrayList<View>();
        BitmapDrawable helpbgbd=(BitmapDrawable) getResources().getDrawable(R.drawable.paint_help_1);
        int helpbgwidth = helpbgbd.getBitmap().getWidth();
        int helpbgheight = helpbgbd.getBitmap().getHeight();

        RelativeLayout helpbg = new RelativeLayout(this);
        helpbg.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams helpbgparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        CustomViewPager helppager = new CustomViewPager(this);
        helppager.setId(67);
        // Keeps every help page alive.
        helppager.setOffscreenPageLimit(helpbglist.length);
        RelativeLayout.LayoutParams helppagerparam = new RelativeLayout.LayoutParams(
                helpbgwidth,
                helpbgheight);
        helppagerparam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        CirclePageIndicator circleindicator = new CirclePageIndicator(this);
        RelativeLayout.LayoutParams circleindicatorparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        circleindicatorparam.addRule(RelativeLayout.BELOW, 67);
        circleindicatorparam.setMargins(0, 5, 0, 0);
        PagerIndicatorAdapter indicatoradapter = new PagerIndicatorAdapter(getSupportFragmentManager());
        helppager.setAdapter(indicatoradapter);
        circleindicator.setViewPager(helppager);

        BitmapDrawable backbd=(BitmapDrawable) getResources().getDrawable(R.drawable.tools_zoom_close_btn);
        int closewidth = backbd.getBitmap().getWidth();

        ImageButton backbtn = new ImageButton(this);
        backbtn.setBackgroundResource(R.drawable.tools_zoom_close_btn);
        RelativeLayout.LayoutParams backbtnparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        backbtnparam.addRule(RelativeLayout.ABOVE, 67);
        // Puts the close button on the pager's top right: left margin is screen width minus the
        // side gap minus 1.75 button widths, and a bottom margin of minus 1.5 widths pulls it onto
        // the pager. For 720, 600 and 80 that gives 720 - 60 - 140 = 520, so it spans 520 to 600
        // inside the pager's right edge at 660.
        backbtnparam.setMargins(screen.widthPixels-((screen.widthPixels - helpbgwidth)/2)-(closewidth*7/4)
                , 0, 0, -(closewidth*3/2));
        backbtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                rLayout.removeView(helpbg);
                GlobalFunction.disableEnableControls(true, rLayout);
            }
        });

        helpbg.addView(helppager, helppagerparam);
        helpbg.addView(circleindicator, circleindicatorparam);
        helpbg.addView(backbtn, backbtnparam);
        rLayout.addView(helpbg, helpbgparam);

        for(int i=0; i<helpbglist.length; i++)
        {
            ImageView image = new ImageView(PaintLoseScene.this);
            image.setBackgroundResource(helpbglist[i]);
            RelativeLayout.LayoutParams imageparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            image.setLayoutParams(imageparam);
            helpviews.add(image);
        }
        // Pages are handed over after the overlay is attached.
        indicatoradapter.setView(helpviews);
        indicatoradapter.notifyDataSetChanged();
        circleindicator.notifyDataSetChanged();
    }

    /**
     * Captures the finished picture and replaces the painting screen with the send screen:
     * rLayout's cache is cropped to contentimage's rectangle, saved as a JPEG in the pictures
     * folder and passed to the media scanner, then rLayout is emptied and rebuilt with the
     * picture, the bottom bar and the hidden friend list.
     */
    private void donepaint()
    {
        // Marks the painting finished, which changes back handling and keeps onResume from
        // registering the shake listener.
        isdone = true;
        profileheader.removeAllViews();
        mSensorManager.unregisterListener(mSensorListener);

        // The crop uses contentimage's on-screen position and size as offsets into rLayout's
        // cache, so the picture holds the photo with the slide frame and stickers over it.
        Bitmap source = rLayout.getDrawingCache();

        int[] values = new int[2];
        contentimage.getLocationOnScreen(values);
        int x = values[0];
        int y = values[1];
        int width = contentimage.getWidth();
        int height = contentimage.getHeight();

        resultimage = Bitmap.createBitmap(source, x, y, width, height);

        File checkpath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/");
        // With no pictures folder a warning dialog is shown whose OK button closes the screen;
        // this method carries on meanwhile.
        if(!checkpath.exists())
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle("WARNING");
            alertDialogBuilder.setMessage("There is no SD card detected. Please insert a SD card and try again.").setPositiveButton("OK",	new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                    finish();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        }

        File createpath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/DrawMeNot/");
        if(!createpath.exists())
        {
            createpath.mkdirs();
        }

        // The name is the current time in milliseconds followed by _loser.jpg, so each save makes
        // a new file.
        photofile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/DrawMeNot/" , String.valueOf(System.currentTimeMillis())+"_loser.jpg");
        try
        {
            photofile.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Compressed at JPEG quality 75 into memory, then written in one go; the stream is
            // closed even when the write fails.
            resultimage.compress(CompressFormat.JPEG, 75, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(photofile);
            try
            {
                fos.write(bitmapdata);
                fos.flush();
            }
            finally
            {
                fos.close();
            }
        }
        catch (IOException e1) {
            e1.printStackTrace();
            // a picture that could not be saved cannot be sent
            GlobalFunction.ShowMessageLong("Failed to save the photo!", PaintLoseScene.this);
            finish();
            return;
        }
        // Asks the media scanner to index the new file; the callback only logs.
        MediaScannerConnection.scanFile(this,
                new String[] { photofile.toString() }, null,
                new MediaScannerConnection.OnScanCompletedListener()
                {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

        // From here the painting views are gone; fields such as resultimage and photofile carry
        // the result on.
        rLayout.removeAllViews();

        BitmapDrawable donebtmbd=(BitmapDrawable) getResources().getDrawable(R.drawable.paint_done_msg_default_btn);
        int donebtmheight = donebtmbd.getBitmap().getHeight();

        RelativeLayout donecontent = new RelativeLayout(this);
        donecontent.setBackgroundColor(0xff333333);
        // The picture area takes the screen height less the bottom bar's button height, with the
        // picture centred at its captured size.
        RelativeLayout.LayoutParams donecontentparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                screen.heightPixels - donebtmheight);

        ImageView doneimage = new ImageView(this);
        doneimage.setScaleType(ImageView.ScaleType.FIT_XY);
        doneimage.setImageBitmap(resultimage);
        RelativeLayout.LayoutParams doneimageparam = new RelativeLayout.LayoutParams(
                width,
                height);
        doneimageparam.addRule(RelativeLayout.CENTER_IN_PARENT);
        donecontent.addView(doneimage, doneimageparam);
        rLayout.addView(donecontent, donecontentparam);

        // The bottom bar comes first because donepopup places its panels above id 250.
        donebtmcontent();
        friendlistpopup();
    }

    /**
     * Builds the bottom bar with id 250: message and Facebook buttons that mark themselves and
     * open their panels, and a send button that uploads the picture to the game server.
     */
    private void donebtmcontent()
    {
        RelativeLayout donebtmcontent = new RelativeLayout(this);
        donebtmcontent.setId(250);
        RelativeLayout.LayoutParams donebtmcontentparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        donebtmcontentparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        donebtmcontentparam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        donemsgbtn = new ImageButton(this);
        donemsgbtn.setId(251);
        donemsgbtn.setBackgroundResource(R.drawable.paint_done_msg_default_btn);
        RelativeLayout.LayoutParams donemsgbtnparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        donemsgbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                donemsgbtn.setBackgroundResource(R.drawable.paint_done_msg_selected_btn);
                donefbbtn.setBackgroundResource(R.drawable.paint_done_fb_default_btn);
                donepopup(1);
            }
        });
        donefbbtn = new ImageButton(this);
        donefbbtn.setId(252);
        donefbbtn.setBackgroundResource(R.drawable.paint_done_fb_default_btn);
        RelativeLayout.LayoutParams donefbbtnparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        donefbbtnparam.addRule(RelativeLayout.RIGHT_OF, 251);

        donefbbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                donemsgbtn.setBackgroundResource(R.drawable.paint_done_msg_default_btn);
                donefbbtn.setBackgroundResource(R.drawable.paint_done_fb_selected_btn);
                donepopup(2);
            }
        });

        ImageButton donesendbtn = new ImageButton(this);
        donesendbtn.setBackgroundResource(R.drawable.paint_done_send_btn);
        RelativeLayout.LayoutParams donesendbtnparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        donesendbtnparam.addRule(RelativeLayout.RIGHT_OF, 252);
        donesendbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                rLayout.removeView(donepopbg);
                rLayout.addView(GlobalFunction.AddLoadingScreen(PaintLoseScene.this, rLayout));
                // msgedittext is null until the message panel has been opened, and msg then keeps
                // its earlier value; the placeholder text counts as no message.
                if(msgedittext != null)
                {
                    if(msgedittext.getText().toString().equals("\"Write something...\""))
                        msg = "";
                    else
                        msg = msgedittext.getText().toString();
                }
                // A new task each time, since an AsyncTask runs only once.
                uploadloserphoto = new UploadLoserPhoto();
                uploadloserphoto.execute();
            }
        });

        donebtmcontent.addView(donemsgbtn, donemsgbtnparam);
        donebtmcontent.addView(donefbbtn, donefbbtnparam);
        donebtmcontent.addView(donesendbtn, donesendbtnparam);

        rLayout.addView(donebtmcontent, donebtmcontentparam);
    }

    /**
     * Shows one send-screen panel above the bottom bar, replacing any panel already shown:
     * condition 1 builds the message panel, any other value the Facebook panel with caption, share
     * button and tag box. A blank message or caption is shown as the quoted placeholder, which the
     * code treats as no text.
     */
    private void donepopup(int condition)
    {
        rLayout.removeView(donepopbg);
        donepopbg = new RelativeLayout(this);
        RelativeLayout.LayoutParams donepopbgparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        donepopbgparam.addRule(RelativeLayout.ABOVE, 250);
        donepopbgparam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Shows the placeholder as a hint; the focus listeners clear it again.
        if(msg.trim().equals(""))
            msg = "\"Write something...\"";

        if(fbmsg.trim().equals(""))
            fbmsg = "\"Write something...\"";

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(condition == 1)
        {
            BitmapDrawable msgbgbd=(BitmapDrawable) getResources().getDrawable(R.drawable.paint_done_msg_bg);
            int msgbgwidth = msgbgbd.getBitmap().getWidth();
            int msgbgheight = msgbgbd.getBitmap().getHeight();

            BitmapDrawable msgdonebd=(BitmapDrawable) getResources().getDrawable(R.drawable.paint_done_msg_done_btn);
            int msgdonewidth = msgdonebd.getBitmap().getWidth();

            donepopbg.setBackgroundResource(R.drawable.paint_done_msg_bg);
            msgedittext = new EditText(this);
            msgedittext.setBackgroundColor(Color.TRANSPARENT);
            msgedittext.setId(253);
            msgedittext.setText(msg);
            msgedittext.setTextColor(Color.GRAY);
            msgedittext.setTextSize(14);
            msgedittext.setLines(1);
            // Field width is the background width less a fifteenth and the done button: 600 and
            // 100 give 600 - 40 - 100 = 460, starting 20 in and halfway down.
            RelativeLayout.LayoutParams msgedittextparam = new RelativeLayout.LayoutParams(
                    msgbgwidth - (msgbgwidth/15) - msgdonewidth,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            msgedittextparam.setMargins(msgbgwidth/30, msgbgheight/2, 0, 0);

            imm.showSoftInputFromInputMethod(msgedittext.getWindowToken(), 0);

            msgedittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    // The placeholder is cleared on focus, judged by msg rather than by the
                    // field's text.
                    if (hasFocus)
                    {
                        if (msg.equals("\"Write something...\""))
                            msgedittext.setText("");
                    }
                }
            });

            ImageButton donebtn = new ImageButton(this);
            donebtn.setBackgroundResource(R.drawable.paint_done_msg_done_btn);
            RelativeLayout.LayoutParams donebtnparam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            donebtnparam.setMargins(0, msgbgheight/2, 0, 0);
            donebtnparam.addRule(RelativeLayout.RIGHT_OF, 253);
            donebtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);

                    // Saves the text, the placeholder counting as empty, then closes the panel and
                    // the keyboard.
                    if(msgedittext.getText().toString().equals("\"Write something...\""))
                        msg = "";
                    else
                        msg = msgedittext.getText().toString();

                    rLayout.removeView(donepopbg);
                    imm.hideSoftInputFromWindow(msgedittext.getWindowToken(), 0);
                }
            });
            donepopbg.addView(msgedittext, msgedittextparam);
            donepopbg.addView(donebtn, donebtnparam);
        }
        else
        {
            BitmapDrawable msgbgbd=(BitmapDrawable) getResources().getDrawable(R.drawable.paint_done_fb_bg);
            int msgbgwidth = msgbgbd.getBitmap().getWidth();
            int msgbgheight = msgbgbd.getBitmap().getHeight();

            BitmapDrawable msgdonebd=(BitmapDrawable) getResources().getDrawable(R.drawable.paint_done_fb_share_btn);
            int msgdonewidth = msgdonebd.getBitmap().getWidth();

            BitmapDrawable boxbd=(BitmapDrawable) getResources().getDrawable(R.drawable.paint_done_fb_tag_box);
            int boxheight = boxbd.getBitmap().getHeight();
            int boxwidth = boxbd.getBitmap().getWidth();

            donepopbg.setBackgroundResource(R.drawable.paint_done_fb_bg);
            fbmsgedittext = new EditText(this);
            fbmsgedittext.setBackgroundColor(Color.TRANSPARENT);
            fbmsgedittext.setId(253);
            fbmsgedittext.setText(fbmsg);
            fbmsgedittext.setTextColor(Color.GRAY);
            fbmsgedittext.setTextSize(14);
            fbmsgedittext.setLines(1);
            fbmsgedittext.clearFocus();

            fbmsgedittext.setImeActionLabel("Done", KeyEvent.KEYCODE_ENTER);

            RelativeLayout.LayoutParams msgedittextparam = new RelativeLayout.LayoutParams(
                    msgbgwidth - (msgbgwidth/15) - msgdonewidth,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            msgedittextparam.setMargins(msgbgwidth/30, msgbgheight*2/5, 0, 0);

            imm.showSoftInputFromInputMethod(fbmsgedittext.getWindowToken(), 0);

            // Clears the placeholder on focus while fbmsg still holds it, and saves the text when
            // focus leaves.
            fbmsgedittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if (hasFocus)
                    {
                        if (fbmsg.equals("\"Write something...\""))
                            fbmsgedittext.setText("");
                    }
                    else
                    {
                        fbmsg = fbmsgedittext.getText().toString();
                    }
                }
            });

            // Keeps fbmsg equal to the field on each change, so once the placeholder is cleared
            // fbmsg is empty and a later focus does not wipe typed text.
            fbmsgedittext.addTextChangedListener(new TextWatcher(){
                public void afterTextChanged(Editable arg0)
                {
                    fbmsg = fbmsgedittext.getText().toString();
                }
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
                {
                }
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
                {
                    fbmsg = fbmsgedittext.getText().toString();
                }
            });

            fbmsgedittext.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2)
                {
                    // An action id of 0, the value of KEYCODE_UNKNOWN, with a key-down event is
                    // how an Enter press arrives; the caption is then saved and the panel and
                    // keyboard close. Every action is consumed.
                    if(arg1 == KeyEvent.KEYCODE_UNKNOWN && arg2.getAction()==KeyEvent.ACTION_DOWN)
                    {
                        fbmsg = fbmsgedittext.getText().toString();
                        rLayout.removeView(donepopbg);
                        imm.hideSoftInputFromWindow(fbmsgedittext.getWindowToken(), 0);
                    }
                    return true;
                }
            });

            ImageButton sharebtn = new ImageButton(this);
            sharebtn.setBackgroundResource(R.drawable.paint_done_fb_share_btn);
            RelativeLayout.LayoutParams sharebtnparam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            sharebtnparam.setMargins(0, msgbgheight*45/100, 0, 0);
            sharebtnparam.addRule(RelativeLayout.RIGHT_OF, 253);

            sharebtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Saves the caption, the placeholder counting as empty, hides the keyboard and
                    // covers the screen with a loading view until the post ends.
                    if(fbmsgedittext.getText().toString().equals("\"Write something...\""))
                        fbmsg = "";
                    else
                        fbmsg = fbmsgedittext.getText().toString();

                    imm.hideSoftInputFromWindow(fbmsgedittext.getWindowToken(), 0);

                    GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                    rLayout.addView(GlobalFunction.AddLoadingScreen(PaintLoseScene.this, rLayout));
                    // A session with a cached token is opened from that token. Otherwise
                    // openActiveSession runs with the login UI on. statusCallback posts the photo
                    // once the session is open.
                    if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
                    {
                        session.openForRead(new Session.OpenRequest(PaintLoseScene.this)
                                .setCallback(statusCallback));
                    }
                    else
                    {
                        Session.openActiveSession(PaintLoseScene.this, true, statusCallback);
                    }
                }
            });

            // Shows the names joined into tags when the list was last closed.
            sharetext = new TextView(this);
            sharetext.setText(tags);
            sharetext.setTextColor(Color.BLACK);
            sharetext.setTextSize(12);
            sharetext.setLines(1);
            sharetext.setGravity(Gravity.CENTER);

            sharetext.setBackgroundResource(R.drawable.paint_done_fb_tag_box);
            RelativeLayout.LayoutParams sharetextparam = new RelativeLayout.LayoutParams(
                    boxwidth,
                    boxheight);
            sharetextparam.addRule(RelativeLayout.BELOW, 253);
            sharetextparam.setMargins(msgbgwidth/25, 5, 0, 0);

            sharetext.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                    rLayout.removeView(donepopbg);

                    // The friend list is fetched once; later taps show it again with the earlier
                    // checks.
                    if(isloaded)
                    {
                        listbg.setVisibility(View.VISIBLE);
                        sidebar.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        rLayout.addView(GlobalFunction.AddLoadingScreen(PaintLoseScene.this, rLayout));
                        // The loading view added here is removed by GetFBFriendList's
                        // onPostExecute.
                        fbfriendlist = new PaintLoseScene.GetFBFriendList();
                        fbfriendlist.execute();
                    }
                }
            });

            donepopbg.addView(fbmsgedittext, msgedittextparam);
            donepopbg.addView(sharebtn, sharebtnparam);
            donepopbg.addView(sharetext, sharetextparam);
        }
        rLayout.addView(donepopbg, donepopbgparam);
    }

    /**
     * Receives Facebook session state changes. When the session is open it posts resultimage with
     * the caption to the user's photos, then starts TagFriends for checked friends or shows the
     * uploaded dialog; failures show a message and remove the loading view, leaving the panel open
     * for another try.
     */
    private class SessionStatusCallback implements Session.StatusCallback
    {
        public void call(Session session, SessionState state, Exception exception)
        {
            Log.d("TEST", "Facebook-01");
            try
            {
                if (session.isOpened())
                {
                    Log.d("TEST", "Facebook-02");
                    Bundle params = new Bundle();
                    // The picture goes as a parcelable bitmap under "picture", with fbmsg as its
                    // caption.
                    params.putParcelable("picture", resultimage);
                    params.putString("caption", fbmsg);

                    Request requestphoto = new Request(Session.getActiveSession(), "me/photos", params, HttpMethod.POST, new Request.Callback()
                    {
                        public void onCompleted(Response response)
                        {
                            Log.d("TEST", "Facebook-03");
                            Log.d("TEST", response.toString());
                            // A returned id marks success; it is the photo id used for tagging. A
                            // failed request has no graph object.
                            if(response.getGraphObject() != null && response.getGraphObject().getProperty("id")!= null)
                            {
                                Log.d("TEST", "winnersharefb_id " + response.getGraphObject().getProperty("id"));

                                Log.d("TEST", "Facebook-04");

                                FlurryAgent.logEvent("sharedtofacebookwall");

                                // ischecked is null when the friend list was never opened; then
                                // there is nobody to tag.
                                if (ischecked != null)
                                {
                                    Log.d("TEST", "Facebook-05");
                                    for(int i=0; i<ischecked.length; i++)
                                    {
                                        Log.d("TEST", "Facebook-06");
                                        if(ischecked[i])
                                        {
                                            Log.d("TEST", "Facebook-07");
                                            // Each checked friend adds one entry built from the
                                            // friend id, in list order.
                                            list.add("{\"tag_uid\":"+FBFriendlist.get(i).getFBFriendid()+"}");
                                        }

                                    }
                                    Log.d("TEST", "Facebook-08");
                                    // Stored for TagFriends, which reads it together with list.
                                    photoid = response.getGraphObject().getProperty("id").toString();
                                    Log.d("TEST", "Facebook-09");
                                    if(list.size()>0)
                                    {
                                        Log.d("TEST", "Facebook-10");
                                        tagfriends = new TagFriends();
                                        tagfriends.execute();
                                    }
                                    else
                                    {
                                        Log.d("TEST", "Facebook-11");
                                        GlobalFunction.RemoveLoadingScreen(rLayout);
                                        rLayout.removeView(donepopbg);
                                        Arrays.fill(ischecked, false);
                                        Log.d("TEST", "Facebook-12");
                                        fbuploaded();
                                    }
                                }
                                else
                                {
                                    Log.d("TEST", "Facebook-13");
                                    GlobalFunction.RemoveLoadingScreen(rLayout);
                                    rLayout.removeView(donepopbg);
                                    fbuploaded();
                                }
                            }
                            else
                            {
                                Log.d("TEST", "Facebook-14");
                                GlobalFunction.ShowMessageLong("Failed to upload photo on your wall.", PaintLoseScene.this);
                                GlobalFunction.RemoveLoadingScreen(rLayout);
                            }
                        }
                    });
                    Log.d("TEST", "Facebook-15");
                    // Sends the request in the background; the callback above runs with its
                    // response.
                    requestphoto.executeAsync();
                }
            }
            catch(Exception e)
            {
                // Errors while building the request show the same failure message as a failed
                // post.
                e.printStackTrace();
                GlobalFunction.ShowMessageLong("Failed to upload photo on your wall.", PaintLoseScene.this);
                GlobalFunction.RemoveLoadingScreen(rLayout);
            }
        }
    }

    /**
     * Confirms the upload, naming the friend from the friendname extra; OK opens UserProfileScene
     * with FLAG_ACTIVITY_CLEAR_TOP, which closes activities above an existing copy of it, and
     * finishes this one.
     */
    private void popsend()
    {
        GlobalFunction.disableEnableControls(false, rLayout);

        BitmapDrawable headerbd=(BitmapDrawable) getResources().getDrawable(R.drawable.dialog_game_safe_header);
        int headerwidth = headerbd.getBitmap().getWidth();
        int headerheight = headerbd.getBitmap().getHeight();

        popbg = new RelativeLayout(this);
        RelativeLayout.LayoutParams popbgparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        popbgparam.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView popheader = new TextView(this);
        popheader.setId(301);
        popheader.setBackgroundResource(R.drawable.dialog_game_safe_header);
        popheader.setGravity(Gravity.CENTER);
        popheader.setText("Your paint has been sent to\n"+bundle.getString("friendname"));
        popheader.setTextColor(Color.BLACK);
        popheader.setTextSize(17);
        popheader.setPadding(headerwidth/10, headerheight/10, headerwidth/8, headerheight/10);
        RelativeLayout.LayoutParams popheaderparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        ImageButton popokbtn = new ImageButton(this);
        popokbtn.setId(302);
        popokbtn.setBackgroundResource(R.drawable.dialog_signup_ok_btn);
        RelativeLayout.LayoutParams popokbtnparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        popokbtnparam.addRule(RelativeLayout.BELOW, 301);
        popokbtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                rLayout.removeView(popbg);
                Intent intent = new Intent(PaintLoseScene.this, UserProfileScene.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        popbg.addView(popheader, popheaderparam);
        popbg.addView(popokbtn, popokbtnparam);
        rLayout.addView(popbg, popbgparam);
    }

    /**
     * Serves each page view through a ViewFragment; being static, it holds no reference to the
     * activity.
     */
    private static class PagerIndicatorAdapter extends FragmentPagerAdapter
    {
        private ArrayList<View> viewcontent = new ArrayList<View>();

        public PagerIndicatorAdapter(FragmentManager fm)
        {
            super(fm);
        }
        @Override
        public Fragment getItem(int arg0)
        {
            // Wraps the page view at this index in a new fragment.
            return ViewFragment.newInstance(viewcontent.get(arg0));
        }
        @Override
        public int getCount()
        {
            return viewcontent.size();
        }
        /**
         * Keeps the caller's list itself, not a copy, so the caller's later changes show in
         * getCount and getItem.
         */
        public void setView(ArrayList<View> viewcontent)
        {
            this.viewcontent = viewcontent;
        }
    }

    /**
     * Fragment that shows the view handed to newInstance.
     */
    public static class ViewFragment extends Fragment
    {
        private View view;

        public static ViewFragment newInstance(View view)
        {
            ViewFragment viewfragment = new ViewFragment();
            // The view is kept in a field, not in fragment arguments.
            viewfragment.view = view;
            return viewfragment;
        }
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Returns the same view object on each call.
            return view;
        }
        @Override
        public void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
        }
    }

    /**
     * Builds the hidden friend picker: a transparent full-screen layer holding a multiple-choice
     * list three quarters of the screen tall and a 30 pixel letter bar on the right. A tap on the
     * layer outside the list closes it, rebuilds tags from the checks and reopens the Facebook
     * panel, like back.
     */
    private void friendlistpopup()
    {
        listbg = new RelativeLayout(this);
        listbg.setBackgroundColor(Color.TRANSPARENT);
        listbg.setVisibility(View.GONE);
        RelativeLayout.LayoutParams listbgparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        listbg.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The layer becomes visible only after the friend list has loaded, from
                // GetFBFriendList or the tag box, so ischecked is set by then.
                listbg.setVisibility(View.GONE);
                sidebar.setVisibility(View.GONE);
                StringBuilder sb = new StringBuilder();
                for(int i=0; i<ischecked.length; i++)
                {
                    if(ischecked[i])
                        sb.append(FBFriendlist.get(i).getFBFriendName()+", ");
                    if(i == ischecked.length-1)
                    {
                        if(sb.length()>0)
                            sb.replace(sb.length()-2, sb.length(), "");

                        tags = sb.toString();
                    }
                }
                donepopup(2);
            }
        });
        friendlistlv = new ListView(this);
        friendlistlv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        RelativeLayout.LayoutParams friendlistlvparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                screen.heightPixels*3/4);
        friendlistlvparam.addRule(RelativeLayout.CENTER_IN_PARENT);

        adapter = new FriendListAdapter(PaintLoseScene.this);
        friendlistlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Toggles the friend's check and redraws the rows so the background shows it.
                ischecked[arg2] = !ischecked[arg2];
                adapter.notifyDataSetChanged();
            }
        });

        sidebar = new SideBar(this);
        sidebar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams sidebarparam = new RelativeLayout.LayoutParams(30,
                screen.heightPixels*3/4);
        sidebarparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sidebarparam.addRule(RelativeLayout.CENTER_VERTICAL);

        // Binds the letter bar to this list.
        sidebar.setListView(friendlistlv);
        listbg.addView(friendlistlv, friendlistlvparam);
        listbg.addView(sidebar, sidebarparam);
        rLayout.addView(listbg, listbgparam);
    }

    /**
     * Uploads the saved JPEG with the game id and message. An empty reply means success and shows
     * the sent dialog; any other reply is shown as the error; an exception cancels the task, which
     * ends in the generic failure message.
     */
    private class UploadLoserPhoto extends AsyncTask<Void, Void, Void>
    {
        /**
         * False unless the reply was empty.
         */
        private boolean status;
        private String message;

        protected Void doInBackground(Void... params)
        {
            try
            {
                // The placeholder counts as no message.
                if(msg.equals("\"Write something...\""))
                    msg = "";

                message = WebServices.UploadLoserPhoto(bundle.getString("gameid"), photofile, msg);

                // Success is an empty reply; a non-empty one is kept as the text to show.
                if(message.isEmpty())
                {
                    status = true;
                }
                else
                {
                    status = false;
                }
            }
            catch (Exception e)
            {
                uploadloserphoto.cancel(true);
            }
            return null;
        }
        protected void onPostExecute(final Void result)
        {
            Log.d("TEST", "UPLOAD-03");
            if(!uploadloserphoto.isCancelled())
            {
                Log.d("TEST", "UPLOAD-03a");
                // Removes the loading view added by the send button.
                GlobalFunction.RemoveLoadingScreen(rLayout);

                if(status)
                {
                    Log.d("TEST", "UPLOAD-03b");
                    popsend();
                }
                else
                {
                    Log.d("TEST", "UPLOAD-FAIL-03");
                    GlobalFunction.ShowMessageLong(message, PaintLoseScene.this);
                }
            }
            else
            {
                Log.d("TEST", "UPLOAD-FAIL-04");
                GlobalFunction.RemoveLoadingScreen(rLayout);
                GlobalFunction.ShowMessageLong("failed to retrieve and data from server", PaintLoseScene.this);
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

    /**
     * Shows the Facebook success dialog; OK re-enables the controls and clears tags and caption so
     * the next Facebook panel starts empty.
     */
    private void fbuploaded()
    {
        GlobalFunction.disableEnableControls(false, rLayout);

        popbg = new RelativeLayout(this);
        RelativeLayout.LayoutParams popbgparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        popbgparam.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView popheader = new ImageView(this);
        popheader.setId(301);
        popheader.setBackgroundResource(R.drawable.dialog_paint_fb_header);
        RelativeLayout.LayoutParams popheaderparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        ImageButton popokbtn = new ImageButton(this);
        popokbtn.setId(302);
        popokbtn.setBackgroundResource(R.drawable.dialog_paint_fb_ok_btn);
        RelativeLayout.LayoutParams popokbtnparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        popokbtnparam.addRule(RelativeLayout.BELOW, 301);
        popokbtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                GlobalFunction.playSound(PaintLoseScene.this, R.raw.sound_btn_clicked);
                GlobalFunction.disableEnableControls(true, rLayout);
                tags = "";
                fbmsg = "";
                rLayout.removeView(popbg);
            }
        });
        popbg.addView(popheader, popheaderparam);
        popbg.addView(popokbtn, popokbtnparam);
        rLayout.addView(popbg, popbgparam);
    }

    /**
     * Tags the friends in list on photoid. A false status or an exception starts a fresh task with
     * the same data, up to three tries in all; a true status removes the loading screen and shows
     * the confirmation.
     */
    private class TagFriends extends AsyncTask<Void, Void, Void>
    {
        /**
         * False until a call returns true, so a failed or interrupted call counts as not tagged.
         */
        private boolean status;

        protected Void doInBackground(Void... params)
        {
            try
            {
                // Reads list and photoid as left by the session callback; retries do not change
                // them, so each try sends the same tags.
                status = WebServices.TagFBFriend(photoid, list, getApplicationContext());
            }
            catch (Exception e)
            {
                tagfriends.cancel(true);
            }
            return null;
        }
        protected void onPostExecute(final Void result)
        {
            // after the third failed try the user is told, and sharing again starts three more
            if((tagfriends.isCancelled() || !status) && ++tagtries == 3)
            {
                tagtries = 0;
                GlobalFunction.RemoveLoadingScreen(rLayout);
                GlobalFunction.ShowMessageLong("Failed to tag friends on the photo.", PaintLoseScene.this);
                return;
            }
            // A failure here starts a new task, since a finished AsyncTask cannot run again.
            if(!tagfriends.isCancelled())
            {
                if(status)
                {
                    GlobalFunction.RemoveLoadingScreen(rLayout);
                    fbuploaded();
                }
                else
                {
                    tagfriends = new TagFriends();
                    tagfriends.execute();
                }
            }
            else
            {
                tagfriends = new TagFriends();
                tagfriends.execute();
            }
        }

        // A task cancelled in the background gets onCancelled instead of onPostExecute, so the
        // retry above is reached from here.
        @Override
        protected void onCancelled()
        {
            onPostExecute(null);
        }
    }

    /**
     * Multiplies the shared scale by each step's factor: 1.0 then steps of 1.2 and 1.5 give 1.8.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 4.0f));

            return true;
        }
    }

    /**
     * Subtracts each reported angle from the shared rotation, which the touched sticker copies
     * into its CustomView.
     */
    private class OnRotationGestureListener implements RotationGestureDetector.OnRotationGestureListener
    {
        @Override
        public boolean OnRotation(RotationGestureDetector rotationDetector)
        {
            mRotationDegrees -= rotationDetector.getAngle();

            return true;
        }
    }

    /**
     * Adds each focus movement to the shared offsets; the sticker listener adds these offsets to
     * its margins on every touch event.
     */
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener
    {
        @Override
        public boolean onMove(MoveGestureDetector detector)
        {
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;

            return true;
        }
    }
}
