/*
 * A holder for the one listener interface that StickerView calls.
 */
package garrerel.photoblendercamera.TextStickerDemo;

public class StickerEventHandler {
    /** Told by a StickerView when the user first touches it. */
    public interface OnStickerActionListener {
        void onStickerAction();
    }
}
