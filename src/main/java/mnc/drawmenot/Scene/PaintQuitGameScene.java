/*
 * Shows a game result screen whose header says the friend from the intent extras "Chicken'ed
 * Out!". The friend's photo can be dragged and pinch-zoomed under a chicken frame, and the send
 * button crops that framed area as a JPEG, saves it under the public Pictures folder and uploads
 * it for the game through UploadLoserPhoto. After a successful upload the user can pick Facebook
 * friends from an alphabetical list filled by GetFBFriendList and shown by FriendListAdapter and
 * SideBar. Share then opens a Facebook session whose callback posts the cropped bitmap, and
 * TagFriends tags the picked friends on it. The fields carry state between these steps:
 * croppedimage and photofile from send, ischecked parallel to the static FBFriendlist, and photoid
 * and list for tagging.
 */
package mnc.drawmenot.Scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mnc.drawmenot.Entity.FBFriendEntity;
import mnc.drawmenot.ImageLoader.ImageLoader_Loader;
import mnc.drawmenot.R;
import mnc.drawmenot.Utilities.FontFitTextView;
import mnc.drawmenot.Utilities.GlobalFunction;
import mnc.drawmenot.Utilities.SideBar;
import mnc.drawmenot.Utilities.SortBasedOnName;
import mnc.drawmenot.WebServices.WebServices;

public class PaintQuitGameScene extends Activity{

	/**
	 * Screen size in pixels, read once in onCreate; header, footer, popup list and sidebar sizes
	 * and margins are fractions of it.
	 */
	private DisplayMetrics screen;
	private RelativeLayout rLayout,confirmpopup,listbg;
	private GetFBFriendList fbfriendlist;
	private TextView sharetext;
	private SideBar sidebar;
	/**
	 * First letters of the sorted friend names, one entry each time the letter changes from the
	 * previous name, handed to the sidebar.
	 */
	private List<String> listchar = new ArrayList<String>();
	private ImageLoader_Loader imageLoader;
	private Bundle bundle;
	
	/**
	 * isloaded becomes true once the friend list has been fetched, so later taps on the tag box
	 * reopen the list without fetching again. ischecked holds one selection flag per index of
	 * FBFriendlist and is created only when that list is non-empty.
	 */
	private boolean isloaded,ischecked[];
	/**
	 * JPEG written by send and read by each UploadLoserPhoto try, so every retry uploads the same
	 * file.
	 */
	private File photofile;
	
	private ImageButton sharebtn;
	private UploadLoserPhoto uploadloserphoto;
	
	
	// for crop
	private int chickenwidth,chickenheight;
	private ImageView chickenbg,friendimage;
	
	/**
	 * Framed crop made by send; the Facebook callback posts this bitmap, not the file.
	 */
	private Bitmap croppedimage;
	
	// for string tag
	private TagFriends tagfriends;
	/**
	 * Retry counters kept on the activity rather than on the tasks, because each retry is a new
	 * task instance and the count has to survive between them.
	 */
	private int uploadtries, tagtries;
	/**
	 * Id of the photo posted to Facebook, taken from the post response and read by TagFriends.
	 */
	private String photoid;
	/**
	 * One JSON object string per checked friend, such as {"tag_uid":123} for a friend whose id is
	 * 123; rebuilt after each successful post.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	
	
	// for fb share
	private  Session session;
	/**
	 * Static, so it is shared by the fetch task, the adapter, the tag-box text builder and the
	 * post callback; indices line up with ischecked.
	 */
	private static List<FBFriendEntity> FBFriendlist;
	private FriendListAdapter adapter;
	private ListView friendlistlv;
	/**
	 * Reused for both ways of opening the session in the share button, so either way ends in the
	 * same posting code.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	// touch event of image
	private Matrix matrix = new Matrix();
	/**
	 * Matrix at the start of the current gesture; every move rebuilds matrix from it, so
	 * translations and scales never pile up across move events.
	 */
	private Matrix savedMatrix = new Matrix();
	
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Gesture state: DRAG after one finger goes down, ZOOM after a second finger goes down far
	 * enough from the first, NONE after any finger lifts.
	 */
	private int mode = NONE;
	
	// Remember some things for zooming
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the pinch started; the current spacing divided by it gives the zoom
	 * factor.
	 */
	private float oldDist = 1f;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paint_quit_game_scene);
		// Portrait only, which keeps the drawing-cache crop and the pixel-based layout in the
		// shape they were built for.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Extras read later: friendname for the header, friendimage as the photo URL, turncount
		// for the guess count and gameid for the upload.
		bundle = this.getIntent().getExtras();
		
		imageLoader = new ImageLoader_Loader(getApplicationContext());
		screen = GlobalFunction.getScreendimension(PaintQuitGameScene.this);
		
		rLayout = (RelativeLayout) findViewById(R.id.quitgamebg);
		rLayout.setBackgroundResource(R.drawable.game_result_bg);
		// send crops from getDrawingCache of this layout, so caching must be on before the user
		// taps the send button.
		rLayout.setDrawingCacheEnabled(true);
		
		// The header has to exist first because the photo and frame are placed below view id 1;
		// the friend list overlay is added last so it covers the content when shown.
		header();
		content();
		friendlistpopup();
		
		
		// Reuses the process-wide Facebook session if there is one; otherwise a new session for
		// this activity is made active, so the share button always finds a non-null session.
		session = Session.getActiveSession();
        if (session == null) {
            if (session == null) {
                session = new Session(PaintQuitGameScene.this);
            }
            Session.setActiveSession(session);
        }
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with endFlurry in onStop, so the analytics session lasts while the screen is
		// visible.
		GlobalFunction.activity = this;
		GlobalFunction.startFlurry(PaintQuitGameScene.this);
	}
	
	/**
	 * Overridden with an empty body, so the back key does nothing here; the screen is left only
	 * through the skip button or a successful share.
	 */
	@Override
	public void onBackPressed() {};
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clears the image cache of the loader made in onCreate, which fed the friend photo.
		imageLoader.clearCache();
		// the frame is cropped only when it is sent
		if(croppedimage != null)
			croppedimage.recycle();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		GlobalFunction.endFlurry(PaintQuitGameScene.this);
	}
	
	/**
	 * Builds the header strip with view id 1, sized to the header bitmap so the drawable is shown
	 * at its native pixel size.
	 */
	private void header() {
		
		
//		begin header portion
		
		BitmapDrawable headerbd = (BitmapDrawable) getResources().getDrawable(R.drawable.game_result_chic_win_header);
		int headerwidth = headerbd.getBitmap().getWidth();
		int headerheight = headerbd.getBitmap().getHeight();
		
		
		RelativeLayout header = new RelativeLayout(PaintQuitGameScene.this);
		header.setId(1); // set id=1
		header.setBackgroundResource(R.drawable.game_result_chic_win_header);
		
		
		RelativeLayout.LayoutParams headerparam = new RelativeLayout.LayoutParams(headerwidth, headerheight);
		headerparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Top margin is 1/30 of the screen height, for example 64 px on a 1920 px tall screen.
		headerparam.setMargins(0, screen.heightPixels/30, 0, 0);
		
		
		FontFitTextView headertext = new FontFitTextView(PaintQuitGameScene.this);
		headertext.setText(bundle.getString("friendname") + " Chicken'ed Out!");
		headertext.setTextColor(Color.BLACK);
		headertext.setTypeface(null, Typeface.BOLD);
		headertext.setPadding(10, 0, 10, 0);
		
		// Text box is 20 px narrower than the header, matching its 10 px padding on each side, so
		// the font-fitting view works within the header's width.
		RelativeLayout.LayoutParams headertextparam = new RelativeLayout.LayoutParams(headerwidth - 20, ViewGroup.LayoutParams.WRAP_CONTENT);
		headertextparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		headertextparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Sits on the header's bottom edge, raised by 1/20 of the header height.
		headertextparam.setMargins(0, 0, 0, headerheight/20);

		
		
		header.addView(headertext,headertextparam);
		rLayout.addView(header,headerparam);
		
//		end header portion
		
	}
	
	
	/**
	 * Builds the photo, the chicken frame over it and the footer with the result text and send
	 * button, then starts scaling the loaded photo to the view size.
	 */
	private void content() {
		
		
//		begin content portion
		
		BitmapDrawable chickenbd = (BitmapDrawable) getResources().getDrawable(R.drawable.game_result_chic_content);
		// The frame bitmap's size is used both to size the photo view and as the crop size in
		// send.
		chickenheight = chickenbd.getBitmap().getHeight();
		chickenwidth = chickenbd.getBitmap().getWidth();
		
		
		chickenbg = new ImageView(PaintQuitGameScene.this);
		chickenbg.setId(2); // set id=2
		chickenbg.setBackgroundResource(R.drawable.game_result_chic_content);
		
		RelativeLayout.LayoutParams chickenbgparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		chickenbgparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		chickenbgparam.addRule(RelativeLayout.BELOW, 1);  // set top below id=1
		chickenbgparam.setMargins(0,10,0,0);
		
		
//		FriendImage
		
		friendimage = new ImageView(PaintQuitGameScene.this);
		friendimage.setId(3); // set id=3
		// MATRIX scale type is what lets setImageMatrix in the touch handler move and zoom the
		// photo.
		friendimage.setScaleType(ScaleType.MATRIX);
		friendimage.setBackgroundColor(Color.WHITE);
		
		// The photo view gets the same size and the same placement rules as the frame, so the two
		// overlap exactly.
		RelativeLayout.LayoutParams friendimageparam = new RelativeLayout.LayoutParams(chickenwidth,chickenheight);
		friendimageparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		friendimageparam.addRule(RelativeLayout.BELOW, 1);  // set top below id=1
		friendimageparam.setMargins(0,10,0,0);
		
		// The photo arrives asynchronously; ScaleBitmap waits for the drawable to appear on this
		// view.
		imageLoader.DisplayImage(bundle.getString("friendimage"), friendimage);
		
		friendimage.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
			
				ImageView view = (ImageView) v;
		        float scale;

		        // Masking strips the pointer index from the action, so a second finger's down and
		        // up match ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		        switch (event.getAction() & MotionEvent.ACTION_MASK) {
		        case MotionEvent.ACTION_DOWN:   // first finger down only
		            // Saves the matrix the view currently uses, so the drag starts from the shown
		            // position.
		            savedMatrix.set(view.getImageMatrix());
		            start.set(event.getX(), event.getY());
		            mode = DRAG;
		            break;

		        // Falls through to the next case on purpose: lifting either finger ends the
		        // gesture.
		        case MotionEvent.ACTION_UP: // first finger lifted

		        case MotionEvent.ACTION_POINTER_UP: // second finger lifted

		            mode = NONE;
		            break;

		        case MotionEvent.ACTION_POINTER_DOWN: // first and second finger down

		            oldDist = spacing(event); // calculates the distance between two points where user touched.
		            // Pinches that start with fingers 10 px or less apart are ignored, which keeps
		            // the scale from being divided by a tiny distance.
		            if (oldDist > 10f) {
		                savedMatrix.set(matrix);

		                midPoint(mid, event); // sets a point between two fingers..

		                mode = ZOOM;
		            }
		            break;

		        case MotionEvent.ACTION_MOVE:

		            if (mode == DRAG) { // movement of first finger
		            	// Drag is the total offset from the first touch applied to the saved
		            	// matrix, for example a finger moved from (100,100) to (130,90) shifts the
		            	// photo by (30,-10).
		            	matrix.set(savedMatrix);
		                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); 
		            } else if (mode == ZOOM) { // pinch zooming
		                float newDist = spacing(event);

		                if (newDist > 10f) {
		                	matrix.set(savedMatrix);
		                    // For example fingers that started 100 px apart and are now 150 px
		                    // apart give a scale of 1.5, around the point midway between the
		                    // fingers at the start of the pinch.
		                    scale = (newDist / oldDist);
		                    matrix.postScale(scale, scale, mid.x, mid.y);
		                }
		            }

		            break;
		        }

		        // Applied after every event, including down and up, so the view always shows the
		        // current matrix.
		        view.setImageMatrix(matrix); // display the transformation on screen

		        return true;
			}
		});
		
		
		RelativeLayout footer = new RelativeLayout(PaintQuitGameScene.this);
		footer.setId(4);
		footer.setBackgroundColor(Color.TRANSPARENT);
		
		RelativeLayout.LayoutParams footerparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		footerparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		footerparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footerparam.setMargins(0,0,0,screen.heightPixels/30);
		
		TextView resulttext = new TextView(PaintQuitGameScene.this);
		resulttext.setId(5);
		resulttext.setBackgroundResource(R.drawable.game_result_text_win_bg);
		// The guess count comes from the extras as a string; the coin line is fixed text.
		resulttext.setText("Total guesses X " +  bundle.getString("turncount") +  "\nCoin earned X 10 coins");
		resulttext.setTextColor(Color.BLACK);
		resulttext.setTextSize(16);
		resulttext.setGravity(Gravity.CENTER);
		
		
		RelativeLayout.LayoutParams resulttextparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		resulttextparam.setMargins(screen.widthPixels/30,0,0,0);
		
		ImageButton sendbtn = new ImageButton(PaintQuitGameScene.this);
		sendbtn.setBackgroundResource(R.drawable.game_result_ok_btn);
		
		RelativeLayout.LayoutParams sendbtnparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		sendbtnparam.addRule(RelativeLayout.CENTER_VERTICAL);
		// Id 5 is the result text, so the button sits to its right, both margins being 1/30 of the
		// screen width.
		sendbtnparam.addRule(RelativeLayout.RIGHT_OF,5);
		sendbtnparam.setMargins(screen.widthPixels/30,0,0,0);
		
		sendbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
//				sound
				GlobalFunction.playSound(PaintQuitGameScene.this,R.raw.sound_btn_clicked);
				// The loading view stays until the upload ends; send itself removes it only if the
				// file cannot be written.
				rLayout.addView( GlobalFunction.AddLoadingScreen(PaintQuitGameScene.this, rLayout));
				send();
				
			}
		});
		
		footer.addView(resulttext,resulttextparam);
		footer.addView(sendbtn,sendbtnparam);
		
		
//		add all the view
		
		rLayout.addView(friendimage, friendimageparam);
		rLayout.addView(chickenbg, chickenbgparam);
		rLayout.addView(footer, footerparam);
		
//		end content portion
		
		ScaleBitmap scalebitmap = new ScaleBitmap();
		scalebitmap.execute();
	}

	/**
	 * Crops the framed area from the layout's drawing cache, writes it as a JPEG, asks the media
	 * scanner to index it and starts the upload.
	 */
	private void send() {
		
		Bitmap source = rLayout.getDrawingCache();
		
		int location[] = new int[2];
	    // The frame's screen position is the crop origin and the frame bitmap's size is the crop
	    // size, for example a location of (40,200) with a 400x300 frame takes x 40 to 440 and y
	    // 200 to 500 from the cache.
	    chickenbg.getLocationOnScreen(location);
	    
		int x = location[0]; 
	    int y = location[1];
        
        int width = chickenwidth;
		int height = chickenheight;
		
		croppedimage = Bitmap.createBitmap(source, x, y, width, height);
		
		// Makes the DrawMeNot folder under the public Pictures directory before the file is
		// created in it.
		File createpath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/DrawMeNot/");
		if(!createpath.exists()){
			createpath.mkdirs();
		}
		
		 // A millisecond timestamp in the name keeps each capture in its own file.
		 photofile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/DrawMeNot/" , String.valueOf(System.currentTimeMillis()) + "_loser.jpg");
			 try {
				 photofile.createNewFile();
				 //Convert bitmap to byte array
				 Bitmap bitmap = croppedimage;
				 ByteArrayOutputStream bos = new ByteArrayOutputStream();
				 // JPEG at quality 75; the bytes go to memory first, then to the file in one
				 // write.
				 bitmap.compress(CompressFormat.JPEG, 75, bos);
				 byte[] bitmapdata = bos.toByteArray();

				 //write the bytes in file
				 FileOutputStream fos = new FileOutputStream(photofile);
				 try {
					 fos.write(bitmapdata);
					 fos.flush();
				 } finally {
					 fos.close();
				 }
				 } catch (IOException e) {
					 e.printStackTrace();
					 // a picture that could not be saved is not sent
					 GlobalFunction.RemoveLoadingScreen(rLayout);
					 GlobalFunction.ShowMessageLong("Failed to save the photo!", PaintQuitGameScene.this);
					 return;
				 }
		
		 // Scanning registers the new file with the media store so it shows up in the gallery; the
		 // callback only logs the path and the URI.
		 MediaScannerConnection.scanFile(PaintQuitGameScene.this, new String[]{photofile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                 public void onScanCompleted(String path, Uri uri) {
                      Log.i("ExternalStorage", "Scanned " + path + ":");
                      Log.i("ExternalStorage", "-> uri=" + uri);
                       }
                 });
        // Runs only when the file was written, since the catch block returns first.
        uploadloserphoto = new UploadLoserPhoto();
		uploadloserphoto.execute();
	}
	
	/**
	 * Shown after a successful upload: disables the controls in the main layout and shows a popup
	 * whose OK button replaces it with the share dialog.
	 */
	private void sendpopup()
	{
		GlobalFunction.disableEnableControls(false, rLayout);
		
		RelativeLayout resultpopup = new RelativeLayout(PaintQuitGameScene.this);
		RelativeLayout.LayoutParams resultpopupparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		resultpopupparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		ImageView requestimage = new ImageView(PaintQuitGameScene.this);
		requestimage.setId(1111);
		requestimage.setBackgroundResource(R.drawable.dialog_quit_paint_header);
		
		RelativeLayout.LayoutParams requestimageparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		

		ImageButton okbtn = new ImageButton(PaintQuitGameScene.this);
		okbtn.setBackgroundResource(R.drawable.dialog_ok_btn);
		
		RelativeLayout.LayoutParams okbtnparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		okbtnparam.addRule(RelativeLayout.BELOW,1111);
		
		okbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
//				Sound
				GlobalFunction.playSound(PaintQuitGameScene.this,R.raw.sound_btn_clicked);
				// The popup removes itself before the share dialog is built, so the two are never
				// on screen together.
				rLayout.removeView(resultpopup);
				fbpopup();
			}
		});
		
		resultpopup.addView(requestimage,requestimageparam);
		resultpopup.addView(okbtn,okbtnparam);
		rLayout.addView(resultpopup,resultpopupparam);
	}
	
	/**
	 * Builds the share dialog: a tag box that opens the friend list, Share, which needs at least
	 * one tagged name, and Skip; confirmpopup is kept so the friend list can hide and show it.
	 */
	private void fbpopup()
	{
		confirmpopup = new RelativeLayout(PaintQuitGameScene.this);
		RelativeLayout.LayoutParams confirmpopupparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		confirmpopupparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		BitmapDrawable framebd = (BitmapDrawable) getResources().getDrawable(R.drawable.dialog_paint_quit_header);
		int frameheight = framebd.getBitmap().getHeight();
		
		
		ImageView paintimage = new ImageView(PaintQuitGameScene.this);
		paintimage.setId(1111);
		paintimage.setBackgroundResource(R.drawable.dialog_paint_quit_header);
		
		RelativeLayout.LayoutParams paintimageparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);;
		
		confirmpopup.addView(paintimage,paintimageparam);
		
		BitmapDrawable boxbd = (BitmapDrawable) getResources().getDrawable(R.drawable.dialog_paint_quit_tag_box);
		int boxheight = boxbd.getBitmap().getHeight();
		int boxwidth = boxbd.getBitmap().getWidth();
		
		sharetext = new TextView(PaintQuitGameScene.this);
        sharetext.setTextColor(Color.BLACK);
        sharetext.setTextSize(12);
        sharetext.setLines(1);
        sharetext.setGravity(Gravity.CENTER);
        sharetext.setBackgroundResource(R.drawable.dialog_paint_quit_tag_box);
		
        RelativeLayout.LayoutParams sharetextparam = new RelativeLayout.LayoutParams(boxwidth, boxheight);
		sharetextparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Tag box placed halfway down the dialog header image.
		sharetextparam.setMargins(0,frameheight/2,0,0); 
		
		sharetext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Sound
				GlobalFunction.playSound(PaintQuitGameScene.this,R.raw.sound_btn_clicked);
				// The first tap fetches the list; once loaded, later taps only swap this dialog
				// for the list overlay.
				if(isloaded)
				{
					confirmpopup.setVisibility(View.GONE);
					listbg.setVisibility(View.VISIBLE);
					sidebar.setVisibility(View.VISIBLE);
				}else{
					rLayout.addView( GlobalFunction.AddLoadingScreen(PaintQuitGameScene.this, rLayout));
					fbfriendlist = new GetFBFriendList(); 
					fbfriendlist.execute(); 
				}
				
			}
		});
		
		confirmpopup.addView(sharetext, sharetextparam);
		
		
		sharebtn = new ImageButton(PaintQuitGameScene.this);
		sharebtn.setId(2222);
		sharebtn.setBackgroundResource(R.drawable.dialog_paint_quit_share_btn);
		
		RelativeLayout.LayoutParams sharebtnparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);;
		
		sharebtnparam.addRule(RelativeLayout.BELOW, 1111);
		
		sharebtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
//				sound
				GlobalFunction.playSound(PaintQuitGameScene.this,R.raw.sound_btn_clicked);
				// An empty tag box means no friend was picked, so sharing does not start.
				if(sharetext.getText().length() > 0)
				{
					rLayout.addView( GlobalFunction.AddLoadingScreen(PaintQuitGameScene.this, rLayout));
					
					// A token already loaded from cache is opened for read directly. Otherwise
					// openActiveSession is called with the login UI enabled. Both routes report
					// to statusCallback, which posts the photo.
					if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
	                {
	                    session.openForRead(new Session.OpenRequest(PaintQuitGameScene.this).setCallback(statusCallback));
	                } else
	                {
	                    Session.openActiveSession(PaintQuitGameScene.this, true, statusCallback);
	                }
					
				}else{
					GlobalFunction.ShowMessageLong("please select some friends or press skip button", PaintQuitGameScene.this);
				}
			}

        });
		
		confirmpopup.addView(sharebtn, sharebtnparam);
		
		ImageButton skipbtn = new ImageButton(PaintQuitGameScene.this);
		skipbtn.setBackgroundResource(R.drawable.dialog_paint_quit_skip_btn);
		
		RelativeLayout.LayoutParams skipbtnparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);;
		skipbtnparam.addRule(RelativeLayout.BELOW, 1111);
		skipbtnparam.addRule(RelativeLayout.RIGHT_OF, 2222);
		
		skipbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
//				sound
				GlobalFunction.playSound(PaintQuitGameScene.this,R.raw.sound_btn_clicked);
				// CLEAR_TOP with finish closes this screen and returns to the profile screen.
				Intent intent = new Intent(PaintQuitGameScene.this,UserProfileScene.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		confirmpopup.addView(skipbtn, skipbtnparam);
		rLayout.addView(confirmpopup, confirmpopupparam);
		
	}
	
	/**
	 * Builds the full-screen overlay that holds the friend list and the alphabet sidebar; it
	 * starts hidden and is shown by the fetch task or the tag box.
	 */
	private void friendlistpopup() {
		
		listbg = new RelativeLayout(PaintQuitGameScene.this);
		listbg.setBackgroundColor(Color.TRANSPARENT);
		listbg.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams listbgparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		listbg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmpopup.setVisibility(View.VISIBLE);
				listbg.setVisibility(View.GONE);
				sidebar.setVisibility(View.GONE);
				// Tapping the overlay outside the list closes it and writes the picked names into
				// the tag box.
				String tags = "";
				StringBuilder sb = new StringBuilder();
				
				 // Names are joined with ", " and the last two characters are trimmed at the final
				 // index, so two picked names N1 and N2 give "N1, N2", and no pick gives an empty
				 // string.
				 for(int i=0; i < ischecked.length; i++) 
				 {
				 if(ischecked[i])
				 {
					sb.append(FBFriendlist.get(i).getFBFriendName() + ", ");
				 }
				 if(i == ischecked.length - 1)
				 {
					 if(sb.length() > 0)
					 {
						 sb.replace(sb.length() - 2, sb.length(), "");
					 }
					
					tags = sb.toString();
				 }
				
				}
				 sharetext.setText(tags);
			}
		});
		
		friendlistlv = new ListView(PaintQuitGameScene.this); 
		// Selection is tracked in ischecked, not in the ListView, and each tap flips one flag and
		// redraws the rows.
		friendlistlv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The list takes 3/4 of the screen height and the 30 px wide sidebar the same height, both
		// vertically centred.
		RelativeLayout.LayoutParams friendlistlvparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screen.heightPixels * 3/4);
		friendlistlvparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		adapter = new FriendListAdapter(PaintQuitGameScene.this);
		
		friendlistlv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				ischecked[arg2] = !ischecked[arg2];
		        adapter.notifyDataSetChanged();
			}
		});
		
		sidebar = new SideBar(PaintQuitGameScene.this);
		sidebar.setVisibility(View.GONE);
		RelativeLayout.LayoutParams sidebarparam = new RelativeLayout.LayoutParams(30, screen.heightPixels * 3/4);
		sidebarparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sidebarparam.addRule(RelativeLayout.CENTER_VERTICAL);
		// The sidebar is bound to this ListView; it is given its letters in GetFBFriendList.
		sidebar.setListView(friendlistlv);
		
		listbg.addView(friendlistlv, friendlistlvparam);
		listbg.addView(sidebar, sidebarparam);
		
		rLayout.addView(listbg,listbgparam);
		
	}
	
	/**
	 * Fetches the friend list off the UI thread, sorts it by name, then on the UI thread shows the
	 * list, sets up ischecked and builds the sidebar letters.
	 */
	private class GetFBFriendList extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				
				FBFriendlist = WebServices.FetchFBFriendList(getApplicationContext());
				
				// The list must be sorted before the section headers and sidebar letters are
				// built, because both only compare each name with the one before it.
				Collections.sort(FBFriendlist,new SortBasedOnName());
		        
				
				
			} catch (Exception e) {
				// Cancelling itself on any exception sends the result to onCancelled, and from
				// there to the failure message.
				fbfriendlist.cancel(true);
			}
			
			return null;
		}
		
		protected void onPostExecute(Void result)
		{
			if(!fbfriendlist.isCancelled())
			{
				if(FBFriendlist.size() > 0)
				{
					friendlistlv.setAdapter(adapter);
					sidebar.setVisibility(View.VISIBLE);
					listbg.setVisibility(View.VISIBLE);
					confirmpopup.setVisibility(View.GONE);
					// A new array of false flags, one per friend, so ischecked always matches the
					// list just fetched.
					ischecked = new boolean[FBFriendlist.size()];
					Arrays.fill(ischecked, false);
					isloaded = true;
					
					// For example sorted names starting A, A, B, D give sidebar letters A, B, D.
					for(int i=0; i < FBFriendlist.size(); i++) 
					{
						String label = FBFriendlist.get(i).getFBFriendName();
					     char firstChar = label.toUpperCase().charAt(0);
					     if (i == 0) {
					          listchar.add(String.valueOf(firstChar));
					     } else {
					          // Compare first character of current mItem and previous mItem with case ignored 
					          String preLabel = FBFriendlist.get(i-1).getFBFriendName();  
					          char preFirstChar = preLabel.toUpperCase().charAt(0);  
					          
					          if (firstChar != preFirstChar) {  
					        	  listchar.add(String.valueOf(firstChar));
					          } 
					     }  
					}
					sidebar.setarraylist(listchar);
				}
				else
				{
					GlobalFunction.ShowMessageLong("failed to retrieve and data from server", PaintQuitGameScene.this);
				}
				
			}
			else
			{
				GlobalFunction.ShowMessageLong("failed to retrieve and data from server", PaintQuitGameScene.this);
			}
			// Reached on success and on both failure paths, so the loading view never stays up.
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
	 * Draws one row per friend with a letter header on the first row of each letter group, and
	 * maps a sidebar letter to the first row with that letter.
	 */
	private class FriendListAdapter extends BaseAdapter implements SectionIndexer{

		private Activity activity;
		private LayoutInflater inflater=null;
		private ImageLoader_Loader imageLoader; 
		private int height;
		

		public FriendListAdapter(Activity friendsList) {
		super();
		activity = friendsList;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = new ImageLoader_Loader(activity.getApplicationContext());
		
		}
	
		@Override
		public int getCount() {
	
		// Reads the static list, so it must only be attached after the fetch fills it, as
		// GetFBFriendList does.
		return FBFriendlist.size();
		}
	
		@Override
		public Object getItem(int position) {
	
		// Item and id are both just the position; rows are looked up in FBFriendlist by index.
		return position;
		}
	
		@Override
		public long getItemId(int position) {
	
		return position;
		}
		
		
		/**
		 * Builds a row from the recycled view or a new one; the header and background are always
		 * set again, since a recycled row may carry another row's state.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
	
		View vi=convertView;
		if(convertView==null)
		vi = inflater.inflate(R.layout.listview_friendlist, parent,false);
	
		RelativeLayout bg = (RelativeLayout) vi.findViewById(R.id.fbfriendlistlvbg);
		
		BitmapDrawable bd = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.fb_list_bg_default);
		// Row sizes come from the default row background's height, read for each row.
		height = bd.getBitmap().getHeight();
		

//		alphabet section
		 
		LinearLayout header = (LinearLayout) vi.findViewById(R.id.section);
	     
	    String label = FBFriendlist.get(position).getFBFriendName();
	    
	    char firstChar = label.toUpperCase().charAt(0);
	    // The first row always starts a section; for later rows a section starts when the
	    // uppercased first letter differs from the previous row's.
	    if (position == 0) 
	    {
	    	header.removeAllViews();
	    	setSection(header, label);
	    	header.setVisibility(View.VISIBLE);
	    	
	    	if(ischecked[position])
			{
	    		bg.setBackgroundResource(R.drawable.fb_list_bgsection_selected);
			}else{
				bg.setBackgroundResource(R.drawable.fb_list_bgsection_default);
			}
	    	
	    }
	    else 
	    {
	    	// Compare first character of current mItem and previous mItem with case ignored 
	    	String preLabel = FBFriendlist.get(position-1).getFBFriendName(); 
	    	char preFirstChar = preLabel.toUpperCase().charAt(0); 
	    	
	    	// First rows of a section use the section backgrounds; the selected or default variant
	    	// follows ischecked.
	    	if (firstChar != preFirstChar) 
	    	{  
	    		header.removeAllViews();
	    		setSection(header, label);
	    		header.setVisibility(View.VISIBLE);
	    		
	    		if(ischecked[position])
				{
		    		bg.setBackgroundResource(R.drawable.fb_list_bgsection_selected);
				}else{
					bg.setBackgroundResource(R.drawable.fb_list_bgsection_default);
				}
	    		
	    	} 
	    	else 
	    	{
	    		// Rows inside a section hide the header and clear any letter left from a recycled
	    		// view.
	    		header.setVisibility(View.GONE);
	    		header.removeAllViews();
	    		
	    		if(ischecked[position])
				{
					bg.setBackgroundResource(R.drawable.fb_list_bg_selected);
				}else{
					bg.setBackgroundResource(R.drawable.fb_list_bg_default);
				}
	    		
	    	}
	    }
	     
	     
//	     userimage
	     ImageView imageview=(ImageView)vi.findViewById(R.id.userimage); 
			imageview.setBackgroundColor(Color.TRANSPARENT);
			 // For a row background 80 px high: a 60x60 image, margins of 13 px on the left and 10
			 // px on the other sides.
			 RelativeLayout.LayoutParams imageviewparam= new RelativeLayout.LayoutParams((height * 3/4), height * 3/4);
			 imageviewparam.addRule(RelativeLayout.BELOW,R.id.section);
			imageviewparam.setMargins(height/6, height/8, height/8, height/8);
			imageview.setPadding(2, 2, 2, 2);
			imageview.setBackgroundColor(Color.BLACK);
			imageview.setLayoutParams(imageviewparam);
			
			imageLoader.DisplayImage(FBFriendlist.get(position).getFBFriendImageurl(), imageview);
	     
	     



//      userfbname
	     
	     TextView usernametext=(TextView)vi.findViewById(R.id.username); 
	     usernametext.setText(FBFriendlist.get(position).getFBFriendName());
		usernametext.setTextColor(Color.BLACK);
		usernametext.setTextSize(20);
		RelativeLayout.LayoutParams usernametextparam= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		usernametextparam.addRule(RelativeLayout.RIGHT_OF,R.id.userimage);
		usernametextparam.addRule(RelativeLayout.BELOW,R.id.section);
		// Top margin is a quarter of the row height, for example 20 px for an 80 px row, with a
		// right margin of a tenth.
		usernametextparam.topMargin=(height - (height/2))/2;
		usernametextparam.rightMargin=height/10;
		
		usernametext.setLayoutParams(usernametextparam);
		
		
		
	     
	    
		return vi;
		}
		
		/**
		 * Fills the section header with the uppercased first letter of the label, indented by a
		 * sixth of the row height.
		 */
		private void setSection(LinearLayout header, String label) {
		     // Create a new TextView for the alphabet
			header.setBackgroundResource(R.drawable.fb_list_section); 
		     
			TextView text = new TextView(activity);
			text.setTextColor(Color.BLACK);
			text.setText("");
		     // The label must be non-empty, as substring(0, 1) needs one character.
		     text.setText(label.substring(0, 1).toUpperCase());
		     text.setTextSize(20);
		     text.setPadding(height/6, 0, 0, 0);
		     text.setGravity(Gravity.CENTER_VERTICAL);
		     // Add the TextView to the section
		     header.addView(text);
		}
	
		 @Override
		    public int getPositionForSection(int section) {
		  // The section number is compared as a character code with uppercased first letters; '#'
		  // maps to row 0, a letter with no name gives -1, otherwise the first row starting with
		  // that letter.
		  if(section != '#'){
			   for (int i=0; i < FBFriendlist.size(); i++) {
			        String l = FBFriendlist.get(i).getFBFriendName();
			        char firstChar = l.toUpperCase().charAt(0);
			        if (firstChar == section) { 
			         return i;
			        }  
			       }
			   return -1;
		  }
		  return 0;
		    }

		    @Override
		    public int getSectionForPosition(int position) {
		        // Position to section is not mapped; every row reports section 0.
		        return 0;
		    }

		    @Override
		    public Object[] getSections() {
		        // No section objects are given; the sidebar letters come from listchar instead.
		        return null;
		    }

	}
	
	// touch function
	
	
	 /** Determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
           // Straight-line distance between the first two pointers, for example 3 px across and 4
           // px down give 5.
           float x = event.getX(0) - event.getX(1);
           float y = event.getY(0) - event.getY(1);
           return FloatMath.sqrt(x * x + y * y);
    }

    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event) {
           // Average of the two pointer positions, for example (100,200) and (300,400) give
           // (200,300).
           float x = event.getX(0) + event.getX(1);
           float y = event.getY(0) + event.getY(1);
           point.set(x / 2, y / 2);
    }
	
    /**
     * Waits in the background until the image loader has put a drawable on friendimage, then on
     * the UI thread replaces it with a copy scaled to the view's width and height.
     */
    private class ScaleBitmap extends AsyncTask<Void, Void, Void>
	{

		/**
		 * Own flag, separate from the activity's isloaded, ending the wait loop once a bitmap is
		 * taken.
		 */
		private volatile boolean isloaded;
		private Bitmap bitmap;
		private Bitmap scaledbitmap;
		@Override
		protected Void doInBackground(Void... arg0) {
			
			
			// Polls until the image loader has set a drawable on friendimage, then keeps its
			// bitmap. Reading the volatile isloaded on each pass makes the view be read anew, so
			// the drawable that the UI thread sets is seen.
			while(!isloaded)
			{
				if(friendimage.getDrawable() != null)
				{
					BitmapDrawable bd = (BitmapDrawable) friendimage.getDrawable();
					bitmap = bd.getBitmap();
					isloaded = true;
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// Scaled to the view's laid-out size, so the photo starts out filling the frame area
			// before any drag or zoom.
			scaledbitmap = Bitmap.createScaledBitmap(bitmap,friendimage.getWidth(),friendimage.getHeight(), true);
			friendimage.setImageBitmap(scaledbitmap);
			// The loader's bitmap is recycled once the scaled copy has been made and set.
			bitmap.recycle();
		}
		
	}
    
    /**
     * Uploads photofile for the game on a background thread; on the UI thread it shows the result
     * popup after success or starts a new try after a failure.
     */
    private class UploadLoserPhoto extends AsyncTask<Void, Void, Void>
	{

		private String message;
		private boolean status;
		
		@Override
		protected Void doInBackground(Void... arg0) {
			
			try
			{
				// The game id comes from the intent extras and the third argument is an empty
				// string.
				message = WebServices.UploadLoserPhoto(bundle.getString("gameid"),photofile, "");
				// An empty message counts as success. Any other message, or an exception, starts
				// another upload of the same file, up to three tries in all. The result popup
				// appears only after an empty reply.
				if(message.isEmpty())
				{
					status = true;
				}else{
					status = false;
				}
			}catch(Exception e)
			{
				uploadloserphoto.cancel(true);
			}
			
			return null;
		}

		protected void onPostExecute(Void result)
		{
			// after the third failed try the user is told, and sending again starts three more
			if((uploadloserphoto.isCancelled() || !status) && ++uploadtries == 3)
			{
				uploadtries = 0;
				GlobalFunction.RemoveLoadingScreen(rLayout);
				GlobalFunction.ShowMessageLong(message == null ? "failed to retrieve and data from server" : message, PaintQuitGameScene.this);
				return;
			}
			// Only reached while fewer than three failures have been counted or the upload
			// succeeded.
			if(!uploadloserphoto.isCancelled())
			{
				if(status)
				{
					GlobalFunction.RemoveLoadingScreen(rLayout);
					sendpopup();
				}else{
					// A non-empty reply starts a new task, because an AsyncTask instance can run
					// only once.
					uploadloserphoto = new UploadLoserPhoto();
					uploadloserphoto.execute();
				}
			}else{
				// An exception in the background gets the same retry.
				uploadloserphoto = new UploadLoserPhoto();
				uploadloserphoto.execute();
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
     * Receives session state changes from both ways of opening the session in the share button;
     * once the session is open it posts croppedimage to the user's photos and then tags friends or
     * finishes.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            
        	// only an open session posts the photo, once; a session that could not be opened
        	// ends the share
        	if (!session.isOpened()) {
        		if (session.isClosed()) {
        			GlobalFunction.ShowMessageLong("Failed to upload photo on your wall.", PaintQuitGameScene.this);
        			GlobalFunction.RemoveLoadingScreen(rLayout);
        		}
        		return;
        	}
        	Bundle params = new Bundle();
            // The cropped bitmap goes into the request parameters as a Parcelable under "picture".
            params.putParcelable("picture", croppedimage);
            // A POST to the Graph API me/photos path on the active session.
            Request requestphoto = new Request(
            		Session.getActiveSession(),
                    "me/photos",
                    params,
                    HttpMethod.POST,
                    new Request.Callback() {
                        public void onCompleted(Response response) {
                            
                        	// Success is judged by an "id" property in the response. That id
                        	// becomes photoid, which TagFriends uses to tag friends on that photo.
                        	// A failed request has no graph object.
                        	if(response.getGraphObject() != null && response.getGraphObject().getProperty("id") != null)
                        	{
                        		FlurryAgent.logEvent("sharedtofacebook");
                        		
                        		// The tag list is cleared before being rebuilt from the current
                        		// ischecked flags.
                        		list.clear();
                        		for(int i=0; i < ischecked.length; i++) 
        						{
        							if(ischecked[i]){
        								// Each checked friend adds one JSON object string with
        								// their id under tag_uid.
        								list.add("{\"tag_uid\":" + FBFriendlist.get(i).getFBFriendid() + "}");
        							}
        						}
        						
        						photoid = response.getGraphObject().getProperty("id").toString();
        						// With no checked friends there is nothing to tag, so a success is
        						// shown straight away and the screen returns to the profile.
        						if(list.size() > 0)
        						{
        							tagfriends = new TagFriends();
        							tagfriends.execute();
        						}else{
        							GlobalFunction.ShowMessageLong("Successfully upload loser's photo on your wall.", PaintQuitGameScene.this);
        							GlobalFunction.RemoveLoadingScreen(rLayout);
        							Intent intent = new Intent(PaintQuitGameScene.this,UserProfileScene.class);
        							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        							startActivity(intent);
        							finish();
        							
        						}
                        	}else{
                        		GlobalFunction.ShowMessageLong("Failed to upload photo on your wall.", PaintQuitGameScene.this);
                        		GlobalFunction.RemoveLoadingScreen(rLayout);
                        	}
                        }
                    });

            // Runs asynchronously; onCompleted runs later on the UI thread.
            requestphoto.executeAsync();
        	
        }
    }
    
    /**
     * Sends the tag list for photoid on a background thread, then on the UI thread either finishes
     * the share and returns to the profile or starts another try.
     */
    private class TagFriends extends AsyncTask<Void, Void, Void>
	{

		private boolean status;
		
		@Override
		protected Void doInBackground(Void... arg0) {
			
			try
			{
				// status stays false if the call throws, and the task cancels itself so
				// onCancelled runs.
				status = WebServices.TagFBFriend(photoid,list, getApplicationContext());
				
			}catch(Exception e)
			{
				tagfriends.cancel(true);
			}
			
			return null;
		}

		protected void onPostExecute(Void result)
		{
			// after the third failed try the user is told, and sharing again starts three more
			if((tagfriends.isCancelled() || !status) && ++tagtries == 3)
			{
				tagtries = 0;
				GlobalFunction.RemoveLoadingScreen(rLayout);
				GlobalFunction.ShowMessageLong("Failed to tag friends on the photo.", PaintQuitGameScene.this);
				return;
			}
			
			if(!tagfriends.isCancelled())
			{
				if(status)
				{
					GlobalFunction.ShowMessageLong("Successfully upload loser's photo on your wall.", PaintQuitGameScene.this);
					GlobalFunction.RemoveLoadingScreen(rLayout);
					Intent intent = new Intent(PaintQuitGameScene.this,UserProfileScene.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}else{
					// A false status or an exception starts another tagging request for the same
					// photo and list, up to three tries in all.
					tagfriends = new TagFriends();
					tagfriends.execute();
				}
				
			}else{
				// An exception gets the same retry as a false status, as a new task instance.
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
	
}
