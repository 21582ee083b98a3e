/*
 * Lets the user mark a rectangle on a decoded picture and returns that part of it through a static
 * field. onCreate decodes the file and wires two listeners. Every touch on the image view rebuilds
 * selection from the down point to the current point and moves the outline view to match. The crop
 * button calls crop, stores the result and finishes with RESULT_OK. The selection stays in view
 * coordinates until crop maps it onto bitmap pixels; a file that fails to decode ends the screen
 * at once with RESULT_CANCELED and no listeners set.
 */
package garrerel.photoblendercamera.Activityies;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import garrerel.photoblendercamera.R;

/**
 * Shows the picture at the path in the extra "uri". The user drags over it to mark a region, and
 * the crop button hands that region (the whole picture when nothing is marked) back in
 * croppedImage.
 */
public class CropActivity extends AppCompatActivity {
    /**
     * The crop, read by MainActivity when this screen returns RESULT_OK.
     */
    public static Bitmap croppedImage;
    private Bitmap bitmap;
    private ImageView imageView;
    private View selectionView;
    // The marked region in the image view's coordinates; empty while nothing is marked.
    private final RectF selection = new RectF();
    private float startX, startY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // The extra is used as a file path; a file that cannot be decoded yields null and takes
        // the branch below.
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("uri"));
        if (bitmap == null) {
            Toast.makeText(this, R.string.cannot_read, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        imageView = (ImageView) findViewById(R.id.crop_image);
        imageView.setImageBitmap(bitmap);
        selectionView = findViewById(R.id.crop_selection);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                    startY = event.getY();
                }
                // Runs for every event, the down included, so a new touch first collapses the
                // selection to a zero-size rectangle at the finger. min and max order the corners,
                // so dragging up or left still gives left <= right and top <= bottom. A tap that
                // never moves leaves the selection empty, which crop treats as nothing marked.
                selection.set(Math.min(startX, event.getX()), Math.min(startY, event.getY()),
                        Math.max(startX, event.getX()), Math.max(startY, event.getY()));
                showSelection();
                return true;
            }
        });
        findViewById(R.id.crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                croppedImage = crop();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Sizes and places the outline view with FrameLayout margins equal to the selection's corners,
     * rounded to whole pixels; once shown it is never hidden again.
     */
    private void showSelection() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                Math.round(selection.width()), Math.round(selection.height()));
        params.leftMargin = Math.round(selection.left);
        params.topMargin = Math.round(selection.top);
        selectionView.setLayoutParams(params);
        selectionView.setVisibility(View.VISIBLE);
    }

    // Maps the marked region from the view onto the bitmap and keeps the part inside it.
    private Bitmap crop() {
        // Starts as the whole bitmap, which is what gets cropped when nothing is marked.
        Rect region = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (!selection.isEmpty()) {
            Matrix inverse = new Matrix();
            // The image matrix maps bitmap pixels to view pixels, so its inverse takes the
            // selection back to bitmap pixels. With the picture drawn at half size and shifted 40
            // down, view rect (10, 50, 110, 90) maps to bitmap rect (20, 20, 220, 100).
            imageView.getImageMatrix().invert(inverse);
            RectF marked = new RectF(selection);
            inverse.mapRect(marked);
            Rect markedOnBitmap = new Rect();
            marked.round(markedOnBitmap);
            // Clips off any part marked outside the picture. If the marked rect misses the picture
            // entirely, intersect returns false and leaves region as the whole bitmap.
            region.intersect(markedOnBitmap);
        }
        // region only ever shrinks from the bitmap's bounds, so it always lies inside the bitmap,
        // as createBitmap requires.
        return Bitmap.createBitmap(bitmap, region.left, region.top, region.width(), region.height());
    }
}
