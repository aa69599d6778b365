/*
 * execute puts work in the bounded queue. When fewer than maximumWorkers workers are active, it
 * also hands a new runQueued worker to the shared executor, and each worker takes work from the
 * queue until it finds it empty. activeWorkers, shutdown and the queue's emptiness are read and
 * changed under this object's monitor, which awaitTermination also waits on. For example, with 2
 * workers and a queue of 10, two tasks run, ten wait and the next is rejected.
 */
package com.facebook.oxygen.common.executors.queued;

import com.google.common.util.concurrent.AbstractListeningExecutorService;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Queues its work and runs it on a shared executor with at most maximumWorkers tasks of its own
 * at a time, so one user of a shared pool cannot take all its threads. Work beyond the queue's
 * capacity is rejected.
 */
public class QueuedExecutor extends AbstractListeningExecutorService {
  private final String name;
  private final int maximumWorkers;
  private final Executor executor;
  private final BlockingQueue<Runnable> queue;
  private int activeWorkers;
  private boolean shutdown;

  public QueuedExecutor(
      String name, int maximumWorkers, Executor executor, BlockingQueue<Runnable> queue) {
    this.name = name;
    this.maximumWorkers = maximumWorkers;
    this.executor = executor;
    this.queue = queue;
  }

  public static ListeningExecutorService create(
      String name, int maximumWorkers, int queueSize, ThreadPoolExecutor executor) {
    return new QueuedExecutor(
        name, maximumWorkers, executor, new ArrayBlockingQueue<Runnable>(queueSize));
  }

  @Override
  public void execute(Runnable command) {
    synchronized (this) {
      if (shutdown) {
        throw new RejectedExecutionException(name + " is shut down");
      }
      if (!queue.offer(command)) {
        throw new RejectedExecutionException(name + " queue is full");
      }
      // Returning strands nothing: a worker leaves only after finding the queue empty under this
      // same lock, so the command just queued will be taken.
      if (activeWorkers >= maximumWorkers) {
        return;
      }
      activeWorkers++;
    }
    // Called outside the lock, so the monitor is not held while the shared executor accepts or
    // runs the worker.
    startWorker();
  }

  private void startWorker() {
    try {
      executor.execute(this::runQueued);
    } catch (RuntimeException e) {
      synchronized (this) {
        // Gives the slot back when the shared executor rejects the worker; the rejection then
        // reaches the caller of execute.
        activeWorkers--;
      }
      throw e;
    }
  }

  /** One worker: runs queued work until the queue is empty. */
  private void runQueued() {
    while (true) {
      Runnable next;
      synchronized (this) {
        next = queue.poll();
        if (next == null) {
          activeWorkers--;
          notifyAll();
          return;
        }
      }
      try {
        next.run();
      } catch (RuntimeException | Error e) {
        // This worker ends with the failure; another is started at once for what is left.
        boolean restart;
        synchronized (this) {
          // If work remains, the slot passes to a replacement without lowering the count;
          // startWorker lowers it itself if the replacement is rejected.
          restart = !queue.isEmpty();
          if (!restart) {
            activeWorkers--;
            notifyAll();
          }
        }
        if (restart) {
          try {
            startWorker();
          } catch (RuntimeException rejected) {
            e.addSuppressed(rejected);
            synchronized (this) {
              notifyAll();
            }
          }
        }
        throw e;
      }
    }
  }

  @Override
  public synchronized void shutdown() {
    shutdown = true;
  }

  @Override
  public synchronized List<Runnable> shutdownNow() {
    shutdown = true;
    List<Runnable> pending = new ArrayList<>();
    // Only waiting work is taken; running tasks are not interrupted.
    queue.drainTo(pending);
    return pending;
  }

  @Override
  public synchronized boolean isShutdown() {
    return shutdown;
  }

  @Override
  public synchronized boolean isTerminated() {
    return shutdown && activeWorkers == 0 && queue.isEmpty();
  }

  @Override
  public synchronized boolean awaitTermination(long timeout, TimeUnit unit)
      throws InterruptedException {
    long deadline = System.nanoTime() + unit.toNanos(timeout);
    while (!isTerminated()) {
      long remaining = deadline - System.nanoTime();
      if (remaining <= 0) {
        return false;
      }
      // timedWait releases the monitor, which lets workers lower the count and call notifyAll; the
      // loop rechecks after each wakeup.
      TimeUnit.NANOSECONDS.timedWait(this, remaining);
    }
    return true;
  }
}
