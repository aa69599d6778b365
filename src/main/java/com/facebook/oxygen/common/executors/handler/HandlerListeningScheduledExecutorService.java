/*
 * Adapts an Android Handler to Guava's listening scheduled executor. Plain work is posted as is.
 * Scheduled work becomes a ScheduledTask, which is both the runnable posted to the Handler and the
 * future returned, and which reposts itself after each run while it repeats. Due times are kept on
 * the injected clock, and only the time left is passed to the Handler.
 */
package com.facebook.oxygen.common.executors.handler;

import android.os.Handler;

import com.facebook.common.time.Clock;
import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.AbstractListeningExecutorService;
import com.google.common.util.concurrent.ListenableScheduledFuture;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs work on a Handler's thread: execute posts it, schedule posts it delayed. Delays are
 * measured on the given clock. The Handler's thread is not owned here, so shutdown is not
 * supported.
 */
public class HandlerListeningScheduledExecutorService extends AbstractListeningExecutorService
    implements ListeningScheduledExecutorService {
  /**
   * Only differences of its readings are used, taken as milliseconds because millisecond delays
   * are added to them.
   */
  private final Clock clock;
  private final Handler handler;

  public HandlerListeningScheduledExecutorService(Clock clock, Handler handler) {
    this.clock = clock;
    this.handler = handler;
  }

  @Override
  public void execute(Runnable command) {
    handler.post(command);
  }

  @Override
  public ListenableScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
    return schedule(Executors.callable(command), delay, unit);
  }

  @Override
  public <V> ListenableScheduledFuture<V> schedule(
      Callable<V> callable, long delay, TimeUnit unit) {
    // toMillis truncates, so a delay of 1500 microseconds waits 1 ms; a period of 0 makes the task
    // run once.
    ScheduledTask<V> task = new ScheduledTask<>(callable, unit.toMillis(delay), 0);
    task.post();
    return task;
  }

  @Override
  public ListenableScheduledFuture<?> scheduleAtFixedRate(
      Runnable command, long initialDelay, long period, TimeUnit unit) {
    ScheduledTask<Object> task =
        new ScheduledTask<>(Executors.callable(command), unit.toMillis(initialDelay),
            unit.toMillis(period));
    task.post();
    return task;
  }

  @Override
  public ListenableScheduledFuture<?> scheduleWithFixedDelay(
      Runnable command, long initialDelay, long delay, TimeUnit unit) {
    ScheduledTask<Object> task =
        new ScheduledTask<>(Executors.callable(command), unit.toMillis(initialDelay),
            -unit.toMillis(delay));
    task.post();
    return task;
  }

  @Override
  public void shutdown() {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<Runnable> shutdownNow() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isShutdown() {
    return false;
  }

  @Override
  public boolean isTerminated() {
    return false;
  }

  @Override
  public boolean awaitTermination(long timeout, TimeUnit unit) {
    throw new UnsupportedOperationException();
  }

  /**
   * One scheduled piece of work. period &gt; 0 repeats at a fixed rate, period &lt; 0 with a fixed
   * delay after each run, 0 runs once.
   */
  private class ScheduledTask<V> extends AbstractFuture<V>
      implements ListenableScheduledFuture<V>, Runnable {
    private final Callable<V> callable;
    private final long period;
    private long dueAtMillis;

    ScheduledTask(Callable<V> callable, long delayMillis, long period) {
      this.callable = callable;
      this.period = period;
      this.dueAtMillis = clock.now() + delayMillis;
    }

    void post() {
      // Passing the time left rather than the first delay means an overdue task (due 1000, now
      // 1200) posts with 0 and runs once the thread is free.
      handler.postDelayed(this, Math.max(0, dueAtMillis - clock.now()));
    }

    @Override
    public void run() {
      // afterDone cannot remove a cancel that lands after the Handler took the message off its
      // queue; this check then keeps the task from running.
      if (isDone()) {
        return;
      }
      try {
        V value = callable.call();
        // Only a one-shot task completes with a value; a repeating one ends by cancellation or by
        // a thrown failure, which also stops the reposts.
        if (period == 0) {
          set(value);
          return;
        }
      } catch (Throwable t) {
        setException(t);
        return;
      }
      // Fixed rate keeps the grid: due 1000 with period 500 gives 1500, even if the run ended at
      // 1200. Fixed delay counts from the end of the run: now 1200 with period -500 gives 1700.
      dueAtMillis = period > 0 ? dueAtMillis + period : clock.now() - period;
      post();
    }

    @Override
    protected void afterDone() {
      // Called on every completion, including a cancel from another thread; it drops any post of
      // this task still waiting.
      handler.removeCallbacks(this);
    }

    @Override
    public long getDelay(TimeUnit unit) {
      return unit.convert(dueAtMillis - clock.now(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed other) {
      return Long.compare(getDelay(TimeUnit.MILLISECONDS), other.getDelay(TimeUnit.MILLISECONDS));
    }
  }
}
