package lockui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Log;

import androidx.biometric.BiometricFragment;
import androidx.biometric.d0_2;
import androidx.biometric.f0_2;
import androidx.biometric.y;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.h0_2;

import com.galsatro.applock.R;
import com.galsatro.applock.ui.components.FingerprintAuthCallback;
import com.galsatro.applock.ui.components.FingerprintCallback;
import com.galsatro.applock.ui.components.FingerprintResultHandler;
import com.galsatro.applock.ui.components.FingerprintView;
import com.google.android.gms.internal.ads.p9_2;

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
            if (activity == null) {
                throw new IllegalArgumentException("FragmentActivity must not be null.");
            }
            FragmentManager manager = activity.r();
            f0_2 viewModel = new h0_2(activity).a(f0_2.class);
            if (viewModel != null) {
                viewModel.d = authCallback;
            }

            // Prompt title: label of the locked app, or this app's name as fallback
            FingerprintView.Listener listener = host.listener;
            String title;
            if (listener != null) {
                FingerprintResultHandler handler = (FingerprintResultHandler) listener;
                Context handlerContext = handler.context;
                try {
                    PackageManager packageManager = handlerContext.getPackageManager();
                    title = packageManager.getPackageInfo(handler.owner.this$0$.packageName, 0).applicationInfo
                            .loadLabel(packageManager).toString();
                } catch (Exception e) {
                    title = handlerContext.getString(R.string.app_name);
                }
            } else {
                title = activity.getString(R.string.app_name);
            }
            String subtitle = activity.getString(R.string.text_biometrics_prompt);
            String negativeText = activity.getString(R.string.btn_cancel);
            if (TextUtils.isEmpty(title)) {
                throw new IllegalArgumentException("Title must be set and non-empty.");
            }
            if (!androidx.biometric.e_2.b(255)) {
                throw new IllegalArgumentException(p9_2.a(new StringBuilder("Authenticator combination is unsupported on API "),
                        Build.VERSION.SDK_INT, ": BIOMETRIC_WEAK"));
            }
            boolean credentialAllowed = androidx.biometric.e_2.a(255);
            if (TextUtils.isEmpty(negativeText) && !credentialAllowed) {
                throw new IllegalArgumentException("Negative text must be set and non-empty.");
            }
            if (!TextUtils.isEmpty(negativeText) && credentialAllowed) {
                throw new IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.");
            }
            d0_2 promptInfo = new d0_2(title, subtitle, negativeText, true, 255);
            if (manager == null) {
                Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
            } else if (manager.O()) {
                Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().");
            } else {
                BiometricFragment fragment = (BiometricFragment) manager.D("androidx.biometric.BiometricFragment");
                if (fragment == null) {
                    fragment = new BiometricFragment();
                    androidx.fragment.app.b_2 transaction = new androidx.fragment.app.b_2(manager);
                    transaction.c(0, fragment, "androidx.biometric.BiometricFragment", 1);
                    transaction.f(true);
                    manager.x(true);
                    manager.E();
                }
                FragmentActivity fragmentActivity = fragment.m();
                if (fragmentActivity == null) {
                    Log.e("BiometricFragment", "Not launching prompt. Client activity was null.");
                } else {
                    f0_2 fragmentViewModel = fragment.j0;
                    fragmentViewModel.e = promptInfo;
                    int sdk = Build.VERSION.SDK_INT;
                    fragmentViewModel.f = null;
                    if (fragment.l0()) {
                        fragment.j0.j = fragment.w(R.string.confirm_device_credential_password);
                    } else {
                        fragment.j0.j = null;
                    }
                    if (sdk >= 21 && fragment.l0() && new y(new y.c_2(fragmentActivity)).a(255) != 0) {
                        fragment.j0.m = true;
                        fragment.n0();
                    } else if (fragment.j0.o) {
                        fragment.i0.postDelayed(new BiometricFragment.g_3(fragment), 600L);
                    } else {
                        fragment.s0();
                    }
                }
            }
        } else {
            // Fallback to the fingerprint manager when no FragmentActivity is available
            FingerprintView host = this.host;
            host.cancellationSignal = new k0.d_2();
            try {
                Context hostContext = host.getContext();
                k0.d_2 signal = host.cancellationSignal;
                FingerprintCallback fingerprintCallback = new FingerprintCallback(host);
                if (Build.VERSION.SDK_INT >= 23) {
                    FingerprintManager manager = h0.b_2.a_2.c(hostContext);
                    if (manager != null) {
                        CancellationSignal platformSignal;
                        if (signal != null) {
                            synchronized (signal) {
                                if (signal.c == null) {
                                    CancellationSignal created = signal.c = k0.d_2.a_2.b();
                                    if (signal.a) {
                                        k0.d_2.a_2.a(created);
                                    }
                                }
                                platformSignal = signal.c;
                            }
                        } else {
                            platformSignal = null;
                        }
                        h0.b_2.a_2.a(manager, h0.b_2.a_2.g(null), platformSignal, 0, new h0.a_2(fingerprintCallback), null);
                    }
                }
            } catch (Exception e) {
                FingerprintView.Listener listener = host.listener;
                if (listener != null) {
                    ((FingerprintResultHandler) listener).onUnavailable();
                }
            }
        }
    }
}
