/*
 * Applies colour effects to an ImageView by setting a ColorMatrixColorFilter on it, leaving the
 * bitmap itself unchanged; applyOriginal clears the filter. Each public effect builds a fresh
 * matrix and replaces the view's previous filter, so effects never stack. A matrix comes from a
 * helper (saturation, a per-channel scale, or contrast with brightness) or from 20 raw values in
 * the row order described below. Each channel's result is clamped to 0..255.
 */
package garrerel.photoblendercamera.Views;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The editor's colour effects. Each one sets its own colour matrix on the view, so a thumbnail and
 * the main image get the same look, and the effect is drawn into a saved capture.
 */
public class EffectFilters {
    private static void apply(ImageView view, ColorMatrix matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    // Each row gives the new R, G, B and A as a weighted sum of the old R, G, B, A plus an offset.
    private static void apply(ImageView view, float... matrix) {
        apply(view, new ColorMatrix(matrix));
    }

    private static ColorMatrix saturation(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        // 0 gives grey, 1 leaves the colours as they are, and values above 1 strengthen them.
        matrix.setSaturation(saturation);
        return matrix;
    }

    private static ColorMatrix scale(float red, float green, float blue) {
        ColorMatrix matrix = new ColorMatrix();
        // Alpha keeps a scale of 1, so transparency is unchanged. A channel pushed past 255
        // clamps, so red 200 at 1.4 becomes 255, not 280.
        matrix.setScale(red, green, blue, 1);
        return matrix;
    }

    // Scales every channel around mid grey and then adds the brightness offset.
    private static void contrast(ImageView view, float contrast, float brightness) {
        // Mid grey 128 stays fixed at any contrast. With contrast 1.6 the offset is 128 * (1 -
        // 1.6) = -76.8, so 128 stays 128 and 200 becomes 243.2. With contrast 1 the offset is just
        // the brightness, so 60 adds 60 to each channel.
        float offset = 128 * (1 - contrast) + brightness;
        apply(view, contrast, 0, 0, 0, offset, 0, contrast, 0, 0, offset, 0, 0, contrast, 0, offset, 0, 0, 0, 1, 0);
    }

    public static void applyOriginal(ImageView view) {
        // Removes whatever filter is on the view, whichever effect set it.
        view.clearColorFilter();
    }

    /** Grey. */
    public static void applyEffect1(ImageView view) {
        apply(view, saturation(0));
    }

    /** Sepia. */
    public static void applyEffect2(ImageView view) {
        apply(view, 0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0);
    }

    /** Negative. */
    public static void applyEffect3(ImageView view) {
        // Each colour channel becomes 255 minus itself, so 200 becomes 55; alpha is unchanged.
        apply(view, -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0);
    }

    /** Red tint. */
    public static void applyEffect4(ImageView view) {
        apply(view, scale(1.4f, 0.8f, 0.8f));
    }

    /** Green tint. */
    public static void applyEffect5(ImageView view) {
        apply(view, scale(0.8f, 1.4f, 0.8f));
    }

    /** Blue tint. */
    public static void applyEffect6(ImageView view) {
        apply(view, scale(0.8f, 0.8f, 1.4f));
    }

    /** High contrast. */
    public static void applyEffect7(ImageView view) {
        contrast(view, 1.6f, 0);
    }

    /** Low contrast. */
    public static void applyEffect8(ImageView view) {
        contrast(view, 0.5f, 0);
    }

    /** Vivid colours. */
    public static void applyEffect9(ImageView view) {
        apply(view, saturation(2));
    }

    /** Faded colours. */
    public static void applyEffect10(ImageView view) {
        apply(view, saturation(0.4f));
    }

    /** Brighter. */
    public static void applyEffect11(ImageView view) {
        contrast(view, 1, 60);
    }

    /** Darker. */
    public static void applyEffect12(ImageView view) {
        contrast(view, 1, -60);
    }

    /** Warm. */
    public static void applyEffect13(ImageView view) {
        apply(view, 1.1f, 0, 0, 0, 20, 0, 1, 0, 0, 10, 0, 0, 0.85f, 0, -10, 0, 0, 0, 1, 0);
    }

    /** Cool. */
    public static void applyEffect14(ImageView view) {
        apply(view, 0.85f, 0, 0, 0, -10, 0, 1, 0, 0, 5, 0, 0, 1.1f, 0, 25, 0, 0, 0, 1, 0);
    }

    /** Red and blue swapped. */
    public static void applyEffect15(ImageView view) {
        // New red is old blue and new blue is old red; green passes through.
        apply(view, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0);
    }

    /** Channels rotated: red from green, green from blue, blue from red. */
    public static void applyEffect16(ImageView view) {
        apply(view, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0);
    }

    /** Polaroid. */
    public static void applyEffect17(ImageView view) {
        apply(view, 1.438f, -0.062f, -0.062f, 0, 0, -0.122f, 1.378f, -0.122f, 0, 0, -0.016f, -0.016f, 1.483f, 0, 0, 0, 0, 0, 1, 0);
    }

    /** Vintage: faded sepia with lifted blacks. */
    public static void applyEffect18(ImageView view) {
        apply(view, 0.6f, 0.3f, 0.1f, 0, 40, 0.2f, 0.6f, 0.1f, 0, 30, 0.2f, 0.2f, 0.4f, 0, 20, 0, 0, 0, 1, 0);
    }

    /** Black and white with high contrast. */
    public static void applyEffect19(ImageView view) {
        ColorMatrix matrix = saturation(0);
        // postConcat applies the new matrix after the grey one, so the picture is first made grey
        // and then its contrast is doubled around 128. Grey 100 becomes 72, 64 and below become 0,
        // and 192 and above become 255.
        matrix.postConcat(new ColorMatrix(new float[]{2, 0, 0, 0, -128, 0, 2, 0, 0, -128, 0, 0, 2, 0, -128, 0, 0, 0, 1, 0}));
        apply(view, matrix);
    }

    /** Purple tint. */
    public static void applyEffect20(ImageView view) {
        apply(view, scale(1.2f, 0.7f, 1.3f));
    }

    /** Golden tint. */
    public static void applyEffect21(ImageView view) {
        apply(view, scale(1.3f, 1.1f, 0.5f));
    }

    /** Night: dark and green. */
    public static void applyEffect22(ImageView view) {
        apply(view, 0.1f, 0.4f, 0, 0, 0, 0.3f, 1, 0.3f, 0, 0, 0, 0.4f, 0.1f, 0, 0, 0, 0, 0, 1, 0);
    }
}
