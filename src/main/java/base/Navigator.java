package base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.galsatro.applock.ui.activities.MainActivity;
import com.galsatro.applock.ui.activities.tutorial.TutorialAdditionalSettings;
import com.galsatro.applock.ui.activities.tutorial.TutorialBindAccount;
import com.galsatro.applock.ui.activities.tutorial.TutorialCreateLock;
import com.galsatro.applock.ui.activities.tutorial.TutorialCustomPowerManagement;
import com.galsatro.applock.ui.activities.tutorial.TutorialOverlay;
import com.galsatro.applock.ui.activities.tutorial.TutorialPremium;
import com.galsatro.applock.ui.activities.tutorial.TutorialRecommended;
import com.galsatro.applock.ui.activities.tutorial.TutorialUsageAccess;
import com.galsatro.applock.ui.activities.tutorial.TutorialWelcome;

/**
 * Holds the order of the tutorial steps. A step calls proceed when it is done (or skips itself);
 * the step after it is started and the caller finished. After the last step the tutorial counts as
 * complete and MainActivity opens; from then on proceed only finishes the caller.
 */
public final class Navigator
{
    public static final Class<?>[] STEPS = new Class<?>[] {
            TutorialWelcome.class,
            TutorialCreateLock.class,
            TutorialBindAccount.class,
            TutorialUsageAccess.class,
            TutorialOverlay.class,
            TutorialCustomPowerManagement.class,
            TutorialAdditionalSettings.class,
            TutorialRecommended.class,
            TutorialPremium.class,
    };

    public static boolean isTutorialComplete(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tutorialCompleted", false);
    }

    public static void proceed(Activity caller)
    {
        // A step may call twice (onStart and a result); the second call finds it finishing.
        if (caller.isFinishing())
            return;
        caller.finish();

        if (isTutorialComplete(caller))
            return;

        int index = -1;
        for (int i = 0; i < STEPS.length; i++)
            if (STEPS[i] == caller.getClass())
                index = i;
        // A screen outside the step list (opened on its own) just closes.
        if (index == -1)
            return;

        if (index + 1 < STEPS.length)
        {
            caller.startActivity(new Intent(caller, STEPS[index + 1]));
        }
        else
        {
            PreferenceManager.getDefaultSharedPreferences(caller).edit().putBoolean("tutorialCompleted", true).apply();
            Intent intent = new Intent(caller, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            caller.startActivity(intent);
        }
    }
}
