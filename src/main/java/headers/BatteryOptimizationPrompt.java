package headers;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.galsatro.applock.R;

import app.lock.util.PermissionUtils;

/**
 * Header asking to turn battery optimisation off for this app, so the system does not stop the
 * locker; its button opens the system screen. Shown while the optimisation is on.
 */
public final class BatteryOptimizationPrompt extends HeaderPrompt {

    public BatteryOptimizationPrompt(Activity activity, Host host) {
        super(activity, host);
    }

    @Override
    public boolean shouldShow() {
        return !closed && !PermissionUtils.isBatteryOptimizationDisabled(activity);
    }

    @Override
    public boolean shouldHide() {
        return closed || PermissionUtils.isBatteryOptimizationDisabled(activity);
    }

    @Override
    public FrameLayout createView(HeaderCloseHandler closeHandler) {
        final FrameLayout view = (FrameLayout) View.inflate(activity, R.layout.header_battery_optimization, null);
        view.findViewById(R.id.header_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.requestIgnoreBatteryOptimizations(activity);
            }
        });
        view.findViewById(R.id.close).setOnClickListener(closeHandler);
        return view;
    }
}
