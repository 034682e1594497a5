/*
 * Runs the photo step of sign-up: the user takes a picture with the camera or picks one from the
 * gallery, the result is turned upright from its EXIF orientation and shown in a full-screen
 * overlay to pan and zoom, and a centred square is cut from the rendered screen as the profile
 * picture. Three temporary JPEGs (uncropped, afterrotate, cropped) live in the DrawMeNot folder on
 * external storage, each replaced whenever a new one is made and all deleted in onDestroy. The
 * touch listener in cropphoto shares modes, mScaleFactor and mFocusX/Y with ScaleListener and
 * MoveListener. The confirm button stays hidden until a crop has been used, and then starts
 * SignUpMember, which uploads the rotated and cropped files.
 */
package mnc.drawmenot.Scene;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import mnc.drawmenot.GCMPush.C2DM_Registration;
import mnc.drawmenot.GestureDetector.MoveGestureDetector;
import mnc.drawmenot.R;
import mnc.drawmenot.Utilities.CustomView;
import mnc.drawmenot.Utilities.GlobalFunction;
import mnc.drawmenot.Utilities.Utils;
import mnc.drawmenot.WebServices.WebServices;

/**
 * Portrait-locked activity whose back key is swallowed, so the user leaves it only after a
 * successful sign-up.
 */
public class BeginTakePhotoScene extends Activity {
	private RelativeLayout rLayout;
	private ImageView profileimage;
	private ImageButton takephotobtn;
	private ImageButton choosephotobtn;
	private ImageButton confirmbtn;
	private RelativeLayout.LayoutParams takephotobtnparam;
	private RelativeLayout.LayoutParams choosephotobtnparam;
	private RelativeLayout.LayoutParams confirmbtnparam;
	/**
	 * Square cut from the screen capture, shown in profileimage and written to the cropped file.
	 */
	private Bitmap croppedbm;
	private SignUpMember signupmember;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick apart from a camera capture.
	 */
	private final static int SELECT_PICTURE = 1;
	private final static int PICTURE_RESULT = 2;
	private Uri selectedImageUri;
	/**
	 * File URI of uncropped, handed to the camera as its output target.
	 */
	private Uri mUri;
	/**
	 * Raw photo: the camera's output file, or a local copy of the gallery pick.
	 */
	private File uncropped;
	/**
	 * Upright version of uncropped, drawn in the crop overlay and uploaded at sign-up.
	 */
	private File afterrotate;
	/**
	 * JPEG of croppedbm, uploaded together with afterrotate.
	 */
	private File cropped;
	private MoveGestureDetector mMoveDetector;
	private ScaleGestureDetector mScaleDetector;
	private DisplayMetrics screen;
	private Matrix matrix = new Matrix();
	/**
	 * Pixel height of the take-photo button bitmap, used to place the button near the bottom of
	 * the screen.
	 */
	private int height;
	/**
	 * Size of the crop view before zoom, read at each touch down; the margin arithmetic scales
	 * these by mScaleFactor.
	 */
	private int viewheight;
	private int viewwidth;
	/**
	 * Gesture modes: DRAG after one finger goes down, ZOOM after a second one, NONE after any
	 * finger lifts.
	 */
	private final static int NONE = 0;
	private final static int DRAG = 1;
	private final static int ZOOM = 2;
	private int modes = NONE;
	/**
	 * Zoom level of the crop view, kept between 1 and 10 by ScaleListener.
	 */
	private float mScaleFactor = 1f;
	private float mRotationDegrees = 0.f;
	private float mFocusX = 0.f;
	/**
	 * Drag offset collected by MoveListener and used up on the next ACTION_MOVE.
	 */
	private float mFocusY = 0.f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_begin_take_photo_scene);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // lock
																			// orientation

		// detect finger move or scale
		mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
		mMoveDetector = new MoveGestureDetector(this, new MoveListener());

		// The button bitmap's height has to be known before content() places the buttons.
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.photo_take_btn);
		height = bd.getBitmap().getHeight();

		// Screen size, which content() and cropphoto() both need, so it is set before content()
		// runs.
		screen = GlobalFunction.getScreendimension(BeginTakePhotoScene.this);

		rLayout = (RelativeLayout) findViewById(R.id.begintakephotobg);
		rLayout.setBackgroundResource(R.drawable.photo_register_bg);

		// The folder is made up front because every temporary file below is written into it.
		File createpath = new File(Environment.getExternalStorageDirectory()
				+ "/DrawMeNot/");
		if (!createpath.exists()) {
			createpath.mkdirs();
		}

		content(); // add content to screen
	}

	@Override
	public void onStart() {
		super.onStart();
		// Stores this activity in a static field on GlobalFunction.
		GlobalFunction.activity = this;
		GlobalFunction.startFlurry(this);
	}

	/**
	 * Left empty so the back key cannot leave the sign-up flow.
	 */
	@Override
	public void onBackPressed() {
		// do nothing
	}

	@Override
	public void onDestroy() {
		// The temporary files go away with the activity, including after the finish() that follows
		// a successful sign-up.
		super.onDestroy();
		if (uncropped != null)
			uncropped.delete();
		if (cropped != null)
			cropped.delete();
		if (afterrotate != null)
			afterrotate.delete();
	}

	@Override
	public void onStop() {
		super.onStop();
		GlobalFunction.endFlurry(BeginTakePhotoScene.this);
	}

	// get the image taken by camera or gallery
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or gallery result changes nothing; the previous crop and files stay
		// in place.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {

				selectedImageUri = data.getData();
				// Raw file at the content URI's path, copied over uncropped further down.
				File temp = new File(selectedImageUri.getPath());

				if (uncropped != null)
					uncropped.delete();
				// A millisecond timestamp in the name keeps each new temporary file distinct from
				// the one just deleted.
				uncropped = new File(Environment.getExternalStorageDirectory()
						+ "/DrawMeNot/", String.valueOf(System
						.currentTimeMillis()) + "uncropped.jpg");

				try {
					// The picked image is decoded and saved again as a quality-100 JPEG, giving
					// the file a readable copy before the copy below runs.
					Bitmap bitmapImage = GlobalFunction.decodeUri(
							getApplicationContext(), selectedImageUri);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					byte[] bitmapdata = bos.toByteArray();
					FileOutputStream fos = new FileOutputStream(uncropped);
					fos.write(bitmapdata);
					fos.flush();
					fos.close();
					bitmapImage.recycle();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Both this copy and the write above only print their exceptions, so the EXIF read
				// goes on with whatever uncropped holds.
				try {
					GlobalFunction.copyFile(temp, uncropped);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// point the uri at the local copy
				selectedImageUri = Uri.fromFile(uncropped);

				try {
					File f = new File(uncropped.getAbsolutePath());
					// ExifInterface returns 1 (normal) when the tag is missing, which leaves the
					// angle at 0 and the image unrotated.
					int orientation = new ExifInterface(f.getPath())
							.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

					int angle = 0;

					// Only the three pure rotations are handled; mirrored orientations fall
					// through to 0. For example, ROTATE_90 on a 4000x3000 bitmap gives a 3000x4000
					// bitmap from createBitmap below.
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
						angle = 90;
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
						angle = 180;
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
						angle = 270;
					}

					Matrix mat = new Matrix();
					mat.postRotate(angle);

					FileInputStream in = new FileInputStream(f);
					Bitmap bmp = BitmapFactory.decodeStream(in, null, null);
					in.close();
					// createBitmap applies the rotation with filtering and swaps width and height
					// for 90 and 270 degrees.
					Bitmap correctBmp = Bitmap.createBitmap(bmp, 0, 0,
							bmp.getWidth(), bmp.getHeight(), mat, true);

					// only the latest rotated file is kept
					if (afterrotate != null)
						afterrotate.delete();
					afterrotate = new File(Environment.getExternalStorageDirectory()
							+ "/DrawMeNot/", String.valueOf(System
							.currentTimeMillis()) + ".jpg");
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					correctBmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					byte[] bitmapdata = bos.toByteArray();
					FileOutputStream fos = new FileOutputStream(afterrotate);
					fos.write(bitmapdata);
					fos.flush();
					fos.close();
					bmp.recycle();
					correctBmp.recycle();
				} catch (IOException | OutOfMemoryError e) {
					// a photo that cannot be read or turned is not cropped
					GlobalFunction.ShowMessageLong("failed to load the photo",
							BeginTakePhotoScene.this);
					// Returning here skips cropphoto, so no overlay appears for a photo that could
					// not be decoded or rotated.
					return;
				}
				// The overlay always shows the upright file, never the raw one.
				cropphoto(afterrotate.getAbsolutePath());
			} else if (requestCode == PICTURE_RESULT) {
				// This branch relies on uncropped having been set by the take-photo click, because
				// the camera wrote its image into that file through EXTRA_OUTPUT.
				try {
					File f = new File(uncropped.getAbsolutePath());
					int orientation = new ExifInterface(f.getPath())
							.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

					int angle = 0;

					if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
						angle = 90;
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
						angle = 180;
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
						angle = 270;
					}

					Matrix mat = new Matrix();
					mat.postRotate(angle);

					FileInputStream in = new FileInputStream(f);
					Bitmap bmp = BitmapFactory.decodeStream(in, null, null);
					in.close();
					Bitmap correctBmp = Bitmap.createBitmap(bmp, 0, 0,
							bmp.getWidth(), bmp.getHeight(), mat, true);

					// only the latest rotated file is kept
					if (afterrotate != null)
						afterrotate.delete();
					afterrotate = new File(Environment.getExternalStorageDirectory()
							+ "/DrawMeNot/", String.valueOf(System
							.currentTimeMillis()) + ".jpg");
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Camera photos are saved at JPEG quality 50, while gallery picks above use
					// 100.
					correctBmp.compress(Bitmap.CompressFormat.JPEG, 50, bos);
					byte[] bitmapdata = bos.toByteArray();
					FileOutputStream fos = new FileOutputStream(afterrotate);
					fos.write(bitmapdata);
					fos.flush();
					fos.close();
					bmp.recycle();
					correctBmp.recycle();
				} catch (IOException | OutOfMemoryError e) {
					// a photo that cannot be read or turned is not cropped
					GlobalFunction.ShowMessageLong("failed to load the photo",
							BeginTakePhotoScene.this);
					return;
				}
				cropphoto(afterrotate.getAbsolutePath());
			}
		}
	}

	// add content to screen
	private void content() {
		ImageView photoimage = new ImageView(this);
		photoimage.setImageResource(R.drawable.photo_register_header);
		RelativeLayout.LayoutParams photoimageparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Header sits one twentieth of the screen height below the top.
		photoimageparam.topMargin = screen.heightPixels / 20;
		photoimageparam.addRule(RelativeLayout.CENTER_HORIZONTAL);

		BitmapDrawable framebd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.photo_image_bg);
		int framewidth = framebd.getBitmap().getWidth();
		int frameheight = framebd.getBitmap().getHeight();

		profileimage = new ImageView(this);
		profileimage.setImageResource(R.drawable.photo_register_default);
		// Padding of one eleventh of the frame width on every side keeps the photo inside the
		// frame border; a 330 px frame gives 30 px of padding.
		profileimage.setPadding(framewidth / 11, framewidth / 11,
				framewidth / 11, framewidth / 11);
		profileimage.setBackgroundResource(R.drawable.photo_image_bg);
		profileimage.setScaleType(ScaleType.CENTER_INSIDE);
		RelativeLayout.LayoutParams profileimageparam = new RelativeLayout.LayoutParams(
				framewidth, frameheight);
		profileimageparam.addRule(RelativeLayout.CENTER_IN_PARENT);

		takephotobtn = new ImageButton(this);
		// Fixed ids let the BELOW rules stack the buttons: choose sits under take (888), and
		// confirm sits under choose (889).
		takephotobtn.setId(888);
		takephotobtn.setBackgroundResource(R.drawable.photo_take_btn);
		takephotobtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		takephotobtnparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places the take button so its bottom edge lands at 90% of the screen height. On a 1920
		// px screen with a 150 px button, the top margin is 1728 - 150 = 1578.
		takephotobtnparam.topMargin = screen.heightPixels * 9 / 10 - height;

		takephotobtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(BeginTakePhotoScene.this,
						R.raw.sound_btn_clicked);
				Intent camera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Each capture gets a fresh target file, and the previous raw file is deleted
				// first.
				if (uncropped != null)
					uncropped.delete();
				uncropped = new File(Environment.getExternalStorageDirectory()
						+ "/DrawMeNot/", String.valueOf(System
						.currentTimeMillis()) + ".jpg");

				mUri = Uri.fromFile(uncropped);

				camera.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
				// The camera is asked to write to mUri and not to return the image in the result
				// intent, so onActivityResult reads it from uncropped.
				camera.putExtra("return-data", false);

				startActivityForResult(camera, PICTURE_RESULT);
			}
		});

		choosephotobtn = new ImageButton(this);
		choosephotobtn.setId(889);
		choosephotobtn.setBackgroundResource(R.drawable.photo_choose_btn);
		choosephotobtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		choosephotobtnparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Confirm's rule below uses the 889 id set above.
		choosephotobtnparam.addRule(RelativeLayout.BELOW, 888);

		choosephotobtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(BeginTakePhotoScene.this,
						R.raw.sound_btn_clicked);
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent,
						"Select Picture"), SELECT_PICTURE);
			}
		});

		confirmbtn = new ImageButton(this);
		confirmbtn.setBackgroundResource(R.drawable.photo_confirm_btn);
		// Stays GONE until the use button in the crop overlay produces a crop.
		confirmbtn.setVisibility(View.GONE);
		confirmbtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		confirmbtnparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		confirmbtnparam.addRule(RelativeLayout.BELOW, 889);

		confirmbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(BeginTakePhotoScene.this,
						R.raw.sound_btn_clicked);
				// The loading screen is added before the task starts and removed in onPostExecute.
				rLayout.addView(GlobalFunction.AddLoadingScreen(
						BeginTakePhotoScene.this, rLayout));
				signupmember = new SignUpMember();
				signupmember.execute();
			}
		});

		rLayout.addView(photoimage, photoimageparam);
		rLayout.addView(profileimage, profileimageparam);
		rLayout.addView(takephotobtn, takephotobtnparam);
		rLayout.addView(choosephotobtn, choosephotobtnparam);
		rLayout.addView(confirmbtn, confirmbtnparam);
	}

	// crop photo after the user has selected the photo
	private void cropphoto(String path) {
		Bitmap defaultbitmap = BitmapFactory.decodeFile(path);
		// Scales the image to the screen height while keeping its aspect ratio. A 3000x4000 photo
		// on a 1080x1920 screen becomes (3000*1920)/4000 = 1440 wide by 1920 high.
		Bitmap bitmap = Bitmap.createScaledBitmap(defaultbitmap,
				(defaultbitmap.getWidth() * screen.heightPixels)
						/ defaultbitmap.getHeight(), screen.heightPixels, true);

		matrix.postTranslate(-((bitmap.getWidth() - screen.widthPixels) / 2),
				0);

		// The use button later reads rLayout's drawing cache, so caching is turned on here, before
		// the overlay is shown.
		rLayout.setDrawingCacheEnabled(true);

		final RelativeLayout cropbg = new RelativeLayout(this);
		cropbg.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams cropbgparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		final CustomView image = new CustomView(this);
		image.setImageBitmap(bitmap);
		image.setScaleType(ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams imageparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The crop view starts at exactly screen size, which matches mScaleFactor 1 and zero
		// margins.
		viewwidth = screen.widthPixels;
		viewheight = screen.heightPixels;
		image.setWidth(viewwidth);
		image.setHeight(viewheight);
		image.setmRotationDegrees(mRotationDegrees);
		image.setmFocusX(mFocusX);
		image.setmFocusY(mFocusY);
		image.setmScaleFactor(mScaleFactor);

		image.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both detectors see every event before the switch, so the listeners have already
				// updated mScaleFactor and mFocusX/Y by the time ACTION_MOVE reads them.
				mScaleDetector.onTouchEvent(event);
				mMoveDetector.onTouchEvent(event);

				CustomView imageview = (CustomView) v;
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
						.getLayoutParams();
				// Masking drops the pointer index bits so that the multi-touch actions match their
				// cases.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// Reloads the scale and size stored on the view so that a new gesture continues
				// from where the last one ended.
				case MotionEvent.ACTION_DOWN:
					mFocusX = imageview.getmFocusX();
					mFocusY = imageview.getmFocusY();
					mScaleFactor = imageview.getmScaleFactor();
					viewwidth = imageview.getwidth();
					viewheight = imageview.getheight();
					modes = DRAG;
					break;
				// A second finger switches to ZOOM; ScaleListener only changes the scale in this
				// mode.
				case MotionEvent.ACTION_POINTER_DOWN:
					mFocusX = imageview.getmFocusX();
					mFocusY = imageview.getmFocusY();
					mScaleFactor = imageview.getmScaleFactor();
					viewwidth = imageview.getwidth();
					viewheight = imageview.getheight();
					modes = ZOOM;
					break;
				case MotionEvent.ACTION_MOVE:
					if (modes == DRAG) {
						// At scale 1 the view is exactly the screen size and has no overflow to
						// pan, so dragging only happens when zoomed in.
						if (mScaleFactor > 1) {
							// Left and right margins move in opposite directions (as do top and
							// bottom), so the view shifts without changing size.
							layoutParams.leftMargin += mFocusX;
							layoutParams.rightMargin -= mFocusX;
							layoutParams.topMargin += mFocusY;
							layoutParams.bottomMargin -= mFocusY;
							// the offset of this move is used up; MoveListener collects the next one
							mFocusX = 0;
							mFocusY = 0;

							// Clamping keeps the enlarged view's edges from coming inside the
							// screen. With width 1080 at scale 1.5 the overflow is 540; a left
							// margin that reaches 20 is reset to 0, and the right margin is set to
							// -540.
							if (layoutParams.leftMargin > 0) {
								layoutParams.leftMargin = 0;
								layoutParams.rightMargin = (int) -(viewwidth
										* mScaleFactor - viewwidth);
							}
							if (layoutParams.rightMargin > 0) {
								layoutParams.leftMargin = (int) -(viewwidth
										* mScaleFactor - viewwidth);
								layoutParams.rightMargin = 0;
							}
							if (layoutParams.topMargin > 0) {
								layoutParams.topMargin = 0;
								layoutParams.bottomMargin = (int) -(viewheight
										* mScaleFactor - viewheight);
							}
							if (layoutParams.bottomMargin > 0) {
								layoutParams.topMargin = (int) -(viewheight
										* mScaleFactor - viewheight);
								layoutParams.bottomMargin = 0;
							}
						}
					} else if (modes == ZOOM) {
						// Zooming recentres the view with equal negative margins. At scale 2 a
						// 1080 px width gives -540 on each side and a layout width of 2160.
						layoutParams.leftMargin = (int) -((viewwidth * mScaleFactor - viewwidth) / 2);
						layoutParams.topMargin = (int) -((viewheight * mScaleFactor - viewheight) / 2);
						layoutParams.rightMargin = (int) -((viewwidth * mScaleFactor - viewwidth) / 2);
						layoutParams.bottomMargin = (int) -((viewheight * mScaleFactor - viewheight) / 2);

						layoutParams.width = (int) (viewwidth * mScaleFactor);
						layoutParams.height = (int) (viewheight * mScaleFactor);
						// Writing the scale back to the view lets the next ACTION_DOWN read it.
						imageview.setmScaleFactor(mScaleFactor);
					}
					v.setLayoutParams(layoutParams);
					v.invalidate();
					break;
				case MotionEvent.ACTION_UP:
					modes = NONE;
					break;
				// Lifting either finger ends the gesture, so a zoom does not turn into a drag
				// until a new ACTION_DOWN.
				case MotionEvent.ACTION_POINTER_UP:
					modes = NONE;
					break;
				}
				// Returning true keeps the rest of the event stream coming to this view.
				return true;
			}
		});

		// Full-screen guide overlay drawn over the image and toggled by the guide button.
		final ImageView guidebg = new ImageView(this);
		guidebg.setBackgroundResource(R.drawable.photo_crop_guide_bg);
		RelativeLayout.LayoutParams guidebgparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		final RelativeLayout cropheaderbg = new RelativeLayout(this);
		RelativeLayout.LayoutParams cropheaderbgparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		cropheaderbgparam.setMargins(0, screen.heightPixels / 30, 0, 0);

		ImageButton usebtn = new ImageButton(this);
		usebtn.setBackgroundResource(R.drawable.photo_crop_use_btn);
		RelativeLayout.LayoutParams usebtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		usebtnparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		usebtnparam.setMargins(screen.widthPixels / 20, 0, 0, 0);

		usebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(BeginTakePhotoScene.this,
						R.raw.sound_btn_clicked);
				guidebg.setVisibility(View.GONE);
				cropbg.removeView(cropheaderbg);

				// The guide and header are removed from the overlay just before the screen capture
				// is taken.
				Bitmap source = rLayout.getDrawingCache();

				// Takes a square half the screen width across, centred on the screen. On 1080x1920
				// that is x = 270, y = (1920 - 540) / 2 = 690, with a side of 540.
				croppedbm = Bitmap.createBitmap(source,
						screen.widthPixels / 4, (screen.heightPixels
								- screen.widthPixels / 2)
								/ 2, (screen.widthPixels / 2),
						(screen.widthPixels / 2));
				rLayout.removeView(cropbg);
				// Once the overlay is gone the crop shows in the frame, and confirm becomes
				// available.
				profileimage.setImageBitmap(croppedbm);
				confirmbtn.setVisibility(View.VISIBLE);
				// Raises the take button by one more button height to make room for confirm. With
				// the numbers above: 1728 - 300 = 1428.
				takephotobtnparam.topMargin = screen.heightPixels * 9 / 10
						- (height * 2);

				if (cropped != null)
					cropped.delete();
				// Only the newest cropped file is kept; the previous one is deleted first.
				cropped = new File(Environment.getExternalStorageDirectory()
						+ "/DrawMeNot/", String.valueOf(System
						.currentTimeMillis()) + "cropped.jpg");

				try {
					cropped.createNewFile();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					croppedbm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					byte[] bitmapdata = bos.toByteArray();
					FileOutputStream fos = new FileOutputStream(cropped);
					fos.write(bitmapdata);
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		ImageButton guidebtn = new ImageButton(this);
		guidebtn.setBackgroundResource(R.drawable.photo_crop_guide_btn);
		RelativeLayout.LayoutParams guidebtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		guidebtnparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		guidebtnparam.setMargins(screen.widthPixels / 20, 0, 0, 0);

		guidebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(BeginTakePhotoScene.this,
						R.raw.sound_btn_clicked);
				// Toggles the guide overlay; the use button hides it again before the capture.
				if (guidebg.getVisibility() == View.VISIBLE)
					guidebg.setVisibility(View.GONE);
				else
					guidebg.setVisibility(View.VISIBLE);
			}
		});

		ImageButton cancelbtn = new ImageButton(this);
		cancelbtn.setBackgroundResource(R.drawable.photo_crop_cancel_btn);
		RelativeLayout.LayoutParams cancelbtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		cancelbtnparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cancelbtnparam.setMargins(0, 0, screen.widthPixels / 20, 0);

		cancelbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(BeginTakePhotoScene.this,
						R.raw.sound_btn_clicked);
				// Cancel drops the crop overlay. The profile image and the files on disk stay as
				// they were, but the rotated file is now this photo's and no longer matches an
				// earlier crop, so confirm waits for a new crop.
				rLayout.removeView(cropbg);
				confirmbtn.setVisibility(View.GONE);
			}
		});

		// Adding order sets the stacking: image at the bottom, guide above it, and the header
		// buttons on top. The overlay is added to rLayout last, so it covers the sign-up screen.
		cropbg.addView(image, imageparam);
		cropbg.addView(guidebg, guidebgparam);
		cropheaderbg.addView(usebtn, usebtnparam);
		cropheaderbg.addView(guidebtn, guidebtnparam);
		cropheaderbg.addView(cancelbtn, cancelbtnparam);
		cropbg.addView(cropheaderbg, cropheaderbgparam);
		rLayout.addView(cropbg, cropbgparam);
	}

	// show signup completion popup to user
	private void signuppopup() {
		// Controls already in rLayout are disabled before the popup is added.
		GlobalFunction.disableEnableControls(false, rLayout);

		RelativeLayout signupbg = new RelativeLayout(this);
		RelativeLayout.LayoutParams signupbgparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		signupbgparam.addRule(RelativeLayout.CENTER_IN_PARENT);

		ImageView signupheader = new ImageView(this);
		// Id 1111 lets the OK button's BELOW rule place it under the header.
		signupheader.setId(1111);
		signupheader.setBackgroundResource(R.drawable.dialog_signup_header);
		RelativeLayout.LayoutParams signupheaderparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		ImageButton okbtn = new ImageButton(this);
		okbtn.setBackgroundResource(R.drawable.dialog_signup_ok_btn);
		RelativeLayout.LayoutParams okbtnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		okbtnparam.addRule(RelativeLayout.BELOW, 1111);

		okbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records a first-time-user value of 1 through GlobalFunction before leaving this
				// screen.
				GlobalFunction.FirstTimeUser(getApplicationContext(), 1);
				GlobalFunction.playSound(BeginTakePhotoScene.this,
						R.raw.sound_btn_clicked);
				Intent intent = new Intent(BeginTakePhotoScene.this,
						UserProfileScene.class);
				// Opens the profile screen with signup=true, clearing activities above it, and
				// finish() removes this one so its onDestroy deletes the temporary files.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putBoolean("signup", true);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});

		signupbg.addView(signupheader, signupheaderparam);
		signupbg.addView(okbtn, okbtnparam);
		rLayout.addView(signupbg, signupbgparam);
	}

	// get scale percentage for zoom
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		/**
		 * Scaling only counts in ZOOM mode; in DRAG mode the touch listener ignores scale changes.
		 */
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (modes == ZOOM) {
				// Multiplies the running scale by this step's factor: 1.5 * 1.2 = 1.8.
				mScaleFactor *= detector.getScaleFactor();
				// Clamps the scale to 1..10: 9 * 1.5 = 13.5 becomes 10, and 0.8 * 1.1 = 0.88
				// becomes 1, so the view never shrinks below screen size.
				mScaleFactor = Math.max(1f, Math.min(mScaleFactor, 10f));
			}
			return true;
		}
	}

	// get finger movement for drag
	private class MoveListener extends
			MoveGestureDetector.SimpleOnMoveGestureListener {

		@Override
		public boolean onMove(MoveGestureDetector detector) {
			// Deltas add up until ACTION_MOVE applies them to the margins and resets them to zero.
			if (modes == DRAG) {
				PointF d = detector.getFocusDelta();

				mFocusX += d.x;
				mFocusY += d.y;
			}
			return true;
		}
	}

	// sign up new user
	private class SignUpMember extends AsyncTask<Void, Void, Void> {
		/**
		 * RetrieveUserData must give at least six entries; a shorter array throws inside
		 * doInBackground and ends in the cancel path.
		 */
		private String[] userdata;
		private boolean result;

		@Override
		protected void onPreExecute() {
			// Push registration starts on the UI thread before the background work, which then
			// reads the registration id.
			C2DM_Registration.register(BeginTakePhotoScene.this,
					"sender@mail.example");
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Any exception cancels the task and leaves result false, and the user sees the
			// failure message.
			try {
				// Sends the user fields, push id, network and device details, and both the rotated
				// and cropped files in a single registration call.
				userdata = GlobalFunction
						.RetrieveUserData(BeginTakePhotoScene.this); // get user
																		// info
				result = WebServices
						.RegisterUser(userdata[0], userdata[1], userdata[2],
								userdata[3], userdata[4], userdata[5],
								C2DM_Registration
										.getRegistrationID(BeginTakePhotoScene.this),
								Utils.getIPAddress(true),
								Utils.getMACAddress("wlan0"),
								GlobalFunction.getDeviceName(),
								GlobalFunction.getDeviceModel(), "null",
								GlobalFunction.getDeviceOSVersion(),
								GlobalFunction
										.getPackageName(BeginTakePhotoScene.this),
								GlobalFunction
										.getPackageVersion(BeginTakePhotoScene.this),
								afterrotate, cropped);
			} catch (Exception e) {
				// signupmember is the field holding this running task, so this cancels the task
				// itself.
				signupmember.cancel(true);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result1) {
			// The loading screen is removed on every outcome: success, a false result, or
			// cancellation.
			GlobalFunction.RemoveLoadingScreen(rLayout);
			if (!signupmember.isCancelled()) {
				// The popup only appears when the task was not cancelled and the server call
				// returned true.
				if (result) {
					FlurryAgent.logEvent("signup");
					GlobalFunction.RemoveLoadingScreen(rLayout);
					signuppopup();
				} else {
					GlobalFunction.ShowMessageLong(
							"failed to register new account",
							BeginTakePhotoScene.this);
				}
			} else {
				GlobalFunction.ShowMessageLong(
						"failed to register new account",
						BeginTakePhotoScene.this);
			}
		}

		// A task cancelled in the background gets onCancelled instead of onPostExecute, so the
		// failure branch above is reached from here.
		@Override
		protected void onCancelled() {
			onPostExecute(null);
		}
	}
}
