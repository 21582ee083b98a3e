/*
 * Moves, scales and rotates the overlay layout it is attached to. On each first finger down it
 * makes that layout MainActivity's current overlay by writing MainActivity's static fields. lastX
 * and lastY carry the drag anchor between events, and lastSpan and lastAngle carry the two-finger
 * baseline, so each move measures only its own change. Returning true for every event keeps the
 * whole gesture on this layout and stops it from reaching views beneath.
 */
package garrerel.photoblendercamera.MyMultiTouch;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Set by MainActivity.addOverlay on each overlay's layout. Touching the layout makes its overlay
 * the current one; one finger drags the layout, two fingers scale and rotate it.
 */
public class MultiTouchListener implements View.OnTouchListener {
    // The finger's last point in the layout's own coordinates. The layout moves with the finger,
    // so after a drag the finger stays at this point.
    private float lastX, lastY;
    // The distance and angle between two fingers at the last event.
    private float lastSpan, lastAngle;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch resets the current overlay, so MainActivity's later work on
                // overlayImage and sourceBitmap uses the layout touched last, and its delete
                // button appears.
                select((ViewGroup) view);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger sets the baseline that the next move compares with, so the
                // gesture starts from no change.
                lastSpan = span(event);
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays is the one that drags from here on.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                // With two or more fingers down, only the first two count, and the layout scales
                // and rotates without being dragged.
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    float angle = angle(event);
                    // The scale grows by the ratio of finger distances: at scale 1.0, fingers
                    // going from 100 to 150 px apart give 1.5. The rotation adds the change in the
                    // angle of the line between the two fingers.
                    float scale = view.getScaleX() * span / lastSpan;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setRotation(view.getRotation() + angle - lastAngle);
                    lastSpan = span;
                    lastAngle = angle;
                } else {
                    // The move is measured in the layout's scaled and rotated coordinates, so it
                    // is mapped back to the parent's before it is added to the translation.
                    float[] delta = {event.getX() - lastX, event.getY() - lastY};
                    // mapVectors applies the layout's scale and rotation but not its translation:
                    // at scale 2, a 10 px finger move in the layout becomes 20 px in the parent.
                    view.getMatrix().mapVectors(delta);
                    view.setTranslationX(view.getTranslationX() + delta[0]);
                    view.setTranslationY(view.getTranslationY() + delta[1]);
                }
                break;
        }
        return true;
    }

    // The layout's first view holds the unblurred bitmap, its second the visible blurred copy.
    private static void select(ViewGroup layout) {
        MainActivity.overlayImage = (ImageView) layout.getChildAt(1);
        MainActivity.sourceBitmap = ((BitmapDrawable) ((ImageView) layout.getChildAt(0)).getDrawable()).getBitmap();
        MainActivity.deleteButton.setVisibility(View.VISIBLE);
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
