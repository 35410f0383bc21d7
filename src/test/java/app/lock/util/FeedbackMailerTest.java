/*
 * Opens the lock screen's "more" popup, fires its contact item and checks the mail the app hands
 * to the system. That mail is a chooser wrapping an ACTION_SEND of type message/rfc822, whose
 * stream is the FileProvider URI of system_info.txt in the files directory, with read access
 * granted. The file's text and the end of the subject are both matched against the stored userId
 * preference, so the test passes only when both come from that same value.
 */
package app.lock.util;

import static com.galsatro.applock.ui.activities.tutorial.TutorialKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;

import com.galsatro.applock.AppRunner;
import com.galsatro.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

/** Job 14, "contact us": the lock screen's "more" menu builds the mail with the device info attached. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackMailerTest {
    @Test
    public void contactUsBuildsTheMailWithTheDeviceInfoAttached() throws Exception {
        final Application context = RuntimeEnvironment.getApplication();
        storeSetUp("1234", true);
        final AppRunner app = AppRunner.launch();
        tap(app, R.id.more);
        final PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not clicked on screen; its listener is called directly with the contact
        // item, as a tap on that row would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.mi_contact_us));

        final Intent chooser = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // Without this grant the chosen mail app could not open the content URI passed as the
        // attachment.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        final Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        final File file = new File(context.getFilesDir(), "system_info.txt");
        assertEquals(FileProvider.getUriForFile(context, "com.galsatro.applock.provider", file), attachment);
        final String info = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(info, info.contains("AppLock package name: com.galsatro.applock"));
        assertTrue(info, info.contains("UID: " + prefs().getString("userId", "?")));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(prefs().getString("userId", "?")));
    }
}
