/*
 * Robolectric tests of the overlay flow on MainActivity. Camera or gallery photos are fed back as
 * activity results, passed through CropActivity, and return as overlays in R.id.rel1. Each overlay
 * is a layout that holds the source image at child 0 and the shown overlay at child 1. Setup
 * clears FileProvider's cached roots and the static overlayImage, sourceBitmap and panel flags
 * that MainActivity keeps across instances, then builds a fresh activity. Other tests call
 * addOverlay directly and check the touch transforms, opacity, edge blur, delete, the blur range,
 * and the Done capture held in the static editedBitmap.
 */
package garrerel.photoblendercamera.MyMultiTouch;

import static garrerel.photoblendercamera.AppTestSupport.bitmapOf;
import static garrerel.photoblendercamera.AppTestSupport.drag;
import static garrerel.photoblendercamera.AppTestSupport.forgetFileProviderRoots;
import static garrerel.photoblendercamera.AppTestSupport.galleryImage;
import static garrerel.photoblendercamera.AppTestSupport.idle;
import static garrerel.photoblendercamera.AppTestSupport.near;
import static garrerel.photoblendercamera.AppTestSupport.solid;
import static garrerel.photoblendercamera.AppTestSupport.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import garrerel.photoblendercamera.Activityies.Activity_Editingimage;
import garrerel.photoblendercamera.Activityies.CropActivity;
import garrerel.photoblendercamera.R;

/** Overlays: camera and gallery photos, crop, touch, opacity, blur, delete and Done (J4 to J10, J13). */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    private MainActivity main;
    private ViewGroup overlays;

    @Before
    public void startBlendScreen() throws ReflectiveOperationException {
        // Runs before the activity is built, so any URI it creates points into this test's
        // external folder.
        forgetFileProviderRoots();
        MainActivity.overlayImage = null;
        MainActivity.sourceBitmap = null;
        MainActivity.backsShown = MainActivity.seekShown = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        overlays = main.findViewById(R.id.rel1);
    }

    /** Plays the crop screen that the blend screen opened: the user crops without marking. */
    private void cropWhole() {
        // The blend screen must request the crop with code 5; the crop screen is built from that
        // exact intent.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(5, request.requestCode);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        // Tapping crop with no region marked must still end with RESULT_OK.
        crop.findViewById(R.id.crop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The result carries no data intent, so the blend screen must build the overlay without
        // one.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    private ShadowActivity.IntentForResult choose(int button) {
        // Opens the camera-or-gallery dialog, clicks one of its buttons by id, and returns the
        // request that click started.
        main.findViewById(R.id.camgal).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** J4 */
    @Test
    public void cameraPhotoIsCroppedIntoAnOverlay() throws IOException {
        ShadowActivity.IntentForResult capture = choose(R.id.cam);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture must use request code 2 and ask the camera to write to a URI of the app's
        // provider.
        assertEquals(2, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("garrerel.photoblendercamera.provider", output.getAuthority());
        // Plays the camera by writing a 300x200 red JPEG under the URI's last path segment in the
        // external storage root.
        writeJpeg(new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()), 300, 200, Color.RED);
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        cropWhole();
        assertEquals(1, overlays.getChildCount());
        // OR-ing in 0xFF000000 forces full alpha, so only the colour is compared even where the
        // edge blur has faded the pixel.
        assertTrue(near(Color.RED, bitmapOf(MainActivity.overlayImage).getPixel(160, 100) | 0xFF000000));
    }

    /** J5 */
    @Test
    public void galleryPhotoIsCroppedIntoAnOverlay() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowActivity.IntentForResult pick = choose(R.id.gal);
        // The gallery pick uses request code 1, unlike the background pick's code 3.
        assertEquals(1, pick.requestCode);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryImage(300, 200, Color.GREEN)));
        cropWhole();
        assertEquals(1, overlays.getChildCount());
        assertTrue(near(Color.GREEN, bitmapOf(MainActivity.overlayImage).getPixel(160, 100) | 0xFF000000));
    }

    /** J6 */
    @Test
    public void cropHandsBackTheMarkedRegionOrNothing() throws IOException {
        File photo = writeJpeg(new File(Environment.getExternalStorageDirectory(), "crop.jpg"), 200, 100, Color.BLUE);
        // The "uri" extra carries a plain file path.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, new Intent().putExtra("uri", photo.getPath())).setup().get();
        ImageView image = crop.findViewById(R.id.crop_image);
        float[] corners = {50, 25, 150, 75};  // on the bitmap
        // The corners are given in bitmap pixels and mapped through the image matrix into view
        // coordinates, where touches arrive. The drag then marks the bitmap region (50, 25)-(150,
        // 75).
        image.getImageMatrix().mapPoints(corners);
        drag(image, corners[0], corners[1], corners[2] - corners[0], corners[3] - corners[1]);
        assertEquals(View.VISIBLE, crop.findViewById(R.id.crop_selection).getVisibility());
        crop.findViewById(R.id.crop).performClick();
        // croppedImage is static and is read straight from the class: 150 - 50 = 100 wide and 75 -
        // 25 = 50 high.
        assertEquals(100, CropActivity.croppedImage.getWidth());
        assertEquals(50, CropActivity.croppedImage.getHeight());

        // The camera wrote nothing, so the crop screen gets no readable file.
        shadowOf(main).receiveResult(choose(R.id.cam).intent, Activity.RESULT_OK, null);
        // The blend screen still starts a crop request. The crop screen finishes at once with
        // RESULT_CANCELED, and that canceled result adds no overlay.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        CropActivity unreadable = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        assertTrue(unreadable.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unreadable).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, overlays.getChildCount());
    }

    /**
     * Sends a two-pointer event with pointer 0 at (x1, y1) and pointer 1 at (x2, y2). The trailing
     * arguments are meta state 0, button state 0, x and y precision 1, and device, edge flags,
     * source and flags all 0.
     */
    private static void twoFingers(View view, int action, float x1, float y1, float x2, float y2) {
        MotionEvent.PointerCoords first = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords second = new MotionEvent.PointerCoords();
        first.x = x1;
        first.y = y1;
        second.x = x2;
        second.y = y2;
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // PointerProperties ids default to 0, so only the second is set; distinct ids let the view
        // tell the fingers apart.
        ids[1].id = 1;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, ids,
                new MotionEvent.PointerCoords[]{first, second}, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** J7 */
    @Test
    public void touchMovesScalesRotatesAndSelectsAnOverlay() {
        Bitmap first = solid(100, 100, Color.RED);
        main.addOverlay(first);
        main.addOverlay(solid(100, 100, Color.BLUE));
        // Child 0 is the first overlay's layout; touching it must select it even though the blue
        // overlay was added last.
        ViewGroup layout = (ViewGroup) overlays.getChildAt(0);
        // Dragging by (50, 20) must move the layout by exactly that delta.
        drag(layout, 10, 10, 50, 20);
        assertEquals(50, layout.getTranslationX(), 0.01);
        assertEquals(20, layout.getTranslationY(), 0.01);
        // Selection points overlayImage at child 1 of the touched layout and sourceBitmap at the
        // bitmap of child 0.
        assertSame(layout.getChildAt(1), MainActivity.overlayImage);
        assertSame(bitmapOf(layout.getChildAt(0)), MainActivity.sourceBitmap);

        // The second finger goes down at (100, 0), with pointer index 1 in the action's index
        // bits. Moving it to (0, 200) doubles the distance between the fingers from 100 to 200 and
        // turns the line between them from 0 to 90 degrees, hence scale 2 and rotation 90.
        twoFingers(layout, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 0, 100, 0);
        twoFingers(layout, MotionEvent.ACTION_MOVE, 0, 0, 0, 200);
        assertEquals(2, layout.getScaleX(), 0.01);
        assertEquals(90, layout.getRotation(), 0.01);
    }

    /** J8 */
    @Test
    public void opacityNeedsAnOverlayThenSetsItsAlpha() {
        main.findViewById(R.id.opacity).performClick();
        // Without an overlay, opacity shows the selectim toast and leaves the panel closed.
        assertEquals(main.getString(R.string.selectim), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.seek_rel).getVisibility());

        main.addOverlay(solid(100, 100, Color.RED));
        main.findViewById(R.id.opacity).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.seek_rel).getVisibility());
        ((SeekBar) main.findViewById(R.id.seek)).setProgress(55);
        assertEquals(200, MainActivity.overlayImage.getImageAlpha());
        main.findViewById(R.id.opacity).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.seek_rel).getVisibility());
    }

    /** J9 */
    @Test
    public void edgeBlurSliderRebuildsTheOverlay() {
        main.addOverlay(solid(100, 100, Color.RED));
        Bitmap before = bitmapOf(MainActivity.overlayImage);
        ((SeekBar) main.findViewById(R.id.sideblur_seek)).setProgress(0);
        Bitmap after = bitmapOf(MainActivity.overlayImage);
        assertNotSame(before, after);
        // The default radius fades the corner out; radius 1 keeps it.
        assertTrue(Color.alpha(before.getPixel(3, 3)) < 40);
        assertTrue(Color.alpha(after.getPixel(3, 3)) > 200);
    }

    /** J10 */
    @Test
    public void deleteRemovesOnlyTheCurrentOverlay() {
        main.addOverlay(solid(100, 100, Color.RED));
        main.addOverlay(solid(100, 100, Color.BLUE));
        ViewGroup first = (ViewGroup) overlays.getChildAt(0);
        // A zero-length drag makes the first overlay current without moving it.
        drag(first, 10, 10, 0, 0);
        main.findViewById(R.id.delete).performClick();
        // Delete empties the current layout but leaves the layout itself in rel1, so the second
        // overlay is still child 1 and keeps its two children.
        assertEquals(0, first.getChildCount());
        assertEquals(2, ((ViewGroup) overlays.getChildAt(1)).getChildCount());
        assertNull(MainActivity.overlayImage);
        // The delete button is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.delete).getVisibility());
    }

    /** J13 */
    @Test
    public void doneCapturesTheFrameForTheEditor() {
        main.addOverlay(solid(20, 20, Color.BLUE));
        // Runs layout so the frame has its final size before the capture.
        idle();
        View frame = main.findViewById(R.id.rel);
        int background = bitmapOf(main.findViewById(R.id.image)).getPixel(0, 0);
        main.findViewById(R.id.done).performClick();
        Bitmap edited = MainActivity.editedBitmap;
        // The capture must be exactly as wide as the R.id.rel frame.
        assertEquals(frame.getWidth(), edited.getWidth());
        // Near the bottom-left the capture must show the background. At (160, 160) it must differ,
        // so the overlay shows there even though its bitmap is only 20x20.
        assertTrue(near(background, edited.getPixel(5, edited.getHeight() - 5)));
        assertFalse(near(background, edited.getPixel(160, 160)));
        // Done starts the editor and finishes the blend screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Editingimage.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void blurRangeIsAThirdOfTheShorterSide() {
        SeekBar blur = main.findViewById(R.id.sideblur_seek);
        int[][] sizes = {{200, 100}, {100, 200}, {100, 100}};
        for (int[] size : sizes) {
            // Earlier overlays are not removed, and each addOverlay resets the bar for the new
            // one.
            main.addOverlay(solid(size[0], size[1], Color.RED));
            Bitmap shown = bitmapOf(MainActivity.overlayImage);
            // The range follows each new overlay's shown size; a shown 200x100, for example, gives
            // max 33 and starting progress 16 by integer division.
            int third = Math.min(shown.getWidth(), shown.getHeight()) / 3;
            assertEquals(third, blur.getMax());
            assertEquals(third / 2, blur.getProgress());
        }
    }

    @Test
    public void blurredOverlayKeepsOnlyTheInsetArea() {
        // Calls createBlurredOverlay directly with radius 10, bypassing the slider. Along the
        // middle row, alpha must rise from x = 10 to x = 20.
        Bitmap blurred = main.createBlurredOverlay(solid(100, 100, Color.RED), 10);
        assertEquals(Color.RED, blurred.getPixel(50, 50));
        assertTrue(Color.alpha(blurred.getPixel(0, 0)) < 40);
        assertTrue(Color.alpha(blurred.getPixel(10, 50)) < Color.alpha(blurred.getPixel(20, 50)));
        // With radius 50, half the side, even the centre is no longer near-opaque, so the fade
        // reaches the middle.
        assertFalse(Color.alpha(main.createBlurredOverlay(solid(100, 100, Color.RED), 50).getPixel(50, 50)) > 200);
    }
}
