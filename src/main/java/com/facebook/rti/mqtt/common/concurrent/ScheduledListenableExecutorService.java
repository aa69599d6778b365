/*
 * Joins ListenableExecutorService and ScheduledExecutorService into one type with no added
 * members.
 */
package com.facebook.rti.mqtt.common.concurrent;

import java.util.concurrent.ScheduledExecutorService;

public interface ScheduledListenableExecutorService
    extends ListenableExecutorService, ScheduledExecutorService {}
