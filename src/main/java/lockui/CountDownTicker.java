/*
 * Shows a countdown in a CountDownView once per second, putting the remaining time into the view's
 * textFormat, and clears and hides the view when the timer ends.
 */
package lockui;

import android.os.CountDownTimer;
import android.view.View;

import com.galsatro.applock.ui.components.CountDownView;

import java.util.Locale;

public final class CountDownTicker extends CountDownTimer {
    public final CountDownView view;

    public CountDownTicker(CountDownView view, long millis) {
        super(millis, 1000L);
        this.view = view;
    }

    @Override
    public final void onFinish() {
        view.setText("");
        view.setVisibility(View.GONE);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // For example, 93,784,000 ms is 93,784 s, which is 1 day, 2 h, 3 min and 4 s, shown as
        // "1:02:03:04".
        long seconds = millisUntilFinished / 1000L;
        long days = seconds / 86400L;
        String time;
        if (days > 0L) {
            time = String.format(Locale.getDefault(), "%d:%02d:%02d:%02d", days,
                    seconds % 86400L / 3600L, seconds % 3600L / 60L, seconds % 60L);
        } else {
            long hours = seconds / 3600L;
            // Under a day, 3,725 s gives "1:02:05"; under an hour, 125 s gives "02:05".
            time = hours > 0L
                    ? String.format(Locale.getDefault(), "%d:%02d:%02d", hours,
                    seconds % 3600L / 60L, seconds % 60L)
                    : String.format(Locale.getDefault(), "%02d:%02d", seconds % 3600L / 60L,
                    seconds % 60L);
        }
        // textFormat is a format string that receives the time string as its only argument.
        view.setText(String.format(view.textFormat, time));
    }
}
