/*
 * Future that forwards every call to whatever delegate() returns, so a subclass only has to supply
 * the wrapped future. Because getValue also returns the delegate, ValueHolder's toString prints
 * the delegate's string.
 */
package com.facebook.rti.mqtt.common.concurrent;

import com.facebook.infer.annotation.Nullsafe;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class ForwardingFuture<V> extends ValueHolder implements Future<V> {

    /**
     * Protected so that only subclasses can create instances.
     */
    protected ForwardingFuture() {
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return delegate().cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return delegate().isCancelled();
    }

    @Override
    public boolean isDone() {
        return delegate().isDone();
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        return delegate().get();
    }

    @Override
    public V get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return delegate().get(timeout, unit);
    }

    @Override
    protected Object getValue() {
        return delegate();
    }

    /**
     * Called again on every forwarded method, so each call sees the current return value; it must
     * not return null, or every forwarded call fails.
     */
    protected abstract Future<V> delegate();
}
