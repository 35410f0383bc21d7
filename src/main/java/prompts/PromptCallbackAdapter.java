/*
 * Ad-owner callback given to InterstitialAdHolder; it only keeps a reference to its manager.
 */
package prompts;

import lockui.InterstitialAdHolder;

public final class PromptCallbackAdapter implements InterstitialAdHolder.AdOwner {
    public final PremiumPromptManager owner;

    public PromptCallbackAdapter(PremiumPromptManager owner) { this.owner = owner; }

}
