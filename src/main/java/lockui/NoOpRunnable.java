package lockui;

/**
 * Runnable that does nothing, used as the ad close action where a callback is required.
 */
public final class NoOpRunnable implements Runnable {
    @Override
    public final void run() {
        // Does nothing
    }
}
