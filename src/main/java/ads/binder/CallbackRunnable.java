/*
 * Runs one of two callbacks, chosen by mode. Mode 0 treats target as a NullMobileAdsSettings and,
 * if its lifecycle callback is set, calls i3 with an empty list, handing any RemoteException to
 * zz.h instead of throwing it. Every other mode treats target as an EventStub and calls fireEvent.
 * NullMobileAdsSettings.initialize posts the mode 0 case.
 */
package ads.binder;

import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.gms.internal.ads.lp;
import com.google.android.gms.internal.ads.rc;
import com.google.android.gms.internal.ads.zz;

import java.util.Collections;

import events.EventStub;

public final class CallbackRunnable implements Runnable
{
    @NonNull
    public final rc target;
    public final int mode;

    public CallbackRunnable(@NonNull rc target, int mode)
    {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Object target = this.target;
        switch (mode) {
            case 0:

                // This cast throws ClassCastException if mode 0 is paired with any other target
                // type.
                NullMobileAdsSettings settings = (NullMobileAdsSettings) target;
                lp callback = settings.lifecycleCallback;
                if (callback != null) {
                    try {
                        callback.i3(Collections.emptyList());
                    } catch (RemoteException e) {
                        zz.h("Could not notify onComplete event.", (Throwable) e);
                    }
                }
                break;
            default:
                EventStub stub = (EventStub) target;

                stub.fireEvent();
        }
    }
}
