/*
 * Implements the MobileAdsSettingManagerStub methods with empty bodies or fixed results: full
 * volume 1.0, not muted, and an empty adapter status list. Only setInitializationCallback keeps
 * state, storing its argument in lifecycleCallback. initialize uses that field: it passes a
 * message to zz.d and posts a mode 0 CallbackRunnable through uz.b, and that runnable calls the
 * stored callback's i3 with an empty list.
 */
package ads.binder;

import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.internal.client.zzff;
import com.google.android.gms.internal.ads.lp;
import com.google.android.gms.internal.ads.nr;
import com.google.android.gms.internal.ads.uz;
import com.google.android.gms.internal.ads.zz;

import java.util.Collections;
import java.util.List;

import remote.IObjectHandle;

public final class NullMobileAdsSettings extends MobileAdsSettingManagerStub
{
    /**
     * Set only by setInitializationCallback and read when the mode 0 CallbackRunnable runs. It may
     * be null, in which case that run does nothing.
     */
    public lp lifecycleCallback;

    public void setPlugin(@Nullable String appId) throws RemoteException {
    }

    public void setSettingsCallback(@Nullable ISettingsCallback listener) throws RemoteException
    {
    }

    public void initialize() throws RemoteException {
        zz.d("The initialization is not processed because MobileAdsSettingsManager is not created successfully.");
        // The runnable reads lifecycleCallback when it runs, not now. What counts is the value
        // held when uz.b runs it, not the value held when initialize is called.
        uz.b.post(new CallbackRunnable(this, 0));
    }

    public void setRequestConfiguration(@NonNull zzff tracker) throws RemoteException {
    }

    public void setAdapterCreator(@Nullable nr creator) throws RemoteException {
    }

    public void setInitializationCallback(@Nullable lp provider) throws RemoteException
    {
        this.lifecycleCallback = provider;
    }

    public void setDebugKey(@Nullable String key) throws RemoteException {}

    public void setAppVolume(float scale) throws RemoteException {}

    /**
     * Fixed defaults: the app reports as not muted here and at full volume 1.0 in getAppVolume,
     * whatever setAppMuted or setAppVolume received.
     */
    public boolean isAppMuted() throws RemoteException {
        return false;
    }

    public float getAppVolume() throws RemoteException {
        return 1.0f;
    }

    public String getVersionString() throws RemoteException {
        return "";
    }

    @NonNull
    public final List getAdapterStatuses() throws RemoteException {
        // Collections.emptyList is immutable, so callers must not add to the returned list.
        return Collections.emptyList();
    }

    public void disableAdapterInitialization() throws RemoteException
    {}

    public void setSameAppKeyEnabled(boolean b) throws RemoteException
    {
    }

    public void setAppMuted(boolean b) throws RemoteException {}

    public void setAppId(@Nullable String appId) throws RemoteException {}

    public void openDebugMenu(@NonNull IObjectHandle context, @Nullable String suiteName) throws RemoteException {
    }

    public void registerWebView(@Nullable IObjectHandle context, @Nullable String serverClientId) throws RemoteException {
    }
}
