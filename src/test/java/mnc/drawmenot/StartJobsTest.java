/*
 * Covers launch, sign-in, registration with a photo, and the terms page, each starting from a
 * fresh launch. A new Facebook id is sent to the photo screen, where a gallery or camera picture
 * is cropped and confirmed before the server gets the new member. Outside apps are not run: the
 * started intents are read from device.outside and their results are handed back through
 * shadowOf(...).receiveResult. After registering, the test reads the images at the member's stored
 * URLs to check their sizes.
 */
package mnc.drawmenot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import mnc.drawmenot.Scene.BeginTakePhotoScene;
import mnc.drawmenot.Scene.SignInScene;
import mnc.drawmenot.Scene.TandCScene;
import mnc.drawmenot.Scene.UserProfileScene;
import mnc.drawmenot.Utilities.GlobalFunction;

/** Launch, sign in, register and the terms, each from the app's start. */
public class StartJobsTest extends AppTest {

    /**
     * Launches the app, requires the sign-in screen, taps login and returns the screen that
     * results.
     */
    private Activity signIn() {
        Activity signin = device.launch();
        assertTrue(signin instanceof SignInScene);
        return tap(withBackground(signin, R.drawable.login_btn));
    }

    @Test
    public void freshInstallReachesSignInAndStoredUserReachesProfile() throws Exception {
        assertTrue(device.launch() instanceof SignInScene);

        register("100001", "Aisyah Rahman");
        assertTrue(signIn() instanceof UserProfileScene);
        // A new device object launches the app again. The stored user from the earlier sign-in
        // sends it straight to the profile.
        device = new standin.Device();
        Activity again = device.launch();
        assertTrue(again instanceof UserProfileScene);
    }

    @Test
    public void signInOpensProfileForMemberAndRegistrationForNewUser() throws Exception {
        register("100001", "Aisyah Rahman");
        assertTrue(signIn() instanceof UserProfileScene);
        // Slot 1 of the stored user data holds the Facebook id of the signed-in member.
        assertEquals("100001", GlobalFunction.RetrieveUserData(device.current())[1]);
    }

    @Test
    public void refusedLoginShowsFailureAndStays() throws Exception {
        server.stop();
        Activity after = signIn();
        assertTrue(after instanceof SignInScene);
        assertEquals("failed to login to server", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingCroppingAndConfirmingRegistersTheMember() throws Exception {
        // 100003 is not a registered member, so signing in leads to the photo screen instead of
        // the profile.
        signInAs("100003");
        Activity photo = signIn();
        assertTrue(photo instanceof BeginTakePhotoScene);
        tap(withBackground(photo, R.drawable.photo_choose_btn));
        // The first intent sent outside the app is a chooser for picking a picture.
        Intent chooser = device.outside.get(0).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // the gallery hands back a portrait photo whose EXIF tag says to turn it a quarter
        File picked = jpeg(0xFF3366CC, 200, 300);
        ExifInterface exif = new ExifInterface(picked.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(photo).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        device.settle();

        tap(withBackground(photo, R.drawable.photo_crop_use_btn));
        tap(withBackground(photo, R.drawable.photo_confirm_btn));
        String[] member = server.member("100003");
        assertNotNull(member);
        // Slot 1 of the member record is the full image URL and slot 2 is the square crop.
        try (InputStream full = new URL(member[1]).openStream(); InputStream square = new URL(member[2]).openStream()) {
            BitmapFactory.Options size = new BitmapFactory.Options();
            // Only the bounds are decoded. The same options object is reused, so the second decode
            // overwrites outWidth and outHeight with the square image's size.
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(full, null, size);
            assertTrue("turned by its EXIF tag", size.outWidth > size.outHeight);
            BitmapFactory.decodeStream(square, null, size);
            assertEquals(size.outWidth, size.outHeight);
        }

        // Accepting the sign-up dialog opens the profile with a signup flag set. For a new member
        // the profile shows the first help picture.
        Activity profile = tap(withBackground(photo, R.drawable.dialog_signup_ok_btn));
        assertTrue(profile instanceof UserProfileScene);
        assertTrue(profile.getIntent().getBooleanExtra("signup", false));
        withBackground(profile, R.drawable.setting_help_list_01);
    }

    @Test
    public void takingAPhotoGoesThroughTheCamera() throws Exception {
        signInAs("100003");
        Activity photo = signIn();
        tap(withBackground(photo, R.drawable.photo_take_btn));
        Intent camera = device.outside.get(0).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its picture where the app asked
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.copy(jpeg(0xFFCC6633, 300, 200).toPath(), new File(output.getPath()).toPath());
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        device.settle();
        tap(withBackground(photo, R.drawable.photo_crop_use_btn));
        tap(withBackground(photo, R.drawable.photo_confirm_btn));
        assertNotNull(server.member("100003"));
    }

    @Test
    public void unreadablePhotosFailedRegistrationAndCancelledCropsLeaveThePhotoScreenUsable() throws Exception {
        signInAs("100003");
        Activity photo = signIn();
        unreadablePhotosAreTold(photo);
        // These shared steps leave the photo screen ready and return its confirm button for the
        // last step.
        View confirm = cropsFollowTheFingerAndACancelledOneIsNotConfirmed(photo);

        // a registration that cannot reach the server is told, and the screen stays usable
        choosePhoto(photo, 0xFF336633);
        server.stop();
        tap(confirm);
        told(photo, "failed to register new account");
        assertTrue(device.current() instanceof BeginTakePhotoScene);
    }

    @Test
    public void termsLinkShowsTheTermsAndDoneCloses() throws Exception {
        Activity signin = device.launch();
        Activity terms = tap(withText(signin, "Terms and Conditions"));
        assertTrue(terms instanceof TandCScene);
        // The first 40 characters of the terms text file must appear on the terms screen.
        assertTrue(shows(terms, GlobalFunction.readTxt(terms, "termcondition.txt").substring(0, 40)));
        assertTrue(tap(withBackground(terms, R.drawable.view_term_done_btn)) instanceof SignInScene);
        // Opening the terms again and pressing back also returns to sign-in.
        tap(withText(device.current(), "Terms and Conditions"));
        assertTrue(device.back() instanceof SignInScene);
    }
}
