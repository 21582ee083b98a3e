/*
 * Test helpers that stand in for the user, the gallery and the camera under Robolectric.
 * galleryImage registers GalleryProvider under gallery.test and writes a solid JPEG whose path the
 * provider returns for any query, so a pick result resolves to a real file. solid and writeJpeg
 * make one-colour bitmaps and files, while touch, drag and tapItem send synthetic MotionEvents and
 * run the main looper so layout settles. bitmapOf, drawnColor and near read back what views show
 * and compare colours with a small tolerance. GalleryProvider.pickedPath is static, so a value set
 * by one call or test holds for every later query until it is changed.
 */
package garrerel.photoblendercamera;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/** Plays the parts of the user, the gallery and the camera for the tests. */
public class AppTestSupport {
    /** The gallery: answers any URI with a DATA column that points at {@link #pickedPath}, or no row without it. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Static, so it outlives provider instances and tests; setting it to null makes every
         * later query return an empty cursor.
         */
        public static String pickedPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI, projection, selection and order are all ignored: every query gets the same
            // single-column cursor, so any URI under this authority resolves to pickedPath.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            if (pickedPath != null) {
                cursor.addRow(new Object[]{pickedPath});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert returns no URI, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Writes a one-colour JPEG to the gallery and returns the URI that a pick answers with. */
    public static Uri galleryImage(int width, int height, int color) throws IOException {
        // Registers the provider again on each call; the returned URI's authority must match this
        // name or the resolver finds no provider.
        Robolectric.setupContentProvider(GalleryProvider.class, "gallery.test");
        GalleryProvider.pickedPath = writeJpeg(new File(Environment.getExternalStorageDirectory(), "picked.jpg"),
                width, height, color).getPath();
        // The path segment has no effect because query ignores the URI.
        return Uri.parse("content://gallery.test/images/1");
    }

    public static File writeJpeg(File file, int width, int height, int color) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy even at quality 100, so decoded colours can drift slightly, which is
            // why tests compare them with near.
            solid(width, height, color).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    public static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Each test has its own external storage folder, but FileProvider keeps the folder of the
     * first test that used it: this makes it look again.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Clearing the static map makes the next lookup rebuild its roots from the current
        // external folder; it must run before the activity under test asks for a URI.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the pending layout passes. */
    public static void idle() {
        // Runs every task queued on the main looper, including posted layout passes and click
        // handling, before it returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Dispatching straight to the view runs its touch handling without hit-testing the window;
        // the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A finger goes down on the view at (x, y), moves by (dx, dy) and lifts. */
    public static void drag(View view, float x, float y, float dx, float dy) {
        // For example, drag(view, 10, 10, 50, 20) sends DOWN at (10, 10), then MOVE and UP at (60,
        // 30); with dx = dy = 0 the drag acts as a tap.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Scrolls the strip to the item at the given position and taps its middle. */
    public static void tapItem(AdapterView<?> strip, int position) {
        // setSelection only scrolls, and idle lets the strip lay out so that getSelectedView
        // returns the child.
        strip.setSelection(position);
        idle();
        View item = strip.getSelectedView();
        // Item bounds are relative to the strip, so the centre is already in the coordinates the
        // strip's touch handling expects.
        drag(strip, (item.getLeft() + item.getRight()) / 2f, (item.getTop() + item.getBottom()) / 2f, 0, 0);
        idle();
    }

    /** The bitmap that an image view shows. */
    public static Bitmap bitmapOf(View imageView) {
        // Throws ClassCastException if the view is not an ImageView or its drawable is not a
        // BitmapDrawable, and NullPointerException if it has no drawable.
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    /** Draws the view as the screen would and returns the colour at (x, y). */
    public static int drawnColor(View view, int x, int y) {
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    public static boolean near(int expected, int actual) {
        // Compares blue, green, red and alpha in turn; each may differ by at most 6. For example,
        // 0xFF0000FF against 0xFF0003F9 passes (differences 6 and 3), but against 0xFF0000F8 it
        // fails (7). Masking with 255 drops the sign bits that >> copies into the alpha byte.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((expected >> shift & 255) - (actual >> shift & 255)) > 6) {
                return false;
            }
        }
        return true;
    }
}
