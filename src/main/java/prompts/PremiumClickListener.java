/*
 * Click handler that ignores which button fired and calls AppLockLauncher.launch with the stored
 * context and mode 1; AppLimitDialog uses it for its premium button.
 */
package prompts;

import android.content.Context;
import android.content.DialogInterface;

import launcher.AppLockLauncher;

public final class PremiumClickListener implements DialogInterface.OnClickListener {
	public final Context context;

	public PremiumClickListener(Context context) { this.context = context; }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppLockLauncher.launch(context, 1);
	}
}
