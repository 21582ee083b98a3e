/*
 * Robolectric tests of MainActivity's blend screen. Each test resets MainActivity's static
 * overlayImage and panel flags and builds a fresh activity. It then drives the screen through
 * button clicks, strip taps and simulated activity results. The checks cover the background bitmap
 * in R.id.image, the size of the R.id.rel frame, panel visibility and the intents that are
 * started. Gallery picks resolve through AppTestSupport.GalleryProvider, and fitBitmapToScreen is
 * also called directly against the screen width and the screen height minus R.id.forcalrel's
 * height.
 */
package garrerel.photoblendercamera.MyMultiTouch;

import static garrerel.photoblendercamera.AppTestSupport.bitmapOf;
import static garrerel.photoblendercamera.AppTestSupport.galleryImage;
import static garrerel.photoblendercamera.AppTestSupport.idle;
import static garrerel.photoblendercamera.AppTestSupport.near;
import static garrerel.photoblendercamera.AppTestSupport.solid;
import static garrerel.photoblendercamera.AppTestSupport.tapItem;
import static garrerel.photoblendercamera.AppTestSupport.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

import garrerel.photoblendercamera.Activityies.Start_Activity;
import garrerel.photoblendercamera.AppTestSupport.GalleryProvider;
import garrerel.photoblendercamera.ImagePaths;
import garrerel.photoblendercamera.ImageResizer;
import garrerel.photoblendercamera.R;

/** The blend screen's backgrounds, panels, start over and back (J2, J3, J11, J12, J14). */
@RunWith(RobolectricTestRunner.class)
public class BlendScreenTest {
    private MainActivity main;

    @Before
    public void startBlendScreen() {
        // A fresh process: the static state that a previous test left behind is cleared.
        MainActivity.overlayImage = null;
        MainActivity.backsShown = MainActivity.seekShown = true;
        // setup() takes the activity through create, start and resume, so its views can be clicked
        // at once.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Bitmap background() {
        return bitmapOf(main.findViewById(R.id.image));
    }

    /** J2 */
    @Test
    public void stripItemBecomesTheFittedBackground() {
        // Opens the backgrounds panel first, so the strip is shown before it is tapped.
        main.findViewById(R.id.backs).performClick();
        tapItem((AdapterView<?>) main.findViewById(R.id.imageGallery), 0);
        Bitmap shown = background();
        // Expects position 0 to be bgback51; only one corner pixel is compared, so scaling must
        // keep the corner colour.
        int expected = BitmapFactory.decodeResource(main.getResources(), R.drawable.bgback51).getPixel(0, 0);
        assertEquals(expected, shown.getPixel(0, 0));
        // The frame R.id.rel must be sized exactly to the fitted bitmap.
        ViewGroup.LayoutParams frame = main.findViewById(R.id.rel).getLayoutParams();
        assertEquals(shown.getWidth(), frame.width);
        assertEquals(shown.getHeight(), frame.height);
    }

    /** J3 */
    @Test
    public void galleryPickBecomesTheBackgroundAndClosesPanels() throws IOException {
        // With storage mounted, the stale camera file is written first, so the test can see that
        // it has been deleted by the time the gallery is opened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File stale = writeJpeg(new File(Environment.getExternalStorageDirectory(), ImagePaths.cameraImageName), 8, 8, Color.RED);
        main.findViewById(R.id.backs).performClick();
        main.findViewById(R.id.gal1).performClick();
        assertFalse(stale.exists());
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The pick must use request code 3; receiveResult routes the result back to the activity
        // under that same code.
        assertEquals(3, pick.requestCode);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(galleryImage(200, 100, Color.BLUE)));
        Bitmap shown = background();
        // A 200x100 picture is stretched to the screen width and keeps its 2:1 ratio; on a
        // 320-pixel-wide screen, for example, it becomes 320x160.
        assertEquals(main.getResources().getDisplayMetrics().widthPixels, shown.getWidth());
        assertEquals(shown.getWidth() / 2, shown.getHeight());
        // near tolerates the small colour shift from JPEG encoding.
        assertTrue(near(Color.BLUE, shown.getPixel(5, 5)));
        assertEquals(View.GONE, main.findViewById(R.id.backs_rel).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.seek_rel).getVisibility());

        // A gallery that gives no file path leaves the background as it was.
        GalleryProvider.pickedPath = null;
        main.findViewById(R.id.gal1).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult();
        // Any URI under gallery.test reaches the provider, which now returns an empty cursor.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/2")));
        // assertSame requires the very same Bitmap object to remain, not just equal pixels.
        assertSame(shown, background());
    }

    /** J11 */
    @Test
    public void startOverClearsOnlyAfterYes() {
        // One overlay is added so that start over has something to clear.
        main.addOverlay(solid(100, 100, Color.RED));
        ViewGroup overlays = main.findViewById(R.id.rel1);
        main.findViewById(R.id.startover).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs anything the dialog button posted before the checks; after "no", the overlay and
        // background must both remain.
        idle();
        assertEquals(1, overlays.getChildCount());
        assertNotNull(background());

        main.findViewById(R.id.startover).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After "yes", the overlay container is empty and the current overlay reference is
        // cleared.
        assertEquals(0, overlays.getChildCount());
        assertNull(background());
        assertNull(MainActivity.overlayImage);
    }

    /** J12 */
    @Test
    public void backgroundsButtonTogglesItsPanelAndClosesOpacity() {
        main.addOverlay(solid(100, 100, Color.RED));
        View backs = main.findViewById(R.id.backs_rel);
        View seek = main.findViewById(R.id.seek_rel);
        // With an overlay present the opacity panel can open; without one it stays closed, as
        // OverlayTest's J8 shows.
        main.findViewById(R.id.opacity).performClick();
        assertEquals(View.VISIBLE, seek.getVisibility());
        // Opening backgrounds hides the opacity panel, so only one panel shows at a time; a second
        // click closes backgrounds again.
        main.findViewById(R.id.backs).performClick();
        assertEquals(View.VISIBLE, backs.getVisibility());
        assertEquals(View.GONE, seek.getVisibility());
        main.findViewById(R.id.backs).performClick();
        assertEquals(View.GONE, backs.getVisibility());
    }

    /** J14 */
    @Test
    public void backStartsTheLauncherInAFreshTask() {
        main.onBackPressed();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Start_Activity.class.getName(), next.getComponent().getClassName());
        // The flags are compared as an exact value, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(main.isFinishing());
    }

    private void assertFits(int width, int height, int expectedWidth, int expectedHeight) {
        Bitmap fitted = main.fitBitmapToScreen(solid(width, height, Color.GREEN));
        // The message names the input size, so a failing case can be identified.
        assertEquals(width + "x" + height, expectedWidth + "x" + expectedHeight, fitted.getWidth() + "x" + fitted.getHeight());
    }

    @Test
    public void fitBitmapToScreenShrinksLargeAndStretchesSmallPictures() {
        // Runs layout so that forcalrel has its real height, which is subtracted from the screen
        // height to give the area height h.
        idle();
        int w = main.getResources().getDisplayMetrics().widthPixels;
        int h = main.getResources().getDisplayMetrics().heightPixels - main.findViewById(R.id.forcalrel).getHeight();
        assertTrue(main.findViewById(R.id.forcalrel).getHeight() > 0);
        // For example, with w = 320 and h = 400 the five cases expect 320x160, 80x400, 320x320,
        // 200x400 and 320x448, so the last case may be taller than h.
        assertFits(2 * w, w, w, w / 2);                 // wider than the screen
        assertFits(w / 2, 2 * h, w / 4, h);             // taller than the area
        assertFits(40, 40, w, w);                       // small, not tall: fills the width
        assertFits(20, 40, h / 2, h);                   // small and tall: fills the height
        // The cast truncates, so the expected height rounds down.
        assertFits(30, 42, w, (int) (w * (42f / 30)));  // in between: fills the width
    }

    @Test
    public void resizeImageFailsOnAnUnreadableSource() {
        try {
            // A missing source must raise IOException; returning normally reaches fail().
            ImageResizer.resizeImage("/no/such/picture.jpg", main.getCacheDir() + "/out.jpg", 100);
            fail();
        } catch (IOException expected) {
        }
    }
}
