/*
 * Future that is already complete with a fixed value. It cannot be cancelled, always reports done,
 * and get returns the value without blocking. COMPLETED is a shared instance whose value is null.
 */
package com.facebook.rti.mqtt.common.concurrent;

import com.facebook.infer.annotation.Nullsafe;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ImmediateFuture<V> implements Future<V> {
    public static final ImmediateFuture<Void> COMPLETED = new ImmediateFuture<>(null);
    private final V value;

    public ImmediateFuture(V value) {
        this.value = value;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    public boolean isCancelled() {
        return false;
    }

    public boolean isDone() {
        return true;
    }

    public V get() {
        return this.value;
    }

    /**
     * The timeout is ignored because the value is present from construction.
     */
    public V get(long timeout, TimeUnit unit) {
        return get();
    }
}
