/*
 * Exposes executors, handlers, loopers and a handler thread to the injector through static
 * provider methods. Each provider ignores its binding id, injector and param arguments and
 * delegates to a helper. The helpers either build a new instance or look up other bindings through
 * InjectorRegistry.getById or Ultralight.get. Several build on one another: queued executors wrap
 * pools from ThreadPoolExecutorFactory, and the UI executors pair the CLOCK binding with a handler
 * binding. The bindings a helper reads must already be resolvable when it runs. Loading the class
 * runs InterfaceChangeTask.initialize once, before any provider is called.
 */
package com.facebook.oxygen.common.executors;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.facebook.common.time.Clock;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectorLike;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.NullableSupplier;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.executors.factory.ThreadPoolExecutorFactory;
import com.facebook.oxygen.common.executors.handler.HandlerListeningScheduledExecutorService;
import com.facebook.oxygen.common.executors.mainthread.InterfaceChangeTask;
import com.facebook.oxygen.common.executors.queued.QueuedExecutor;
import com.facebook.oxygen.common.executors.serial.SerialExecutor;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Provides executors, handlers and loopers for injection.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class ExecutorsModule {
  static {
    InterfaceChangeTask.initialize();
  }

  /**
   * Looks up the DEFAULT_EXECUTOR binding rather than calling createDefaultExecutor directly.
   */
  static public final Executor provideDefaultExecutor(int bindingId, InjectorLike injector, Object param) {
    return ExecutorsModule.getDefaultExecutor();
  }

  static public final Executor provideSerialExecutor(int bindingId, InjectorLike injector, Object param) {
    return ExecutorsModule.getSerialExecutor();
  }

  /**
   * Guava's direct executor service runs each task on the thread that submits it.
   */
  static public final ListeningExecutorService provideDirectExecutor(int bindingId, InjectorLike injector, Object param) {
    return ExecutorsModule.createDirectExecutor();
  }

  static public final ListeningExecutorService provideForegroundExecutor(int bindingId, InjectorLike injector, Object param) {
    return ExecutorsModule.createForegroundExecutor();
  }

  static public final ListeningExecutorService provideBackgroundExecutor(int bindingId, InjectorLike injector, Object param) {
    return ExecutorsModule.createBackgroundExecutor();
  }

  static public final SerialExecutor provideLoggingExecutor(int bindingId, InjectorLike injector, Object param) {
    return ExecutorsModule.createLoggingExecutor();
  }

  static public final ListeningExecutorService provideDefaultExecutorService(int bindingId, InjectorLike injector, Object param) {
    return ExecutorsModule.createDefaultExecutor();
  }

  /**
   * The pool comes from the factory's newNormalExecutor and is named "Shared".
   */
  static public final ThreadPoolExecutor provideSharedThreadPool(int bindingId, InjectorLike injector, Object param) {
    return ExecutorsModule.createSharedThreadPool();
  }

  /**
   * This provider uses the SERIAL_UI_EXECUTOR_HANDLER binding; provideBackgroundHandlerExecutor
   * uses UI_EXECUTOR_HANDLER instead.
   */
  static public final ListeningScheduledExecutorService provideUiExecutor(int bindingId, InjectorLike injector, Object param) {
    return ExecutorsModule.createSerialUiExecutor();
  }

  static public final Handler provideUiHandler(int bindingId, InjectorLike injector, Object param) {
    return ExecutorsModule.createOptionalHandler();
  }

  /**
   * A new LooperProvider is returned each time, and it resolves the looper only when getValue is
   * called.
   */
  static public final NullableSupplier<Looper> provideNonUiLooperProvider(int bindingId, InjectorLike injector, Object param) {
    return new LooperProvider();
  }

  /**
   * The thread is started before it is returned, so its looper can be obtained right away.
   */
  static public final HandlerThread provideNonUiThread(int bindingId, InjectorLike injector, Object param) {
    return ExecutorsModule.createNonUiThread();
  }

  /**
   * Builds on the UI_EXECUTOR_HANDLER handler binding through createUiExecutor.
   */
  static public final ListeningScheduledExecutorService provideBackgroundHandlerExecutor(int bindingId, InjectorLike injector, Object param) {
    return createUiExecutor();
  }

  static public final Handler provideMainHandler(int bindingId, InjectorLike injector, Object param) {
    return ExecutorsModule.createMainHandler();
  }

  static public final Looper provideMainLooper(int bindingId, InjectorLike injector, Object param) {
    return ExecutorsModule.getMainLooper();
  }

  static Looper getMainLooper() {
    return Looper.getMainLooper();
  }

  static Handler createMainHandler() {
    final Looper looper =  (Looper)Ultralight.get(BindingIds.MAIN_LOOPER);
    return new Handler(looper);
  }

  static ListeningScheduledExecutorService createUiExecutor() {
    // The clock binding and the handler together back the scheduled executor.
    final Clock interceptor = (Clock)InjectorRegistry.getById(BindingIds.CLOCK);
    final Handler handler = (Handler)Ultralight.get(BindingIds.UI_EXECUTOR_HANDLER);
    return new HandlerListeningScheduledExecutorService(interceptor, handler);
  }

  static HandlerThread createNonUiThread() {
    final HandlerThread nonUiThread = new HandlerThread("non-ui-handler");
    // HandlerThread.getLooper returns null for a thread that was never started, so start must come
    // first.
    nonUiThread.start();
    return nonUiThread;
  }

  static Looper getNonUiLooper() {
    // getLooper blocks until the thread has prepared its looper.
    return ((HandlerThread) InjectorRegistry.getById(BindingIds.NON_UI_HANDLER_THREAD)).getLooper();
  }

  static Handler createOptionalHandler() {
    final Optional<Looper> looperOptional =  Ultralight.getOptional(BindingIds.OPTIONAL_LOOPER);
    // Guava's Optional.get throws IllegalStateException when absent, so this handler requires an
    // OPTIONAL_LOOPER binding.
    final Looper optionalLooper = looperOptional.get();
    return new Handler(optionalLooper);
  }

  static ListeningScheduledExecutorService createSerialUiExecutor() {
    final Clock interceptor = (Clock)InjectorRegistry.getById(BindingIds.CLOCK);
    final Handler handler = (Handler)Ultralight.get(BindingIds.SERIAL_UI_EXECUTOR_HANDLER);
    return new HandlerListeningScheduledExecutorService(interceptor, handler);
  }

  static ThreadPoolExecutor createSharedThreadPool() {
    return ((ThreadPoolExecutorFactory) InjectorRegistry.getById(BindingIds.THREAD_POOL_EXECUTOR_FACTORY))
            .newNormalExecutor("Shared");
  }

  static ListeningExecutorService createDefaultExecutor() {
    // Runs queued work on the ThreadPoolExecutor bound under SHARED_THREAD_POOL.
    return QueuedExecutor.create("DefaultExecutor", 8, 256, (ThreadPoolExecutor)InjectorRegistry.getById(BindingIds.SHARED_THREAD_POOL));
  }

  static SerialExecutor createLoggingExecutor() {
    Executor executor = (Executor)Ultralight.get(BindingIds.LOGGING_BASE_EXECUTOR);
    return new SerialExecutor(executor);
  }

  static ListeningExecutorService createBackgroundExecutor() {
    ThreadPoolExecutorFactory factory = InjectorRegistry.getById(BindingIds.THREAD_POOL_EXECUTOR_FACTORY);
    // Each call asks the factory for a new background pool named "Shared" and sizes the queue by
    // getBackgroundThreads.
    return QueuedExecutor.create(
                "BackgroundExecutor",
                factory.getBackgroundThreads(),
                256,
                factory.newBackgroundExecutor("Shared"));
  }

  static ListeningExecutorService createForegroundExecutor() {
    // Mirrors createBackgroundExecutor, using the factory's foreground thread count and a new
    // foreground pool.
    ThreadPoolExecutorFactory factory = InjectorRegistry.getById(BindingIds.THREAD_POOL_EXECUTOR_FACTORY);
    return QueuedExecutor.create(
                "ForegroundExecutor",
                factory.getForegroundThreads(),
                256,
            factory.newForegroundExecutor("Shared"));
  }

  static ListeningExecutorService createDirectExecutor() {
    return MoreExecutors.newDirectExecutorService();
  }

  static Executor getSerialExecutor() {
    // Looked up from the registry, not constructed here.
    return InjectorRegistry.getById(BindingIds.SERIAL_EXECUTOR);
  }

  static Executor getDefaultExecutor() {
    return InjectorRegistry.getById(BindingIds.DEFAULT_EXECUTOR);
  }
}
