/*
 * Confirm-button handler that turns the index stored in a shared AtomicInteger into a
 * LockerService activation state. Index 0 turns it off, indexes 1 to 5 activate it for periods
 * from five minutes up to one week, and any other index changes nothing. In every case the state
 * is then saved through persistAndNotify.
 */
package prompts;

import android.content.Context;
import android.content.DialogInterface;

import com.galsatro.applock.service.LockerService;
import com.galsatro.applock.ui.activities.MainActivity;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class SnoozeClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final AtomicInteger selection;

    public SnoozeClickListener(MainActivity activity, AtomicInteger selection) {
        this.context = activity;
        this.selection = selection;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        LockerService.ActivationState state = new LockerService.ActivationState(context);

        // The button's own which value is ignored and the choice comes from the selection; e.g.
        // selection 3 activates for 3,600,000 ms.
        switch(selection.get()) {
            case 0:
                // Off
                // Off sets the source to 0 and the activation state to -1.
                state.activationSource = 0L;
                state.activationState = -1L;
                break;
            case 1:
                // 5 minutes
                state.activate(TimeUnit.MINUTES.toMillis(5), 0L);
                break;
            case 2:
                // 30 minutes
                state.activate(TimeUnit.MINUTES.toMillis(30), 0L);
                break;
            case 3:
                // 1 hour
                state.activate(TimeUnit.HOURS.toMillis(1), 0L);
                break;
            case 4:
                // 1 day
                state.activate(TimeUnit.DAYS.toMillis(1), 0L);
                break;
            case 5:
                // 1 week
                state.activate(TimeUnit.DAYS.toMillis(7), 0L);
                break;
            // An out-of-range index skips every change but still reaches persistAndNotify with the
            // state as it was constructed.
            default:
                break;
        }

        state.persistAndNotify();
    }
}
