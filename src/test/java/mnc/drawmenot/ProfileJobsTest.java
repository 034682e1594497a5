/*
 * Starts the app through its login button and checks the profile screen: daily bonus, coin count,
 * turn and friend lists, header folding, picture zoom, navigation buttons, the back confirmation,
 * the first-time guide, and push registration and notification. pull() drives the pull-to-refresh
 * scroll with raw touch events, and profile() is the shared entry that asserts login lands on
 * UserProfileScene. Server state is set through WebServices before the profile loads or before a
 * pull, so the lists show what the server holds at that moment.
 */
package mnc.drawmenot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mnc.drawmenot.GCMPush.C2DM_MessageReceiver;
import mnc.drawmenot.GCMPush.C2DM_Registration;
import mnc.drawmenot.Scene.CoinScene;
import mnc.drawmenot.Scene.FriendListScene;
import mnc.drawmenot.Scene.SettingScene;
import mnc.drawmenot.Scene.ToolScene;
import mnc.drawmenot.Scene.UserProfileScene;
import mnc.drawmenot.WebServices.WebServices;

/** The profile and push messages, from the app's start. */
public class ProfileJobsTest extends AppTest {

    /**
     * A down at y 20, eight moves at 60, 140 … 620 and an up there make a 600 px drag downwards,
     * which the tests use to trigger a reload.
     */
    private static void pull(PullToRefreshScrollView scroll) {
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 20, 0));
        for (int y = 60; y <= 620; y += 80)
            scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, y, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 620, 0));
    }

    private Activity profile() {
        // launch starts from the app's start, and the tap on the login button returns the profile.
        Activity profile = tap(withBackground(device.launch(), R.drawable.login_btn));
        assertTrue(profile instanceof UserProfileScene);
        return profile;
    }

    @Test
    public void profileLogsInShowsCoinsAndTheDailyBonusOnce() throws Exception {
        register("100001", "Aisyah Rahman");
        Activity profile = profile();
        // A first login shows the day-1 bonus of 10.
        assertTrue(shows(profile, "DAY 1"));
        assertTrue(shows(profile, "x 10"));
        tap(withBackground(profile, R.drawable.bonus_ok_btn));
        assertFalse(shows(profile, "DAY 1"));
        // Dismissing the bonus leaves the balance reading 110.
        assertTrue(shows(profile, "110 coin(s)"));
        ImageView picture = (ImageView) ((android.view.ViewGroup) withBackground(profile, R.drawable.profile_header)).getChildAt(0);
        assertNotNull(picture.getDrawable());
        // No toast at all, so loading reported no error.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // the same day, a new start logs in again without a bonus
        device = new standin.Device();
        Activity again = device.launch();
        assertTrue(again instanceof UserProfileScene);
        assertFalse(shows(again, "DAY"));
    }

    @Test
    public void listsShowTheRowsTheirNoticesDecideAndPullReloads() throws Exception {
        register("100001", "Aisyah Rahman");
        register("100002", "Ben Tan");
        register("100003", "Chloe Lim");
        WebServices.RequestGame("2", "1");
        // A game request from member 2 and a change request from member 3 give two rows with
        // accept and decline buttons.
        WebServices.SendRequestChange("3", "1");
        Activity profile = profile();
        tap(withBackground(profile, R.drawable.bonus_ok_btn));
        assertTrue(shows(profile, "Want to play with you"));
        withBackground(profile, R.drawable.yourturn_accept_btn);
        assertTrue(shows(profile, "Want you to change photo"));
        withBackground(profile, R.drawable.yourturn_decline_btn);
        withBackground(profile, R.drawable.friendlist_request_game_btn);
        // With friends present, the first-time text is absent.
        assertFalse(shows(profile, "It seems you are the FIRST"));

        // a game started meanwhile shows after a pull
        WebServices.RequestGame("1", "3");
        pull(views(profile, PullToRefreshScrollView.class).get(0));
        device.settle();
        assertTrue(shows(profile, "Waiting for a reply..."));
    }

    @Test
    public void whatCannotReachTheServerIsToldAndFreesTheScreen() throws Exception {
        register("100001", "Aisyah Rahman");
        register("100002", "Ben Tan");
        WebServices.RequestGame("2", "1");
        Activity profile = profile();
        tap(withBackground(profile, R.drawable.bonus_ok_btn));
        // The server stops after the profile has loaded, so every later action fails.
        server.stop();

        // accepting the game
        assertTrue(tap(withBackground(profile, R.drawable.yourturn_accept_btn)) instanceof UserProfileScene);
        told(profile, "failed to retrieve and data from server");
        // asking a friend to change photo
        ShadowToast.reset();
        tap(withBackground(profile, R.drawable.friendlist_request_change_btn));
        tap(withBackground(profile, R.drawable.dialog_yes_btn));
        told(profile, "failed to retrieve and data from server");
        // No closes the request dialog that the failure left open.
        tap(withBackground(profile, R.drawable.dialog_no_btn));
        // reloading the lists
        ShadowToast.reset();
        pull(views(profile, PullToRefreshScrollView.class).get(0));
        device.settle();
        told(profile, "failed to retrieve and data from server");
    }

    @Test
    public void aMemberWithoutFriendsSeesTheFirstTimeText() throws Exception {
        // Member 100007 is set up with no other members, so the friend list is empty.
        signInAs("100007");
        register("100007", "Zara Lee");
        Activity profile = profile();
        assertTrue(shows(profile, "It seems you are the FIRST"));
    }

    @Test
    public void headerFoldsFriendsZoomShowsThePictureAndButtonsOpenScreens() throws Exception {
        register("100001", "Aisyah Rahman");
        register("100002", "Ben Tan");
        Activity profile = profile();
        tap(withBackground(profile, R.drawable.bonus_ok_btn));
        View header = withBackground(profile, R.drawable.friendlist_header);
        long now = SystemClock.uptimeMillis();
        // A down and up on the header folds the friend list, and the same pair unfolds it.
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        device.settle();
        assertFalse(shows(profile, "Ben Tan"));
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        device.settle();
        assertTrue(shows(profile, "Ben Tan"));

        View friendpicture = withText(profile, "Ben Tan");
        // The friend's picture is found beside its name, in the same row.
        ImageView picture = ((View) friendpicture.getParent()).findViewById(R.id.friendimage);
        tap(picture);
        View close = withBackground(profile, R.drawable.profile_image_zoom_close_btn);
        tap(close);
        // Closing the zoom hides the whole zoom layer, not just the button.
        assertEquals(View.GONE, ((View) close.getParent()).getVisibility());

        assertTrue(tap(withBackground(profile, R.drawable.profile_setting_btn)) instanceof SettingScene);
        device.back();
        // After each back, the front activity is fetched again before the next button is tapped.
        assertTrue(tap(withBackground(device.current(), R.drawable.profile_coins_btn)) instanceof CoinScene);
        device.back();
        assertTrue(tap(withBackground(device.current(), R.drawable.profile_tools_btn)) instanceof ToolScene);
        device.back();
        assertTrue(tap(withBackground(device.current(), R.drawable.profile_fb_btn)) instanceof FriendListScene);
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        register("100001", "Aisyah Rahman");
        Activity profile = profile();
        tap(withBackground(profile, R.drawable.bonus_ok_btn));
        device.back();
        assertTrue(shows(profile, "Are you sure you want"));
        tap(withBackground(profile, R.drawable.dialog_paint_game_no_btn));
        assertFalse(profile.isFinishing());
        device.back();
        tap(withBackground(profile, R.drawable.dialog_paint_game_yes_btn));
        // Yes finishes the activity.
        assertTrue(profile.isFinishing());
    }

    @Test
    public void firstTimeGuidePagesThroughItsPicturesAndCloses() throws Exception {
        register("100001", "Aisyah Rahman");
        Activity profile = profile();
        // The signup extra with CLEAR_TOP brings the profile back to the front showing the
        // first-time guide.
        Intent signup = new Intent(profile, UserProfileScene.class).putExtra("signup", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        profile.startActivity(signup);
        profile = device.settle();
        ViewPager pager = views(profile, ViewPager.class).get(0);
        assertEquals(5, pager.getAdapter().getCount());
        // Moving the indicator to 4 turns the pager to its last page, index 4 of 0..4.
        views(profile, CirclePageIndicator.class).get(0).setCurrentItem(4);
        assertEquals(4, pager.getCurrentItem());
        tap(withBackground(profile, R.drawable.tools_zoom_close_btn));
        // Close removes the pager from the layout.
        assertTrue(views(profile, ViewPager.class).isEmpty());

        // the guide is built again on a return to the screen, with pages of its own
        tap(withBackground(profile, R.drawable.profile_setting_btn));
        // Coming back from settings rebuilds the guide.
        profile = device.back();
        assertEquals(5, views(profile, ViewPager.class).get(0).getAdapter().getCount());
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensTheProfile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        register("100001", "Aisyah Rahman");
        // A C2DM registration intent carries the id reg-42, which the receiver keeps for login.
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42");
        new C2DM_Registration().onReceive(context, registration);
        profile();
        // The id is sent at login and held as the fifth field of the member record.
        assertEquals("reg-42", server.member("100001")[4]);

        // A received message with an alert raises a notification titled with the app name.
        new C2DM_MessageReceiver().onReceive(context,
                new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Ben Tan wants to play"));
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Draw Me Not", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // swiping the notification away opens nothing
        assertNull(notification.deleteIntent);
        // Tapping the notification opens the profile with isnotification set.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UserProfileScene.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isnotification", false));
    }
}
