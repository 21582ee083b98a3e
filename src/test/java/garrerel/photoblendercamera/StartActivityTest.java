/*
 * Checks the launcher hand-off: clicking R.id.start on Start_Activity must start MainActivity, and
 * building MainActivity from that same intent must fill its background strip with 65 items.
 */
package garrerel.photoblendercamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garrerel.photoblendercamera.Activityies.Start_Activity;
import garrerel.photoblendercamera.MyMultiTouch.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /** J1: the launcher's button opens the blend screen with its 65 backgrounds. */
    @Test
    public void startButtonOpensBlendScreenWithBackgroundStrip() {
        Start_Activity start = Robolectric.buildActivity(Start_Activity.class).setup().get();
        start.findViewById(R.id.start).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building from the captured intent passes on whatever extras the launcher set, rather
        // than using a blank intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AdapterView<?> strip = main.findViewById(R.id.imageGallery);
        assertEquals(65, strip.getAdapter().getCount());
    }
}
