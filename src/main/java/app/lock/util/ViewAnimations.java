/*
 * Gives feedback on a view with a horizontal shake and an optional vibration.
 */
package app.lock.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;

public final class ViewAnimations {
    public static void shake(View view, boolean withVibration) {
        // Offsets in pixels shrink from 20 to 6 and end at 0, so the view comes back to rest after
        // 500 ms.
        ObjectAnimator.ofFloat(view, "translationX", -20, 20, -20, 20, -20, 15, -15, 6, -6, 0).setDuration(500).start();

        if (!withVibration)
            return;

        Vibrator vibrator = (Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 ms, using VibrationEffect from Android O; any exception is swallowed.
        if (vibrator != null && vibrator.hasVibrator()) try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(200);
            }
        } catch (Exception ignored) {
        }
    }
}
