package headers;

import android.view.View;

import app.intruders.AppsFragment;

/**
 * The close button of a header prompt: takes the prompt's view out of the list and keeps the
 * prompt closed.
 */
public final class HeaderCloseHandler implements View.OnClickListener {
    public final HeaderPrompt prompt;

    public HeaderCloseHandler(HeaderPrompt prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onClick(View view) {
        prompt.closed = true;
        prompt.shown = false;
        // The host is the list header slot of the apps screen, as AppsFragment casts it.
        final AppsFragment.AdListHeader header = (AppsFragment.AdListHeader) prompt.host;
        if (header.headerView != null) {
            header.listView.removeHeaderView(header.headerView);
            header.headerView = null;
        }
    }
}
