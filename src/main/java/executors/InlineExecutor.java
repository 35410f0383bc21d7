/*
 * Executes each command immediately on the caller's thread instead of handing it off, so the work
 * finishes, or throws to the caller, before execute returns.
 */
package executors;

import java.util.concurrent.Executor;

public final class InlineExecutor implements Executor {
   public final int mode;

   public InlineExecutor(int mode) {
      this.mode = mode;
   }

   @Override
   public final void execute(Runnable command) {
      switch (mode) {
         case 1:
            command.run();
            return;
         default:
            command.run();
      }
   }
}
