/*
 * Binder-capable interface with two callbacks: a dismissal notice and an event carrying a zze
 * argument.
 */
package ads.binder;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zze;

public interface IAdCallbacks extends IInterface
{
    void onAdDismissed() throws RemoteException;
    void onAdEvent(zze zze) throws RemoteException;
}
