/*
 * Tests for LockedAppsStore, which reads and writes the locked packages kept under the
 * appPackagesState preference. A store built with false only loads and saves. One built with true
 * also follows changes other stores make, after the main looper runs, and tells its listeners. The
 * first test also shows the free limit of three locked apps.
 */
package app.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicInteger;

/** The locked set: the free limit (remote-config default 3) and the service's store following changes. */
@RunWith(RobolectricTestRunner.class)
public class LockedAppsStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pastTheFreeLimitLockingIsRefusedUnlockingIsNot() {
        // Three packages: empty entries between separators do not count, so a, b and c fill the
        // limit of three.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("appPackagesState", "a;;b;c;").commit();
        final LockedAppsStore store = new LockedAppsStore(false, context);
        assertTrue(store.isLocked("b"));
        assertTrue(store.isLimitReached());
        // At the limit, a refused lock returns false and stores nothing, as a freshly loaded store
        // shows.
        assertFalse(store.setLocked("d", true));
        assertFalse(new LockedAppsStore(false, context).isLocked("d"));
        // Unlocking works at the limit and frees a slot, so d then fits and both changes persist.
        assertTrue(store.setLocked("a", false));
        assertTrue(store.setLocked("d", true));
        final LockedAppsStore reloaded = new LockedAppsStore(false, context);
        assertTrue(reloaded.isLocked("d"));
        assertFalse(reloaded.isLocked("a"));
    }

    @Test
    public void aRegisteredStoreFollowsAnotherStoresChangesAndTellsItsListeners() {
        final LockedAppsStore watching = new LockedAppsStore(true, context);
        final AtomicInteger changes = new AtomicInteger();
        watching.addListener(changes::incrementAndGet);
        new LockedAppsStore(false, context).setLocked("x", true);
        // The registered store only picks up the change once the main looper runs.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(watching.isLocked("x"));
        // One stored change gives exactly one listener call.
        assertEquals(1, changes.get());
    }
}
