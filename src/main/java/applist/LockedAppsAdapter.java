/*
 * Loads the device's launchable apps on a background task and shows them in a list split into a
 * locked group and an unlocked group, each opened by a header row. LoadAppsTask builds AppEntry
 * objects off the UI thread, and onPostExecute stores them in apps and calls rebuildRows.
 * rebuildRows filters, sorts and flattens the apps into rows, which getView and getItemViewType
 * read by each row's class. Lock toggles from cells go through AppCellCallback into the shared
 * LockedAppsStore, and updateRefreshing drives the host fragment's spinner from the state of the
 * task wrapped in loadTask.
 */
package applist;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galsatro.applock.R;
import com.galsatro.applock.service.LockerService;
import com.galsatro.applock.ui.components.AppPackageCell;
import com.galsatro.applock.ui.components.HeaderCell;

import app.intruders.AppListFragmentHost;
import app.lock.LockedAppsStore;
import app.lock.util.FeedbackMailer;
import app.lock.util.ForegroundApp;
import prompts.AppLimitDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class LockedAppsAdapter extends BaseAdapter
{

    public interface AppsListener
    {
    }

    /**
     * One callback instance is shared by every app cell this adapter binds.
     */
    public final AppCellCallback cellCallback = new AppCellCallback();
    public final Context context;
    public final AppsListener listener;
    public final LockedAppsStore lockStore;

    /**
     * updateRefreshing casts the wrapped task to LoadAppsTask, so anything stored here must wrap a
     * LoadAppsTask.
     */
    public FeedbackMailer.ThrottledTask<Void, Void, List<AppEntry>> loadTask = null;
    /**
     * The whole list is replaced by onPostExecute and is never edited in place.
     */
    public List<AppEntry> apps = new ArrayList<>();
    /**
     * Each row is either an Integer string resource id for a header or an AppEntry for an app.
     */
    public final ArrayList<Object> rows = new ArrayList<>();
    /**
     * Null turns filtering off. Otherwise it is matched as a substring of lowerLabel, so it only
     * matches if it is lowercase itself; an empty string matches every app.
     */
    public String filter = null;

    /**
     * The listener must be an AppListFragmentHost, because updateRefreshing and rebuildRows cast
     * it to that type to reach the fragment's views.
     */
    public LockedAppsAdapter(Context context, AppListFragmentHost listener)
    {
        this.context = context;
        this.listener = listener;
        lockStore = new LockedAppsStore(true, context);
    }

    /**
     * The spinner stays on only while a task exists and has not reached onPostExecute; with
     * loadTask null it is switched off.
     */
    public static void updateRefreshing(LockedAppsAdapter adapter)
    {
        final LoadAppsTask loadAppsTask = adapter.loadTask == null ? null : (LoadAppsTask) adapter.loadTask.task;
        final boolean refreshing = loadAppsTask != null && !loadAppsTask.finished;

        if (refreshing)
            ((AppListFragmentHost) adapter.listener).getFragment().swipeRefresh.setRefreshing(true);
        else
            ((AppListFragmentHost) adapter.listener).getFragment().swipeRefresh.setRefreshing(false);
    }

    /**
     * Rebuilds rows from apps and filter and then updates views, so it must run on the UI thread,
     * as onPostExecute does.
     */
    public final void rebuildRows()
    {
        rows.clear();

        final ArrayList<AppEntry> filteredApps = new ArrayList<>();
        filteredApps.ensureCapacity(apps.size());

        if (filter == null)
        {
            filteredApps.addAll(apps);
        } else
        {
            for (AppEntry app : apps)
            {
                if (app.lowerLabel.contains(filter))
                {
                    filteredApps.add(app);
                }
            }
        }

        // isLocked is asked on every comparison, so the order reflects the store at the moment of
        // sorting.
        Collections.sort(filteredApps, new Comparator<AppEntry>()
        {
            @Override
            public int compare(AppEntry pAppA, AppEntry pAppB)
            {
                // Sort so that locked apps appear first
                final boolean lockedA = lockStore.isLocked(pAppA.packageName);
                final boolean lockedB = lockStore.isLocked(pAppB.packageName);
                if (lockedA != lockedB)
                {
                    // A locked app maps to 0 and an unlocked one to 1, so a locked A against an
                    // unlocked B gives 0 - 1 = -1 and A comes first.
                    return (lockedA ? 0 : 1) - (lockedB ? 0 : 1);
                }
                // If lock state is the same, sort by name
                return pAppA.label.compareTo(pAppB.label);
            }
        });

        // Because the sort puts every locked app before every unlocked one, the lock state changes
        // at most once, so at most two header rows are added.
        rows.ensureCapacity(filteredApps.size() + 2);
        // Null guarantees that the first app always gets a header before it.
        Boolean lastGroupLockState = null;
        for (final AppEntry app : filteredApps)
        {
            final boolean appLockState = lockStore.isLocked(app.packageName);
            // Example: sorted apps [L1, L2, U1] become rows [locked header, L1, L2, unlocked
            // header, U1].
            if (lastGroupLockState == null || appLockState != lastGroupLockState)
            {
                rows.add(appLockState ? R.string.text_header_locked : R.string.text_header_unlocked);
                lastGroupLockState = appLockState;
            }
            rows.add(app);
        }
        // Headers are only added together with an app, so the count is zero exactly when no app
        // passed the filter, which is when the empty label is shown.
        notifyDataSetChanged();

        ((AppListFragmentHost) listener).getFragment().emptyLabel.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getViewTypeCount()
    {
        // Matches the two types returned by getItemViewType: 0 for headers and 1 for apps.
        return 2;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public int getCount()
    {
        return rows.size();
    }

    @Override
    public Object getItem(int position)
    {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the row's position, so the same id belongs to different items after a rebuild.
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        final Object item = rows.get(position);
        if (item instanceof AppEntry)
        {
            return 1;
        } else if (item instanceof Integer)
        {
            return 0;
        } else
        {
            // Returns -1, the framework's ignore value, so the fallback row is never recycled.
            return -1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Object item = rows.get(position);
        if (item instanceof AppEntry)
        {
            AppPackageCell cell;
            // A recycled view is reused only if it is already the right cell class; otherwise a
            // new cell is created.
            if (convertView instanceof AppPackageCell)
            {
                cell = (AppPackageCell) convertView;
            } else
            {
                cell = AppPackageCell.create(context);
            }
            cell.bind((AppEntry) item, cellCallback);
            return cell;
        } else if (item instanceof Integer)
        {
            HeaderCell cell;
            if (convertView instanceof HeaderCell)
            {
                cell = (HeaderCell) convertView;
            } else
            {
                // The title view is looked up once, when the header is inflated; recycled headers
                // keep the cached reference.
                cell = (HeaderCell) View.inflate(context, R.layout.cell_header, null);
                cell.titleView = cell.findViewById(R.id.label);
            }
            // The Integer row is a string resource id, which is why it is unboxed to int here.
            cell.titleView.setText((int) item);
            return cell;
        } else
        {
            return new View(context);
        }
    }

    public final class AppCellCallback implements AppPackageCell.LockStateProvider
    {
        @Override
        public boolean isSilent()
        {
            return false;
        }

        @Override
        public boolean setLocked(String pPackageName, boolean pLocked)
        {
            // The store's answer decides the outcome: on success the locker service is started,
            // and on refusal the limit dialog is shown. The result is returned so the cell can
            // reflect it.
            final boolean updated = lockStore.setLocked(pPackageName, pLocked);
            if (updated)
            {
                LockerService.start(context);
            } else
            {
                AppLimitDialog.createDialog(context).show();
            }
            return updated;
        }

        @Override
        public boolean isLocked(String pPackageName)
        {
            return lockStore.isLocked(pPackageName);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final class LoadAppsTask extends AsyncTask<Void, Void, List<AppEntry>>
    {
        /**
         * Set in onPostExecute and read by updateRefreshing to decide whether loading is still in
         * progress.
         */
        public boolean finished = false;

        @Override
        public final void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground. The spinner only turns on if loadTask
            // already wraps this task.
            updateRefreshing(LockedAppsAdapter.this);
        }

        @Override
        public final List<AppEntry> doInBackground(Void... pVoid)
        {
            // Returning null means onPostExecute leaves apps and the spinner untouched.
            if (isCancelled())
                return null;
            final List<AppEntry> apps = new ArrayList<>();

            final PackageManager packageManager = context.getPackageManager();
            // Used at the icon check as an identity comparison: an app whose loaded icon is this
            // same object is left out.
            final Drawable defaultActivityIcon = packageManager.getDefaultActivityIcon();
            final List<ApplicationInfo> appInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            final long currentTime = System.currentTimeMillis();
            // 365*24*60*60 = 31,536,000 still fits in an int, and multiplying by 1000L turns it
            // into a long: 31,536,000,000 ms.
            final long MILLISECONDS_YEAR = 365 * 24 * 60 * 60 * 1000L;
            final long startTime = currentTime - MILLISECONDS_YEAR;

            final HashMap<String, ForegroundApp.UsageStatsWrapper> map = new HashMap<>();
            // The usage stats service only exists on API level 21 and above, so older devices get
            // an empty map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                @SuppressLint("WrongConstant")
                final UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                final List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, currentTime);
                for (final UsageStats usageStats : usageStatsList)
                    map.put(usageStats.getPackageName(), new ForegroundApp.UsageStatsWrapper(usageStats));
            }

            for (ApplicationInfo info : appInfos)
            {
                // Checking once per app lets a cancel stop the loop partway through a long list.
                if (isCancelled())
                    return null;
                // Apps with no launch intent (nothing to start from a launcher) are skipped.
                if (packageManager.getLaunchIntentForPackage(info.packageName) == null)
                    continue;
                final ForegroundApp.UsageStatsWrapper usageStatsWrapper = map.get(info.packageName);
                final AppEntry appInfo = new AppEntry(packageManager, info);
                if (appInfo.icon == defaultActivityIcon)
                    continue;
                // The app running this code is never offered for locking.
                if (context.getPackageName().equalsIgnoreCase(appInfo.packageName))
                    continue;
                apps.add(appInfo);
            }

            return apps;
        }

        @Override
        public final void onPostExecute(List<AppEntry> pAppEntryList)
        {
            super.onPostExecute(pAppEntryList);
            finished = true;
            if (pAppEntryList == null)
            {
                return;
            }

            updateRefreshing(LockedAppsAdapter.this);

            // The old list is replaced and rows are rebuilt with the current filter.
            apps = pAppEntryList;
            rebuildRows();
        }
    }

}
