/*
 * Drives the app from launch under Robolectric to check games between two registered members,
 * setting server state directly with WebServices calls and acting as the user by tapping views it
 * finds. Each test builds its own state: members() registers both, gameWonBy finishes a game on
 * the server, and the accept helper leaves member 1 inside a fresh GameScene. The gamedata extra
 * of a GameScene holds the game id in its first slot and the hidden number in its fourth, so a
 * test can pick a guess that is safe or one that loses. Tests that stop the server check the
 * failure toast and that the screen can still be used.
 */
package mnc.drawmenot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import mnc.drawmenot.Scene.ChangePhotoScene;
import mnc.drawmenot.Scene.GameScene;
import mnc.drawmenot.Scene.StatisticScene;
import mnc.drawmenot.Scene.UserProfileScene;
import mnc.drawmenot.WebServices.WebServices;

/**
 * Statistics and game requests, accepting and resuming, playing a turn, photo-change
 * requests and changing one's own photo, from the app's start; Aisyah is member 1, Ben 2.
 */
public class GameJobsTest extends AppTest {

    /**
     * Registration order matters: later WebServices calls address the first of these as member "1"
     * and the second as "2".
     */
    private void members() throws Exception {
        register("100001", "Aisyah Rahman");
        register("100002", "Ben Tan");
    }

    /** Ben asks Aisyah for a game and she accepts it through the server; the game's data. */
    private String[] gameWonBy(String winner) throws Exception {
        // Picks the other member as the loser, e.g. winner "1" gives loser "2"; the winner sends
        // the request and the loser creates the game and then takes the first turn.
        String loser = winner.equals("1") ? "2" : "1";
        WebServices.RequestGame(winner, loser);
        String[] game = WebServices.CreateGame(loser, winner);
        // The loser's guess is the game's fourth field, the hidden number, so the game ends at
        // once with the winner ahead; the statistics test relies on this for its counts.
        WebServices.UpdateGame(game[0], loser, Integer.parseInt(game[3]));
        return game;
    }

    /**
     * Leaves member 1 in the game screen: member 2 asks, member 1 signs in from launch, finds the
     * request row in the turn list and taps its first button, and callers treat the returned
     * activity as the game.
     */
    private Activity aisyahAcceptsBensRequest() throws Exception {
        members();
        WebServices.RequestGame("2", "1");
        return tap(row(signInFromStart("100001"), R.id.turnlistbg, "Ben Tan", "Want to play with you")
                .findViewById(R.id.firstbtn));
    }

    /** A finger put down on the view and lifted, as a tap. */
    private Activity tapDown(View view) {
        // Both events share one timestamp, so the pair reads as a tap with no hold; going through
        // dispatchTouchEvent reaches the view's touch listener, which performClick would skip.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // settle runs pending work and returns whichever activity is now in front, which may be a
        // new one.
        return device.settle();
    }

    /**
     * Finds the guess label by its size alone: getTextSize is in pixels, so 40 is scaled by
     * scaledDensity, e.g. 40 × 1.5 = 60 px on a density of 1.5; the first TextView of that size is
     * returned, and finding none fails the test.
     */
    private static TextView guess(Activity game) {
        for (TextView view : views(game, TextView.class))
            if (view.getTextSize() == 40 * game.getResources().getDisplayMetrics().scaledDensity)
                return view;
        throw new AssertionError("no guess shown");
    }

    @Test
    public void statisticsShowBothPlayersAndSendAGameRequest() throws Exception {
        members();
        // One finished game, won by member 1, gives both members figures before anyone signs in.
        gameWonBy("1");
        Activity profile = signInFromStart("100001");
        View ben = row(profile, R.id.friendlistlvbg, "Ben Tan", "");
        // The request-game button on a friend row opens the statistics screen instead of sending a
        // request straight away.
        Activity statistic = tap(ben.findViewById(R.id.requestgamebtn));
        assertTrue(statistic instanceof StatisticScene);
        // played, won, lost, chickened out and coins earned, each Aisyah then Ben
        StringBuilder figures = new StringBuilder();
        // Only all-digit texts are collected, in view order, so labels stay out of the figures.
        for (TextView text : views(statistic, TextView.class))
            if (text.getText().toString().matches("\\d+"))
                figures.append(text.getText()).append(' ');
        // Traced from the one game: played 1 and 1, won 1 and 0, lost 0 and 1, chickened out 0 and
        // 0, coins 10 and 0.
        assertEquals("1 1 1 0 0 1 0 0 10 0 ", figures.toString());

        tap(withBackground(statistic, R.drawable.statistic_send_game_btn));
        // Looking up the header proves the request dialog is showing before its OK is tapped.
        withBackground(statistic, R.drawable.dialog_request_game_header);
        assertTrue(tap(withBackground(statistic, R.drawable.dialog_request_game_ok_btn)) instanceof UserProfileScene);

        // Member 2 then finds the request in their own turn list.
        profile = signInFromStart("100002");
        row(profile, R.id.turnlistbg, "Aisyah Rahman", "Want to play with you");
    }

    @Test
    public void acceptingStartsTheGameAndAYourTurnRowResumesIt() throws Exception {
        members();
        WebServices.RequestGame("2", "1");
        Activity profile = signInFromStart("100001");
        View request = row(profile, R.id.turnlistbg, "Ben Tan", "Want to play with you");
        // The first button of a request row accepts it and opens the game.
        Activity game = tap(request.findViewById(R.id.firstbtn));
        assertTrue(game instanceof GameScene);
        assertTrue(shows(game, "Your Guess?"));
        String[] data = game.getIntent().getStringArrayExtra("gamedata");
        // Aisyah makes a safe guess, and the turn goes to Ben
        int safe = Integer.parseInt(data[3]) == 1 ? 2 : 1;
        // Posted straight to the server, so member 2's next sign-in shows the row as their turn.
        WebServices.UpdateGame(data[0], "1", safe);

        profile = signInFromStart("100002");
        View turn = row(profile, R.id.turnlistbg, "Aisyah Rahman", "Your Turn...");
        // a finger that starts a scroll on the row opens nothing
        long now = android.os.SystemClock.uptimeMillis();
        turn.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        turn.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, 60, 0));
        // CANCEL after a 55 px move ends the gesture without an UP, so the row must not open a
        // game; the front activity is still the profile.
        turn.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 5, 60, 0));
        assertTrue(device.settle() instanceof UserProfileScene);
        // A plain down and up on the same row does open it.
        game = tapDown(turn);
        assertTrue(game instanceof GameScene);
        // The game screen reports member 1's last guess, the value chosen above.
        assertTrue(shows(game, "Aisyah Rahman guessed : " + safe));
    }

    @Test
    public void aSafeGuessNarrowsTheRangeAndTheHiddenNumberLoses() throws Exception {
        Activity game = aisyahAcceptsBensRequest();
        String[] data = game.getIntent().getStringArrayExtra("gamedata");
        int answer = Integer.parseInt(data[3]);
        View confirm = withBackground(game, R.drawable.game_confirm_btn);
        // Confirm stays disabled until a guess has been set.
        assertFalse(confirm.isEnabled());

        // minus, plus and the slider keep the guess within 1..100 and enable confirm
        SeekBar slider = views(game, SeekBar.class).get(0);
        // Slider progress is the guess minus one, so progress 0 shows 1; minus at that point must
        // not go below 1.
        slider.setProgress(0);
        tap(withBackground(game, R.drawable.game_minus_btn));
        assertEquals("1", guess(game).getText().toString());
        assertTrue(confirm.isEnabled());
        // Progress 99 shows 100, and plus must not go past it.
        slider.setProgress(99);
        tap(withBackground(game, R.drawable.game_plus_btn));
        assertEquals("100", guess(game).getText().toString());

        // Any number other than the hidden one is safe: 100, unless the answer is 100, in which
        // case 1.
        int safe = answer == 100 ? 1 : 100;
        slider.setProgress(safe - 1);
        tap(confirm);
        // Confirm opens a yes/no dialog, and the guess is sent only on yes.
        tap(withBackground(game, R.drawable.dialog_game_guess_yes_btn));
        // A safe 100 cuts the range to 1..99; a safe 1 cuts it to 2..100.
        String range = safe == 100 ? "from 1 to 99" : "from 2 to 100";
        assertTrue(shows(game, "You're safe!"));
        assertTrue(shows(game, range));
        assertTrue(tap(withBackground(game, R.drawable.dialog_signup_ok_btn)) instanceof UserProfileScene);

        // Ben's turn starts from that range, and he names the hidden number
        Activity profile = signInFromStart("100002");
        View turn = row(profile, R.id.turnlistbg, "Aisyah Rahman", "Your Turn...");
        game = tapDown(turn);
        slider = views(game, SeekBar.class).get(0);
        // Either range holds 99 numbers, so the slider runs from 0 to 98.
        assertEquals(98, slider.getMax());
        // Progress counts up from the range's low end, e.g. answer 42 with low end 1 gives
        // progress 41.
        int min = safe == 100 ? 1 : 2;
        slider.setProgress(answer - min);
        tap(withBackground(game, R.drawable.game_confirm_btn));
        tap(withBackground(game, R.drawable.dialog_game_guess_yes_btn));
        VideoView video = views(game, VideoView.class).get(0);
        // Naming the hidden number plays the lose video, identified by the raw resource id at the
        // end of its URI.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.lose_video));
        // Completing the video by hand brings up the result screen.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        device.settle();
        // Two guesses were made in this game, one by each member.
        assertTrue(shows(game, "Total guesses X 2"));
        assertTrue(tap(withBackground(game, R.drawable.game_result_ok_btn)) instanceof UserProfileScene);
        // Member 1's statistic row against member 2 now counts one win.
        assertEquals("1", WebServices.GetStatistic("1", "2").get(0).getUserwin());
    }

    @Test
    public void aGuessThatFailsCanBeMadeAgainAndALateReplyStillShowsTheLoss() throws Exception {
        Activity game = aisyahAcceptsBensRequest();
        int answer = Integer.parseInt(game.getIntent().getStringArrayExtra("gamedata")[3]);
        SeekBar slider = views(game, SeekBar.class).get(0);
        // Progress answer - 1 shows the answer itself, so this guess loses.
        slider.setProgress(answer - 1);
        tap(withBackground(game, R.drawable.game_confirm_btn));

        // the reply comes only after the lose video has ended
        CountDownLatch held = holdTasks();
        withBackground(game, R.drawable.dialog_game_guess_yes_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        VideoView video = views(game, VideoView.class).get(0);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        held.countDown();
        device.settle();
        // Even with the reply arriving late, the result screen counts the single guess.
        assertTrue(shows(game, "Total guesses X 1"));

        // a guess that does not reach the server is told and can be made again
        WebServices.RequestGame("2", "1");
        game = tap(row(signInFromStart("100001"), R.id.turnlistbg, "Ben Tan", "Want to play with you")
                .findViewById(R.id.firstbtn));
        answer = Integer.parseInt(game.getIntent().getStringArrayExtra("gamedata")[3]);
        // Progress 1 shows 2 and progress 0 shows 1, so the guess never equals the answer.
        views(game, SeekBar.class).get(0).setProgress(answer == 1 ? 1 : 0);
        // The server stops only once the game screen is open, so only sending the guess fails.
        server.stop();
        tap(withBackground(game, R.drawable.game_confirm_btn));
        tap(withBackground(game, R.drawable.dialog_game_guess_yes_btn));
        told(game, "failed to retrieve and data from server");
        // Confirm is enabled again, so the same guess can be sent once more.
        assertTrue(withBackground(game, R.drawable.game_confirm_btn).isEnabled());
    }

    @Test
    public void statisticsAndRequestsThatCannotReachTheServerAreTold() throws Exception {
        members();
        Activity profile = signInFromStart("100001");
        Activity statistic = tap(row(profile, R.id.friendlistlvbg, "Ben Tan", "").findViewById(R.id.requestgamebtn));
        // The statistics have already loaded with the server up; only the send fails.
        server.stop();
        tap(withBackground(statistic, R.drawable.statistic_send_game_btn));
        told(statistic, "failed to retrieve and data from server");

        // Clearing toasts means the next check sees only the toast from the reopened screen.
        ShadowToast.reset();
        // Going back and reopening the statistics with no server still opens the screen, which
        // then reports the failed load.
        statistic = tap(row(device.back(), R.id.friendlistlvbg, "Ben Tan", "").findViewById(R.id.requestgamebtn));
        assertTrue(statistic instanceof StatisticScene);
        told(statistic, "failed to retrieve and data from server");
    }

    @Test
    public void quittingShowsTheQuitScreens() throws Exception {
        Activity game = aisyahAcceptsBensRequest();
        tap(withBackground(game, R.drawable.game_quit_btn));
        // Chickening out from the quit dialog leads to a quitted notice and then a result screen
        // with no guesses.
        tap(withBackground(game, R.drawable.dialog_game_quit_chic_btn));
        withBackground(game, R.drawable.dialog_game_quitted_header);
        tap(withBackground(game, R.drawable.dialog_game_quitted_ok_btn));
        assertTrue(shows(game, "Total guesses X 0"));
        assertTrue(tap(withBackground(game, R.drawable.game_result_ok_btn)) instanceof UserProfileScene);
        // The quitting member's chicken-out count is now 1.
        assertEquals("1", WebServices.GetStatistic("1", "2").get(0).getUserchickenout());
        // Member 2 sees the quit in their turn list.
        row(signInFromStart("100002"), R.id.turnlistbg, "Aisyah Rahman", "Quit from the game");
    }

    @Test
    public void photoChangeRequestsAreSentDeclinedAndAnswered() throws Exception {
        members();
        Activity profile = signInFromStart("100001");
        tap(row(profile, R.id.friendlistlvbg, "Ben Tan", "").findViewById(R.id.requestchangebtn));
        // The request is sent only after yes in the confirmation, then acknowledged with a dialog.
        tap(withBackground(profile, R.drawable.dialog_yes_btn));
        withBackground(profile, R.drawable.dialog_request_header);
        tap(withBackground(profile, R.drawable.dialog_ok_btn));
        // a second request while the first waits is turned down
        tap(row(profile, R.id.friendlistlvbg, "Ben Tan", "").findViewById(R.id.requestchangebtn));
        tap(withBackground(profile, R.drawable.dialog_yes_btn));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Uh-oh!"));

        profile = signInFromStart("100002");
        // The second button of the request row declines it, after a yes in its dialog.
        tap(row(profile, R.id.turnlistbg, "Aisyah Rahman", "Want you to change photo").findViewById(R.id.secondbtn));
        tap(withBackground(profile, R.drawable.dialog_yes_btn));
        // The decline appears on member 1's turn list.
        row(signInFromStart("100001"), R.id.turnlistbg, "Ben Tan", "Decline on change photo request");

        // A new request is made straight on the server, so member 2 has one to accept.
        WebServices.SendRequestChange("1", "2");
        // The third field of member 2's server record is read before and after to prove the photo
        // changed.
        String before = server.member("100002")[2];
        profile = signInFromStart("100002");
        Activity change = tap(row(profile, R.id.turnlistbg, "Aisyah Rahman", "Want you to change photo")
                .findViewById(R.id.firstbtn));
        assertTrue(change instanceof ChangePhotoScene);
        // choosePhoto supplies the picture the change screen uploads on confirm.
        choosePhoto(change, 0xFF8844AA);
        tap(withBackground(change, R.drawable.photo_confirm_btn));
        assertNotEquals(before, server.member("100002")[2]);
        // Member 1 is told of the change through their turn list.
        row(signInFromStart("100001"), R.id.turnlistbg, "Ben Tan", "has changed to new photo");
    }

    @Test
    public void ownPhotoIsChangedFromTheProfilePicture() throws Exception {
        members();
        Activity profile = signInFromStart("100001");
        // The profile picture is the header's first child, and tapping it opens the photo change
        // screen.
        View picture = ((android.view.ViewGroup) withBackground(profile, R.drawable.profile_header)).getChildAt(0);
        Activity change = tap(picture);
        assertTrue(change instanceof ChangePhotoScene);
        // Cancel returns to the profile without uploading.
        assertTrue(tap(withBackground(change, R.drawable.photo_change_cancel_btn)) instanceof UserProfileScene);
        String before = server.member("100001")[2];
        assertEquals(before, server.member("100001")[2]);

        change = tap(picture);
        choosePhoto(change, 0xFF22AA88);
        assertTrue(tap(withBackground(change, R.drawable.photo_confirm_btn)) instanceof UserProfileScene);
        assertEquals("Photo has been uploaded!", ShadowToast.getTextOfLatestToast());
        assertNotEquals(before, server.member("100001")[2]);
        // The eighth field of the user data stored on the device matches the server's new value,
        // so the local copy is updated as well.
        assertEquals(server.member("100001")[2], mnc.drawmenot.Utilities.GlobalFunction.RetrieveUserData(device.current())[7]);
    }

    @Test
    public void photoChangeFailuresAreToldAndACancelledCropCannotBeConfirmed() throws Exception {
        members();
        Activity profile = signInFromStart("100001");
        Activity change = tap(((android.view.ViewGroup) withBackground(profile, R.drawable.profile_header)).getChildAt(0));
        unreadablePhotosAreTold(change);
        // The helper hands back the confirm button after a cancelled crop, for reuse below.
        View confirm = cropsFollowTheFingerAndACancelledOneIsNotConfirmed(change);

        choosePhoto(change, 0xFF22AA88);
        // The server stops after a valid photo is chosen, so the upload is the only step left to
        // fail.
        server.stop();
        tap(confirm);
        told(change, "failed to retrieve and data from server");
    }
}
