/*
 * Two priorities, and ChannelLoggerFactory treats only HIGH_PRI specially.
 */
package com.facebook.analytics.structuredlogger.base;

/** The priority channel an event is logged on. */
public enum EventChannel {
  NORMAL_PRI,
  HIGH_PRI,
}
