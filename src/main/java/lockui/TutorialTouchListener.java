/*
 * Mirrors a TutorialButton's press state from touches: pressed on ACTION_DOWN, and not pressed for
 * every other action.
 */
package lockui;

import android.view.MotionEvent;
import android.view.View;

import com.galsatro.applock.ui.components.TutorialButton;

public final class TutorialTouchListener implements View.OnTouchListener {
    public final TutorialButton button;

    public TutorialTouchListener(TutorialButton button) {
        this.button = button;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        TutorialButton.applyPressedState(button, event.getAction() == MotionEvent.ACTION_DOWN);
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }
}
