/*
 * FutureTask whose completion hook drains a SerialRunner of callbacks.
 */
package com.facebook.rti.mqtt.common.concurrent;

import com.facebook.infer.annotation.Nullsafe;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ListenableFutureTask<V> extends FutureTask<V> implements ListenableFuture<V> {
    /**
     * Each task has its own runner, so draining one task's callbacks never touches another task's.
     */
    private final SerialRunner callbacks = new SerialRunner();

    public static <V> ListenableFutureTask<V> create(Callable<V> callable) {
        // create is the public entry point because the constructors are package-private.
        return new ListenableFutureTask(callable);
    }

    public static <V> ListenableFutureTask<V> create(Runnable runnable, V result) {
        return new ListenableFutureTask(runnable, result);
    }

    ListenableFutureTask(Callable<V> callable) {
        super(callable);
    }

    ListenableFutureTask(Runnable runnable, V result) {
        super(runnable, result);
    }

    /**
     * FutureTask calls done once, whether the task finished normally, threw an exception or was
     * cancelled. Callbacks are drained in each of these cases.
     */
    @Override
    protected void done() {
        this.callbacks.drain();
    }
}
