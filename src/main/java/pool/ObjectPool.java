/*
 * Keeps up to a fixed number of reusable instances as a stack: release pushes an instance, acquire
 * pops the most recently released one, and null means the caller must make a new one.
 */
package pool;

import androidx.annotation.NonNull;

public class ObjectPool<T>
{
    /**
     * Slots 0 to size-1 hold pooled instances; the slots from size upward are null.
     */
    public final Object[] pool;
    public int size;

    public ObjectPool(int pMaxSize)
    {
        // A capacity of zero or less would leave nowhere to store anything, so it is rejected.
        if (pMaxSize <= 0)
        {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        pool = new Object[pMaxSize];
    }

    public T acquire()
    {
        if (size > 0)
        {
            final int lastPooledIndex = size - 1;
            @SuppressWarnings("unchecked") final T instance = (T) pool[lastPooledIndex];
            // The slot is cleared so the pool stops holding a reference to an instance it has
            // handed out.
            pool[lastPooledIndex] = null;
            size--;
            return instance;
        }
        return null;
    }

    public boolean release(@NonNull T pInstance)
    {
        boolean isInPool = false;
        // A linear identity scan; releasing an instance that is already pooled throws instead of
        // storing it twice.
        for (int i = 0; i < size; i++)
        {
            if (pool[i] == pInstance)
            {
                isInPool = true;
                break;
            }
        }
        if (isInPool)
        {
            throw new IllegalStateException("Already in the pool!");
        } else
        {
            // When the pool is full, release returns false and does not keep the instance.
            if (size < pool.length)
            {
                pool[size] = pInstance;
                size++;
                return true;
            }
        }
        return false;
    }
}
