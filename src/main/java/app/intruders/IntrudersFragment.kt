/*
 * Shows intruder photos in a searchable, selectable, pull-to-refresh list and lets the user share
 * or delete them. LoadPhotosTask reads the photo files off the main thread and rebuilds the
 * adapter's items and sections. DeletePhotosTask deletes files in the background and then updates
 * the section rows in place. A SelectionTracker built in onCreateView drives a contextual action
 * mode, and that mode's menu calls sharePhotos and showRemoveConfirmation. The adapter and loader
 * are created in onCreate and outlive each view, while onResume decides whether to wrap the list
 * in a native ad adapter and then starts a reload.
 */
package app.intruders

import app.tracking.RemoteConfigs
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.selection.SelectionPredicates
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.billing.purchase.BillingManager
import app.intruder.CameraUtils
import com.galsatro.applock.R
import com.galsatro.applock.ui.activities.MainActivity
import com.galsatro.applock.ui.intruders.IntrudersAdapter
import com.galsatro.applock.ui.intruders.IntrudersLoader
import com.galsatro.applock.ui.intruders.ItemSource
import com.galsatro.applock.ui.intruders.ViewItem
import nativeads.AdPositioning
import nativeads.AdViewBinder
import nativeads.NativeAdAdapter
import nativeads.NativeAdRenderer
import app.lock.util.FileUtils
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Date

class IntrudersFragment : Fragment() {
    /**
     * Non-null only while in-list ads are enabled; checkAdAdapter creates it, installs it and
     * clears it.
     */
    private var nativeAdAdapter: NativeAdAdapter? = null
    /**
     * Cleared in onDestroyView so refreshEmptyState stops touching a detached view.
     */
    private var emptyLabel: TextView? = null
    private var activity: AppCompatActivity? = null
    /**
     * Created once in onCreate. It is handed to both background tasks, which hold it weakly.
     */
    private var loader: IntrudersLoader? = null
    private var adapter: IntrudersAdapter? = null
    private var refreshLayout: SwipeRefreshLayout? = null

    //This will be set when there's at least one selected item
    private var actionMode: ActionMode? = null
    /**
     * Rebuilt on every onCreateView; its keys are Photo objects kept as Parcelables so the
     * selection can be saved and restored.
     */
    private var selectionTracker: SelectionTracker<ViewItem.Photo>? = null
    private var recyclerView: RecyclerView? = null
    private var searchView: SearchView? = null
    /**
     * Held as one instance so the same object that onCreateView registers can be unregistered in
     * onDestroyView.
     */
    private val dataObserver = SelectionDataObserver()

    /**
     * Keeps the empty-list label in step with the adapter after full reloads, insertions and
     * removals, including filter results.
     */
    private inner class SelectionDataObserver : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            refreshEmptyState()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            refreshEmptyState()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            refreshEmptyState()
        }

        // The label text depends on the search box: an empty query shows the "list empty" text and
        // a non-empty one shows "no matches". The label is hidden whenever the adapter has at
        // least one row.
        private fun refreshEmptyState() {
            if (emptyLabel == null) return

            val isEmpty = adapter!!.itemCount == 0
            if (isEmpty) {
                val queryText = searchView?.query?.toString()
                emptyLabel!!.setText(
                    if (TextUtils.isEmpty(queryText)) R.string.text_intruders_list_empty
                    else R.string.text_intruders_list_no_matches
                )
            }

            emptyLabel!!.visibility = if (isEmpty) View.VISIBLE else View.GONE
        }
    }

    /**
     * Menu for the selection mode. Share and delete act on a copy of the current selection, and
     * select-all marks every photo the adapter holds.
     */
    private inner class ActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.intruders_selected, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.action_share -> sharePhotos(getSelectedPhotos())
                R.id.action_delete -> showRemoveConfirmation(getSelectedPhotos())
                R.id.action_select_all -> {
                    val allItems = adapter!!.getPhotos()
                    selectionTracker!!.setItemsSelected(allItems, true)
                }
            }

            return false
        }

        /**
         * Clearing the selection here makes SelectionObserverImpl run again with nothing selected,
         * which ends up nulling actionMode.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            selectionTracker!!.clearSelection()
        }
    }

    /**
     * Handed to the adapter as its itemSource so that adapter code can reach this fragment through
     * the fragment field.
     */
    inner class ItemActionListener : ItemSource {
        @JvmField val fragment: IntrudersFragment = this@IntrudersFragment
    }

    /**
     * Keeps the action mode in step with the selection. The first selected item starts the mode,
     * later changes only retitle it, and an empty selection finishes it.
     */
    private inner class SelectionObserverImpl :
        SelectionTracker.SelectionObserver<ViewItem.Photo>() {

        override fun onSelectionChanged() {
            if (selectionTracker!!.hasSelection()) {
                if (actionMode == null) {
                    val selectionCount = selectionTracker!!.selection.size()

                    actionMode = activity!!.startSupportActionMode(ActionModeCallback())
                    updateSelectionTitle(selectionCount)

                    // Rebinds every row when the mode starts, so each row is drawn again with the
                    // current selection state.
                    refreshItems()
                } else {
                    updateSelectionTitle(selectionTracker!!.selection.size())
                }
            } else {
                if (actionMode != null) {
                    actionMode!!.finish()
                    actionMode = null

                    // Rebinds every row once more after the mode ends.
                    refreshItems()
                } else {
                    updateSelectionTitle(selectionTracker!!.selection.size())
                }
            }
        }
    }

    /**
     * The loader and adapter are built here rather than in onCreateView, so they survive view
     * teardown and keep their items across view recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = requireActivity() as AppCompatActivity
        loader = IntrudersLoader(activity!!)
        adapter = IntrudersAdapter()
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.intruders, menu)

        val btnSearch = menu.findItem(R.id.search)
        // Kept so that loads and the empty-label logic can read the current query later.
        searchView = btnSearch.actionView as SearchView

        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Every keystroke refilters the adapter. The resulting data change reaches
            // SelectionDataObserver, which updates the empty label.
            override fun onQueryTextChange(newText: String): Boolean {
                adapter!!.filter.filter(newText)
                return false
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_intruders, container, false)
        emptyLabel = root.findViewById(R.id.no_records_label)
        // The local shadows the field until the assignment below stores it.
        val recyclerView: RecyclerView = root.findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(false)
        recyclerView.itemAnimator = DefaultItemAnimator()

        this.recyclerView = recyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)

        refreshLayout = root.findViewById(R.id.puller)
        refreshLayout!!.setColorSchemeColors(ContextCompat.getColor(activity!!, R.color.colorAccent))
        // Pull-to-refresh passes forceSync = true to loadPhotos.
        refreshLayout!!.setOnRefreshListener { loadPhotos(true) }

        // The tracker reads keys and item positions through the adapter's own provider and lookup,
        // so it must be built after the adapter is attached above.
        val builder = SelectionTracker.Builder(
            "intruders",
            recyclerView,
            adapter!!.ItemKeyProviderImpl(),
            adapter!!.DetailsLookup(recyclerView),
            StorageStrategy.createParcelableStorage(ViewItem.Photo::class.java)
        )

        // Returning true consumes the drag gesture that starts a selection.
        builder.withOnDragInitiatedListener { true }
        builder.withSelectionPredicate(SelectionPredicates.createSelectAnything())

        val tracker = builder.build()

        selectionTracker = tracker
        tracker.addObserver(SelectionObserverImpl())

        // Restores the selection written by onSaveInstanceState into this new tracker.
        if (savedInstanceState != null) {
            tracker.onRestoreInstanceState(savedInstanceState)
        }
        // The adapter gets the tracker only after any restore, so rows bound from now on see the
        // restored selection.
        adapter!!.tracker = tracker
        adapter!!.itemSource = ItemActionListener()
        adapter!!.registerAdapterDataObserver(dataObserver)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching releases the RecyclerView's hold on the adapter, which lives on in this
        // fragment beyond the view.
        recyclerView!!.adapter = null
        adapter!!.unregisterAdapterDataObserver(dataObserver)
        emptyLabel = null
    }

    override fun onResume() {
        super.onResume()
        // Runs before loadPhotos so that the adapter chosen for the list (plain or wrapped with
        // ads) is in place before new data arrives.
        checkAdAdapter()
        loadPhotos()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        selectionTracker?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        activity!!.title = activity!!.getString(R.string.title_intruders)
    }

    override fun onStop() {
        super.onStop()

        // Leaving the screen ends the selection mode, and every row is rebound without it.
        finishActionMode()
        adapter!!.notifyItemRangeChanged(0, adapter!!.itemCount, null)
    }

    /**
     * Finishing the mode calls onDestroyActionMode, which clears the selection. Nulling actionMode
     * stops the observer from finishing it a second time.
     */
    private fun finishActionMode() {
        if (actionMode != null) {
            actionMode!!.finish()
            actionMode = null
        }
    }

    /**
     * Deletes the given photo files in the background, then removes each deleted photo from the
     * adapter's items and section rows. Both collaborators are held weakly, so a discarded adapter
     * simply skips the UI update.
     */
    @SuppressLint("StaticFieldLeak")
    internal class DeletePhotosTask(loader: IntrudersLoader, adapter: IntrudersAdapter) :
        AsyncTask<ViewItem.Photo, Void, List<ViewItem.Photo>>() {
        private val loaderRef: WeakReference<IntrudersLoader>
        private val adapterRef: WeakReference<IntrudersAdapter>

        init {
            this.loaderRef = WeakReference(loader)
            this.adapterRef = WeakReference(adapter)
        }

        /**
         * Deletion only runs while the loader can still be reached. A file whose delete() returns
         * false is logged and left out of the result, so its row stays in the list.
         */
        override fun doInBackground(vararg params: ViewItem.Photo): List<ViewItem.Photo> {
            val successItems = ArrayList<ViewItem.Photo>()
            val loader = loaderRef.get()

            if (loader != null) {
                for (item in params) {
                    val file = item.file

                    var success = file.delete()
                    if (!success) {
                        Log.d(IntrudersLoader::class.java.name, "Could not delete:" + file.absolutePath)
                    }

                    if (success) {
                        successItems.add(item)
                    }
                }
            }

            return successItems
        }

        /**
         * Runs on the main thread. Each photo is processed only if it was still in adapter.items,
         * so a photo already removed produces no row notifications.
         */
        override fun onPostExecute(deletedItems: List<ViewItem.Photo>) {
            val adapter = adapterRef.get()

            if (adapter == null) return
            for (deleted in deletedItems) {
                if (adapter.items.remove(deleted)) {
                    // Each group takes one header row followed by its photos; collect the
                    // row of the removed photo and, if its group became empty, of the header
                    val sections = adapter.sections
                    // Slot 0 holds the removed photo's row and slot 1 holds the row of a header
                    // whose group became empty; -1 means nothing was removed in that slot.
                    val removedPositions = intArrayOf(-1, -1)
                    val iterator = sections.groups.entries.iterator()
                    var position = 0
                    // Worked example: with group A = [p1, p2] and group B = [p3], the rows are A
                    // header 0, p1 1, p2 2, B header 3, p3 4. Deleting p3 passes A with position
                    // ending at 3. In B, firstItemPosition is 4 and index is 0, so slot 0 becomes
                    // 4; B is now empty, so slot 1 becomes 4 - 1 = 3.
                    while (iterator.hasNext()) {
                        val firstItemPosition = position + 1
                        val group = iterator.next().value
                        val index = group.indexOf(deleted)
                        if (index >= 0) {
                            group.remove(deleted)
                            // sections.itemCount counts rows: one is dropped per removed photo and one
                            // more per removed header.
                            sections.itemCount--
                            removedPositions[0] = index + firstItemPosition
                        }
                        // The next group's header row sits just after this group's remaining
                        // photos.
                        position = firstItemPosition + group.size
                        if (group.isEmpty()) {
                            iterator.remove()
                            removedPositions[1] = position - 1
                            sections.itemCount--
                        }
                    }
                    // Slot 0 is notified before slot 1. In the example, removing row 4 first and
                    // then row 3 keeps each position valid at the moment it is sent.
                    for (removedPosition in removedPositions) {
                        if (removedPosition >= 0) {
                            adapter.notifyItemRangeRemoved(removedPosition, 1)
                        }
                    }

                    // If a photo viewer is open, it gets the new photo list and rebinds its
                    // current photo.
                    val viewer = adapter.viewer
                    if (viewer != null) {
                        val photos = adapter.getPhotos()
                        viewer.photos = photos
                        viewer.imageViewer?.updateImages(photos)
                        viewer.bindPhoto()
                    }
                }
            }
        }
    }

    /**
     * Reads every intruder photo file into Photo items in the background. On the main thread it
     * then replaces the adapter's items, regroups them into sections and reapplies the query. It
     * also drives the refresh spinner and may show a hint about enabling intruder shots.
     */
    @SuppressLint("StaticFieldLeak")
    internal class LoadPhotosTask(
        loader: IntrudersLoader,
        adapter: IntrudersAdapter,
        callback: FragmentCallback
    ) : AsyncTask<Void, Void, List<ViewItem.Photo>?>() {
        private val loaderRef: WeakReference<IntrudersLoader>

        private val adapterRef: WeakReference<IntrudersAdapter>

        /**
         * Holds a FragmentCallback with a direct reference to the fragment, unlike the two weak
         * references above. The callbacks below cast it back to reach the fragment.
         */
        private val callback: LoadCallback
        /**
         * Set by loadPhotos from the search box; a non-empty value is reapplied as a filter once
         * the load finishes.
         */
        var query: String? = null

        init {
            this.loaderRef = WeakReference(loader)
            this.adapterRef = WeakReference(adapter)
            this.callback = callback
        }

        /**
         * Returns null when the task was cancelled or the loader can no longer be reached;
         * onPostExecute then empties the list.
         */
        override fun doInBackground(vararg params: Void): List<ViewItem.Photo>? {
            if (isCancelled) return null

            val loader = loaderRef.get() ?: return null
            val res = ArrayList<ViewItem.Photo>()
            val context = loader.context

            val intrudersDir = CameraUtils.getIntruderDirectory(
                context
            )
            for (file in IntrudersLoader.listPhotoFiles(
                intrudersDir
            )) {
                val intruderShot: CameraUtils.IntruderShot
                try {
                    val fileName = FileUtils.splitExtension(file.name).name
                    // Files whose base name (without extension) cannot be parsed as an
                    // IntruderShot are skipped without an error.
                    intruderShot = CameraUtils.IntruderShot.parse(fileName)
                } catch (ex: Exception) {
                    continue
                }

                var displayName: String
                var icon: Drawable? = null
                val appName = intruderShot.packageName

                // The app's label and icon are looked up through PackageManager. If the package is
                // not installed, the raw package name is shown and the icon stays null.
                try {
                    val pm = context.packageManager
                    val info = pm.getApplicationInfo(appName, 0)
                    displayName = info.loadLabel(pm).toString()
                    icon = info.loadIcon(pm)
                } catch (_: PackageManager.NameNotFoundException) {
                    displayName = appName
                }

                res.add(
                    ViewItem.Photo(
                        intruderShot.packageName,
                        displayName,
                        icon,
                        Date(intruderShot.timestamp),
                        intruderShot.attempts,
                        file
                    )
                )
            }

            // Sorted by the natural ordering that ViewItem.Photo defines.
            Collections.sort(res)
            return res
        }

        /**
         * Shows the pull-to-refresh spinner for the whole load, including loads started from
         * onResume.
         */
        override fun onPreExecute() {
            (callback as FragmentCallback).fragment.refreshLayout!!.isRefreshing = true
        }

        override fun onPostExecute(res: List<ViewItem.Photo>?) {
            val fragment = (callback as FragmentCallback).fragment

            fragment.refreshLayout!!.isRefreshing = false

            val adapter = adapterRef.get()
            if (adapter != null) {
                val items = adapter.items
                // The item list is replaced, not merged, so a null or empty result leaves the list
                // empty.
                items.clear()
                if (res != null) {
                    if (res.isNotEmpty())
                        items.addAll(res)
                }
                // Sections are rebuilt from the new items before any notification, because the
                // adapter's row count comes from them.
                adapter.sections.groupItems(items)

                // Filtering with the saved query stands in for a plain refresh. Without it, the
                // new data would show unfiltered while the search box still held text.
                if (!TextUtils.isEmpty(query))
                    adapter.filter.filter(query)
                else
                    adapter.notifyDataSetChanged()
            }

            //Suggest enabling the guard camera when the visible list is empty
            if (fragment.isVisible && fragment.adapter!!.itemCount == 0) {
                // The hint is offered only when the front camera is available and the
                // "shotIntruders" preference is false, which is also its default.
                val context: Context = fragment.requireContext()
                val sp = PreferenceManager.getDefaultSharedPreferences(context)
                //Camera is usable and intruder shots are still disabled
                if (CameraUtils.isFrontCameraAvailable(
                        fragment.requireContext()
                    )
                    && !sp.getBoolean("shotIntruders", false)
                ) {
                    val activity = fragment.getActivity()
                    if (activity is MainActivity) {
                        activity.hintManager.appHasEmptyIntrudersSection()
                    }
                }
            }
        }
    }

    /**
     * Asks before deleting. The message gives the count when more than one photo is chosen and
     * uses the singular text otherwise. The warning icon is tinted with the accent colour.
     */
    fun showRemoveConfirmation(photos: MutableList<ViewItem.Photo>) {
        val message = if (photos.size > 1)
            activity!!.getString(R.string.text_remove_entries_confirmation, photos.size)
        else
            activity!!.getString(R.string.text_remove_entry_confirmation)

        AlertDialog.Builder(activity!!)
            .setCancelable(true)
            .setTitle(R.string.text_title_remove_entries)
            .setMessage(message)
            .setIcon(
                ContextCompat.getDrawable(
                    activity!!,
                    R.drawable.ic_warning_black_24dp
                )!!
                    .apply {
                        this.setColorFilter(
                            ContextCompat.getColor(
                                activity!!,
                                R.color.colorAccent
                            ), PorterDuff.Mode.SRC_ATOP
                        )
                    }
            )
            .setPositiveButton(R.string.btn_yes) { _, _ ->
                finishActionMode()

                // The action mode is finished and rows are rebound before the delete task starts.
                // The photos list was copied earlier, so clearing the selection does not change
                // what gets deleted.
                refreshItems()

                DeletePhotosTask(loader!!, adapter!!).execute(*photos.toTypedArray())
            }
            .setNegativeButton(R.string.btn_cancel, null)
            .create()
            .show()
    }

    /**
     * Copies the selection into a new list, so later changes to the selection do not change what
     * share or delete act on.
     */
    private fun getSelectedPhotos() : MutableList<ViewItem.Photo> {
        val photos = ArrayList<ViewItem.Photo>()
        for (item: ViewItem in selectionTracker!!.selection) {
            if (item is ViewItem.Photo) {
                photos.add(item)
            }
        }
        return photos
    }

    /**
     * Wraps the list adapter with native ads only when there is no active subscription and the
     * "inListAd_enabled" remote flag is on; otherwise it restores the plain adapter. Running on
     * each resume lets a new subscription or a flag change take effect when the user returns.
     */
    private fun checkAdAdapter() {
        val hostActivity = getActivity()

        if (!BillingManager.getInstance(hostActivity).hasActiveSubscription()) {
            RemoteConfigs.fetchIfNeeded()
            if (RemoteConfigs.getBoolean("inListAd_enabled")) {
                if (nativeAdAdapter == null) {
                    val positioning = AdPositioning()
                    val fixedPositions = positioning.fixedPositions
                    // Keeps fixedPositions sorted. When 2 is missing, binarySearch returns
                    // -(insertion point) - 1, and inv() turns that back into the insertion point.
                    val insertionIndex = Collections.binarySearch(fixedPositions, 2)
                    if (insertionIndex < 0) {
                        fixedPositions.add(insertionIndex.inv(), 2)
                    }
                    positioning.repeatInterval = 3

                    val binderBuilder = AdViewBinder.Builder(R.layout.cell_native_ad_admob)
                    binderBuilder.iconId = R.id.nad_icon_img
                    binderBuilder.titleId = R.id.nad_title_text
                    binderBuilder.descriptionId = R.id.nad_description_text
                    binderBuilder.ctaId = R.id.nad_cta_text
                    binderBuilder.closeId = R.id.close

                    nativeAdAdapter = NativeAdAdapter(
                        hostActivity,
                        adapter!!,
                        positioning,
                        NativeAdRenderer(AdViewBinder(binderBuilder))
                    )
                    // The ad adapter and its ad loading are created only once. Later resumes just
                    // reattach the existing wrapper.
                    nativeAdAdapter!!.adPlacer.loadAds()
                }
                recyclerView!!.adapter = nativeAdAdapter
                return
            }
        }

        //Attempt to clean up
        val adAdapter = nativeAdAdapter
        if (adAdapter != null) {
            val placer = adAdapter.adPlacer
            placer.removeAds(placer.itemCount)
            placer.adSource.clear()
            nativeAdAdapter = null
        }
        recyclerView!!.adapter = adapter
    }

    /**
     * forceSync is true only for pull-to-refresh. The current search text is captured so the
     * loaded list can be refiltered.
     */
    private fun loadPhotos(forceSync: Boolean = false) {
        val loadTask = LoadPhotosTask(loader!!, adapter!!, FragmentCallback(this))
        loadTask.query = searchView?.query?.toString()
        val nowMsec = System.currentTimeMillis()
        if (forceSync || nowMsec - 0 >= 10 * 1000) {
            loadTask.execute()
        }
    }

    /**
     * Rebinds every current row without changing the data, so each row redraws with the current
     * selection state.
     */
    private fun refreshItems() {
        adapter!!.notifyItemRangeChanged(0, adapter!!.itemCount, null)
    }

    /**
     * A single photo is sent with ACTION_SEND as both the data and the stream; several photos go
     * as a URI list with ACTION_SEND_MULTIPLE. An empty list does nothing.
     */
    fun sharePhotos(photos: List<ViewItem.Photo>) {
        if (photos.isEmpty()) {
            return
        }

        var commonExtension: String? = null
        val intent = Intent()
        val uriList: ArrayList<Uri?>
        val firstUri = FileUtils.getFileUri(activity!!, photos[0].file)

        if (photos.size == 1) {
            uriList = ArrayList()
        } else {
            uriList = ArrayList()
            for (photo in photos) {
                uriList.add(FileUtils.getFileUri(activity!!, photo.file))
            }
        }

        if (photos.size == 1) {
            commonExtension = FileUtils.getExtension(photos[0].file.name)

            intent.action = Intent.ACTION_SEND
            intent.data = firstUri
            intent.putExtra(Intent.EXTRA_STREAM, firstUri)
        } else {
            // Keeps the shared extension only if every photo has it, ignoring case. For example,
            // a.jpg and b.JPG keep "jpg", while a.jpg and b.png clear it.
            commonExtension = FileUtils.getExtension(photos[0].file.name)

            for (photo in photos) {
                if (commonExtension != null
                    && !commonExtension.equals(
                        FileUtils.getExtension(photo.file.name),
                        ignoreCase = true
                    )
                ) {
                    commonExtension = null
                }
            }

            intent.action = (Intent.ACTION_SEND_MULTIPLE)
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
        }

        if (commonExtension != null) {
            commonExtension =
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(commonExtension)
        }
        intent.type = if (commonExtension != null) commonExtension else "image/*"
        // Lets the receiving app read the file URIs it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        try {
            // Any failure to start the chooser is caught, and nothing is shown to the user.
            startActivity(Intent.createChooser(intent, getString(R.string.text_share_menu)))
        } catch (_: Exception) {
        }
    }

    /**
     * Uses the plural text when more than one item is selected and formats the count into it. It
     * does nothing while no action mode exists.
     */
    private fun updateSelectionTitle(selectionCount: Int) {
        actionMode?.title = activity!!.getString(
            if (selectionCount > 1) R.string.text_selected_entries else R.string.text_selected_entry,
            selectionCount
        )
    }

    internal interface LoadCallback {}

    companion object {
        /**
         * Lets LoadPhotosTask reach this fragment for the spinner, the adapter's row count and the
         * hint check.
         */
        internal class FragmentCallback(fragment: IntrudersFragment) : LoadCallback {
            val fragment: IntrudersFragment

            init {
                this.fragment = fragment
            }
        }
    }

}
