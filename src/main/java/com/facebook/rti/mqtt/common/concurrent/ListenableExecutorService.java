/*
 * ExecutorService whose submit overloads hand off to submitListenable, so an implementor supplies
 * the three submitListenable variants.
 */
package com.facebook.rti.mqtt.common.concurrent;

import com.facebook.infer.annotation.Nullsafe;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

@Nullsafe(Nullsafe.Mode.LOCAL)
public interface ListenableExecutorService extends ExecutorService {
  ListenableFuture<?> submitListenable(Runnable runnable);

  <T> ListenableFuture<T> submitListenable(Runnable runnable, T t);

  <T> ListenableFuture<T> submitListenable(Callable<T> callable);

  /**
   * Each default returns the ListenableFuture from submitListenable, typed as a plain Future, so a
   * caller can still cast it back.
   */
  @Override
  public default Future submit(Runnable task) {
    return submitListenable(task);
  }

  @Override
  public default Future submit(Runnable task, Object result) {
    return submitListenable(task, result);
  }

  @Override
  public default Future submit(Callable task) {
    return submitListenable(task);
  }
}
