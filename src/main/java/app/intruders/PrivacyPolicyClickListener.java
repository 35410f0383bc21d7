/*
 * Opens the privacy-policy address from the link_pp string resource with an ACTION_VIEW intent
 * started from the fragment.
 */
package app.intruders;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galsatro.applock.R;

public final class PrivacyPolicyClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public PrivacyPolicyClickListener(final SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.link_pp)));
        // If no installed app can handle the link, startActivity throws ActivityNotFoundException,
        // and the catch turns the click into a no-op.
        try {
            fragment.startActivity(intent);
        } catch (final Exception e) {
            // Opening the link is best-effort.
        }
    }
}
