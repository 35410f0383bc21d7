package headers;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * A prompt shown as the header of a list. The list's screen asks shouldShow() while it is hidden
 * and shouldHide() while it is shown, and puts the view of createView() in its host.
 */
public abstract class HeaderPrompt {
    /**
     * The place that holds the prompt's view.
     */
    public interface Host {}

    public final Activity activity;
    public final Host host;
    public boolean shown = false;
    /**
     * Set by the close button; the prompt then stays away for the life of its screen.
     */
    public boolean closed = false;

    public HeaderPrompt(Activity activity, Host host) {
        this.activity = activity;
        this.host = host;
    }

    public abstract boolean shouldShow();

    public abstract boolean shouldHide();

    public abstract FrameLayout createView(HeaderCloseHandler closeHandler);
}
