/*
 * Starts a biometric check for a FingerprintView host. When the context is a FragmentActivity, it
 * builds an androidx BiometricPrompt titled with the locked app's label and passes results to a
 * FingerprintAuthCallback. Otherwise it uses FingerprintManagerCompat with a new
 * CancellationSignal stored on the host. If starting that scan throws, it reports onUnavailable to
 * the host's listener.
 */
package lockui;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.FragmentActivity;

import com.galsatro.applock.R;
import com.galsatro.applock.ui.components.FingerprintAuthCallback;
import com.galsatro.applock.ui.components.FingerprintCallback;
import com.galsatro.applock.ui.components.FingerprintResultHandler;
import com.galsatro.applock.ui.components.FingerprintView;
import com.galsatro.applock.ui.components.Lock;

public final class BiometricAuthTask implements Runnable {
    public final FingerprintView host;
    public final Context context;

    public BiometricAuthTask(FingerprintView host, Context context) {
        this.host = host;
        this.context = context;
    }

    @Override
    public final void run() {
        Context context = this.context;
        if (context instanceof FragmentActivity) {
            FingerprintView host = this.host;
            FragmentActivity activity = (FragmentActivity) context;
            FingerprintAuthCallback authCallback = new FingerprintAuthCallback(host);

            // Prompt title: label of the locked app, or this app's name as fallback
            FingerprintView.FingerprintListener listener = host.listener;
            String title;
            if (listener != null) {
                // This cast is outside the try, so only the package lookup, label load and inner
                // cast below fall back to the app name when they fail.
                FingerprintResultHandler handler = (FingerprintResultHandler) listener;
                Context handlerContext = handler.context;
                try {
                    PackageManager packageManager = handlerContext.getPackageManager();
                    // Any exception here, such as the package not being installed or its listener
                    // not being a Lock.LockFingerprintListener, lands in the catch.
                    title = packageManager.getPackageInfo(((Lock.LockFingerprintListener) handler.fingerprintInput.listener).lock.lockedPackage, 0).applicationInfo
                            .loadLabel(packageManager).toString();
                } catch (Exception e) {
                    // The fallback name comes from the handler's context, not from the activity.
                    title = handlerContext.getString(R.string.app_name);
                }
            } else {
                title = activity.getString(R.string.app_name);
            }
            String subtitle = activity.getString(R.string.text_biometrics_prompt);
            String negativeText = activity.getString(R.string.btn_cancel);
            // The builder needs a negative button text because device credentials are not allowed.
            // BIOMETRIC_WEAK accepts class 2 biometrics. Confirmation is required, so a passive
            // match such as a face still needs a tap.
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle(title)
                    .setSubtitle(subtitle).setNegativeButtonText(negativeText).setConfirmationRequired(true)
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK).build();
            new BiometricPrompt(activity, authCallback).authenticate(promptInfo);
        } else {
            // Fallback to the fingerprint manager when no FragmentActivity is available
            FingerprintView host = this.host;
            // The signal is set on the host before authenticate so the running scan can be
            // cancelled through the host's field.
            host.cancellation = new CancellationSignal();
            try {
                Context hostContext = host.getContext();
                CancellationSignal signal = host.cancellation;
                FingerprintCallback fingerprintCallback = new FingerprintCallback(host);
                // The call passes no crypto object, flags 0 and no handler.
                FingerprintManagerCompat.from(hostContext).authenticate(null, 0, signal, fingerprintCallback, null);
            } catch (Exception e) {
                // A failure to start, such as a missing permission, is reported as unavailable;
                // with no listener it is dropped.
                FingerprintView.FingerprintListener listener = host.listener;
                if (listener != null) {
                    ((FingerprintResultHandler) listener).onUnavailable();
                }
            }
        }
    }
}
