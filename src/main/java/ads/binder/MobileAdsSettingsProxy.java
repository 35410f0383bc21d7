/*
 * Wraps an IBinder as an IMobileAdsSettingManager. Each method gets a parcel from j0, writes its
 * arguments, and passes the parcel to p0 with a fixed code. getAdapterStatuses is the one
 * exception: it passes the parcel to k0 and reads the returned reply. The other end reads
 * arguments by code and position, so changing a code or the order of the writes breaks that call.
 */
package ads.binder;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.internal.client.zzff;
import com.google.android.gms.internal.ads.lp;
import com.google.android.gms.internal.ads.nr;
import com.google.android.gms.internal.ads.qc;
import com.google.android.gms.internal.ads.sc;
import com.google.android.gms.internal.ads.zzbko;

import java.util.ArrayList;
import java.util.List;

import remote.IObjectHandle;

public final class MobileAdsSettingsProxy extends qc implements IMobileAdsSettingManager
{
    public MobileAdsSettingsProxy(@NonNull IBinder binder)
    {
        super(binder, "com.google.android.gms.ads.internal.client.IMobileAdsSettingManager");
    }

    public void initialize() throws RemoteException {
        final Parcel data = this.j0();
        this.p0(data, 1);
    }

    public void setRequestConfiguration(@NonNull zzff tracker) throws RemoteException {
        final Parcel data = this.j0();
        sc.c(data, tracker);
        this.p0(data, 14);
    }

    public void setAdapterCreator(@Nullable nr creator) throws RemoteException {
        final Parcel data = this.j0();
        sc.e(data, creator);
        this.p0(data, 11);
    }

    public void setInitializationCallback(@Nullable lp provider) throws RemoteException {
        final Parcel data = this.j0();
        sc.e(data, provider);
        this.p0(data, 12);
    }

    public final List getAdapterStatuses() throws RemoteException {
        final Parcel reply = this.k0(this.j0(), 13);
        // The reply holds a typed list rebuilt through zzbko.CREATOR. The reply is recycled right
        // after this read and must not be touched again.
        final ArrayList statuses = reply.createTypedArrayList(zzbko.CREATOR);
        reply.recycle();
        return statuses;
    }

    public void setPlugin(@Nullable String appId) throws RemoteException {
        final Parcel data = this.j0();
        data.writeString(appId);
        this.p0(data, 18);
    }

    public void openDebugMenu(@NonNull IObjectHandle context, @Nullable String uri) throws RemoteException {
        final Parcel data = this.j0();
        // The uri string is written before the context handle, and the reading side must take them
        // in this same order.
        data.writeString(uri);
        sc.e(data, context);
        this.p0(data, 6);
    }
}
