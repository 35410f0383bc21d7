/*
 * Mutable boolean holder, initially false, that callers can share and flip.
 */
package app.lock.util;

public final class ToggleState {
    public boolean enabled = false;
}
