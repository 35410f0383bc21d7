/*
 * Dispatches IVideoController calls. asInterface turns an IBinder into an IVideoController, and z4
 * decodes a transaction code into a call on the abstract methods. z4 is a chain of nested
 * inequality checks: the handler for code 1 is the outermost else at the bottom, and the handler
 * for code 13 is the innermost branch. Codes 1 to 13 map to play, pause, mute, isMuted,
 * getPlaybackState, getDuration, getCurrentTime, setLifecycleCallbacks, getAspectRatio,
 * isCustomControlsEnabled, getLifecycleCallbacks, isClickToExpandEnabled and stop. Each handled
 * code writes the no-exception header to reply before any result and returns true.
 */
package ads.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.android.gms.internal.ads.rc;
import com.google.android.gms.internal.ads.sc;

public abstract class VideoControllerStub extends rc implements IVideoController
{
    /**
     * Returns null for a null binder. If queryLocalInterface finds an IVideoController under the
     * descriptor, it returns that local object; otherwise it returns a VideoControllerProxy around
     * the binder, so every non-null binder gives an IVideoController.
     */
    public static IVideoController asInterface(IBinder binder)
    {
        if (binder == null) {
            return null;
        }

        // queryLocalInterface gives a non-null object only for a binder in this process with an
        // interface attached under this descriptor. The instanceof check also turns away an
        // attached object of another type.
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IVideoController");
        if (localInterface instanceof IVideoController) {
            return (IVideoController) localInterface;
        }

        return new VideoControllerProxy(binder);
    }

    public VideoControllerStub() {
        super("com.google.android.gms.ads.internal.client.IVideoController");
    }


    /**
     * code selects the method, parcel holds the arguments the caller wrote, and reply receives the
     * header and any result. An unknown code leaves reply untouched and returns false.
     */
    public final boolean z4(int code, @NonNull Parcel parcel, @NonNull Parcel reply)
    {
        if (code != 1)
        {
            if (code != 2)
            {
                if (code != 3)
                {
                    if (code != 4)
                    {
                        if (code != 5)
                        {
                            if (code != 6)
                            {
                                if (code != 7)
                                {
                                    if (code != 8)
                                    {
                                        if (code != 9)
                                        {
                                            if (code != 10)
                                            {
                                                if (code != 11)
                                                {
                                                    if (code != 12)
                                                    {
                                                        if (code != 13) {
                                                            // Reached for any code outside 1 to 13.
                                                            return false;
                                                        }
                                                        stop();
                                                        reply.writeNoException();
                                                    }
                                                    else
                                                    {
                                                        // Booleans go into the reply as an int, 1 for true
                                                        // and 0 for false. This matches the code 3 branch,
                                                        // which treats any nonzero int as true.
                                                        int clickToExpand = isClickToExpandEnabled() ? 1 : 0;
                                                        reply.writeNoException();
                                                        reply.writeInt(clickToExpand);
                                                    }
                                                }
                                                else
                                                {
                                                    // The callbacks, possibly null, are written with
                                                    // sc.e after the header.
                                                    // VideoControllerProxy.getLifecycleCallbacks reads
                                                    // them back with readStrongBinder.
                                                    IVideoLifecycleCallbacks callbacks = this.getLifecycleCallbacks();
                                                    reply.writeNoException();
                                                    sc.e(reply, callbacks);
                                                }
                                            }
                                            else
                                            {
                                                int customControls = isCustomControlsEnabled() ? 1 : 0;
                                                reply.writeNoException();
                                                reply.writeInt(customControls);
                                            }
                                        }
                                        else
                                        {
                                            // Float results go out with writeFloat after the
                                            // header, the same as duration and current time.
                                            float aspectRatio = getAspectRatio();
                                            reply.writeNoException();
                                            reply.writeFloat(aspectRatio);
                                        }
                                    }
                                    else
                                    {
                                        // Code 8 carries one strong binder, written by
                                        // VideoControllerProxy.setLifecycleCallbacks. A null
                                        // binder stays null, a local IVideoLifecycleCallbacks is
                                        // used directly, and anything else is wrapped in a
                                        // VideoLifecycleCallbacksProxy, mirroring what asInterface
                                        // does for controllers.
                                        final IBinder strongBinder = parcel.readStrongBinder();
                                        IVideoLifecycleCallbacks callbacks;
                                        if (strongBinder == null)
                                        {
                                            callbacks = null;
                                        }
                                        else
                                        {
                                            final IInterface queryLocalInterface = strongBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IVideoLifecycleCallbacks");
                                            if (queryLocalInterface instanceof IVideoLifecycleCallbacks)
                                            {
                                                callbacks = (IVideoLifecycleCallbacks) queryLocalInterface;
                                            }
                                            else
                                            {
                                                callbacks = new VideoLifecycleCallbacksProxy(strongBinder);
                                            }
                                        }
                                        sc.b(parcel);
                                        setLifecycleCallbacks(callbacks);
                                        reply.writeNoException();
                                    }
                                }
                                else
                                {
                                    float currentTime = getCurrentTime();
                                    reply.writeNoException();
                                    reply.writeFloat(currentTime);
                                }
                            }
                            else
                            {
                                float duration = getDuration();
                                reply.writeNoException();
                                reply.writeFloat(duration);
                            }
                        }
                        else
                        {
                            int playbackState = getPlaybackState();
                            reply.writeNoException();
                            reply.writeInt(playbackState);
                        }
                    }
                    else
                    {
                        int muted = isMuted() ? 1 : 0;
                        reply.writeNoException();
                        reply.writeInt(muted);
                    }
                }
                else
                {
                    // Any nonzero int means muted: 1 or 2 both give true, and 0 gives false.
                    final boolean muted = parcel.readInt() != 0;
                    sc.b(parcel);
                    mute(muted);
                    reply.writeNoException();
                }
            }
            else
            {
                pause();
                reply.writeNoException();
            }
        }
        else
        {
            // Code 1 is handled here, at the end of the chain, because the outermost test is code
            // != 1.
            play();
            reply.writeNoException();
        }
        return true;
    }
}
