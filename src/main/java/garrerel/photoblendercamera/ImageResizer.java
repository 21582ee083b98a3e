/*
 * Rewrites a picture file at a new width as a JPEG at quality 90, keeping its aspect ratio.
 */
package garrerel.photoblendercamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageResizer {
    /**
     * Decodes the source file, scales it to the given width keeping its aspect ratio and writes it
     * to target as a JPEG. A source that cannot be decoded throws.
     */
    public static void resizeImage(String source, String target, int width) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(source);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }
        // The float cast keeps the fraction and avoids int overflow: a 4000 x 3000 source scaled
        // to width 1080 gives 3000 * 1080 / 4000 = 810.
        int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        FileOutputStream out = new FileOutputStream(target);
        // The finally closes the file even when compress throws, and the exception still reaches
        // the caller.
        try {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
