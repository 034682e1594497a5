package mnc.drawmenot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import mnc.drawmenot.Utilities.CustomView;
import mnc.drawmenot.WebServices.WebServices;
import standin.Device;
import standin.GameServer;

/**
 * Runs the app from its start against a fresh stand-in server, on the device stand-in, and finds views
 * on screen the way a person would: by the picture on a button or by their text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected GameServer server;
    protected Device device;

    @Before
    public void startServer() throws IOException {
        server = GameServer.start(0);
        System.setProperty(WebServices.SERVER_SETTING, server.url());
        System.setProperty("facebook.graph", server.url() + "graph/");
        signInAs("100001");
        Session.setActiveSession(null);
        device = new Device();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A new stand-in server in place of the old one: the same Graph users, no members or games. */
    protected void freshServer() throws IOException {
        server.stop();
        server = GameServer.start(0);
        System.setProperty(WebServices.SERVER_SETTING, server.url());
        System.setProperty("facebook.graph", server.url() + "graph/");
    }

    /**
     * Taps the share button and stops the server once the photo is posted, so that only the tagging
     * that follows finds no server; the main looper is held meanwhile, so the post's answer waits.
     */
    protected Activity shareThenStopServer(View share) throws InterruptedException {
        long done = tasksDone();
        share.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        stopServerAfter(done + 1);
        return device.settle();
    }

    /** How many of the app's background tasks have ended. */
    protected static long tasksDone() {
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getCompletedTaskCount();
    }

    /** Stops the server once that many background tasks have ended. */
    protected void stopServerAfter(long done) throws InterruptedException {
        while (tasksDone() < done)
            Thread.sleep(20);
        server.stop();
    }

    /** Holds the app's AsyncTasks, which run one at a time, until the latch is counted down. */
    protected static CountDownLatch holdTasks() {
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return latch;
    }

    /** The message was shown, and no spinner is left on the screen. */
    protected static void told(Activity activity, String message) {
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse("a spinner is left", loading(activity));
    }

    /** Whether the loading overlay's spinner shows. */
    protected static boolean loading(Activity activity) {
        for (ProgressBar bar : views(activity, ProgressBar.class))
            if (bar.getClass() == ProgressBar.class)
                return true;
        return false;
    }

    private static MotionEvent fingers(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 600;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Spreads two fingers on the crop picture, then drags it right 10 px twice; how far it moved. */
    protected static int zoomAndDrag(Activity activity) {
        CustomView image = views(activity, CustomView.class).get(0);
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100));
        image.dispatchTouchEvent(fingers(second, 100, 500));
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 50, 550));
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 0, 700));
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 700));
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 0));
        if (image.getmScaleFactor() <= 1)
            throw new AssertionError("the pinch did not zoom");
        int left = ((RelativeLayout.LayoutParams) image.getLayoutParams()).leftMargin;
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 300));
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 310));
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 320));
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 320));
        return ((RelativeLayout.LayoutParams) image.getLayoutParams()).leftMargin - left;
    }

    protected static void signInAs(String graphuser) {
        System.setProperty(Session.USER_SETTING, graphuser);
    }

    /** Registers the Graph user as a member, as the photo screen does, with plain pictures. */
    protected void register(String graphuser, String name) throws IOException {
        File picture = jpeg(Color.GREEN, 200, 200);
        WebServices.RegisterUser("", graphuser, "", name, "", "", "", "", "", "", "", "null", "", "", "", picture, picture);
    }

    protected static File jpeg(int color, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("picture", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Every shown view under the activity's content of that type. */
    protected static <T extends View> List<T> views(Activity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    /**
     * The shown view whose background is the drawable, as a person finds a button by its picture; of
     * several, the one drawn last, on top.
     */
    protected static View withBackground(Activity activity, int drawable) {
        View found = null;
        for (View view : views(activity, View.class))
            if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == drawable)
                found = view;
        if (found == null)
            throw new AssertionError("no view shows drawable " + drawable + " on " + activity);
        return found;
    }

    protected static TextView withText(Activity activity, String text) {
        for (TextView view : views(activity, TextView.class))
            if (view.getText().toString().contains(text))
                return view;
        throw new AssertionError("no text \"" + text + "\" on " + activity);
    }

    protected static boolean shows(Activity activity, String text) {
        for (TextView view : views(activity, TextView.class))
            if (view.getText().toString().contains(text))
                return true;
        return false;
    }

    /** Signs in from a fresh start as the Graph user and closes the day's bonus if it shows. */
    protected Activity signInFromStart(String graphuser) {
        signInAs(graphuser);
        android.content.Context context = RuntimeEnvironment.getApplication();
        mnc.drawmenot.Utilities.GlobalFunction.ClearUserData(context);
        new Session(context).closeAndClearTokenInformation();
        Session.setActiveSession(null);
        device = new Device();
        Activity profile = tap(withBackground(device.launch(), R.drawable.login_btn));
        if (shows(profile, "DAY "))
            tap(withBackground(profile, R.drawable.bonus_ok_btn));
        return profile;
    }

    /** Picks a picture in the gallery the photo screen opened, and uses the crop as it stands. */
    protected void choosePhoto(Activity photo, int color) throws IOException {
        pick(photo, jpeg(color, 300, 400));
        tap(withBackground(photo, R.drawable.photo_crop_use_btn));
    }

    /** Picks the file in the gallery the photo screen opened; the crop shows, unless it cannot. */
    protected void pick(Activity photo, File file) {
        tap(withBackground(photo, R.drawable.photo_choose_btn));
        Intent chooser = device.outside.remove(device.outside.size() - 1).intent;
        shadowOf(photo).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        device.settle();
    }

    /** A picked photo that is gone, and a camera that wrote nothing, are told and not cropped. */
    protected void unreadablePhotosAreTold(Activity photo) {
        pick(photo, new File(photo.getCacheDir(), "gone.jpg"));
        assertEquals("failed to load the photo", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap(withBackground(photo, R.drawable.photo_take_btn));
        shadowOf(photo).receiveResult(device.outside.remove(device.outside.size() - 1).intent, Activity.RESULT_OK, null);
        device.settle();
        assertEquals("failed to load the photo", ShadowToast.getTextOfLatestToast());
        assertTrue(views(photo, CustomView.class).isEmpty());
    }

    /**
     * A zoomed crop follows the finger; after it is used, another photo's crop cancelled leaves
     * nothing to confirm. Returns the confirm button.
     */
    protected View cropsFollowTheFingerAndACancelledOneIsNotConfirmed(Activity photo) throws IOException {
        pick(photo, jpeg(0xFF3366CC, 300, 400));
        assertEquals(20, zoomAndDrag(photo));
        tap(withBackground(photo, R.drawable.photo_crop_use_btn));
        View confirm = withBackground(photo, R.drawable.photo_confirm_btn);
        pick(photo, jpeg(0xFF336633, 300, 400));
        tap(withBackground(photo, R.drawable.photo_crop_cancel_btn));
        assertEquals(View.GONE, confirm.getVisibility());
        return confirm;
    }

    /** The list row (by its root id) that shows the name and the text, as a person reads a list. */
    protected static View row(Activity activity, int rowid, String name, String text) {
        for (View view : views(activity, View.class))
            if (view.getId() == rowid && view instanceof ViewGroup) {
                StringBuilder shown = new StringBuilder();
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    if (((ViewGroup) view).getChildAt(i) instanceof TextView)
                        shown.append(((TextView) ((ViewGroup) view).getChildAt(i)).getText()).append('|');
                if (shown.toString().contains(name) && shown.toString().contains(text))
                    return view;
            }
        throw new AssertionError("no row of " + name + " with \"" + text + "\" on " + activity);
    }

    /** Taps the view and lets the app settle. */
    protected Activity tap(View view) {
        view.performClick();
        return device.settle();
    }
}
