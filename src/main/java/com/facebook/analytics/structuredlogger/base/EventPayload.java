/*
 * ChannelEventLogger logs the result of toMap() as a nested params map.
 */
package com.facebook.analytics.structuredlogger.base;

import java.util.Map;

/** A group of fields logged as one nested value; MapEvent keeps them in a map. */
public interface EventPayload {
  Map toMap();
}
