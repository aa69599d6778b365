/*
 * Future that pairs a Handler, held by HandlerFuture, with a ListenableFutureTask that does the
 * work. run executes the task on whichever thread calls it; when the future is posted to the
 * handler, that thread is the looper thread. delegate and getValue both return the task, so the
 * task supplies the future's result, its cancellation state and its string form. getDelay and
 * compareTo throw, so these futures cannot be ordered by delay.
 */
package com.facebook.rti.mqtt.common.concurrent;

import android.os.Handler;

import com.facebook.infer.annotation.Nullsafe;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ScheduledHandlerFuture<V> extends HandlerFuture<V> implements ListenableScheduledFuture<V>, Runnable {
    /**
     * Created once in the constructor; every run call and every query goes to this same task.
     */
    private final ListenableFutureTask<V> task;

    public ScheduledHandlerFuture(Handler handler, Callable<V> callable) {
        super(handler);
        this.task = ListenableFutureTask.create(callable);
    }

    public ScheduledHandlerFuture(Handler handler, Runnable runnable, V result) {
        super(handler);
        this.task = ListenableFutureTask.create(runnable, result);
    }

    protected Future delegate() {
        return getTask();
    }

    protected ListenableFutureTask<V> getTask() {
        return this.task;
    }

    public long getDelay(TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int compareTo(Delayed o) {
        // Forwards to compareDelay, which throws UnsupportedOperationException.
        return compareDelay(o);
    }

    public int compareDelay(Delayed o) {
        throw new UnsupportedOperationException();
    }

    protected Object getValue() {
        return getTask();
    }

    public void run() {
        // A task that has already run once will not rerun on a second call, because it is a
        // FutureTask.
        getTask().run();
    }
}
