/*
 * Executor that runs work on an Android Handler's thread. Each submit, submitListenable and
 * postListenable call wraps the task in a ScheduledHandlerFuture, which is itself a Runnable, and
 * posts it through execute. The handler then runs it, and running it completes the future. Delayed
 * calls go straight to handler.postDelayed with the delay converted to milliseconds. Shutdown,
 * awaitTermination and fixed-rate or fixed-delay scheduling throw UnsupportedOperationException.
 * No shutdown state is kept, so isShutdown and isTerminated report false.
 */
package com.facebook.rti.mqtt.common.concurrent;

import android.os.Handler;

import com.facebook.infer.annotation.Nullsafe;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class HandlerExecutorService extends AbstractExecutorService implements ListenableExecutor {
    /**
     * Every posted task, immediate or delayed, goes to this handler, so it runs on the handler's
     * looper thread.
     */
    protected final Handler handler;

    /**
     * Adds RunnableFuture to ScheduledHandlerFuture so that newTaskFor can return it;
     * AbstractExecutorService's invokeAll and invokeAny build their tasks through newTaskFor.
     */
    private static class ScheduledTaskFuture<V> extends ScheduledHandlerFuture<V> implements RunnableFuture<V> {
        public ScheduledTaskFuture(Handler handler, Callable<V> callable) {
            super(handler, callable);
        }

        public ScheduledTaskFuture(Handler handler, Runnable runnable, V result) {
            super(handler, runnable, result);
        }
    }

    /**
     * Every submitListenable and submit overload routes to postListenable, so each submitted task
     * is wrapped and posted at once. In the Runnable-with-result form, get returns the given
     * result after the run.
     */
    public ListenableFuture submitListenable(Runnable task) {
        return postListenable(task);
    }

    public ListenableFuture submitListenable(Runnable task, Object result) {
        return postListenable(task, result);
    }

    public ListenableFuture submitListenable(Callable task) {
        return postListenable(task);
    }

    /**
     * Both schedule overloads go through postDelayed and share its millisecond conversion.
     */
    public ScheduledFuture schedule(Runnable command, long delay, TimeUnit unit) {
        return postDelayed(command, delay, unit);
    }

    public ScheduledFuture schedule(Callable callable, long delay, TimeUnit unit) {
        return postDelayed(callable, delay, unit);
    }

    /**
     * These route to postFixedRate and postFixedDelay, both of which throw
     * UnsupportedOperationException.
     */
    public ScheduledFuture scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return postFixedRate(command, initialDelay, period, unit);
    }

    public ScheduledFuture scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return postFixedDelay(command, initialDelay, delay, unit);
    }

    public Future submit(Runnable command) {
        return postListenable(command);
    }

    public Future submit(Runnable task, Object result) {
        return postListenable(task, result);
    }

    public Future submit(Callable task) {
        return postListenable(task);
    }

    public HandlerExecutorService(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return this.handler;
    }

    /**
     * Used by AbstractExecutorService's bulk-invoke paths; the wrapper still runs through execute
     * and so lands on the handler.
     */
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        return new ScheduledTaskFuture(getHandler(), runnable, value);
    }

    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        return new ScheduledTaskFuture(getHandler(), callable);
    }

    /**
     * Every post path builds its wrapper here, so a subclass can override these two factories to
     * change the future type for all submissions.
     */
    protected <T> ScheduledHandlerFuture<T> newListenableTask(Runnable runnable, T value) {
        return new ScheduledHandlerFuture(getHandler(), runnable, value);
    }

    protected <T> ScheduledHandlerFuture<T> newListenableTask(Callable<T> callable) {
        return new ScheduledHandlerFuture(getHandler(), callable);
    }

    public void shutdown() {
        throw new UnsupportedOperationException();
    }

    public List<Runnable> shutdownNow() {
        throw new UnsupportedOperationException();
    }

    public boolean isShutdown() {
        return false;
    }

    public boolean isTerminated() {
        return false;
    }

    public boolean awaitTermination(long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    /**
     * The command is posted as is, whatever its type. For a ScheduledHandlerFuture, the handler's
     * later call to run executes the inner task.
     */
    public void execute(Runnable command) {
        if ((command instanceof Future) && (command instanceof HandlerFuture)) {
        }
        this.handler.post(command);
    }

    public ListenableScheduledFuture<?> postListenable(Runnable command) {
        // Passes null as the result, so get on the returned future yields null once the command
        // has run.
        return postListenable(command, null);
    }

    public <T> ListenableScheduledFuture<T> postListenable(Runnable command, T result) {
        // A null command throws NullPointerException before any wrapper is built or posted.
        if (command != null) {
            ScheduledHandlerFuture<T> future = newListenableTask(command, result);
            execute(future);
            return future;
        }
        throw new NullPointerException();
    }

    public <T> ListenableScheduledFuture<T> postListenable(Callable<T> task) {
        // A null task throws NullPointerException before any wrapper is built or posted.
        if (task != null) {
            ScheduledHandlerFuture<T> future = newListenableTask(task);
            execute(future);
            return future;
        }
        throw new NullPointerException();
    }

    public ListenableScheduledFuture<?> postDelayed(Runnable command, long delay, TimeUnit unit) {
        ScheduledHandlerFuture<?> future = newListenableTask(command, (Object) null);
        // unit.toMillis truncates, so 2 SECONDS becomes 2000 ms and 500 MICROSECONDS becomes 0 ms.
        this.handler.postDelayed(future, unit.toMillis(delay));
        return future;
    }

    public <V> ListenableScheduledFuture<V> postDelayed(Callable<V> callable, long delay, TimeUnit unit) {
        ScheduledHandlerFuture<V> future = newListenableTask(callable);
        // Same millisecond conversion as the Runnable overload.
        this.handler.postDelayed(future, unit.toMillis(delay));
        return future;
    }

    public ListenableScheduledFuture<?> postFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    public ListenableScheduledFuture<?> postFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }
}
