/*
 * Drives the editing screen under Robolectric. Before each test it feeds the editor a 160 x 120
 * solid picture through MainActivity.editedBitmap, then checks what is drawn and what is started.
 * Helpers read colours from the frame's centre, from resources and from views, and they treat a
 * red pixel 2 px inside a sticker's top right corner as its visible controls. Touches are sent to
 * the frame with drag(view, x, y, dx, dy); the asserted translations show the offset lands in
 * full, and a zero offset acts as a tap.
 */
package garrerel.photoblendercamera.Activityies;

import static garrerel.photoblendercamera.AppTestSupport.bitmapOf;
import static garrerel.photoblendercamera.AppTestSupport.drag;
import static garrerel.photoblendercamera.AppTestSupport.drawnColor;
import static garrerel.photoblendercamera.AppTestSupport.forgetFileProviderRoots;
import static garrerel.photoblendercamera.AppTestSupport.idle;
import static garrerel.photoblendercamera.AppTestSupport.near;
import static garrerel.photoblendercamera.AppTestSupport.solid;
import static garrerel.photoblendercamera.AppTestSupport.tapItem;
import static garrerel.photoblendercamera.AppTestSupport.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import garrerel.photoblendercamera.AppConfig;
import garrerel.photoblendercamera.MyMultiTouch.MainActivity;
import garrerel.photoblendercamera.R;
import garrerel.photoblendercamera.TextStickerDemo.StickerView;
import garrerel.photoblendercamera.TextStickerDemo.TextDemoActivity;

/** The editor, as Done opens it with the blended picture (J15 to J22). */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private Activity_Editingimage editor;

    @Before
    public void openEditor() {
        // Set before setup, so it is in place when the editor is created; a solid colour lets a
        // single sampled pixel stand for the whole picture.
        MainActivity.editedBitmap = solid(160, 120, Color.rgb(200, 100, 50));
        editor = Robolectric.buildActivity(Activity_Editingimage.class).setup().get();
        idle();
    }

    private View view(int id) {
        return editor.findViewById(id);
    }

    private int picture() {
        View frame = view(R.id.frame_main);
        // The centre pixel of everything drawn in the frame, so it reflects effects and any layers
        // over the picture.
        return drawnColor(frame, frame.getWidth() / 2, frame.getHeight() / 2);
    }

    private int resourceColor(int drawable) {
        // Pixel (0, 0) of the decoded drawable, compared with what a view shows at its own pixel
        // (0, 0).
        return BitmapFactory.decodeResource(editor.getResources(), drawable).getPixel(0, 0);
    }

    private static int shownColor(View view) {
        return bitmapOf(view).getPixel(0, 0);
    }

    private static boolean controlsShown(StickerView sticker) {
        // StickerView paints its delete corner red only while the controls are shown. A point 2 px
        // in from the top right lies in that corner for any sticker more than 6 px on its shorter
        // side.
        return drawnColor(sticker, sticker.getWidth() - 2, 2) == Color.RED;
    }

    private StickerView addSticker(int position) {
        view(R.id.iv_Sticker).performClick();
        AdapterView<?> stickers = (AdapterView<?>) view(R.id.stickergallary);
        assertEquals(35, stickers.getCount());
        tapItem(stickers, position);
        assertEquals(View.GONE, stickers.getVisibility());
        ViewGroup frame = (ViewGroup) view(R.id.frame_main);
        // The picked sticker is the frame's last child, so each new one is added on top.
        StickerView sticker = (StickerView) frame.getChildAt(frame.getChildCount() - 1);
        assertSizedToItsPicture(sticker);
        return sticker;
    }

    // A sticker is as big as its picture, not the frame.
    private static void assertSizedToItsPicture(StickerView sticker) {
        idle();
        // Matching the drawable's intrinsic size shows that the frame kept the sticker's
        // wrap-content params.
        assertEquals(sticker.getDrawable().getIntrinsicWidth(), sticker.getWidth());
        assertEquals(sticker.getDrawable().getIntrinsicHeight(), sticker.getHeight());
    }

    /** J15 */
    @Test
    public void effectsChangeThePictureAndOriginalRestoresIt() {
        view(R.id.iv_Effect).performClick();
        assertEquals(View.VISIBLE, view(R.id.HL_Effact).getVisibility());
        idle();
        int original = picture();
        Set<Integer> drawn = new HashSet<>();
        for (int i = 1; i <= 22; i++) {
            // Thumbnails are looked up by the id names ef1 to ef22. Each tap must leave the
            // frame's centre close to what that thumbnail shows at (32, 32), so the thumbnail and
            // the picture get the same effect.
            View thumbnail = view(editor.getResources().getIdentifier("ef" + i, "id", editor.getPackageName()));
            thumbnail.performClick();
            assertTrue("ef" + i, near(picture(), drawnColor(thumbnail, 32, 32)));
            drawn.add(picture());
        }
        // 22 distinct colours means no two effects look alike on this picture, and none of them
        // matches the unfiltered colour.
        assertEquals(22, drawn.size());
        assertFalse(drawn.contains(original));
        view(R.id.ef_original).performClick();
        assertEquals(original, picture());
    }

    /** J16 */
    @Test
    public void gradientPickLaysItOverAtHalfAlphaOnlyAfterItsButton() {
        AdapterView<?> gradients = (AdapterView<?>) view(R.id.gradientGallery);
        // A pick made while the gradient panel is closed must leave the gradient layer empty.
        gradients.performItemClick(null, 2, 2);
        assertNull(((ImageView) view(R.id.image)).getDrawable());
        view(R.id.iv_Gredient).performClick();
        tapItem(gradients, 1);
        // Position 1 is gradient_2, and the layer is drawn at half alpha so the picture shows
        // through.
        assertEquals(resourceColor(R.drawable.gradient_2), shownColor(view(R.id.image)));
        assertEquals(0.5f, view(R.id.image).getAlpha(), 0);
    }

    /** J17 */
    @Test
    public void overlayThemeIsSetFadedAndCleared() {
        view(R.id.iv_Overlay).performClick();
        assertEquals(View.VISIBLE, view(R.id.lloverlay).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.sb_Theme_Opacity).getVisibility());
        AdapterView<?> themes = (AdapterView<?>) view(R.id.grid_Theme);
        tapItem(themes, 1);
        ImageView overlay = (ImageView) view(R.id.overimage);
        assertEquals(resourceColor(R.drawable.overlay_21), shownColor(overlay));
        ((SeekBar) view(R.id.sb_Theme_Opacity)).setProgress(20);
        assertEquals(50, overlay.getImageAlpha());
        // Theme position 0 clears the overlay instead of setting an image.
        tapItem(themes, 0);
        assertNull(overlay.getDrawable());
    }

    /** J18 */
    @Test
    public void stickerMovesShowsAndHidesControlsAndIsRemoved() {
        // Touches go through the frame, which hands each to the sticker under the finger.
        View frame = view(R.id.frame_main);
        StickerView first = addSticker(0);
        // The first sticker sits at the frame's origin, so (40, 40) lands on it; the drag moves it
        // by the full (60, 20) and leaves its controls hidden.
        drag(frame, 40, 40, 60, 20);
        assertEquals(60, first.getTranslationX(), 0.01);
        assertEquals(20, first.getTranslationY(), 0.01);
        assertFalse(controlsShown(first));
        // A tap at (130, 60), on the moved sticker, shows its controls.
        drag(frame, 130, 60, 0, 0);
        assertTrue(controlsShown(first));

        StickerView second = addSticker(20);
        // The second sticker is added at the origin; only the first lies under (130, 60), so only
        // the first moves down 30.
        drag(frame, 130, 60, 0, 30);
        assertEquals(50, first.getTranslationY(), 0.01);
        assertEquals(0, second.getTranslationY(), 0.01);
        // A tap shows the tapped sticker's controls, though it is not the newest.
        drag(frame, 130, 90, 0, 0);
        assertTrue(controlsShown(first));
        assertFalse(controlsShown(second));
        // The first sticker now starts at (60, 50), so x = 60 + width - 2 and y = 52 are 2 px
        // inside its top right delete square; the tap removes it and leaves the second.
        drag(frame, 60 + first.getWidth() - 2, 52, 0, 0);
        assertNull(first.getParent());
        assertSame(frame, second.getParent());
        drag(frame, 40, 40, 0, 0);
        assertTrue(controlsShown(second));
        // The second sticker is still at the origin, so (width - 2, 2) is its delete corner.
        drag(frame, second.getWidth() - 2, 2, 0, 0);
        assertNull(second.getParent());
    }

    /** J19 */
    @Test
    public void typedTextBecomesAStickerAndCancelAddsNothing() {
        view(R.id.iv_Text).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // Request code 100 is what the results delivered below are matched to.
        assertEquals(100, request.requestCode);
        // The text screen is built from the very intent that the editor sent, and it is driven
        // directly.
        TextDemoActivity text = Robolectric.buildActivity(TextDemoActivity.class, request.intent).setup().get();
        text.findViewById(R.id.text_done).performClick();
        assertEquals(text.getString(R.string.enter_text), ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());
        ((EditText) text.findViewById(R.id.text_input)).setText("Hello");
        text.findViewById(R.id.text_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        // "Hello" at this size is wider than it is tall, showing that the bitmap is cut to fit the
        // text.
        assertTrue(TextDemoActivity.textBitmap.getWidth() > TextDemoActivity.textBitmap.getHeight());

        ViewGroup frame = (ViewGroup) view(R.id.frame_main);
        int before = frame.getChildCount();
        // A cancelled result must add no view; an OK result adds a sticker holding the very same
        // bitmap object.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(before, frame.getChildCount());
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
        StickerView sticker = (StickerView) frame.getChildAt(before);
        assertSame(TextDemoActivity.textBitmap, bitmapOf(sticker));
        assertSizedToItsPicture(sticker);
        // A tap shows the text sticker's controls, though a newer sticker was added after it.
        StickerView newer = addSticker(0);
        // Moves the newer sticker 100 px down, off (20, 20), so the tap there then reaches the
        // text sticker beneath it.
        drag(frame, 40, 40, 0, 100);
        drag(frame, 20, 20, 0, 0);
        assertTrue(controlsShown(sticker));
        assertFalse(controlsShown(newer));
    }

    /** J20 */
    @Test
    public void saveAsksForPermissionThenWritesTheCroppedPicture() {
        File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName);
        view(R.id.iv_save).performClick();
        // Without storage permission the first click only asks, with request code 3, and writes
        // nothing.
        assertEquals(3, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertFalse(folder.exists());

        shadowOf(editor.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        view(R.id.iv_save).performClick();
        // After the grant, exactly one file appears in the save folder. Its path goes to
        // savedImagePath, and its pixel size equals the image_new view's size.
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getPath(), Activity_Editingimage.savedImagePath);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(view(R.id.image_new).getWidth(), jpeg.getWidth());
        assertEquals(view(R.id.image_new).getHeight(), jpeg.getHeight());
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        // Saving then opens the share screen and finishes the editor.
        assertEquals(ShareActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    /** J21 */
    @Test
    public void shareScreenShowsAndSendsTheSavedPicture() throws Exception {
        forgetFileProviderRoots();
        // A real JPEG on external storage, so the content Uri below can be opened and read back.
        File file = writeJpeg(new File(Environment.getExternalStorageDirectory(), "saved.jpeg"), 10, 10, Color.RED);
        Activity_Editingimage.savedImagePath = file.getPath();
        Activity_Editingimage.savedBitmap = solid(10, 10, Color.RED);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertSame(Activity_Editingimage.savedBitmap, bitmapOf(share.findViewById(R.id.share_image)));
        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // JPEG is lossy, so the pixel read back is compared with near rather than exactly.
        assertTrue(near(Color.RED, BitmapFactory.decodeStream(share.getContentResolver().openInputStream(stream)).getPixel(5, 5)));
    }

    /** J22 */
    @Test
    public void frameTapClosesPanelsAndBackReturnsToTheBlendScreen() {
        StickerView sticker = addSticker(0);
        view(R.id.iv_Effect).performClick();
        idle();
        View frame = view(R.id.frame_main);
        // A tap on the sticker at the origin shows its controls but must not close the effect
        // panel.
        drag(frame, 40, 40, 0, 0);
        assertTrue(controlsShown(sticker));
        assertEquals(View.VISIBLE, view(R.id.HL_Effact).getVisibility());
        // A tap near the frame's bottom left, away from the sticker, closes the panel and hides
        // the controls.
        drag(frame, 2, frame.getHeight() - 2, 0, 0);
        idle();
        assertEquals(View.GONE, view(R.id.HL_Effact).getVisibility());
        assertFalse(controlsShown(sticker));

        view(R.id.Iv_back_creation).performClick();
        editor.onBackPressed();
        // The back button and the system back each start MainActivity once, clearing the task so
        // that no editor stays beneath it.
        for (int i = 0; i < 2; i++) {
            Intent next = shadowOf(editor).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        }
    }

    @Test
    public void cropToContentKeepsTheBoundsOfVisiblePixelsOrNothing() {
        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        // A fully transparent bitmap has no visible pixels, so the result is null.
        assertNull(editor.cropToContent(bitmap));
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(10, 5, 30, 15);
        // Only the clipped 20 x 10 area gets colour. Half alpha still counts as visible, so the
        // crop is exactly that area.
        canvas.drawColor(0x80FF0000);
        Bitmap cropped = editor.cropToContent(bitmap);
        assertEquals(20, cropped.getWidth());
        assertEquals(10, cropped.getHeight());
    }
}
