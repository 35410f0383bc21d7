/*
 * Robolectric tests that drive the Intruders screen of the unlocked app and check what it lists,
 * filters, shares and deletes. Each test first calls open(), which writes photo files through
 * IntruderFixture, starts the app unlocked, opens the screen from the drawer menu and sets the
 * runner, activity and photo fields the rest of the test uses. The list is read back as text by
 * rows() and texts() and compared with strings that day() and row() build in the default locale's
 * formats, so the expectations do not depend on the device locale. Gestures go through touch() and
 * the spinner, and shares are checked against the content provider by assertSharedFile().
 */
package app.intruders;

import static app.intruder.IntruderFixture.await;
import static app.intruder.IntruderFixture.idle;
import static app.intruder.IntruderFixture.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Insets;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galsatro.applock.AppRunner;
import com.galsatro.applock.R;
import com.galsatro.applock.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.intruder.IntruderFixture;

/** Job 10: the Intruders screen, opened from the drawer of the unlocked app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class IntrudersFragmentTest {
    /**
     * Rows for OWN are expected to show the app's label from label(), while rows for GONE show the
     * package string itself, as the expected rows in every test assume.
     */
    private static final String OWN = "com.galsatro.applock";
    private static final String GONE = "com.example.gone";

    /**
     * Set by open(); null until a test calls it, so no helper here may run before open().
     */
    private AppRunner runner;
    private MainActivity activity;
    private File today1;
    private File today2;
    private File yesterday;

    /** Three photos over two days, a file that is no photo of the camera task and one that is no JPEG; then the screen. */
    private IntrudersFragment open(boolean shotIntruders, boolean photos) throws Exception {
        // The flag sets whether intruder selfies are on; the empty-list test passes false so that
        // the offer to turn them on can appear.
        IntruderFixture.prepare(shotIntruders);
        if (photos) {
            // The stamp is parsed as yyyyMMdd-HHmmss by row() and day(), and the last argument is
            // the attempt count shown as "Attempts: n". Two photos on one day and one on the day
            // before give two day headers and five rows in all.
            today1 = photo("20240102-093000", OWN, 3);
            today2 = photo("20240102-081500", GONE, 1);
            yesterday = photo("20240101-200000", OWN, 1);
            // Neither file may be listed: the expected list holds only the three photo rows and
            // their two headers.
            Files.write(new File(IntruderFixture.intrudersDir(), "notes.jpg").toPath(), new byte[1]);
            Files.write(new File(IntruderFixture.intrudersDir(), "20240101-200000_x_1.txt").toPath(), new byte[1]);
        }
        runner = IntruderFixture.startUnlocked();
        activity = (MainActivity) runner.activity();
        // Runs the drawer item directly, so no drawer has to be opened or drawn.
        activity.navigationView.getMenu().performIdentifierAction(R.id.mi_intruders, 0);
        idle(100);
        final IntrudersFragment fragment = (IntrudersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The refresher spins while the first load runs; waiting for it to stop means the list
        // holds the loaded photos.
        await(() -> fragment.isResumed() && !refresher().isRefreshing());
        idle(100);
        return fragment;
    }

    private androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresher() {
        return activity.findViewById(R.id.puller);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    /** The rows on screen, each as its texts joined by "|". */
    private List<String> rows() {
        // Waits for item animations to end first, else a row being removed would still be a child
        // and be counted.
        settle();
        final List<String> rows = new ArrayList<>();
        // Only attached children are read, so every row must be laid out; the 1000 dp screen
        // height set on the class leaves room for all of them.
        for (int i = 0; i < list().getChildCount(); i++)
            rows.add(texts(list().getChildAt(i)));
        return rows;
    }

    /**
     * Depth-first: a TextView gives its whole text, a ViewGroup joins its children's non-empty
     * texts with "|", any other view gives "". A header gives just its date, and a photo row gives
     * "label|time|Attempts: 3". Skipping empty texts keeps image views from adding stray
     * separators.
     */
    private static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        final List<String> texts = new ArrayList<>();
        // The instanceof check sits in the loop condition, so a view that is no group skips the
        // loop and yields "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final String t = texts(((ViewGroup) view).getChildAt(i));
            if (!t.isEmpty())
                texts.add(t);
        }
        return String.join("|", texts);
    }

    private static String row(String label, String time, int attempts) throws Exception {
        // Parses the same stamp the file name carries and formats it as a short time in the
        // default locale. For example, stamp 093000 becomes "9:30 AM" in a US locale, giving
        // "label|9:30 AM|Attempts: 3".
        return label + "|" + DateFormat.getTimeInstance(DateFormat.SHORT).format(new SimpleDateFormat("yyyyMMdd-HHmmss").parse(time))
                + "|Attempts: " + attempts;
    }

    private static String day(String date) throws Exception {
        // Header text: the day in the default locale's medium date format.
        return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyyMMdd").parse(date));
    }

    private String label() {
        return activity.getString(R.string.app_name);
    }

    @Test
    public void photosAreGroupedByDaySearchedAndRefreshed() throws Exception {
        open(true, true);
        // Newest day comes first and, within a day, the later time comes first, so 09:30 precedes
        // 08:15.
        assertEquals(Arrays.asList(day("20240102"), row(label(), "20240102-093000", 3), row(GONE, "20240102-081500", 1),
                day("20240101"), row(label(), "20240101-200000", 1)), rows());

        final SearchView search = (SearchView) activity.toolbar.getMenu().findItem(R.id.search).getActionView();
        // The filter follows the typed text without a submit. "gone" matches only GONE's package,
        // which leaves its day header and its single row: two children.
        search.setQuery("gone", false);
        await(() -> list().getChildCount() == 2);
        assertEquals(Arrays.asList(day("20240102"), row(GONE, "20240102-081500", 1)), rows());
        search.setQuery("nothing like it", false);
        await(() -> list().getChildCount() == 0);
        // A search without matches shows a message of its own, not the empty-list text.
        assertEquals(activity.getString(R.string.text_intruders_list_no_matches),
                ((TextView) activity.findViewById(R.id.no_records_label)).getText().toString());
        search.setQuery("", false);
        // Clearing the query brings back all five rows.
        await(() -> list().getChildCount() == 5);

        // Pull to refresh: a drag down the list reloads the photo files.
        photo("20240103-070000", GONE, 2);
        final long t = SystemClock.uptimeMillis();
        // A down near the top of the list, moves in 30 px steps, then an up: a drag of 890 px, far
        // past the distance SwipeRefreshLayout needs to start a refresh.
        refresher().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 900; y += 30)
            refresher().dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        refresher().dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        // The spinner reports the refresh when its view's animation ends, in a frame that Robolectric never
        // draws: the test ends it.
        final Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Only children that still carry an animation get the call; the others are left alone.
        for (int i = 0; i < refresher().getChildCount(); i++)
            if (refresher().getChildAt(i).getAnimation() != null)
                animationEnd.invoke(refresher().getChildAt(i));
        // Seven items: the earlier five plus a new day header and its row.
        await(() -> list().getAdapter().getItemCount() == 7);
        // The newer day sorts above the others, so its header and row come first.
        assertEquals(Arrays.asList(day("20240103"), row(GONE, "20240103-070000", 2)), rows().subList(0, 2));
    }

    @Test
    public void emptyListSaysSoAndOffersToTurnSelfiesOnOnlyOnceLoaded() throws Exception {
        open(false, true);
        // Selfies are off, but photos are listed: no hint.
        assertFalse(hintShown());
        // Empties the folder behind the loaded list; the pause and resume that follow must make
        // the screen load again.
        for (File file : IntruderFixture.intrudersDir().listFiles())
            assertTrue(file.delete());
        runner.front.pause().resume();
        // A count of zero alone could be read before the reload ends; the spinner must also have
        // stopped.
        await(() -> list().getAdapter().getItemCount() == 0 && !refresher().isRefreshing());
        final TextView empty = activity.findViewById(R.id.no_records_label);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.text_intruders_list_empty), empty.getText().toString());
        // The offer appears only after a load found nothing, not while photos were listed.
        assertTrue(hintShown());
    }

    /**
     * Looks through every dialog shown so far and counts only one still showing whose message
     * equals the hint text; contentEquals compares against the CharSequence, so styled text also
     * matches.
     */
    private boolean hintShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && activity.getString(R.string.msg_enable_intruder_selfies).contentEquals(
                    ((TextView) dialog.findViewById(android.R.id.message)).getText()))
                return true;
        return false;
    }

    @Test
    public void selectedPhotosAreSharedThroughTheProviderAndDeletedAfterConfirmation() throws Exception {
        final IntrudersFragment fragment = open(true, true);
        // A long press selects a photo; then a tap adds another.
        touch(1, 1000);
        touch(4, 0);
        final ActionMode mode = actionMode(fragment);
        assertEquals("2 selected", mode.getTitle().toString());

        // Sharing wraps one ACTION_SEND_MULTIPLE in a chooser and grants read access to the URIs
        // it carries.
        mode.getMenu().performIdentifierAction(R.id.action_share, 0);
        final Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        final List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // The URIs follow list order: today1 first, then yesterday.
        assertSharedFile(uris.get(0), today1);
        assertSharedFile(uris.get(1), yesterday);

        mode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        // Select all picks the three photos and no headers.
        assertEquals("3 selected", mode.getTitle().toString());
        // Only yesterday's photo stays selected: deleting it takes its day's header too.
        touch(1, 0);
        touch(2, 0);
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.text_remove_entry_confirmation),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three children remain: today's header and its two rows, since yesterday's header goes
        // with its only photo.
        await(() -> !yesterday.exists() && list().getChildCount() == 3);
        assertEquals(Arrays.asList(day("20240102"), row(label(), "20240102-093000", 3), row(GONE, "20240102-081500", 1)), rows());
        assertTrue(today1.exists() && today2.exists());
        // Finishing the delete must also end selection mode, which leaves the fragment's
        // actionMode field null.
        assertEquals(null, actionMode(fragment));
    }

    @Test
    public void viewerShowsSwipesSharesAndDeletesTheCurrentPhoto() throws Exception {
        open(true, true);
        settle();
        // Child 0 is the day header, so child 1 is today1's row.
        list().getChildAt(1).performClick();
        idle(100);
        final Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        // The root of the dialog's window, used later to reach the pager.
        final View overlay = viewer.findViewById(R.id.app_info).getRootView();
        assertEquals(label(), text(viewer, R.id.app_info));
        assertEquals("Attempts: 3", text(viewer, R.id.attempts));
        // Insets arriving again leave the overlay's top padding as the first time.
        final View photoOverlay = (View) viewer.findViewById(R.id.close_btn).getParent().getParent();
        // With a 24 px top inset, a listener that added the inset to the current padding would end
        // 48 px above the base after the second pass instead of 24; the check catches that.
        final WindowInsets insets = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build();
        photoOverlay.dispatchApplyWindowInsets(insets);
        final int top = photoOverlay.getPaddingTop();
        photoOverlay.dispatchApplyWindowInsets(insets);
        assertEquals(top, photoOverlay.getPaddingTop());

        // A swipe to the next photo shows its app, time and attempts.
        final ViewPager pager = (ViewPager) ((ViewGroup) ((ViewGroup) overlay.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Pager pages hold only photos, so page 1 is today2, the GONE photo.
        pager.setCurrentItem(1);
        idle(100);
        assertEquals(GONE, text(viewer, R.id.app_info));
        // Unlike the list, which shows only the time, the viewer shows the full date and time.
        assertEquals(DateFormat.getDateTimeInstance().format(new SimpleDateFormat("yyyyMMdd-HHmmss").parse("20240102-081500")),
                text(viewer, R.id.time));

        // A single share is a plain ACTION_SEND with one stream URI.
        viewer.findViewById(R.id.share_btn).performClick();
        final Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertSharedFile(send.getParcelableExtra(Intent.EXTRA_STREAM), today2);

        viewer.findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !today2.exists());
        idle(100);
        assertTrue(today1.exists() && yesterday.exists());
        // Two pages remain, and the viewer now shows what moved into page 1: yesterday, with the
        // app's label and one attempt.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(label(), text(viewer, R.id.app_info));
        assertEquals("Attempts: 1", text(viewer, R.id.attempts));
        // The list behind the viewer drops the deleted row as well.
        assertEquals(Arrays.asList(day("20240102"), row(label(), "20240102-093000", 3), day("20240101"),
                row(label(), "20240101-200000", 1)), rows());

        viewer.findViewById(R.id.close_btn).performClick();
        idle(100);
        assertFalse(viewer.isShowing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void settle() {
        // Idles at least once in 100 ms steps until the RecyclerView reports no running item
        // animation.
        do idle(100); while (list().isAnimating());
    }

    /** A finger on the row at position for holdMs: a long press past the system's timeout, else a tap. */
    private void touch(int position, long holdMs) {
        settle();
        // Returns a holder only for a laid-out position, so the row must be on screen.
        final View view = list().findViewHolderForAdapterPosition(position).itemView;
        // getX and getY are relative to the list, so the centre point lands on the row when the
        // events go to the list.
        final float x = view.getX() + view.getWidth() / 2f;
        final float y = view.getY() + view.getHeight() / 2f;
        final long t = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the clock by holdMs lets the long-press timeout fire for 1000 ms; with 0 the
        // up arrives at once and counts as a tap.
        idle(holdMs);
        // The up keeps the down time t so both events belong to one gesture.
        list().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click and selection updates that were posted run before the caller checks them.
        idle(400);
    }

    /**
     * Reads the fragment's private actionMode field, which is expected to be null when no
     * selection mode is active.
     */
    private static ActionMode actionMode(IntrudersFragment fragment) throws ReflectiveOperationException {
        final Field field = IntrudersFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(fragment);
    }

    /** The provider serves file under uri. */
    private static void assertSharedFile(Uri uri, File file) {
        assertEquals("com.galsatro.applock.provider", uri.getAuthority());
        // The provider's DISPLAY_NAME and SIZE for the URI must match the file's name and length,
        // tying the URI to that exact file.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(file.getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
