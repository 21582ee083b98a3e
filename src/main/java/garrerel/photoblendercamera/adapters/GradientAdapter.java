/*
 * Gives the gradient strip its fixed list of nine drawables through StickerAdapter.
 */
package garrerel.photoblendercamera.adapters;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import garrerel.photoblendercamera.R;
import garrerel.photoblendercamera.TextStickerDemo.StickerAdapter;

/**
 * The nine gradients, in the order that the editor's gradientIds indexes them by position.
 */
public class GradientAdapter extends StickerAdapter {
    public GradientAdapter(Context context) {
        // Position i shows gradient_(i + 1), so position 1 is gradient_2, which the editor test
        // expects after tapping it.
        super(context, new ArrayList<>(Arrays.asList(R.drawable.gradient_1, R.drawable.gradient_2,
                R.drawable.gradient_3, R.drawable.gradient_4, R.drawable.gradient_5, R.drawable.gradient_6,
                R.drawable.gradient_7, R.drawable.gradient_8, R.drawable.gradient_9)));
    }
}
