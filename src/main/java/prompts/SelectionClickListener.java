/*
 * Click handler that writes the clicked index into the given AtomicInteger, replacing any earlier
 * choice; SnoozeClickListener reads such an AtomicInteger to pick a duration.
 */
package prompts;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class SelectionClickListener implements DialogInterface.OnClickListener {
    public final AtomicInteger selection;

    public SelectionClickListener(AtomicInteger selection) {
        this.selection = selection;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        selection.set(which);
    }
}
