/*
 * An ObjectPool of capacity 12 that runs acquire and release under one private lock, so release's
 * duplicate scan and push cannot interleave with another thread.
 */
package pool;

import androidx.annotation.NonNull;

public final class SynchronizedObjectPool<T> extends ObjectPool<T>
{
    public final Object lock = new Object();

    public SynchronizedObjectPool()
    {
        super(12);
    }

    @Override
    public final T acquire()
    {
        synchronized (lock)
        {
            return super.acquire();
        }
    }

    @Override
    public final boolean release(@NonNull T pInstance)
    {
        synchronized (lock)
        {
            return super.release(pInstance);
        }
    }
}
