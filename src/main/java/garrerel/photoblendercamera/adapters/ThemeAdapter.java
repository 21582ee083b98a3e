/*
 * Shows ThemeItems in a strip by passing only their thumbnails to StickerAdapter; callers look up
 * the full images in their own item list.
 */
package garrerel.photoblendercamera.adapters;

import android.content.Context;

import java.util.ArrayList;

import garrerel.photoblendercamera.TextStickerDemo.StickerAdapter;
import garrerel.photoblendercamera.models.ThemeItem;

/**
 * One image view per item, showing the item's thumbnail.
 */
public class ThemeAdapter extends StickerAdapter {
    public ThemeAdapter(Context context, ArrayList<ThemeItem> items) {
        super(context, thumbnailsOf(items));
    }

    private static ArrayList<Integer> thumbnailsOf(ArrayList<ThemeItem> items) {
        ArrayList<Integer> thumbnails = new ArrayList<>();
        // Kept in the same order as items, so adapter position i is items.get(i).
        for (ThemeItem item : items) {
            thumbnails.add(item.getThumbnail());
        }
        return thumbnails;
    }
}
