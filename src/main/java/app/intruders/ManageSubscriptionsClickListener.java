package app.intruders;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Opens the store's subscriptions page for this app in any app that handles ACTION_VIEW.
 */
public final class ManageSubscriptionsClickListener implements View.OnClickListener {
    public final Activity activity;

    public ManageSubscriptionsClickListener(final FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/account/subscriptions?package=" + activity.getPackageName()));
        // If no app can open the link the click is ignored, as for the other links.
        try {
            activity.startActivity(intent);
        } catch (final Exception e) {
            // Opening the link is best-effort.
        }
    }
}
