/*
 * Runnable posted to the main handler from the ad-initialization listener; it sets the owning
 * Application's initialized flag.
 */
package com.galsatro.applock;

public final class InitializedFlagSetter implements Runnable {
    public final Application owner;

    public InitializedFlagSetter(Application owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.initialized = true;
    }
}
