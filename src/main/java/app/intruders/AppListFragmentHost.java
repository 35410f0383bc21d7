package app.intruders;

import applist.LockedAppsAdapter;

/**
 * The listener AppsFragment hands to its LockedAppsAdapter; the adapter reaches the fragment's
 * refresh spinner and empty label through it.
 */
public final class AppListFragmentHost implements LockedAppsAdapter.AppsListener {
    public final AppsFragment fragment;

    public AppListFragmentHost(AppsFragment fragment) {
        this.fragment = fragment;
    }

    public AppsFragment getFragment() {
        return fragment;
    }
}
