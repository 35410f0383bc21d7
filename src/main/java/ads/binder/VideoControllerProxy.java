/*
 * Wraps an IBinder under the IVideoController descriptor. setLifecycleCallbacks and
 * getLifecycleCallbacks use codes 8 and 11, which VideoControllerStub.z4 maps back to those same
 * methods. The setter writes the callbacks with sc.e. The getter reads a strong binder from the
 * reply returned by k0 and turns it back into an IVideoLifecycleCallbacks.
 */
package ads.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.qc;
import com.google.android.gms.internal.ads.sc;

public final class VideoControllerProxy extends qc implements IVideoController
{
    public VideoControllerProxy(@NonNull IBinder binder)
    {
        super(binder, "com.google.android.gms.ads.internal.client.IVideoController");
    }

    public float getAspectRatio() throws RemoteException {
        throw null;
    }

    public float getCurrentTime() throws RemoteException {
        throw null;
    }

    public float getDuration() throws RemoteException {
        throw null;
    }

    public void setLifecycleCallbacks(@Nullable IVideoLifecycleCallbacks video) throws RemoteException {
        final Parcel data = this.j0();
        sc.e(data, (IInterface) video);
        this.p0(data, 8);
    }

    @Nullable
    public IVideoLifecycleCallbacks getLifecycleCallbacks() throws RemoteException {
        final Parcel data = this.k0(this.j0(), 11);
        final IBinder binder = data.readStrongBinder();
        IVideoLifecycleCallbacks callbacks;
        // A null binder in the reply yields null callbacks.
        if (binder == null) {
            callbacks = null;
        }
        else {
            IInterface queryLocalInterface;
            // queryLocalInterface returns an object only when the binder belongs to this process
            // and has an interface attached under this descriptor. That object is used directly,
            // and any other binder is wrapped in a VideoLifecycleCallbacksProxy.
            if ((queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IVideoLifecycleCallbacks")) instanceof IVideoLifecycleCallbacks) {
                callbacks = (IVideoLifecycleCallbacks) queryLocalInterface;
            }
            else {
                callbacks = new VideoLifecycleCallbacksProxy(binder);
            }
        }
        // The reply is recycled only after the binder has been read from it, so the read must stay
        // above this line.
        data.recycle();
        return callbacks;
    }
}
