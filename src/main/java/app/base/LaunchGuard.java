package app.base;

import android.app.Activity;
import android.content.Intent;

import com.galsatro.applock.ui.activities.tutorial.TutorialBindAccount;
import com.galsatro.applock.ui.activities.tutorial.TutorialCreateLock;
import com.galsatro.applock.ui.activities.tutorial.TutorialWelcome;

import app.lock.LockModeHelper;
import base.Navigator;

/**
 * Checked by MainActivity.onStart. Until the tutorial is complete it opens the tutorial in place
 * of the main screen. Afterwards it opens the one step that is due again (no lock, or a recovery
 * account change asked for in Settings) above the main screen.
 */
public final class LaunchGuard
{
    public static boolean isBlocked(Activity activity)
    {
        if (!Navigator.isTutorialComplete(activity))
        {
            activity.startActivity(new Intent(activity, TutorialWelcome.class));
            activity.finish();
            return true;
        }

        Class<?> step = null;
        if (!LockModeHelper.hasLockSetup(activity))
            step = TutorialCreateLock.class;
        else if (TutorialBindAccount.needsAccountBinding(activity))
            step = TutorialBindAccount.class;
        if (step == null)
            return false;

        activity.startActivity(new Intent(activity, step));
        return true;
    }
}
