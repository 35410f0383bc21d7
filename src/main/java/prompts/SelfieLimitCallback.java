/*
 * Camera listener that pairs a manager with a timestamp; the selfie-prompt listeners read both
 * fields from it.
 */
package prompts;

import app.intruder.CameraUtils;

public final class SelfieLimitCallback implements CameraUtils.Listener {
    public final PremiumPromptManager owner;
    public final long timestamp;

    public SelfieLimitCallback(PremiumPromptManager owner, long timestamp) {
        this.owner = owner;
        this.timestamp = timestamp;
    }
}
