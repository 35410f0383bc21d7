/*
 * Shows a fixed set of recommended apps, grouped by the categories in ExemptPackages, with a
 * header row before each group. LoadGroupsTask first indexes the installed launchable apps by
 * package name. It then walks each category's package list, keeps the entries that are installed,
 * sorts them by label and drops empty groups. onPostExecute flattens the groups into rows of
 * headers and apps and notifies the list. Lock toggles go to the same kind of LockedAppsStore as
 * elsewhere, and the host activity's refresh spinner follows the task's finished flag.
 */
package applist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galsatro.applock.R;
import com.galsatro.applock.service.LockerService;
import com.galsatro.applock.ui.activities.tutorial.RecommendedFragmentHost;
import com.galsatro.applock.ui.components.AppPackageCell;
import com.galsatro.applock.ui.components.HeaderCell;

import app.lock.ExemptPackages;
import app.lock.LockedAppsStore;
import app.lock.util.FeedbackMailer;
import prompts.AppLimitDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class RecommendedAdapter extends BaseAdapter
{
    /**
     * A category's header string resource id together with its installed apps, sorted by label.
     */
    public static final class AppGroup
    {
        public final ArrayList<AppEntry> apps;
        public final int headerResId;

        /**
         * Takes a raw list; LoadGroupsTask only ever passes lists of AppEntry.
         */
        public AppGroup(int pHeaderResId, ArrayList pApps)
        {
            this.headerResId = pHeaderResId;
            this.apps = pApps;
        }

        public AppGroup()
        {
            throw null;
        }
    }

    public interface RecommendedListener
    {
    }

    public final Context context;
    public final RecommendedListener listener;
    public final LockedAppsStore lockStore;

    /**
     * One callback instance is shared by every app cell this adapter binds.
     */
    public final RecommendedCellCallback cellCallback = new RecommendedCellCallback();
    /**
     * Each row is either an Integer header resource id or an AppEntry, rebuilt in full by
     * onPostExecute.
     */
    public final LinkedList<Object> rows = new LinkedList<>();

    /**
     * updateRefreshing casts the wrapped task to LoadGroupsTask.
     */
    public FeedbackMailer.ThrottledTask<Void, Void, ArrayList<AppGroup>> loadTask = null;
    public ArrayList<AppGroup> groups = new ArrayList<>();

    /**
     * The listener must be a RecommendedFragmentHost, because updateRefreshing casts it back to
     * reach the activity's spinner.
     */
    public RecommendedAdapter(Context context, RecommendedFragmentHost listener)
    {
        this.context = context;
        this.listener = listener;
        lockStore = new LockedAppsStore(true, context);
    }

    /**
     * The spinner stays on only while a wrapped task exists and its finished flag is still false.
     */
    public static void updateRefreshing(RecommendedAdapter adapter)
    {
        final LoadGroupsTask loadAppsTask = adapter.loadTask == null ? null : (LoadGroupsTask) adapter.loadTask.task;
        final boolean refreshing = loadAppsTask != null && !loadAppsTask.finished;
        if (refreshing)
            ((RecommendedFragmentHost) adapter.listener).getActivity().swipeRefresh.setRefreshing(true);
        else
            ((RecommendedFragmentHost) adapter.listener).getActivity().swipeRefresh.setRefreshing(false);
    }

    @Override
    public int getViewTypeCount()
    {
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
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        final Object item = rows.get(position);
        // Apps are type 1 and headers type 0, which is why getViewTypeCount returns 2. Anything
        // else gets -1, the framework's ignore value.
        if (item instanceof AppEntry) return 1;
        if (item instanceof Integer) return 0;
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Object item = rows.get(position);
        if (item instanceof AppEntry)
        {
            AppPackageCell cell;
            // A recycled view is reused only if it is already the right cell class.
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
                // keep it.
                cell = (HeaderCell) View.inflate(context, R.layout.cell_header, null);
                cell.titleView = cell.findViewById(R.id.label);
            }
            cell.titleView.setText((int) item);
            return cell;
        } else
        {
            return new View(context);
        }
    }

    public final class RecommendedCellCallback implements AppPackageCell.LockStateProvider
    {
        @Override
        public boolean isSilent()
        {
            // Unlike the locked-apps list, this callback reports true here.
            return true;
        }

        @Override
        public boolean setLocked(String pPackageName, boolean pLock)
        {
            // The store's answer decides the outcome: on success the locker service is started,
            // and on refusal the limit dialog is shown.
            final boolean updated = lockStore.setLocked(pPackageName, pLock);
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
    public final class LoadGroupsTask extends AsyncTask<Void, Void, ArrayList<AppGroup>>
    {
        public boolean finished = false;

        @Override
        public final void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before loading; the spinner only shows if loadTask already
            // wraps this task.
            updateRefreshing(RecommendedAdapter.this);
        }

        @Override
        public final ArrayList<AppGroup> doInBackground(Void... pVoid)
        {
            if (isCancelled())
                return null;
            final PackageManager packageManager = context.getPackageManager();
            final List<ApplicationInfo> appInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            // Only launchable apps go into this map, so a category package with no launch intent
            // counts as not installed.
            final HashMap<String, ApplicationInfo> appsByPackageName = new HashMap<>();
            for (ApplicationInfo info : appInfos)
            {
                if (isCancelled())
                    return null;
                if (packageManager.getLaunchIntentForPackage(info.packageName) == null)
                    continue;
                appsByPackageName.put(info.packageName, info);
            }

            final ArrayList<AppGroup> groups = new ArrayList<>();
            // Groups come out in the same order as ExemptPackages.categories. A package listed in
            // two categories appears in both.
            for (ExemptPackages.AppCategory group : ExemptPackages.categories)
            {
                if (isCancelled())
                    return null;
                final ArrayList<AppEntry> applicationsInGroup = new ArrayList<>();
                applicationsInGroup.ensureCapacity(group.packages.length);
                for (final String pkg : group.packages)
                {
                    final ApplicationInfo info = appsByPackageName.get(pkg);
                    // Null means the package is missing or was not launchable, and it is left out.
                    if (info != null)
                    {
                        applicationsInGroup.add(new AppEntry(packageManager, info));
                    }
                }
                // Empty categories are dropped, so a header never appears without apps under it.
                if (!applicationsInGroup.isEmpty())
                {
                    Collections.sort(applicationsInGroup, new ByNameComparator());
                    groups.add(new AppGroup(group.titleRes, applicationsInGroup));
                }
            }
            return groups;
        }

        @Override
        public final void onPostExecute(ArrayList<AppGroup> pGroups)
        {
            super.onPostExecute(pGroups);
            finished = true;
            // A null result from a cancelled run leaves groups, rows and the spinner untouched.
            if (pGroups == null)
            {
                return;
            }

            updateRefreshing(RecommendedAdapter.this);

            groups = pGroups;
            // Example: groups [A: x, y] and [B: z] become rows [A header, x, y, B header, z].
            rows.clear();

            for (final AppGroup group : groups)
            {
                rows.add(group.headerResId);
                rows.addAll(group.apps);
            }
            notifyDataSetChanged();
        }
    }

}
