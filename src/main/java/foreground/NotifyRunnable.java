/*
 * Wraps a notify call as a Runnable so it can be posted to run later: run hands the stored id and
 * notification to notify on the service's s member.
 */
package foreground;

import android.app.Notification;

import androidx.work.impl.foreground.SystemForegroundService;

public final class NotifyRunnable implements Runnable {
   public final SystemForegroundService service;
   public final int notificationId;
   public final Notification notification;

   public NotifyRunnable(SystemForegroundService service, int id, Notification notification) {
      this.service = service;
      this.notificationId = id;
      this.notification = notification;
   }

   @Override
   public final void run() {
      this.service.s.notify(this.notificationId, this.notification);
   }
}
