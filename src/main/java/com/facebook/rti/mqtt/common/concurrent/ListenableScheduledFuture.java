/*
 * Joins ListenableFuture and ScheduledFuture into one type with no added members.
 */
package com.facebook.rti.mqtt.common.concurrent;

import java.util.concurrent.ScheduledFuture;

public interface ListenableScheduledFuture<V> extends ListenableFuture<V>, ScheduledFuture<V> {}
