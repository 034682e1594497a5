package mnc.drawmenot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
        tap(withBackground(photo, R.drawable.photo_choose_btn));
        Intent chooser = device.outside.remove(device.outside.size() - 1).intent;
        shadowOf(photo).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(color, 300, 400))));
        device.settle();
        tap(withBackground(photo, R.drawable.photo_crop_use_btn));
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
