/*
 * Shows the app list through one LockedAppsAdapter made in onCreate, with search filtering,
 * pull-to-refresh and header prompts on a ListView. onCreateView builds the view, the prompt list
 * and the counter's registration with the lock store; onDestroyView undoes them, and onDestroy
 * detaches the store from its preferences. onResume does the work for each visit: it wraps the
 * adapter with in-list ads or takes them away, starts a fresh app load, shows or hides at most one
 * header prompt, and adds or removes a list footer so it matches the locked-app counter.
 */
package app.intruders;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import nativeads.AdPlacer;
import nativeads.AdPositioning;
import nativeads.AdViewBinder;
import nativeads.NativeAdListAdapter;
import nativeads.NativeAdRenderer;

import applist.LockedAppsAdapter;

import app.billing.purchase.BillingManager;

import headers.HeaderCloseHandler;
import headers.HeaderPrompt;
import headers.BatteryOptimizationPrompt;
import headers.NativeAdPrompt;

import app.lock.LockedAppsStore;

import app.tracking.RemoteConfigs;

import app.lock.util.FeedbackMailer;
import app.lock.util.PermissionUtils;

import com.galsatro.applock.ui.components.LockedAppsCounter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public class AppsFragment extends Fragment {
    /**
     * Made once in onCreate and kept when the view is recreated; onResume puts either this adapter
     * or nativeAdAdapter, which wraps it, on appList.
     */
    public LockedAppsAdapter appsAdapter;
    /**
     * Header prompts for the current view, rebuilt by onCreateView and cleared by onDestroyView;
     * onResume offers them the chance to show in this order.
     */
    public final ArrayList<HeaderPrompt> listeners = new ArrayList<>();
    public ListView appList;
    public SwipeRefreshLayout swipeRefresh;
    public TextView emptyLabel;
    public View footerView;
    public LockedAppsCounter lockedAppsCounter;
    /**
     * Non-null only while in-list ads are on; it is built on the first resume that wants ads and
     * reused until ads are turned off.
     */
    public NativeAdListAdapter nativeAdAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // turns on the options menu of this fragment
        setHasOptionsMenu(true);
        // Created here because onCreateView and onResume use appsAdapter; onCreateView would fail
        // with a null adapter if this ran later.
        appsAdapter = new LockedAppsAdapter(requireContext(), new AppListFragmentHost(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(com.galsatro.applock.R.menu.main, menu);
        // The search item's action view must be an appcompat SearchView for this cast to hold.
        SearchView searchView = (SearchView) menu.findItem(com.galsatro.applock.R.id.search).getActionView();

        searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                LockedAppsAdapter adapter = appsAdapter;
                // TextUtils.isEmpty is true for a null or an empty query, and either one clears
                // the filter; any other query is lowercased with the default locale, so "Mail"
                // becomes "mail".
                if (!TextUtils.isEmpty(query)) {
                    adapter.filter = query.toLowerCase(Locale.getDefault());
                } else {
                    adapter.filter = null;
                }
                // Rows are rebuilt on every text change, so the list follows the query as it is
                // typed.
                adapter.rebuildRows();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; filtering has
                // already happened in onQueryTextChange.
                return false;
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so nothing is attached here; the returned group becomes the
        // fragment's view.
        ViewGroup viewGroup = (ViewGroup) View.inflate(requireContext(), com.galsatro.applock.R.layout.fragment_app_packages, null);

        appList = viewGroup.findViewById(com.galsatro.applock.R.id.list);

        swipeRefresh = viewGroup.findViewById(com.galsatro.applock.R.id.puller);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(requireContext(), com.galsatro.applock.R.color.colorAccent));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LockedAppsAdapter adapter = appsAdapter;
                // Each refresh replaces adapter.loadTask with a new runner. It passes true, while
                // onResume passes false.
                LockedAppsAdapter.LoadAppsTask loadTask = adapter.new LoadAppsTask();
                (adapter.loadTask = new FeedbackMailer.ThrottledTask<>()).executeThrottled(loadTask, new Void[0], true);
            }
        });

        emptyLabel = viewGroup.findViewById(com.galsatro.applock.R.id.no_apps_label);
        emptyLabel.setVisibility(View.GONE);

        // The plain adapter is set first; onResume may replace it with the adapter that wraps it
        // with ads.
        appList.setAdapter(appsAdapter);
        // Both prompts share this one AdListHeader, which holds a single header view slot for
        // appList.
        AdListHeader adListHeader = new AdListHeader(appList);
        // Insertion order matters: onResume walks this list in order, and an earlier prompt wins
        // when two want to show.
        listeners.add(new NativeAdPrompt(getActivity(), adListHeader));

        lockedAppsCounter = viewGroup.findViewById(com.galsatro.applock.R.id.locked_apps_counter);
        LockedAppsStore store = appsAdapter.lockStore;
        lockedAppsCounter.lockedApps = store;
        // Registration and the first onChanged run under the LockedAppsStore class lock, the same
        // lock onDestroyView takes to remove the counter, so the counter shows the store's state
        // from the start.
        synchronized (LockedAppsStore.class) {
            store.listeners.add(lockedAppsCounter);
            lockedAppsCounter.onChanged();
        }

        // Added only when the battery optimization setting is available, so on other devices the
        // list holds the ad prompt alone.
        if (PermissionUtils.isBatteryOptimizationSettingAvailable(getActivity()))
            listeners.add(new BatteryOptimizationPrompt(getActivity(), adListHeader));

        return viewGroup;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The prompts, the counter's registration and the footer belong to the view going away;
        // the next onCreateView makes them again for its own list.
        listeners.clear();
        synchronized (LockedAppsStore.class) {
            appsAdapter.lockStore.listeners.remove(lockedAppsCounter);
        }
        footerView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The store lives as long as the fragment, not the view, so it stops getting preference
        // changes here rather than in onDestroyView.
        LockedAppsStore store = appsAdapter.lockStore;
        store.prefs.preferences.unregisterOnSharedPreferenceChangeListener(store);
    }

    @Override
    public void onDestroyOptionsMenu() {
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();

        // in-list ads only without the ad-free state and when enabled remotely
        boolean useNativeAdAdapter = false;
        // Remote config is fetched and read only without an active subscription; with one,
        // useNativeAdAdapter stays false and any ad wrapper is torn down.
        if (!BillingManager.getInstance(activity).hasActiveSubscription()) {
            RemoteConfigs.fetchIfNeeded();
            useNativeAdAdapter = RemoteConfigs.getBoolean("inListAd_enabled");
        }
        if (useNativeAdAdapter) {
            if (nativeAdAdapter == null) {
                AdPositioning positioning = new AdPositioning();
                ArrayList fixedPositions = positioning.fixedPositions;
                // keeps the fixed positions sorted and without duplicates
                int index = Collections.binarySearch(fixedPositions, Integer.valueOf(5));
                if (index < 0) {
                    fixedPositions.add(~index, Integer.valueOf(5));
                }
                positioning.repeatInterval = 10;
                // The binder maps each part of an ad to a view id in the cell_native_ad_admob
                // layout.
                AdViewBinder.Builder builder = new AdViewBinder.Builder(com.galsatro.applock.R.layout.cell_native_ad_admob);
                builder.iconId = com.galsatro.applock.R.id.nad_icon_img;
                builder.titleId = com.galsatro.applock.R.id.nad_title_text;
                builder.descriptionId = com.galsatro.applock.R.id.nad_description_text;
                builder.ctaId = com.galsatro.applock.R.id.nad_cta_text;
                builder.mediaId = com.galsatro.applock.R.id.nad_media_view;
                builder.closeId = com.galsatro.applock.R.id.close;
                AdViewBinder binder = new AdViewBinder(builder);
                NativeAdRenderer renderer = new NativeAdRenderer(binder);
                (nativeAdAdapter = new NativeAdListAdapter(activity, appsAdapter, positioning, renderer)).placer.loadAds();
            }
            // Set on every resume, because an earlier resume may have put the plain adapter back.
            appList.setAdapter(nativeAdAdapter);
        } else {
            if (nativeAdAdapter != null) {
                // Ads were on and are now off: placed ads are removed, the ad source is cleared
                // and the wrapper is dropped, so a later resume with ads builds a new one.
                AdPlacer placer = nativeAdAdapter.placer;
                placer.removeAds(placer.items);
                placer.adSource.clear();
                nativeAdAdapter = null;
            }
            appList.setAdapter(appsAdapter);
        }

        // Every resume starts a new load with false and replaces appsAdapter.loadTask.
        LockedAppsAdapter.LoadAppsTask loadTask = appsAdapter.new LoadAppsTask();
        (appsAdapter.loadTask = new FeedbackMailer.ThrottledTask<>()).executeThrottled(loadTask, new Void[0], false);

        for (HeaderPrompt listener : listeners) {
            boolean shown = listener.shown;
            HeaderPrompt.Host host = listener.host;
            // A prompt shows only if it is not shown yet, asks to show, and no other prompt in
            // listeners is shown at the moment.
            if (!shown && listener.shouldShow()) {
                // only one header prompt is shown at a time
                boolean otherShown = false;
                Iterator<HeaderPrompt> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    HeaderPrompt other = iterator.next();
                    if (other != listener && other.shown) {
                        otherShown = true;
                        break;
                    }
                }
                if (!otherShown && !listener.shown) {
                    listener.shown = true;
                    FrameLayout headerLayout = listener.createView(new HeaderCloseHandler(listener));
                    if (host != null) {
                        // The cast expects the host to be an AdListHeader, the kind onCreateView
                        // gives to both prompts.
                        AdListHeader header = (AdListHeader) host;
                        ListView listView = header.listView;
                        if (listView != null) {
                            // Any previous header view is removed first, because the shared header
                            // keeps only one view; without this the old view would stay in the
                            // list next to the new one.
                            View oldHeader = header.headerView;
                            if (oldHeader != null) {
                                listView.removeHeaderView(oldHeader);
                                listView.setHeaderDividersEnabled(false);
                                header.headerView = null;
                            }
                            if (headerLayout != null) {
                                header.headerView = headerLayout;
                                // Added with isSelectable false, so the prompt header cannot be
                                // selected as a list item.
                                listView.addHeaderView(headerLayout, null, false);
                                listView.setHeaderDividersEnabled(false);
                            }
                        }
                    }
                }
            }
            // A prompt can be hidden in the same pass that showed it if shouldHide is already
            // true; hiding clears shown, so a later resume may show it again.
            if (listener.shown && listener.shouldHide() && listener.shown) {
                listener.shown = false;
                if (host != null) {
                    AdListHeader header = (AdListHeader) host;
                    ListView listView = header.listView;
                    if (listView != null) {
                        View oldHeader = header.headerView;
                        if (oldHeader != null) {
                            listView.removeHeaderView(oldHeader);
                            listView.setHeaderDividersEnabled(false);
                            header.headerView = null;
                        }
                    }
                }
            }
        }

        // The counter is refreshed before its child count decides the footer.
        lockedAppsCounter.updateCounter();
        boolean hasLockedApps = lockedAppsCounter.getChildCount() > 0;
        // True only when the footer is out of step with the counter. With 3 children and no
        // footer, true == true, so a footer is added; with 0 children and no footer, false == true
        // is false, so nothing changes.
        if (hasLockedApps == (footerView == null)) {
            if (hasLockedApps) {
                // getDimension returns pixels as a float, and the cast drops the fraction.
                int footerHeight = (int) getResources().getDimension(com.galsatro.applock.R.dimen.apps_fragment_footer_height);
                footerView = new View(getActivity());
                // The footer spans the list's width.
                footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
                appList.addFooterView(footerView);
            } else {
                appList.removeFooterView(footerView);
                footerView = null;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every onStart call, so the title is restored whenever this fragment runs it again.
        getActivity().setTitle(com.galsatro.applock.R.string.title_applications);
    }

    /**
     * Holds the list that a prompt's header goes into and the header view currently added, so that
     * view can be removed before another is added or when the prompt hides.
     */
    public final class AdListHeader implements HeaderPrompt.Host {
        public final ListView listView;
        public View headerView;

        public AdListHeader(ListView v) {
            listView = v;
        }
    }

    /**
     * Focus changes of the search field are received and ignored.
     */
    public static final class SearchFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
        }
    }
}
