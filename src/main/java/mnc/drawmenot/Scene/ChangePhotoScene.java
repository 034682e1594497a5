/*
 * Lets the user replace a profile photo, their own or, when the "from" extra is not "self", the
 * one for the user in the "friendid" extra, by taking a camera shot or picking an image. The
 * chosen image is turned upright from its EXIF orientation, and a square is cropped from a
 * full-screen pan-and-zoom overlay. The take and choose buttons start other activities.
 * onActivityResult writes a rotated copy and calls cropphoto, whose use button snapshots the
 * layout into the cropped file and reveals the confirm button. Confirm runs UploadPhoto, which
 * sends the cropped and rotated files and, on success, logs in again and opens the profile scene.
 * The three temporary files sit in fields shared by these steps, and the gesture listeners and
 * touch handler share the mode, scale and focus fields.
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
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import mnc.drawmenot.GCMPush.C2DM_Registration;
import mnc.drawmenot.GestureDetector.MoveGestureDetector;
import mnc.drawmenot.ImageLoader.ImageLoader_Loader;
import mnc.drawmenot.R;
import mnc.drawmenot.Utilities.CustomView;
import mnc.drawmenot.Utilities.GlobalFunction;
import mnc.drawmenot.Utilities.Utils;
import mnc.drawmenot.WebServices.WebServices;

public class ChangePhotoScene extends Activity {

	/**
	 * Screen size in pixels; every layout margin and the crop square are computed from it.
	 */
	private DisplayMetrics screen;
	private ImageButton takephotobtn, choosephotobtn, confirmbtn;
	/**
	 * Request codes that onActivityResult uses to tell a picked gallery image from a camera shot.
	 */
	private static final int SELECT_PICTURE = 1;
	private static final int PICTURE_RESULT = 2;
	private Uri selectedImageUri, mUri;
	private RelativeLayout rLayout;
	/**
	 * Launch extras: "from" chooses between a self update and an upload for another user, and that
	 * second path also reads "friendid".
	 */
	private Bundle bundle;
	private UploadPhoto uploadphoto;
	/**
	 * height is the take-photo button image height and headerheight the header image height, both
	 * in pixels, used to place views before layout.
	 */
	private int height, headerheight;
	/**
	 * Temporary JPEGs in the DrawMeNot folder: uncropped holds the raw shot or picked image,
	 * afterrotate its upright copy, cropped the square result; each is deleted and replaced when a
	 * new one is made.
	 */
	private File uncropped, cropped, afterrotate;
	private ImageView profileimage;
	private Bitmap croppedbm;
	/**
	 * Kept as fields so the crop's use handler can move the take button once the confirm button
	 * appears.
	 */
	private RelativeLayout.LayoutParams takephotobtnparam, choosephotobtnparam,
			confirmbtnparam;
	private ImageLoader_Loader imageLoader;
	/**
	 * Set only after a successful upload; onDestroy deletes the temporary files only when it is
	 * true.
	 */
	private boolean isdone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_photo_scene);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		imageLoader = new ImageLoader_Loader(getApplicationContext());
		// Both detectors are fed by the crop overlay's touch handler; their listeners update
		// mScaleFactor and the focus offsets.
		mScaleDetector = new ScaleGestureDetector(this,
				new ScaleListener());
		mMoveDetector = new MoveGestureDetector(this,
				new MoveListener());
		bundle = getIntent().getExtras();

		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.photo_take_btn);
		// The button's image height is read from its drawable so its top margin can be computed
		// before any view is measured.
		height = bd.getBitmap().getHeight();

		screen = GlobalFunction.getScreendimension(this);

		BitmapDrawable headerbd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.photo_change_header);
		headerheight = headerbd.getBitmap().getHeight();

		rLayout = (RelativeLayout) findViewById(R.id.changephotobg);

		// createpath
		File createpath = new File(Environment.getExternalStorageDirectory()
				+ "/DrawMeNot/");
		// Every temporary file is written into this folder, so it must exist before any
		// FileOutputStream opens there.
		if (!createpath.exists()) {
			createpath.mkdirs();
		}

		/** UI layout */
		header();
		// content places its panel below the header through the header's id 111, which header()
		// has already assigned, so the order of these two calls matters.
		content();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Stores this activity in a static field of GlobalFunction each time the screen becomes
		// visible.
		GlobalFunction.activity = this;
		GlobalFunction.startFlurry(this);
	}

	@Override
	public void onBackPressed() {

		GlobalFunction.playSound(this, R.raw.sound_btn_clicked);

		ChangePhotoScene.this.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		imageLoader.clearCache();
		// Temporary files are deleted only after a successful upload; leaving the screen any other
		// way keeps them on external storage.
		if (isdone) {
			if (uncropped != null) {
				uncropped.delete();
			}
			if (cropped != null) {
				cropped.delete();
			}
			if (afterrotate != null) {
				afterrotate.delete();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		GlobalFunction.endFlurry(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed picker leaves the current state unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {

				// The picked content Uri; its path is read as a plain file path for the copy
				// below.
				selectedImageUri = data.getData();
				File temp = new File(selectedImageUri.getPath());

				// Only one raw copy is kept, so the previous one is removed before a new
				// timestamped name is made.
				if (uncropped != null) {
					uncropped.delete();
				}
				uncropped = new File(Environment.getExternalStorageDirectory()
						+ "/DrawMeNot/", System.currentTimeMillis() + ".jpg");
				try {
					// Decodes the picked image through the helper, recompresses it at full JPEG
					// quality and writes it to uncropped; a failure here is only logged, and the
					// copy below still runs.
					Bitmap bitmapImage = GlobalFunction.decodeUri(
							getApplicationContext(), selectedImageUri);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					byte[] bitmapdata = bos.toByteArray();

					// write the bytes in file
					FileOutputStream fos = new FileOutputStream(uncropped);
					try {
						fos.write(bitmapdata);
						fos.flush();
					} finally {
						fos.close();
					}
					bitmapImage.recycle();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					// Then copies the file at the picked Uri's path to uncropped; an IOException
					// is only logged.
					GlobalFunction.copyFile(temp, uncropped);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// From here the image is addressed by the local file rather than the content Uri.
				selectedImageUri = Uri.fromFile(uncropped);

				try {
					// Create the Bitmap 50%
					File f = new File(uncropped.getAbsolutePath());
					ExifInterface exif = new ExifInterface(f.getPath());
					// Maps the EXIF orientation tag to an angle; any value other than the three
					// rotations, including a missing tag read as normal, gives 0.
					int orientation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);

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
					// Drawing through the rotation matrix yields an upright bitmap; at 90 or 270
					// degrees width and height swap, so a 4000x3000 shot becomes 3000x4000.
					Bitmap correctBmp = Bitmap.createBitmap(bmp, 0, 0,
							bmp.getWidth(), bmp.getHeight(), mat, true);

					// only the latest rotated file is kept
					if (afterrotate != null) {
						afterrotate.delete();
					}
					afterrotate = new File(Environment
							.getExternalStorageDirectory() + "/DrawMeNot/",
							System.currentTimeMillis() + ".jpg");
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// The upright copy is stored at JPEG quality 50, and this file, not the raw
					// one, is what cropphoto shows and UploadPhoto sends.
					correctBmp.compress(Bitmap.CompressFormat.JPEG, 50, bos);
					byte[] bitmapdata = bos.toByteArray();

					// write the bytes in file
					FileOutputStream fos = new FileOutputStream(afterrotate);
					fos.write(bitmapdata);
					fos.flush();
					fos.close();
					bmp.recycle();
					correctBmp.recycle();
				} catch (IOException | OutOfMemoryError e) {
					// a photo that cannot be read or turned is not cropped
					GlobalFunction.ShowMessageLong("failed to load the photo",
							ChangePhotoScene.this);
					return;
				}
				// Reached only when the rotated file was written, so afterrotate names a fresh
				// file here.
				cropphoto(afterrotate.getAbsolutePath());

			} else if (requestCode == PICTURE_RESULT) {
				// The camera wrote straight into the file named in EXTRA_OUTPUT by the take-photo
				// handler, so there is no copy step; the same rotation as above follows.
				try {
					// Create the Bitmap 50%
					File f = new File(uncropped.getAbsolutePath());
					ExifInterface exif = new ExifInterface(f.getPath());
					int orientation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);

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
					if (afterrotate != null) {
						afterrotate.delete();
					}
					afterrotate = new File(Environment
							.getExternalStorageDirectory() + "/DrawMeNot/",
							System.currentTimeMillis() + "uncropped.jpg");
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					correctBmp.compress(Bitmap.CompressFormat.JPEG, 50, bos);
					byte[] bitmapdata = bos.toByteArray();

					// write the bytes in file
					FileOutputStream fos = new FileOutputStream(afterrotate);
					fos.write(bitmapdata);
					fos.flush();
					fos.close();
				} catch (IOException | OutOfMemoryError e) {
					// a photo that cannot be read or turned is not cropped
					GlobalFunction.ShowMessageLong("failed to load the photo",
							ChangePhotoScene.this);
					return;
				}
				cropphoto(afterrotate.getAbsolutePath());

			}
		}
	}

	/**
	 * Builds the header bar with id 111. The title is as tall as the header image, and the cancel
	 * button is pushed right by a left margin of three quarters of the screen width, 810 pixels on
	 * a 1080-wide screen.
	 */
	private void header() {

		RelativeLayout header = new RelativeLayout(this);
		header.setId(111);
		header.setBackgroundResource(R.drawable.photo_change_header);
		header.setGravity(Gravity.CENTER_VERTICAL);

		LayoutParams headerparam = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		TextView titletext = new TextView(this);
		titletext.setText("Change Photo");
		titletext.setTextColor(Color.BLACK);
		titletext.setTextSize(20);
		titletext.setTypeface(null, Typeface.BOLD);
		titletext.setGravity(Gravity.CENTER);

		LayoutParams titletexttextparam = new LayoutParams(
				LayoutParams.MATCH_PARENT, headerheight);

		ImageButton cancelbtn = new ImageButton(this);
		cancelbtn.setBackgroundResource(R.drawable.photo_change_cancel_btn);

		LayoutParams cancelbtnparam = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cancelbtnparam.addRule(RelativeLayout.CENTER_VERTICAL);
		cancelbtnparam.setMargins((screen.widthPixels * 3) / 4, 0, 0, 0);
		cancelbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(ChangePhotoScene.this,
						R.raw.sound_btn_clicked);

				ChangePhotoScene.this.finish();
			}
		});

		header.addView(titletext, titletexttextparam);
		header.addView(cancelbtn, cancelbtnparam);

		rLayout.addView(header, headerparam);
	}

	/**
	 * Builds the panel under the header: the current profile image in a frame, the name, and three
	 * buttons, with the name, choose and confirm views placed by BELOW rules on ids 333, 555 and
	 * 666.
	 */
	private void content() {
		RelativeLayout content = new RelativeLayout(this);
		content.setBackgroundColor(0xff00c3d8);
		content.setGravity(Gravity.CENTER_HORIZONTAL);

		LayoutParams contentparam = new LayoutParams(
				LayoutParams.MATCH_PARENT, screen.heightPixels - headerheight);
		contentparam.addRule(RelativeLayout.BELOW, 111);

		BitmapDrawable framebd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.photo_image_bg);
		int framewidth = framebd.getBitmap().getWidth();
		int frameheight = framebd.getBitmap().getHeight();

		profileimage = new ImageView(this);
		profileimage.setId(333);
		// Insets the picture by one eleventh of the frame width on each side so it sits inside the
		// frame artwork.
		profileimage.setPadding(framewidth / 11, framewidth / 11,
				framewidth / 11, framewidth / 11);
		profileimage.setBackgroundResource(R.drawable.photo_image_bg);
		profileimage.setScaleType(ScaleType.FIT_XY);

		LayoutParams profileimageparam = new LayoutParams(framewidth,
				frameheight);
		profileimageparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Top margin is ((screen height - frame width) * 2) / 5 - header height; with 1920, 600
		// and 200 that is 1320 * 2 / 5 = 528, minus 200, giving 328.
		profileimageparam.setMargins(
				0,
				(((screen.heightPixels - framewidth) * 2) / 5)
						- headerheight, 0, 0);

		// Shows the stored user data entry at index 7 through the image loader; the name text
		// below uses index 3.
		imageLoader.DisplayImage(GlobalFunction.RetrieveUserData(ChangePhotoScene.this)[7],
				profileimage);

		TextView nametext = new TextView(this);
		nametext.setId(444);
		nametext.setText(GlobalFunction.RetrieveUserData(ChangePhotoScene.this)[3]);
		nametext.setTextColor(Color.BLACK);
		nametext.setTextSize(18);
		nametext.setTypeface(null, Typeface.BOLD);
		nametext.setGravity(Gravity.CENTER);

		LayoutParams nametextparam = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		nametextparam.addRule(RelativeLayout.BELOW, 333);
		nametextparam.setMargins(0, frameheight / 30, 0, 0);

		takephotobtn = new ImageButton(this);
		takephotobtn.setId(555);
		takephotobtn.setBackgroundResource(R.drawable.photo_take_btn);

		takephotobtnparam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		takephotobtnparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places the take button near nine tenths of the screen: 1920 high, a 120-pixel button and
		// a 200-pixel header give 1728 - 120 - 200 = 1408.
		takephotobtnparam.setMargins(0, (screen.heightPixels * 9) / 10 - height
				- headerheight, 0, 0);
		takephotobtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each shot gets a fresh timestamped file, so the previous raw file is deleted
				// first.
				if (uncropped != null) {
					uncropped.delete();
				}
				GlobalFunction.playSound(ChangePhotoScene.this,
						R.raw.sound_btn_clicked);

				Intent camera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				uncropped = new File(Environment
						.getExternalStorageDirectory()
						+ "/DrawMeNot/", System.currentTimeMillis() + ".jpg");
				mUri = Uri.fromFile(uncropped);
				// The camera writes the full-size image to this file; onActivityResult reads it
				// back through the uncropped field, which must still hold the same File.
				camera.putExtra(MediaStore.EXTRA_OUTPUT,
						mUri);
				camera.putExtra("return-data", false);
				startActivityForResult(camera, PICTURE_RESULT);
			}
		});

		choosephotobtn = new ImageButton(this);
		choosephotobtn.setId(666);
		choosephotobtn.setBackgroundResource(R.drawable.photo_choose_btn);

		choosephotobtnparam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		choosephotobtnparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		choosephotobtnparam.addRule(RelativeLayout.BELOW, 555);
		choosephotobtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(ChangePhotoScene.this,
						R.raw.sound_btn_clicked);
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);

				// The chooser result arrives as SELECT_PICTURE with the picked image's Uri in
				// data.
				startActivityForResult(
						Intent.createChooser(intent, "Select Picture"),
						SELECT_PICTURE);
			}
		});

		confirmbtn = new ImageButton(this);
		confirmbtn.setBackgroundResource(R.drawable.photo_confirm_btn);
		// Hidden until the crop's use button produces a cropped file, since the upload sends that
		// file.
		confirmbtn.setVisibility(View.GONE);

		confirmbtnparam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		confirmbtnparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		confirmbtnparam.addRule(RelativeLayout.BELOW, 666);
		confirmbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(ChangePhotoScene.this,
						R.raw.sound_btn_clicked);

				// A loading screen covers the layout until onPostExecute removes it.
				rLayout.addView(GlobalFunction.AddLoadingScreen(
						ChangePhotoScene.this, rLayout));
				// A new task each time, since an AsyncTask executes only once; the field is what
				// doInBackground and onPostExecute use to cancel and to check cancellation.
				uploadphoto = new UploadPhoto();
				uploadphoto.execute();

			}
		});

		content.addView(profileimage, profileimageparam);
		content.addView(nametext, nametextparam);
		content.addView(takephotobtn, takephotobtnparam);
		content.addView(choosephotobtn, choosephotobtnparam);
		content.addView(confirmbtn, confirmbtnparam);

		rLayout.addView(content, contentparam);
	}

	/**
	 * Shows a full-screen crop overlay for the image at path. The image is scaled to the screen
	 * height, keeping its aspect, so 1000x2000 on a 1080x1920 screen becomes 960x1920. It can then
	 * be dragged and pinched, and the use button cuts the centre square from a snapshot of the
	 * layout.
	 */
	private void cropphoto(String path) {

		Bitmap defaultbitmap = BitmapFactory.decodeFile(path);
		final Bitmap bitmap = Bitmap.createScaledBitmap(defaultbitmap,
				screen.heightPixels * defaultbitmap.getWidth()
						/ defaultbitmap.getHeight(), screen.heightPixels, true);
		matrix.postTranslate(-((bitmap.getWidth() - screen.widthPixels) / 2), 0);

		// Enables the drawing cache so the use button can read the rendered layout, overlay
		// included, as a bitmap.
		rLayout.setDrawingCacheEnabled(true);

		final RelativeLayout cropbg = new RelativeLayout(this);
		cropbg.setBackgroundColor(Color.WHITE);

		LayoutParams cropbgparam = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		final CustomView image = new CustomView(this);
		image.setImageBitmap(bitmap);
		image.setScaleType(ScaleType.FIT_CENTER);

		LayoutParams imageparam = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The view starts at screen size; viewwidth and viewheight are the base size that zoom
		// multiplies.
		viewwidth = screen.widthPixels;
		viewheight = screen.heightPixels;
		image.setWidth(viewwidth);
		image.setHeight(viewheight);
		// Hands the current rotation, focus and scale to the view; the touch handler reads focus,
		// scale and size back on each first or second finger down.
		image.setmRotationDegrees(mRotationDegrees);
		image.setmFocusX(mFocusX);
		image.setmFocusY(mFocusY);
		image.setmScaleFactor(mScaleFactor);
		image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The detectors run before the switch, so on a move event MoveListener has already
				// added this event's offset, and ScaleListener has updated the scale, before the
				// margins are computed.
				mScaleDetector.onTouchEvent(event);
				mMoveDetector.onTouchEvent(event);

				final CustomView imageview = (CustomView) view;
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
						.getLayoutParams();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// First finger: reload state from the view and start dragging.
				case MotionEvent.ACTION_DOWN:
					mFocusX=imageview.getmFocusX();
					mFocusY=imageview.getmFocusY();
					mScaleFactor=imageview.getmScaleFactor();
					viewwidth=imageview.getwidth();
					viewheight=imageview.getheight();
					modes = DRAG;
					break;

				// A second finger switches to zoom, so later moves resize instead of pan.
				case MotionEvent.ACTION_POINTER_DOWN:
					mFocusX=imageview.getmFocusX();
					mFocusY=imageview.getmFocusY();
					mScaleFactor=imageview.getmScaleFactor();
					viewwidth=imageview.getwidth();
					viewheight=imageview.getheight();
					modes = ZOOM;
					break;
				// Lifting any finger ends the gesture; a drag resumes only after a new
				// first-finger down.
				case MotionEvent.ACTION_POINTER_UP:
					modes = NONE;
					break;
				case MotionEvent.ACTION_UP:
					modes = NONE;
					break;
				case MotionEvent.ACTION_MOVE:
					if (modes == DRAG) {
						// Panning applies only when the image is larger than the view; at scale 1
						// it stays put.
						if (mScaleFactor > 1) {
							layoutParams.leftMargin = (int) (layoutParams.leftMargin + mFocusX);
							layoutParams.rightMargin = (int) (layoutParams.rightMargin - mFocusX);
							layoutParams.topMargin = (int) (layoutParams.topMargin + mFocusY);
							layoutParams.bottomMargin = (int) (layoutParams.bottomMargin - mFocusY);
							// the offset of this move is used up; MoveListener collects the next one
							mFocusX = 0;
							mFocusY = 0;

							// Clamps so no edge moves inside the view, setting the opposite margin
							// to minus the overflow. With width 1080 at scale 1.5 the overflow is
							// 540, so a drag that pushes the left margin to 20 sets left to 0 and
							// right to -540.
							if (layoutParams.leftMargin > 0) {
								layoutParams.leftMargin = 0;
								layoutParams.rightMargin = (int) -((viewwidth
										* mScaleFactor - viewwidth));
							}
							if (layoutParams.rightMargin > 0) {
								layoutParams.leftMargin = (int) -((viewwidth
										* mScaleFactor - viewwidth));
								layoutParams.rightMargin = 0;

							}
							if (layoutParams.topMargin > 0) {
								layoutParams.topMargin = 0;
								layoutParams.bottomMargin = (int) -((viewheight
										* mScaleFactor - viewheight));
							}
							if (layoutParams.bottomMargin > 0) {
								layoutParams.topMargin = (int) -((viewheight
										* mScaleFactor - viewheight));
								layoutParams.bottomMargin = 0;
							}
						}
					} else if (modes == ZOOM) {

						// Zooming recentres the enlarged view by splitting the overflow evenly:
						// 1080 wide at scale 1.5 gives width 1620 and left and right margins of
						// -270 each, likewise vertically, discarding any earlier pan.
						layoutParams.leftMargin = (int) -((viewwidth
								* mScaleFactor - viewwidth) / 2);
						layoutParams.topMargin = (int) -((viewheight
								* mScaleFactor - viewheight) / 2);
						layoutParams.rightMargin = (int) -((viewwidth
								* mScaleFactor - viewwidth) / 2);
						layoutParams.bottomMargin = (int) -((viewheight
								* mScaleFactor - viewheight) / 2);
						layoutParams.width = (int) (viewwidth * mScaleFactor);
						layoutParams.height = (int) (viewheight * mScaleFactor);
						// Saved on the view so the next finger down reads the same scale back.
						imageview.setmScaleFactor(mScaleFactor);

					}
					view.setLayoutParams(layoutParams);
					view.invalidate();
					break;
				default:
					break;
				}
				// Consumes every event so the detectors keep receiving the whole gesture.
				return true;
			}
		});

		// Guide artwork drawn above the image; the use button hides it before the snapshot so it
		// is not captured.
		final ImageView guidebg = new ImageView(this);
		guidebg.setBackgroundResource(R.drawable.photo_crop_guide_bg);

		LayoutParams guidebgparam = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		final RelativeLayout cropheaderbg = new RelativeLayout(this);

		LayoutParams cropheaderbgparam = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cropheaderbgparam.setMargins(0, screen.heightPixels / 30, 0, 0);

		ImageButton usebtn = new ImageButton(this);
		usebtn.setBackgroundResource(R.drawable.photo_crop_use_btn);

		LayoutParams usebtnparam = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		usebtnparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		usebtnparam.setMargins(screen.widthPixels / 20, 0, 0, 0);
		usebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(ChangePhotoScene.this,
						R.raw.sound_btn_clicked);

				// The guide and the button bar are removed before reading the drawing cache so
				// only the image appears in the cropped pixels.
				guidebg.setVisibility(View.GONE);
				cropbg.removeView(cropheaderbg);
				Bitmap b = rLayout.getDrawingCache();
				// Cuts a centred square three quarters of the screen width wide: on 1080x1920 the
				// side is 810, left is 1080 / 8 = 135 and top is (1920 - 810) / 2 = 555.
				croppedbm = Bitmap.createBitmap(b, screen.widthPixels / 8,
						(screen.heightPixels - (screen.widthPixels * 3) / 4)
								/ 2, (screen.widthPixels * 3) / 4,
						(screen.widthPixels * 3) / 4);

				rLayout.removeView(cropbg);

				profileimage.setImageBitmap(croppedbm);
				confirmbtn.setVisibility(View.VISIBLE);
				// Moves the take button up to make room for the confirm button: (screen height -
				// header) * 9 / 10 minus two button heights, so (1720 * 9) / 10 - 240 = 1308 for a
				// 120-pixel button.
				takephotobtnparam.topMargin = ((screen.heightPixels - headerheight)
						* 9)
						/ 10
						- (height * 2);

				if (cropped != null) {
					cropped.delete();
				}
				cropped = new File(Environment.getExternalStorageDirectory()
						+ "/DrawMeNot/", System.currentTimeMillis()
						+ "cropped.jpg");
				try {
					cropped.createNewFile();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Saved at JPEG quality 50; a write failure is only logged, and the confirm
					// button stays visible.
					croppedbm.compress(Bitmap.CompressFormat.JPEG, 50, bos);
					byte[] bitmapdata = bos.toByteArray();

					// write the bytes in file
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

		LayoutParams guidebtnparam = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		guidebtnparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		guidebtnparam.setMargins(screen.widthPixels / 20, 0, 0, 0);
		guidebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(ChangePhotoScene.this,
						R.raw.sound_btn_clicked);

				// Toggles the guide artwork on each press.
				if (guidebg.getVisibility() == View.VISIBLE) {
					guidebg.setVisibility(View.GONE);
				} else {
					guidebg.setVisibility(View.VISIBLE);
				}
			}
		});

		ImageButton cancelbtn = new ImageButton(this);
		cancelbtn.setBackgroundResource(R.drawable.photo_crop_cancel_btn);

		LayoutParams cancelbtnparam = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cancelbtnparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cancelbtnparam.setMargins(0, 0, screen.widthPixels / 20, 0);
		cancelbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalFunction.playSound(ChangePhotoScene.this,
						R.raw.sound_btn_clicked);

				// Cancelling the crop closes the overlay and deletes every file made so far, so
				// there is nothing left to confirm.
				rLayout.removeView(cropbg);
				confirmbtn.setVisibility(View.GONE);

				if (uncropped != null) {
					uncropped.delete();
				}
				if (cropped != null) {
					cropped.delete();
				}
				if (afterrotate != null) {
					afterrotate.delete();
				}
			}
		});

		cropbg.addView(image, imageparam);
		cropbg.addView(guidebg, guidebgparam);
		cropheaderbg.addView(usebtn, usebtnparam);
		cropheaderbg.addView(guidebtn, guidebtnparam);
		cropheaderbg.addView(cancelbtn, cancelbtnparam);

		cropbg.addView(cropheaderbg, cropheaderbgparam);

		rLayout.addView(cropbg, cropbgparam);
	}

	/**
	 * Uploads the cropped and rotated files on a background thread and reports the outcome on the
	 * UI thread; status holds the server result and isloggedin whether the follow-up login
	 * succeeded.
	 */
	private class UploadPhoto extends AsyncTask<Void, Void, Void> {

		private String[] userdata;
		private boolean status;
		private boolean isloggedin;

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// A missing "from" extra throws here and ends in the cancellation branch, like any
				// other exception.
				if (bundle.getString("from").equals("self")) {
					status = WebServices
							.SelfUpdatePhoto(
									GlobalFunction
											.RetrieveUserData(ChangePhotoScene.this)[8],
									cropped, afterrotate);
				} else {
					status = WebServices.UploadPhoto(
							bundle.getString("friendid"),
							GlobalFunction.RetrieveUserData(ChangePhotoScene.this)[8], cropped,
							afterrotate);
					// The request update, with value 1, is sent only when the upload succeeded,
					// and its result replaces status.
					if (status) {
						status = WebServices.UpdateRequest(bundle
								.getString("friendid"), GlobalFunction.RetrieveUserData(ChangePhotoScene.this)[8],
								1);
					}
				}

				// After a successful update the user logs in again with the stored entries at
				// indexes 1 and 2 and current device details; the result only decides whether new
				// image data is saved.
				if (status) {
					userdata = GlobalFunction.RetrieveUserData(ChangePhotoScene.this);
					isloggedin = WebServices.LoginGame(userdata[1], userdata[2],
							C2DM_Registration
									.getRegistrationID(ChangePhotoScene.this),
							Utils.getIPAddress(true),
							Utils.getMACAddress("wlan0"),
							GlobalFunction.getDeviceName(),
							GlobalFunction.getDeviceModel(), "null",
							GlobalFunction.getDeviceOSVersion(),
							GlobalFunction.getPackageName(ChangePhotoScene.this),
							GlobalFunction.getPackageVersion(ChangePhotoScene.this));
				}
			} catch (Exception e) {
				// Cancelling makes the framework call onCancelled rather than onPostExecute;
				// status and isloggedin keep whatever they held.
				uploadphoto.cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			GlobalFunction.RemoveLoadingScreen(rLayout);
			if (!uploadphoto.isCancelled()) {
				if (status) {
					// Marks the temporary files for deletion in onDestroy, which runs after the
					// finish below.
					isdone = true;

					if (!bundle.getString("from").equals("self")) {
						// Logs an analytics event only for uploads made for another user.
						FlurryAgent.logEvent("acceptphotochange\ufffdrequest");
					}

					// Saves the image data held by WebServices after the login; skipped when login
					// failed, though the upload still counts as done.
					if (isloggedin) {
						GlobalFunction.SaveUserImage(ChangePhotoScene.this,
								WebServices.userimagedata);
					}

					GlobalFunction.ShowMessageLong("Photo has been uploaded!",
							ChangePhotoScene.this);

					// CLEAR_TOP returns to a profile scene already in the back stack, if there is
					// one, closing the screens above it.
					Intent intent = new Intent(ChangePhotoScene.this, UserProfileScene.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					ChangePhotoScene.this.finish();
				} else {
					GlobalFunction.ShowMessageLong("Failed to upload!",
							ChangePhotoScene.this);
				}
			} else {
				GlobalFunction
						.ShowMessageLong(
								"failed to retrieve and data from server",
								ChangePhotoScene.this);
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
	 * Fields shared by the crop overlay's touch handler and the two gesture listeners.
	 */
	private MoveGestureDetector mMoveDetector;
	private ScaleGestureDetector mScaleDetector;
	private int viewwidth = 0, viewheight = 0;
	private Matrix matrix = new Matrix();

	// The 3 states (events) which the user is trying to perform
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Current gesture: set on finger down and up by the touch handler and read by both listeners,
	 * each of which acts only in its own mode.
	 */
	private int modes = NONE;

	/**
	 * Zoom factor, kept between 1 and 10 by ScaleListener; the touch handler multiplies the base
	 * view size by it.
	 */
	private float mScaleFactor = 1.f;
	private float mRotationDegrees = 0.f;
	/**
	 * Pan offset collected by MoveListener since the last move event applied it.
	 */
	private float mFocusX = 0.f;
	private float mFocusY = 0.f;

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			// Scale gestures count only in ZOOM; each step multiplies into the old factor and is
			// clamped, so 4 times a step of 3 gives 12, which becomes 10.
			if (modes == ZOOM) {
				mScaleFactor *= detector.getScaleFactor();

				// Don't let the object get too small or too large.
				mScaleFactor = Math.max(1.0f,
						Math.min(mScaleFactor, 10.0f));
			}

			return true;
		}
	}

	private class MoveListener extends
			MoveGestureDetector.SimpleOnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			// Focus offsets are collected only during a one-finger drag; the move handler applies
			// each to the margins and clears it.
			if (modes == DRAG) {
				PointF d = detector.getFocusDelta();
				mFocusX += d.x;
				mFocusY += d.y;
			}
			return true;
		}
	}

}
