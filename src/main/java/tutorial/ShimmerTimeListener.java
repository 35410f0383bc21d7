/*
 * Advances the shimmer from TimeAnimator ticks and asks its view to redraw.
 */
package tutorial;

import android.animation.TimeAnimator;

public final class ShimmerTimeListener implements TimeAnimator.TimeListener {
   public final ShimmerDrawable shimmer;

   public ShimmerTimeListener(ShimmerDrawable shimmer) {
      this.shimmer = shimmer;
   }

   @Override
   public final void onTimeUpdate(TimeAnimator animator, long totalTime, long deltaTime) {
      ShimmerDrawable drawable = this.shimmer;
      // Redraw at most every 50 ms
      if (totalTime - drawable.elapsedTime > 50L) {
         // The gap must exceed 50: after an update at 0 with ticks at 16, 33, 50 and 66 ms, only
         // 66 passes.
         drawable.elapsedTime = totalTime;
         drawable.updateFrame();
         drawable.callback.invalidate();
      }

   }
}
