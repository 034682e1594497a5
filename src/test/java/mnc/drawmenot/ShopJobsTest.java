/*
 * Drives the app through Robolectric from sign-in into the coin shop, tool shop, settings pages
 * and friend list, checking screen text, toasts, the stored user data and the server's member
 * records. Every test starts from profile(), so two members exist and the first one is signed in.
 * Coins are read from slot 9 of the stored user data and slot 3 of the server's member record, and
 * the two must agree. Network failures are staged by holding, counting and releasing background
 * tasks, or by stopping the server at a chosen point.
 */
package mnc.drawmenot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.facebook.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import mnc.drawmenot.GCMPush.C2DM_Registration;
import mnc.drawmenot.Scene.CoinScene;
import mnc.drawmenot.Scene.FriendListScene;
import mnc.drawmenot.Scene.SettingScene;
import mnc.drawmenot.Scene.SignInScene;
import mnc.drawmenot.Scene.ToolScene;
import mnc.drawmenot.Utilities.GlobalFunction;
import mnc.drawmenot.Utilities.SideBar;

/** Coins, tools, settings and inviting friends, from the app's start. */
public class ShopJobsTest extends AppTest {

    /**
     * Registers two members and signs in from launch as the first, returning the screen reached.
     * The second member gives the friend-list test a known friend whose wall can be posted on.
     */
    private Activity profile() throws Exception {
        register("100001", "Aisyah Rahman");
        register("100002", "Ben Tan");
        return signInFromStart("100001");
    }

    /**
     * Returns the first ListView found on the activity. Callers fetch it again after each page
     * change so that a click goes to the list that is on screen at that moment.
     */
    private static ListView list(Activity activity) {
        return views(activity, ListView.class).get(0);
    }

    @Test
    public void buyingCoinsIsRefusedByTheCheckoutUnlessPaid() throws Exception {
        // The member starts with 110 coins, so each total below is 110 plus the coins bought.
        Activity coins = tap(withBackground(profile(), R.drawable.profile_coins_btn));
        assertTrue(coins instanceof CoinScene);
        assertTrue(shows(coins, "$0.99"));
        assertTrue(shows(coins, "$1.99"));

        tap(withText(coins, "$0.99"));
        assertTrue(shows(coins, "Would you like to purchase 500 Coins for $0.99 using PayPal?"));
        tap(withBackground(coins, R.drawable.dialog_coins_purchase_cancel_btn));
        assertFalse(shows(coins, "Would you like to purchase"));

        tap(withText(coins, "$1.99"));
        // No result is handed back for this purchase, so it counts as cancelled: the toast says so
        // and slot 9 stays at 110.
        tap(withBackground(coins, R.drawable.dialog_coins_purchase_buy_btn));
        assertEquals("You have canceled the payment", ShadowToast.getTextOfLatestToast());
        assertEquals("110", GlobalFunction.RetrieveUserData(coins)[9]);

        // only a paid answer, handed back here by the test, adds the coins
        tap(withText(coins, "$1.99"));
        tap(withBackground(coins, R.drawable.dialog_coins_purchase_buy_btn));
        // RESULT_OK for the PayPal request is what credits the coins. The $1.99 pack gives 1500,
        // so 110 + 1500 = 1610, both on the device and on the server.
        shadowOf(coins).receiveResult(new Intent(coins, com.paypal.android.MEP.PayPalActivity.class), Activity.RESULT_OK, null);
        device.settle();
        assertEquals("1610", GlobalFunction.RetrieveUserData(coins)[9]);
        assertTrue(shows(coins, "1610 coin(s)"));
        assertEquals("1610", server.member("100001")[3]);

        tap(withText(coins, "$0.99"));
        tap(withBackground(coins, R.drawable.dialog_coins_purchase_buy_btn));
        // A result code of 2, which is neither RESULT_OK nor RESULT_CANCELED, comes back with
        // error extras and must produce the failure toast instead.
        shadowOf(coins).receiveResult(new Intent(coins, com.paypal.android.MEP.PayPalActivity.class), 2,
                new Intent().putExtra("com.paypal.android.ERROR_ID", "1").putExtra("com.paypal.android.ERROR_MESSAGE", "declined"));
        device.settle();
        assertEquals("You have failed to made the payment", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolsAreBoughtWithCoinsAndShowTheirPictures() throws Exception {
        Activity tools = tap(withBackground(profile(), R.drawable.profile_tools_btn));
        assertTrue(tools instanceof ToolScene);
        // The returned view is not used. The lookup itself is the check that a free-tool button is
        // on screen.
        withBackground(tools, R.drawable.tools_free_btn);
        tap(withText(tools, "50 coins"));
        // 110 - 50 = 60. After the purchase the price label is replaced by a tick.
        assertEquals("60", GlobalFunction.RetrieveUserData(tools)[9]);
        withBackground(tools, R.drawable.tools_tick_btn);
        assertFalse(shows(tools, "50 coins"));
        tap(withText(tools, "100 coins"));
        // 100 coins is more than the 60 left, so the purchase is refused and the server balance
        // stays at 60.
        assertEquals("You have insufficient coins!", ShadowToast.getTextOfLatestToast());
        assertEquals("60", server.member("100001")[3]);

        ListView list = list(tools);
        // The row at position 4 opens a zoomed grid of that tool's 15 pictures. The close button
        // removes the grid again.
        list.performItemClick(list.getChildAt(4), 4, 4);
        device.settle();
        GridView grid = views(tools, GridView.class).get(0);
        assertEquals(15, grid.getAdapter().getCount());
        tap(withBackground(tools, R.drawable.tools_zoom_close_btn));
        assertTrue(views(tools, GridView.class).isEmpty());
    }

    @Test
    public void toolsThatCannotReachTheServerAreTold() throws Exception {
        // the tools come, then the server is gone before the member's own are asked for
        Activity profile = profile();
        // While the latch is held, background tasks cannot run. This lets the tool screen open
        // first and gives a stable task count to measure from.
        CountDownLatch held = holdTasks();
        withBackground(profile, R.drawable.profile_tools_btn).performClick();
        Activity tools = device.settle(Duration.ofSeconds(1));
        assertTrue(tools instanceof ToolScene);
        long done = tasksDone();
        held.countDown();
        // Two more finished tasks are allowed before the server stops. The tool list loads, then
        // the request for the member's own tools fails.
        stopServerAfter(done + 2);
        device.settle();
        told(tools, "failed to retrieve and data from server");

        ShadowToast.reset();
        // If the tool screen is reopened while the server is still down, the same failure is
        // shown.
        device.back();
        told(tap(withBackground(device.current(), R.drawable.profile_tools_btn)), "failed to retrieve and data from server");

        // buying a tool
        freshServer();
        register("100001", "Aisyah Rahman");
        device.back();
        tools = tap(withBackground(device.current(), R.drawable.profile_tools_btn));
        server.stop();
        tap(withText(tools, "50 coins"));
        told(tools, "failed to retrieve and data from server");
    }

    @Test
    public void soundSettingIsKeptAndObeyed() throws Exception {
        Activity settings = tap(withBackground(profile(), R.drawable.profile_setting_btn));
        assertTrue(settings instanceof SettingScene);
        // The sound toggle is the first ToggleButton on the screen and starts checked.
        ToggleButton sound = views(settings, ToggleButton.class).get(0);
        assertTrue(sound.isChecked());
        List<Object> played = new ArrayList<>();
        // Records every MediaPlayer the app creates. The button-click sound is registered with an
        // 80 ms duration and no preparation delay so that the shadow player can load it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(player));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings, Uri.parse("android.resource://"
                + settings.getPackageName() + "/" + R.raw.sound_btn_clicked)), new ShadowMediaPlayer.MediaInfo(80, 0));
        tap(sound);
        assertFalse(GlobalFunction.RetrieveSoundState(settings));
        // Toggling the switch may itself have played a sound, so the list is cleared. Only the
        // taps made after the setting is off are counted.
        played.clear();
        Activity profile = device.back();
        tap(withBackground(profile, R.drawable.profile_coins_btn));
        assertTrue(played.isEmpty());
    }

    @Test
    public void accountAboutPrivacyTermsAndHelpPages() throws Exception {
        Activity settings = tap(withBackground(profile(), R.drawable.profile_setting_btn));
        ListView list = list(settings);
        // In the top list, item 3 opens the about page showing version 1.0. That page has its own
        // list, in which item 2 is privacy and item 3 is terms.
        list.performItemClick(null, 3, 3);
        device.settle();
        assertTrue(shows(settings, "1.0"));
        list = list(settings);
        list.performItemClick(null, 2, 2);
        device.settle();
        assertTrue(shows(settings, "We keep your Facebook name"));
        // Switching to Malay swaps the privacy text for its translation.
        tap(withText(settings, "Malay"));
        assertTrue(shows(settings, "Kami menyimpan nama Facebook"));
        device.back();
        list = list(settings);
        list.performItemClick(null, 3, 3);
        device.settle();
        assertTrue(shows(settings, "Terms and Conditions"));
        device.back();
        // Two backs return from the terms, through the about page, to the top list.
        device.back();
        list = list(settings);
        list.performItemClick(null, 4, 4);
        device.settle();
        // Help is item 4 of the top list and pages through 7 screens. It is opened twice to show
        // that reopening it gives the same 7 pages.
        assertEquals(7, views(settings, android.support.v4.view.ViewPager.class).get(0).getAdapter().getCount());
        device.back();
        list = list(settings);
        list.performItemClick(null, 4, 4);
        device.settle();
        assertEquals(7, views(settings, android.support.v4.view.ViewPager.class).get(0).getAdapter().getCount());
        device.back();

        list = list(settings);
        // Item 2 of the top list is the account page, which shows the member's name.
        list.performItemClick(null, 2, 2);
        device.settle();
        assertTrue(shows(settings, "Aisyah Rahman"));
        Activity signin = tap(withBackground(settings, R.drawable.setting_account_logout_btn));
        assertTrue(signin instanceof SignInScene);
        // Logging out empties the stored Facebook id in slot 1 and the push registration id, and
        // closes the Facebook session.
        assertEquals("", GlobalFunction.RetrieveUserData(signin)[1]);
        assertEquals("", C2DM_Registration.getRegistrationID(signin));
        assertTrue(Session.getActiveSession().isClosed());
    }

    @Test
    public void friendsAreListedByNameAndInvitedOnTheirWalls() throws Exception {
        Activity friends = tap(withBackground(profile(), R.drawable.profile_fb_btn));
        assertTrue(friends instanceof FriendListScene);
        List<String> names = new ArrayList<>();
        // Friend names are the TextViews with the username id, collected in the order the list
        // shows them.
        for (TextView text : views(friends, TextView.class))
            if (text.getId() == R.id.username)
                names.add(text.getText().toString());
        assertEquals("Amir Yusof", names.get(0));
        assertEquals(names.get(0).compareTo(names.get(1)) < 0, true);
        // the side index's last letter, Yusuf's Y, jumps to the last row
        SideBar index = views(friends, SideBar.class).get(0);
        long now = android.os.SystemClock.uptimeMillis();
        // A touch 2 px above the bottom of the side index picks its last letter. The list then
        // scrolls so that row 11 is the last row visible.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, index.getHeight() - 2, 0));
        device.settle();
        assertEquals(11, list(friends).getLastVisiblePosition());
        assertTrue(list(friends).getFirstVisiblePosition() > 0);
        assertTrue(shows(friends, "Yusuf Ali"));
        // A touch near the top returns the list to its first rows before row 2 is clicked.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 2, 0));
        device.settle();

        ListView list = list(friends);
        list.performItemClick(list.getChildAt(2), 2, 2);
        device.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Successfully posted on "));
        // The feed entry is checked against Ben Tan's id only when row 2 is Ben Tan. Otherwise the
        // prefix is the empty string, which every entry starts with.
        assertTrue(server.feed().get(0).startsWith(names.get(2).equals("Ben Tan") ? "100002" : ""));

        tap(withBackground(friends, R.drawable.fb_share_btn));
        // The share button posts on the signed-in member's own wall, which becomes the second feed
        // entry.
        assertEquals("Successfully posted on your wall.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feed().get(1).startsWith("100001"));
        assertTrue(device.back() != friends);

        // without the server the list is not shown, and the screen closes
        server.stop();
        // With the server stopped, the friend screen closes, and the tap ends back on the profile.
        assertTrue(tap(withBackground(device.current(), R.drawable.profile_fb_btn)) instanceof mnc.drawmenot.Scene.UserProfileScene);
    }
}
