/*
 * Looks up a work spec by id and, when it exists and hasConstraints returns true, records it in
 * the dispatcher's t and u and passes the whole of u to v.d.
 */
package foreground;

import androidx.work.impl.foreground.SystemForegroundDispatcher;

import app.work.dao.WorkSpec;
import app.work.dao.WorkSpecIds;

public final class TrackWorkRunnable implements Runnable {
   public final SystemForegroundDispatcher processor;
   public final String workSpecId;

   public TrackWorkRunnable(SystemForegroundDispatcher processor, String id) {
      this.processor = processor;
      this.workSpecId = id;
   }

   @Override
   public final void run() {
      WorkSpec workSpec = this.processor.o.f.c(this.workSpecId);
      if (workSpec != null && workSpec.hasConstraints()) {
         // Holding q makes the put, the add and the v.d call one step for any other code that
         // locks q.
         synchronized (this.processor.q) {
            this.processor.t.put(WorkSpecIds.idOf(workSpec), workSpec);
            this.processor.u.add(workSpec);
            SystemForegroundDispatcher processor = this.processor;
            processor.v.d(processor.u);
         }
      }
   }
}
