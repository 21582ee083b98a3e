/*
 * A Gallery under another name. Its only constructor takes attributes, so it is built by inflating
 * a layout rather than from code.
 */
package garrerel.photoblendercamera.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A horizontally scrolling strip of adapter items. A tap on an item reaches the
 * OnItemClickListener with its position.
 */
public class HorizontalListView extends Gallery {
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
