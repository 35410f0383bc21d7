package com.galsatro.applock;

/**
 * Posted to the main handler, so the initialized flag is written only on the main thread.
 */
public final class ResumeFlagSetter implements Runnable {
    public final Application owner;

    public ResumeFlagSetter(Application owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.initialized = true;
    }
}
