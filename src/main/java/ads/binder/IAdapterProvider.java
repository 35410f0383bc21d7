/*
 * Binder-capable interface whose two methods return a zzen and an nr object, and either call can
 * throw RemoteException.
 */
package ads.binder;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzen;
import com.google.android.gms.internal.ads.nr;

public interface IAdapterProvider extends IInterface
{
    zzen getLiteSdkVersion() throws RemoteException;
    nr getAdapterCreator() throws RemoteException;
}
