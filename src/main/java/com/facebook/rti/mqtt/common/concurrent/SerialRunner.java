/*
 * Runs queued callbacks, each through its own executor, when drain is called. The running flag is
 * checked and set under the queue's lock, so only one drain call runs the loop and later or
 * concurrent calls return at once.
 */
package com.facebook.rti.mqtt.common.concurrent;

import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.guavalite.base.Objects3;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;

@Nullsafe(Nullsafe.Mode.LOCAL)
public final class SerialRunner {
    private static final String TAG = "a";

    /**
     * Pairs a callback with the executor it must run on.
     */
    private static class Task {
        Runnable runnable;
        Executor executor;

        void execute() {
            try {
                executor.execute(runnable);
            } catch (RuntimeException e) {
                DebugLog.d(TAG, e, "RuntimeException while executing runnable=%s with executor=%s", runnable, executor);
            }
        }
    }

    private final Queue<Task> queue = new LinkedList<>();
    private boolean running = false;

    public void drain() {
        synchronized (queue) {
            // Once running is set, later calls return here without polling the queue.
            if (this.running) {
                return;
            }
            this.running = true;
        }
        // The loop runs outside the lock; it stops once poll has emptied the queue.
        while (!queue.isEmpty()) {
            Objects3.checkNotNull(queue.poll()).execute();
        }
    }
}
