/*
 * Checks that CountDownTicker writes the time left into a CountDownView through its textFormat,
 * showing days, hours, minutes and seconds but leaving out the leading units that are zero, and
 * that onFinish empties the text and hides the view.
 */
package lockui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.galsatro.applock.ui.components.CountDownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The locker switch's countdown text for each length of snooze, and its end. */
@RunWith(RobolectricTestRunner.class)
public class CountDownTickerTest {
    @Test
    public void showsDaysHoursMinutesAndHidesAtTheEnd() {
        final CountDownView view = new CountDownView(RuntimeEnvironment.getApplication(), null);
        view.textFormat = "Off for %s";
        final CountDownTicker ticker = new CountDownTicker(view, 1000);
        // This is 6 days, 23 h, 59 min and 58 s plus 250 ms; the extra quarter second is dropped,
        // giving 6:23:59:58.
        ticker.onTick(((6 * 24 + 23) * 3600 + 59 * 60 + 58) * 1000L + 250);
        assertEquals("Off for 6:23:59:58", view.getText().toString());
        ticker.onTick((3600 + 2 * 60 + 3) * 1000L);
        assertEquals("Off for 1:02:03", view.getText().toString());
        // 29 min plus 5999 ms reads 29:05, so seconds are cut off, not rounded up to 06, and with
        // no hours the hour field is left out.
        ticker.onTick(29 * 60 * 1000L + 5999);
        assertEquals("Off for 29:05", view.getText().toString());
        ticker.onFinish();
        assertEquals("", view.getText().toString());
        assertEquals(View.GONE, view.getVisibility());
    }
}
