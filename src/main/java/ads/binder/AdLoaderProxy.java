/*
 * Wraps an IBinder under the IAdLoader descriptor. loadAd writes the request into a parcel from j0
 * and hands it to p0 with code 1, the code that AdLoaderStub.z4 dispatches to loadAd.
 */
package ads.binder;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.internal.ads.qc;
import com.google.android.gms.internal.ads.sc;

public final class AdLoaderProxy extends qc implements IAdLoader
{
    public AdLoaderProxy(@NonNull IBinder binder)
    {
        super(binder, "com.google.android.gms.ads.internal.client.IAdLoader");
    }

    public void loadAd(@NonNull zzl request) throws RemoteException {
        final Parcel data = this.j0();
        sc.c(data, request);
        this.p0(data, 1);
    }

}
