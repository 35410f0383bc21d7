package app.lock.util;

/**
 * Builds the owner's object on whatever thread runs this, under the same lock Lazy.get uses.
 */
public final class LazyInitRunnable implements Runnable {
    public final Lazy owner;

    public LazyInitRunnable(Lazy owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Synchronize that the next reads will be valid
        synchronized (owner) {
            if (owner.object == null)
                owner.object = owner.create();
        }
    }
}
