/*
 * Tests the shared helpers directly, without going through any scene. The helpers covered are
 * stored user data, sound gating, the loading overlay, cropping a drawing to its strokes, the move
 * and rotation gesture detectors, the friend-name sort and the side letter index. Gestures are fed
 * with hand-built multi-pointer MotionEvents, and each listener's reports are collected into a
 * list for comparison. The side index is tested against a ListView that records each selection it
 * receives instead of scrolling.
 */
package mnc.drawmenot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mnc.drawmenot.Entity.FBFriendEntity;
import mnc.drawmenot.GestureDetector.MoveGestureDetector;
import mnc.drawmenot.GestureDetector.RotationGestureDetector;
import mnc.drawmenot.Utilities.GlobalFunction;
import mnc.drawmenot.Utilities.SideBar;
import mnc.drawmenot.Utilities.SortBasedOnName;

/** The rules of the shared helpers that the scenes rest on. */
@RunWith(RobolectricTestRunner.class)
public class SupportRulesTest {

    /**
     * The application context gives access to the app's stored preferences and raw resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userDataIsReadByIndexWithEmptyWhereUnset() {
        // Stored user data has ten slots, and every slot reads as empty before anything is saved.
        assertArrayEquals(new String[] {"", "", "", "", "", "", "", "", "", ""}, GlobalFunction.RetrieveUserData(context));
        GlobalFunction.SaveUserData(context, new String[] {"u", "fb1", "e", "Name", "F", "L"});
        // User data fills slots 0 to 5 and the image data fills slots 6 to 9. UpdateCoins then
        // overwrites slot 9, changing 120 to 90.
        GlobalFunction.SaveUserImage(context, new String[] {"full", "square", "7", "120"});
        GlobalFunction.UpdateCoins(context, "90");
        assertArrayEquals(new String[] {"u", "fb1", "e", "Name", "F", "L", "full", "square", "7", "90"},
                GlobalFunction.RetrieveUserData(context));
        GlobalFunction.ClearUserData(context);
        assertEquals("", GlobalFunction.RetrieveUserData(context)[1]);
        // After the stored user data is cleared, the daily bonus reads back as "0".
        assertEquals("0", GlobalFunction.RetrieveDailyBonus(context)[0]);
    }

    @Test
    public void soundsPlayOnlyWhileTheSoundSettingIsOn() {
        List<MediaPlayer> played = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(player));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse("android.resource://"
                + context.getPackageName() + "/" + R.raw.sound_btn_clicked)), new ShadowMediaPlayer.MediaInfo(80, 0));
        // With sound on by default, one call creates one player. Once the setting is off, a
        // further call creates none.
        GlobalFunction.playSound(context, R.raw.sound_btn_clicked);
        assertEquals(1, played.size());
        GlobalFunction.SaveSoundState(context, false);
        GlobalFunction.playSound(context, R.raw.sound_btn_clicked);
        assertEquals(1, played.size());
    }

    @Test
    public void loadingOverlayIsAddedAndRemoved() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RelativeLayout layout = new RelativeLayout(activity);
        View content = new View(activity);
        layout.addView(content);
        // Two overlays are added, and one RemoveLoadingScreen call removes both, leaving only the
        // original content view.
        layout.addView(GlobalFunction.AddLoadingScreen(activity, layout));
        layout.addView(GlobalFunction.AddLoadingScreen(activity, layout));
        assertEquals(3, layout.getChildCount());
        GlobalFunction.RemoveLoadingScreen(layout);
        assertEquals(1, layout.getChildCount());
        assertEquals(content, layout.getChildAt(0));
    }

    @Test
    public void drawingIsCroppedToItsStrokes() {
        Bitmap drawing = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        // A bitmap with no drawn pixels gives null.
        assertNull(GlobalFunction.getFilteredBitmap(drawing));
        drawing.setPixel(20, 30, Color.RED);
        drawing.setPixel(59, 49, Color.BLUE);
        // With strokes at (20,30) and (59,49), the crop is 59-20+1 = 40 wide and 49-30+1 = 20
        // high. The offsets 20 and 30 are kept in the static margin fields.
        Bitmap strokes = GlobalFunction.getFilteredBitmap(drawing);
        assertEquals(40, strokes.getWidth());
        assertEquals(20, strokes.getHeight());
        assertEquals(20, GlobalFunction.leftmargin);
        assertEquals(30, GlobalFunction.topmargin);
        // The blue pixel moves to (59-20, 49-30) = (39,19) in the cropped bitmap.
        assertEquals(Color.BLUE, strokes.getPixel(39, 19));
    }

    /**
     * Builds an event with one pointer for each x,y pair, using each pointer's index as its id. An
     * odd trailing value is dropped by the integer division.
     */
    private static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The arguments after the coordinates are meta state, button state, x and y precision of
        // 1, device id, edge flags, source and flags.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void moveDetectorReportsTheFocusDeltaAndRotationTheTurn() {
        List<Float> moves = new ArrayList<>();
        MoveGestureDetector move = new MoveGestureDetector(context, new MoveGestureDetector.SimpleOnMoveGestureListener() {
            @Override
            public boolean onMove(MoveGestureDetector detector) {
                moves.add(detector.getFocusDelta().x);
                moves.add(detector.getFocusDelta().y);
                return true;
            }
        });
        move.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        // The focus moves from (10,10) to (15,30), so the first report is 5, 20.
        move.onTouchEvent(event(MotionEvent.ACTION_MOVE, 15, 30));
        // a second finger moves the focus without a jump
        move.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 15, 30, 115, 30));
        // Both fingers move down 10, so the focus goes from (65,30) to (65,40) and reports 0, 10.
        move.onTouchEvent(event(MotionEvent.ACTION_MOVE, 15, 40, 115, 40));
        assertEquals(Arrays.asList(5f, 20f, 0f, 10f), moves);

        List<Float> turns = new ArrayList<>();
        RotationGestureDetector rotation = new RotationGestureDetector(detector -> turns.add(detector.getAngle()));
        rotation.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0));
        rotation.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0));
        // the second finger goes a quarter turn clockwise on screen, then back
        rotation.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, 0, 100));
        // Moving back reports +90, not 0. Each report is the turn since the previous event, not
        // since the fingers came down.
        rotation.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, 100, 0));
        assertEquals(-90f, turns.get(0), 0.01f);
        assertEquals(90f, turns.get(1), 0.01f);
    }

    /** A list of names whose adapter finds a letter's first row, as the friend lists do. */
    private static class Names extends ArrayAdapter<String> implements SectionIndexer {
        Names(Context context, List<String> names) {
            super(context, android.R.layout.simple_list_item_1, names);
        }

        /**
         * The section number is compared with the first character of each name as a character
         * code. The first match wins, and -1 is returned when no name starts with that letter.
         */
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++)
                if (getItem(i).charAt(0) == section)
                    return i;
            return -1;
        }

        public int getSectionForPosition(int position) {
            return 0;
        }

        public Object[] getSections() {
            return null;
        }
    }

    @Test
    public void sideIndexJumpsToTheTouchedLetterAndFriendsSortByName() {
        List<FBFriendEntity> friends = new ArrayList<>(Arrays.asList(new FBFriendEntity("1", "chloe", ""),
                new FBFriendEntity("2", "Ben", ""), new FBFriendEntity("3", "Amir", ""), new FBFriendEntity("4", "Aisyah", "")));
        Collections.sort(friends, new SortBasedOnName());
        List<String> names = new ArrayList<>();
        for (FBFriendEntity friend : friends)
            names.add(friend.getFBFriendName());
        assertEquals(Arrays.asList("Aisyah", "Amir", "Ben", "chloe"), names);

        Activity activity = Robolectric.setupActivity(Activity.class);
        // A one-element array lets the anonymous ListView record the last position passed to
        // setSelection.
        int[] selected = {-1};
        ListView list = new ListView(activity) {
            @Override
            public void setSelection(int position) {
                selected[0] = position;
            }
        };
        list.setAdapter(new Names(activity, Arrays.asList("Aisyah", "Amir", "Ben", "Chloe")));
        SideBar bar = new SideBar(activity);
        bar.setListView(list);
        // the adapter may add a letter again as it binds rows; the index shows each once
        bar.setarraylist(Arrays.asList("A", "B", "C", "A"));
        RelativeLayout root = new RelativeLayout(activity);
        root.addView(list, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        root.addView(bar, new RelativeLayout.LayoutParams(30, 300));
        activity.setContentView(root);
        // Running the main looper lays out the views, so the bar has its 300 px height before it
        // is touched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With A, B and C shown once each and the height split evenly, y = 250 falls in the third
        // band, C. Chloe is the first name starting with C, at row 3. A fourth, repeated A would
        // move the touch into a different band.
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 15, 250));
        assertEquals(3, selected[0]);
    }
}
