/*
 * Reads the processor count once at construction and derives three core pool sizes from it. It
 * then creates executors on demand, each with its own name prefix and thread priority. All three
 * share one shape: unbounded maximum size, a direct hand-off queue, and a 15-second idle timeout
 * for threads above the core size.
 */
package com.facebook.oxygen.common.executors.factory;

import android.annotation.SuppressLint;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Factory for {@link ThreadPoolExecutor} instances whose core sizes depend on the number of
 * available processors.
 *
 * <p>{@link #newForegroundExecutor(String)}, {@link #newNormalExecutor(String)} and {@link
 * #newBackgroundExecutor(String)} create executors whose threads run with foreground, normal and
 * background priority respectively.
 */
@SuppressLint("BadMethodUse-java.util.concurrent.ThreadPoolExecutor._Constructor")
@Nullsafe(Nullsafe.Mode.LOCAL)
public class ThreadPoolExecutorFactory {

  private final int backgroundThreads;
  private final int normalThreads;
  private final int foregroundThreads;

  public static final ThreadPoolExecutorFactory create(
      int ignored, InjectionContext injectionContext, Object injectableContext) {
    return new ThreadPoolExecutorFactory();
  }

  public ThreadPoolExecutorFactory() {
    int processors = Runtime.getRuntime().availableProcessors();

    // With 4 processors this gives background 5, normal 8 and foreground 9. With 1 processor it
    // gives 2, 2 and 3.
    backgroundThreads = Math.max(processors + 1, 2);
    normalThreads = Math.max(processors * 2, 2);
    foregroundThreads = Math.max(processors * 2 + 1, 3);
  }

  public int getBackgroundThreads() {
    return backgroundThreads;
  }

  public int getForegroundThreads() {
    return foregroundThreads;
  }

  public ThreadPoolExecutor newBackgroundExecutor(String name) {
    // SynchronousQueue holds no tasks, so a submission that finds no idle thread starts a new one,
    // up to Integer.MAX_VALUE. Threads are named with the prefix and a counter from 1, as in
    // Bg_io1.
    return new ThreadPoolExecutor(
        backgroundThreads,
        Integer.MAX_VALUE,
        15L,
        TimeUnit.SECONDS,
        new SynchronousQueue<>(),
        new NamedThreadFactory("Bg_" + name, ThreadPriority.BACKGROUND));
  }

  public ThreadPoolExecutor newNormalExecutor(String name) {
    return new ThreadPoolExecutor(
        normalThreads,
        Integer.MAX_VALUE,
        15L,
        TimeUnit.SECONDS,
        new SynchronousQueue<>(),
        new NamedThreadFactory("Norm_" + name, ThreadPriority.NORMAL));
  }

  public ThreadPoolExecutor newForegroundExecutor(String name) {
    return new ThreadPoolExecutor(
        foregroundThreads,
        Integer.MAX_VALUE,
        15L,
        TimeUnit.SECONDS,
        new SynchronousQueue<>(),
        new NamedThreadFactory("Fg_" + name, ThreadPriority.FOREGROUND));
  }
}
