package common;

import android.app.Activity;
import android.content.Intent;

import com.galsatro.applock.ui.activities.MainActivity;

public final class NavigationHelper {
    /**
     * Brings the app's main screen back to the front and closes the calling screen above it.
     */
    public static void goHome(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
