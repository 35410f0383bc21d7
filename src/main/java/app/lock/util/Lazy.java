/*
 * Builds a value once on first get, with double-checked locking on this; a null result is retried
 * later.
 */
package app.lock.util;

public abstract class Lazy<T> {
    public volatile T object = null;

    public final T get() {
        if (object != null)
            return object;
        synchronized (this) {
            if (object == null)
                object = create();
        }
        return object;
    }

    public abstract T create();
}
