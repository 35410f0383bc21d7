/*
 * Runs each submitted command synchronously on the calling thread; execute returns only after the
 * command finishes, and any exception it throws reaches the caller.
 */
package executors;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
   public final int mode;

   public DirectExecutor(int mode) {
      this.mode = mode;
   }

   @Override
   public final void execute(Runnable command) {
      switch (mode) {
         case 0:
            command.run();
            return;
         default:
            command.run();
      }
   }
}
