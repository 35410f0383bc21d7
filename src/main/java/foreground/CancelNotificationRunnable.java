/*
 * Packages a cancel call for one notification id as a Runnable: run passes the stored id to cancel
 * on the service's s member.
 */
package foreground;

import androidx.work.impl.foreground.SystemForegroundService;

public final class CancelNotificationRunnable implements Runnable {
   public final SystemForegroundService service;
   public final int notificationId;

   public CancelNotificationRunnable(SystemForegroundService service, int id) {
      this.service = service;
      this.notificationId = id;
   }

   @Override
   public final void run() {
      this.service.s.cancel(this.notificationId);
   }
}
