/*
 * Dispatches incoming IAdLoader calls to the abstract interface methods. z4 reads each call's
 * arguments from parcel in the order the caller wrote them, calls the matching method, and writes
 * the no-exception header to reply before any result. Codes 1 to 5 map to loadAd,
 * getAdapterClassName, isLoading, getResponseId and loadAds, and any other code returns false.
 */
package ads.binder;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.internal.ads.rc;
import com.google.android.gms.internal.ads.sc;

public abstract class AdLoaderStub extends rc implements IAdLoader
{
    public AdLoaderStub()
    {
        super("com.google.android.gms.ads.internal.client.IAdLoader");
    }

    public final boolean z4(int n, @NonNull Parcel parcel, @NonNull Parcel reply)
    {
        if (n == 1)
        {
            final zzl request = (zzl) sc.a(parcel, zzl.CREATOR);
            sc.b(parcel);
            loadAd(request);
            reply.writeNoException();
        }
        else if (n != 2)
        {
            if (n != 3)
            {
                if (n != 4)
                {
                    if (n != 5) {
                        return false;
                    }
                    final zzl request = (zzl) sc.a(parcel, zzl.CREATOR);
                    // Code 5 expects the request first and the int count second, so a sender
                    // writing them in another order would have the count read from the wrong
                    // bytes.
                    final int count = parcel.readInt();
                    sc.b(parcel);
                    loadAds(request, count);
                    reply.writeNoException();
                }
                else
                {
                    final String responseId = getResponseId();
                    reply.writeNoException();
                    reply.writeString(responseId);
                }
            }
            else
            {
                // Booleans travel as an int: 1 for true and 0 for false.
                final int loading = isLoading() ? 1 : 0;
                reply.writeNoException();
                reply.writeInt(loading);
            }
        }
        else
        {
            final String adapterClassName = getAdapterClassName();
            reply.writeNoException();
            reply.writeString(adapterClassName);
        }
        return true;
    }
}
