/*
 * Future type with no added members; it marks a future as listenable.
 */
package com.facebook.rti.mqtt.common.concurrent;

import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V> {}
