/*
 * An immutable pair of drawable ids. getBackgroundRes and getOverlayResId both return the same
 * full image, for the two screens that read it.
 */
package garrerel.photoblendercamera.models;

/**
 * One strip entry: a thumbnail drawable and the full image that it stands for.
 */
public class ThemeItem {
    private final int thumbnail;
    private final int image;

    public ThemeItem(int thumbnail, int image) {
        this.thumbnail = thumbnail;
        this.image = image;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    /** The full image, as MainActivity's background strip reads it. */
    public int getBackgroundRes() {
        return image;
    }

    /** The full image, as the editor's overlay strip reads it. */
    public int getOverlayResId() {
        return image;
    }
}
