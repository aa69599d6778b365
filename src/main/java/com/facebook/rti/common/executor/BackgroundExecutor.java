/*
 * Wraps a single-thread executor whose worker is a named daemon thread, so posted tasks run one
 * after another in submission order.
 */
package com.facebook.rti.common.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One named background thread that runs posted work in order. */
public final class BackgroundExecutor implements Executor {
  private final ExecutorService executor;

  private BackgroundExecutor(ExecutorService executor) {
    this.executor = executor;
  }

  public static BackgroundExecutor create(final String name) {
    return new BackgroundExecutor(
        Executors.newSingleThreadExecutor(
            runnable -> {
              Thread thread = new Thread(runnable, name);
              // As a daemon, an idle or busy worker never keeps the JVM from exiting.
              thread.setDaemon(true);
              return thread;
            }));
  }

  @Override
  public void execute(Runnable command) {
    executor.execute(command);
  }
}
