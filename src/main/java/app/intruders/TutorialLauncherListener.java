/*
 * Handles a tap on the lock-mode preference by starting the TutorialCreateLock activity. First it
 * sets that class's static setupPending flag, so the flag is already set when the activity starts.
 * Returning false reports the click as unhandled.
 */
package app.intruders;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.galsatro.applock.ui.activities.tutorial.TutorialCreateLock;

public final class TutorialLauncherListener implements Preference.OnPreferenceClickListener {
    public final Activity activity;

    public TutorialLauncherListener(final FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, TutorialCreateLock.class);
        TutorialCreateLock.setupPending = true;
        activity.startActivity(intent);
        return false;
    }
}
