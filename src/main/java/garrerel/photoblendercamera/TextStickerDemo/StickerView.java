/*
 * Draws a sticker image and handles its own touches. While the controls are shown, a down on the
 * red corner removes the sticker from its parent. Any other down notifies the listener and arms a
 * drag, which starts once the finger passes the touch slop and moves the view by translation. A
 * touch that never drags ends in performClick. setControlItemsHidden toggles the frame and corner
 * and redraws; while they are hidden the corner also stops deleting.
 */
package garrerel.photoblendercamera.TextStickerDemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A sticker that the user drags within its parent. Its control items, a frame and a delete corner
 * that removes the sticker, are drawn while they are not hidden.
 */
public class StickerView extends ImageView {
    private final StickerEventHandler.OnStickerActionListener listener;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // How far a finger moves before a touch counts as a drag rather than a tap.
    private final int touchSlop;
    private boolean controlItemsHidden = false;
    // Where the finger went down, in the sticker's own coordinates. The sticker moves with the
    // finger, so the finger stays at this point while it drags.
    private float downX, downY;
    private boolean dragging;

    public StickerView(Context context, StickerEventHandler.OnStickerActionListener listener) {
        super(context);
        this.listener = listener;
        // A parent that adds the sticker with no size keeps this one: the sticker is as big as its
        // picture, so touches beside it reach what lies beneath.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, so 4 px on a density-2 screen.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
    }

    public void setControlItemsHidden(boolean hidden) {
        controlItemsHidden = hidden;
        invalidate();
    }

    // The top right square, a third of the shorter side.
    private RectF deleteCorner() {
        // For a 90 x 60 sticker the side is 20, giving the corner (70, 0, 90, 20). It follows the
        // view's size, so it is empty before layout and cannot catch a touch then.
        float size = Math.min(getWidth(), getHeight()) / 3f;
        return new RectF(getWidth() - size, 0, getWidth(), size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!controlItemsHidden) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), framePaint);
            canvas.drawRect(deleteCorner(), deletePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!controlItemsHidden && deleteCorner().contains(event.getX(), event.getY())) {
                    ((ViewGroup) getParent()).removeView(this);
                    return true;
                }
                // Called on every down that does not delete, before the drag state is reset.
                listener.onStickerAction();
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Once past the slop, the first move applies the whole offset at once: with a slop
                // of 8, a finger 10 px to the right moves the sticker 10 px. After that, every
                // move counts, however small.
                if (dragging || Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    setTranslationX(getTranslationX() + dx);
                    setTranslationY(getTranslationY() + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A touch that did not drag is a tap.
                if (!dragging) {
                    performClick();
                }
                return true;
        }
        // Cancel and the other actions go to ImageView's own handling; dragging is cleared on the
        // next down.
        return super.onTouchEvent(event);
    }
}
