/*
 * Exercises the painting that follows a finished game, starting from launch: benLoses puts a lost
 * or quit game on the server and keeps its id, then each test signs in as the winner (member 1) to
 * paint or send the chicken frame, or as the loser (member 2) to view the result. The shared
 * gameid lets assertions read back through GetLoserPhoto what the server stored. Views are found
 * by background drawable or by the numeric ids the scenes give them, and touches go through
 * dispatchTouchEvent so touch listeners fire. Failure tests stop the server and check the toast,
 * and some start a fresh server so later steps can go on.
 */
package mnc.drawmenot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mnc.drawmenot.Scene.PaintLoseScene;
import mnc.drawmenot.Scene.PaintQuitGameScene;
import mnc.drawmenot.Scene.UserProfileScene;
import mnc.drawmenot.Utilities.CustomView;
import mnc.drawmenot.Utilities.Drawing;
import mnc.drawmenot.Utilities.GlobalFunction;
import mnc.drawmenot.WebServices.WebServices;

/**
 * Painting the loser's photo, the chicken frame and the result on the profile, from
 * the app's start. Aisyah (member 1) beats Ben (member 2).
 */
public class PaintJobsTest extends AppTest {

    /**
     * Id of the current test's game, set by benLoses and read back through GetLoserPhoto.
     */
    private String gameid;

    /** Ben names the hidden number, or chickens out, in a game with Aisyah. */
    private void benLoses(boolean quit) throws Exception {
        register("100001", "Aisyah Rahman");
        register("100002", "Ben Tan");
        // Member 1 sends the request and member 2 creates the game, then acts on it below.
        WebServices.RequestGame("1", "2");
        String[] game = WebServices.CreateGame("2", "1");
        gameid = game[0];
        // With quit, member 2 chickens out; otherwise member 2 guesses the fourth field, the
        // hidden number, and loses at once.
        if (quit)
            WebServices.QuitGame(gameid, "2");
        else
            WebServices.UpdateGame(gameid, "2", Integer.parseInt(game[3]));
    }

    /** Aisyah signs in from the start and opens the chicken frame of the game Ben quit. */
    private Activity chickenFrame() {
        // Each call signs in again from launch and opens the frame through the quit row's first
        // button.
        return tap(row(signInFromStart("100001"), R.id.turnlistbg, "Ben Tan", "Quit from the game").findViewById(R.id.firstbtn));
    }

    /** The friend list asked for without the server is told; then a fresh server takes over. */
    private void friendListWithoutTheServerIsTold(Activity screen, int tagbox) throws Exception {
        // Stopped first so that the tap on the tag box meets no server.
        server.stop();
        tap(withBackground(screen, tagbox));
        told(screen, "failed to retrieve and data from server");
        // Without a server back, every later step in the test would fail too.
        freshServer();
    }

    /** The photo is posted but the tagging finds no server, then the post finds none; both are told. */
    private void sharingWithoutTheServerIsTold(Activity screen, int share) throws Exception {
        shareThenStopServer(withBackground(screen, share));
        told(screen, "Failed to tag friends on the photo.");
        // The second share tap is made with the server still down, so this time the upload itself
        // fails.
        tap(withBackground(screen, share));
        told(screen, "Failed to upload photo on your wall.");
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are equal, so each event is instantaneous; dispatching it
        // reaches the view's touch listener, which a click would bypass.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private Activity touchUp(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        // settle returns the activity now in front.
        return device.settle();
    }

    private Activity paintNow() {
        Activity profile = signInFromStart("100001");
        // The first visit picks paint later, which must leave the row in place, since it is opened
        // again.
        tap(row(profile, R.id.turnlistbg, "Ben Tan", "Lost the game").findViewById(R.id.firstbtn));
        tap(withBackground(profile, R.drawable.game_result_paint_later_btn));
        tap(row(profile, R.id.turnlistbg, "Ben Tan", "Lost the game").findViewById(R.id.firstbtn));
        Activity paint = tap(withBackground(profile, R.drawable.game_result_paint_now_btn));
        assertTrue(paint instanceof PaintLoseScene);
        return paint;
    }

    @Test
    public void markerStencilsUndoDeleteAndSendWithAMessage() throws Exception {
        benLoses(false);
        Activity paint = paintNow();
        // only the owned categories open
        assertNull(shadowOf((View) paint.findViewById(103)).getOnTouchListener());
        assertNotNull(paint.findViewById(103).getAnimation());

        touchUp(paint.findViewById(101));
        touchUp(paint.findViewById(226));
        touchUp(paint.findViewById(193));
        Drawing drawing = views(paint, Drawing.class).get(0);
        // The stroke runs from (100,100) to (200,150): 100 px across and 50 px down.
        touch(drawing, MotionEvent.ACTION_DOWN, 100, 100);
        touch(drawing, MotionEvent.ACTION_MOVE, 200, 150);
        touch(drawing, MotionEvent.ACTION_UP, 200, 150);
        // The selected first action turns the strokes into piece 1001.
        tap(withBackground(paint, R.drawable.paint_action_1_selected));
        CustomView stroke = (CustomView) paint.findViewById(1001);
        // With a 100 px horizontal span, the width must come out just above that span but below
        // 140.
        assertTrue("the strokes become a pattern of their own size", stroke.getwidth() > 100 && stroke.getwidth() < 140);

        touchUp(paint.findViewById(102));
        touchUp(paint.findViewById(175));
        // Touching two more ids adds piece 1002.
        assertNotNull(paint.findViewById(1002));
        tap(paint.findViewById(34));
        // Tapping view 34 removes 1002 and leaves 1001.
        assertNull(paint.findViewById(1002));
        touchUp(paint.findViewById(1001));
        // Once 1001 has been touched, tapping view 35 removes it as well.
        tap(paint.findViewById(35));
        assertNull(paint.findViewById(1001));

        tap(withBackground(paint, R.drawable.paint_action_6));
        // Action 6 confirmed with OK saves the picture under Pictures/DrawMeNot.
        tap(withBackground(paint, R.drawable.dialog_paint_cancel_ok_btn));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DrawMeNot").listFiles();
        // A count of exactly one requires the folder to start empty in each test.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("_loser.jpg"));

        tap(withBackground(paint, R.drawable.paint_done_msg_default_btn));
        views(paint, EditText.class).get(0).setText("Nice moustache");
        // The message is typed and confirmed before the send button is used.
        tap(withBackground(paint, R.drawable.paint_done_msg_done_btn));
        tap(withBackground(paint, R.drawable.paint_done_send_btn));
        assertTrue(tap(withBackground(paint, R.drawable.dialog_signup_ok_btn)) instanceof UserProfileScene);
        // The server keeps the message as the second field of the loser photo.
        assertEquals("Nice moustache", WebServices.GetLoserPhoto(gameid)[1]);
    }

    @Test
    public void effectsShakeAndHelp() throws Exception {
        benLoses(false);
        // Marking member 1 as a first-time user makes the help page appear on the painting scene.
        GlobalFunction.FirstTimeUser(RuntimeEnvironment.getApplication(), 1);
        Activity paint = paintNow();
        withBackground(paint, R.drawable.paint_help_1);
        // The help must be closed before the tools underneath can be touched.
        tap(withBackground(paint, R.drawable.tools_zoom_close_btn));

        tap(paint.findViewById(32));
        touchUp(paint.findViewById(506));
        touchUp(paint.findViewById(511));

        SensorManager sensors = (SensorManager) paint.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Three x-axis readings alternate: i = 0 gives +30, i = 1 gives -30, i = 2 gives +30, with
        // timestamps 0, 1 and 2; the scene answers the shake with the delete-all question.
        for (int i = 0; i < 3; i++)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {i % 2 == 0 ? 30 : -30, 0, 0}).setTimestamp(i).build());
        device.settle();
        assertTrue(shows(paint, "Confirm delete all drawings?"));
        // OK in that dialog closes it, so the question is gone.
        tap(withBackground(paint, R.drawable.dialog_paint_cancel_ok_btn));
        assertFalse(shows(paint, "Confirm delete all drawings?"));
    }

    @Test
    public void shareOnFacebookTagsTheCheckedFriends() throws Exception {
        benLoses(false);
        Activity paint = paintNow();
        tap(withBackground(paint, R.drawable.paint_action_6));
        tap(withBackground(paint, R.drawable.dialog_paint_cancel_ok_btn));
        tap(withBackground(paint, R.drawable.paint_done_fb_default_btn));
        tap(withBackground(paint, R.drawable.paint_done_fb_tag_box));
        ListView friends = views(paint, ListView.class).get(0);
        // Clicking position 1 checks the second row of the friend list.
        friends.performItemClick(friends.getChildAt(1), 1, 1);
        // Back closes the list and keeps the check.
        device.back();
        tap(withBackground(paint, R.drawable.paint_done_fb_share_btn));
        // The one stored tag list holds uid 100002, the friend checked above.
        assertEquals("[{\"tag_uid\":100002}]", server.tags().values().iterator().next());
    }

    @Test
    public void chickenFrameIsSentAndShared() throws Exception {
        benLoses(true);
        Activity profile = signInFromStart("100001");
        Activity frame = tap(row(profile, R.id.turnlistbg, "Ben Tan", "Quit from the game").findViewById(R.id.firstbtn));
        assertTrue(frame instanceof PaintQuitGameScene);
        assertTrue(shows(frame, "Ben Tan Chicken'ed Out!"));
        // OK on the result sends the frame, after which the loser photo's third field reads "Yes".
        tap(withBackground(frame, R.drawable.game_result_ok_btn));
        assertEquals("Yes", WebServices.GetLoserPhoto(gameid)[2]);
        tap(withBackground(frame, R.drawable.dialog_ok_btn));
        tap(withBackground(frame, R.drawable.dialog_paint_quit_tag_box));
        ListView friends = views(frame, ListView.class).get(0);
        friends.performItemClick(friends.getChildAt(1), 1, 1);
        // Here the list is closed by tapping its parent, where the painting scene used back.
        tap((View) friends.getParent());
        assertTrue(tap(withBackground(frame, R.drawable.dialog_paint_quit_share_btn)) instanceof UserProfileScene);
        assertEquals("[{\"tag_uid\":100002}]", server.tags().values().iterator().next());
    }

    @Test
    public void loserSeesThePaintedPhotoSavesItAndMarksItSeen() throws Exception {
        benLoses(false);
        // A 300 x 300 JPEG stands as the painted photo and is uploaded with a message.
        File painted = jpeg(0xFFAA3377, 300, 300);
        WebServices.UploadLoserPhoto(gameid, painted, "Looking good");
        Activity profile = signInFromStart("100002");
        tap(row(profile, R.id.turnlistbg, "Aisyah Rahman", "Painted on your photo").findViewById(R.id.firstbtn));
        // Touching view 900 shows the message that came with the photo.
        touchUp(profile.findViewById(900));
        assertTrue(shows(profile, "Looking good"));
        tap(withBackground(profile, R.drawable.paint_view_ok_btn));
        // Sharing to the wall is confirmed by a toast.
        tap(withBackground(profile, R.drawable.paint_view_fb_btn));
        assertEquals("Successfully upload onto your wall.", ShadowToast.getTextOfLatestToast());
        // Done saves one copy on the device, removes the row and enables the setting button again.
        tap(withBackground(profile, R.drawable.paint_view_done_btn));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DrawMeNot").listFiles();
        assertEquals(1, saved.length);
        assertFalse(shows(profile, "Painted on your photo"));
        assertTrue(withBackground(profile, R.drawable.profile_setting_btn).isEnabled());
    }

    @Test
    public void aChickenOutPictureShowsTheChickenPopup() throws Exception {
        benLoses(true);
        WebServices.UploadLoserPhoto(gameid, jpeg(0xFFAA3377, 300, 300), "");
        Activity profile = signInFromStart("100002");
        tap(row(profile, R.id.turnlistbg, "Aisyah Rahman", "Painted on your photo").findViewById(R.id.firstbtn));
        // A quit game's picture shows on the game result background, not on the painted-photo
        // view.
        withBackground(profile, R.drawable.game_result_bg);
        tap(withBackground(profile, R.drawable.game_result_ok_btn));
        assertFalse(shows(profile, "Painted on your photo"));
        assertTrue(withBackground(profile, R.drawable.profile_setting_btn).isEnabled());
    }

    @Test
    public void paintingScreenClosesWhenItsToolsCannotBeFetched() throws Exception {
        benLoses(false);
        Activity profile = signInFromStart("100001");
        tap(row(profile, R.id.turnlistbg, "Ben Tan", "Lost the game").findViewById(R.id.firstbtn));
        // The server stops after the result is open, so fetching the painting tools is what fails.
        server.stop();
        assertTrue(tap(withBackground(profile, R.drawable.game_result_paint_now_btn)) instanceof UserProfileScene);
    }

    @Test
    public void paintingShareAndSendFailuresAreTold() throws Exception {
        benLoses(false);
        Activity paint = paintNow();
        tap(withBackground(paint, R.drawable.paint_action_6));
        tap(withBackground(paint, R.drawable.dialog_paint_cancel_ok_btn));
        tap(withBackground(paint, R.drawable.paint_done_fb_default_btn));
        friendListWithoutTheServerIsTold(paint, R.drawable.paint_done_fb_tag_box);
        tap(withBackground(paint, R.drawable.paint_done_fb_selected_btn));
        tap(withBackground(paint, R.drawable.paint_done_fb_tag_box));
        ListView friends = views(paint, ListView.class).get(0);
        // The second friend is checked, so sharing has a tag to send.
        friends.performItemClick(friends.getChildAt(1), 1, 1);
        device.back();
        sharingWithoutTheServerIsTold(paint, R.drawable.paint_done_fb_share_btn);
        // Cleared so that the send failure is checked against its own toast.
        ShadowToast.reset();
        tap(withBackground(paint, R.drawable.paint_done_send_btn));
        told(paint, "failed to retrieve and data from server");
    }

    @Test
    public void chickenFrameClosedUnsentOrFailingToShareIsTold() throws Exception {
        benLoses(true);
        Activity frame = chickenFrame();
        // closed before it is ever sent
        frame.finish();
        device.settle();

        // A second frame opens after the first was closed unsent.
        frame = chickenFrame();
        tap(withBackground(frame, R.drawable.game_result_ok_btn));
        tap(withBackground(frame, R.drawable.dialog_ok_btn));
        friendListWithoutTheServerIsTold(frame, R.drawable.dialog_paint_quit_tag_box);
        tap(withBackground(frame, R.drawable.dialog_paint_quit_tag_box));
        ListView friends = views(frame, ListView.class).get(0);
        friends.performItemClick(friends.getChildAt(1), 1, 1);
        tap((View) friends.getParent());
        sharingWithoutTheServerIsTold(frame, R.drawable.dialog_paint_quit_share_btn);
    }

    @Test
    public void chickenFrameThatTheServerKeepsRefusingIsTold() throws Exception {
        benLoses(true);
        Activity frame = chickenFrame();
        // the game got its picture meanwhile, so the server refuses this one
        WebServices.UploadLoserPhoto(gameid, jpeg(0xFFAA3377, 300, 300), "");
        tap(withBackground(frame, R.drawable.game_result_ok_btn));
        // The refusal is reported with its own message, and OK stays on screen for another try.
        told(frame, "This game has no picture to paint.");
        server.stop();
        // A second try with the server stopped gets the generic failure.
        tap(withBackground(frame, R.drawable.game_result_ok_btn));
        told(frame, "failed to retrieve and data from server");
    }

    @Test
    public void resultButtonsWaitForAPictureThatHasNotLoaded() throws Exception {
        benLoses(false);
        register("100003", "Chloe Lim");
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        // Text bytes in a .jpg file give the server a picture that cannot be decoded.
        java.nio.file.Files.write(broken.toPath(), "not a picture".getBytes());
        WebServices.UploadLoserPhoto(gameid, broken, "");
        // A third member's game, quit by member 2 and carrying the same broken picture, covers the
        // chicken popup path.
        WebServices.RequestGame("3", "2");
        String chloegame = WebServices.CreateGame("2", "3")[0];
        WebServices.QuitGame(chloegame, "2");
        WebServices.UploadLoserPhoto(chloegame, broken, "");

        Activity profile = signInFromStart("100002");
        tap(row(profile, R.id.turnlistbg, "Aisyah Rahman", "Painted on your photo").findViewById(R.id.firstbtn));
        // Done is tapped but stays on screen, because the picture never loaded.
        tap(withBackground(profile, R.drawable.paint_view_done_btn));
        withBackground(profile, R.drawable.paint_view_done_btn);

        profile = signInFromStart("100002");
        tap(row(profile, R.id.turnlistbg, "Chloe Lim", "Painted on your photo").findViewById(R.id.firstbtn));
        // The same holds for OK on the chicken result.
        tap(withBackground(profile, R.drawable.game_result_ok_btn));
        withBackground(profile, R.drawable.game_result_ok_btn);
    }

    @Test
    public void sharingWithoutAStoredLoginAndResultFailuresAreTold() throws Exception {
        benLoses(false);
        WebServices.UploadLoserPhoto(gameid, jpeg(0xFFAA3377, 300, 300), "");
        Activity profile = signInFromStart("100002");
        tap(row(profile, R.id.turnlistbg, "Aisyah Rahman", "Painted on your photo").findViewById(R.id.firstbtn));
        // the stored Facebook login is gone: sharing signs in again
        new com.facebook.Session(profile).closeAndClearTokenInformation();
        tap(withBackground(profile, R.drawable.paint_view_fb_btn));
        // Sharing still succeeds, after signing in again.
        assertEquals("Successfully upload onto your wall.", ShadowToast.getTextOfLatestToast());

        // With the server down, share, done and reopening the row fail in turn; toasts are reset
        // between them so each check sees its own.
        server.stop();
        tap(withBackground(profile, R.drawable.paint_view_fb_btn));
        told(profile, "Failed to upload photo on your wall.");
        ShadowToast.reset();
        tap(withBackground(profile, R.drawable.paint_view_done_btn));
        told(profile, "failed to retrieve and data from server");
        ShadowToast.reset();
        tap(row(profile, R.id.turnlistbg, "Aisyah Rahman", "Painted on your photo").findViewById(R.id.firstbtn));
        told(profile, "failed to retrieve and data from server");
    }
}
