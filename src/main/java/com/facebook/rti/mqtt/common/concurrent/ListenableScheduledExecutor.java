/*
 * Executor contract in which every submission funnels into the seven post methods declared here:
 * three postListenable overloads, two postDelayed overloads, postFixedRate and postFixedDelay.
 * Default methods map submitListenable, submit, schedule, scheduleAtFixedRate and
 * scheduleWithFixedDelay onto them. An implementor therefore writes only the post methods plus
 * ExecutorService's lifecycle methods and execute.
 */
package com.facebook.rti.mqtt.common.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public interface ListenableScheduledExecutor extends ScheduledListenableExecutorService {
  <T> ListenableScheduledFuture<T> postListenable(Runnable runnable, T t);

  <T> ListenableScheduledFuture<T> postListenable(Callable<T> callable);

  ListenableScheduledFuture<?> postListenable(Runnable runnable);

  /**
   * These defaults replace the submit-to-submitListenable chain of ListenableExecutorService, so
   * submitListenable lands directly in postListenable.
   */
  @Override
  public default ListenableFuture submitListenable(Runnable command) {
    return postListenable(command);
  }

  @Override
  public default ListenableFuture submitListenable(Runnable task, Object result) {
    return postListenable(task, result);
  }

  @Override
  public default ListenableFuture submitListenable(Callable task) {
    return postListenable(task);
  }

  /**
   * schedule narrows postDelayed's result to a plain ScheduledFuture, which
   * ListenableScheduledFuture extends.
   */
  @Override
  public default ScheduledFuture schedule(Runnable command, long delay, TimeUnit unit) {
    return postDelayed(command, delay, unit);
  }

  @Override
  public default ScheduledFuture schedule(Callable callable, long delay, TimeUnit unit) {
    return postDelayed(callable, delay, unit);
  }

  /**
   * Fixed-rate and fixed-delay scheduling depend entirely on postFixedRate and postFixedDelay; the
   * defaults pass their arguments in the same order.
   */
  @Override
  public default ScheduledFuture scheduleAtFixedRate(
      Runnable command,
      long initialDelay,
      long period,
      TimeUnit unit) {
    return postFixedRate(command, initialDelay, period, unit);
  }

  @Override
  public default ScheduledFuture scheduleWithFixedDelay(
      Runnable command,
      long initialDelay,
      long delay,
      TimeUnit unit) {
    return postFixedDelay(command, initialDelay, delay, unit);
  }

  <V> ListenableScheduledFuture<V> postDelayed(Callable<V> callable, long delay, TimeUnit unit);

  ListenableScheduledFuture<?> postFixedRate(
      Runnable command,
      long initialDelay,
      long period,
      TimeUnit unit);

  ListenableScheduledFuture<?> postFixedDelay(
      Runnable command,
      long initialDelay,
      long delay,
      TimeUnit unit);

  /**
   * These override submit again so that it calls postListenable directly instead of going through
   * submitListenable.
   */
  @Override
  public default Future submit(Runnable command) {
    return postListenable(command);
  }

  @Override
  public default Future submit(Runnable task, Object result) {
    return postListenable(task, result);
  }

  @Override
  public default Future submit(Callable task) {
    return postListenable(task);
  }

  ListenableScheduledFuture<?> postDelayed(Runnable command, long delay, TimeUnit unit);
}
