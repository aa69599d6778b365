/*
 * Adds no members to ListenableScheduledExecutor; it only names that type.
 */
package com.facebook.rti.mqtt.common.concurrent;

public interface ListenableExecutor extends ListenableScheduledExecutor {}
