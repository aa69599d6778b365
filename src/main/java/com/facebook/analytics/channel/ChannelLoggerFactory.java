/*
 * Adapts the structured-logger factory to Analytics2Logger. Each createLogger call starts one
 * event and wraps it in a ChannelEventLogger, whose log overloads write typed params or nested
 * maps into that event and whose flush ends it. Callers put their fields and then flush once.
 * isEnabled reports whether the event is sampled, and writes to an unsampled event are discarded
 * by Event.
 */
package com.facebook.analytics.channel;

import com.facebook.analytics.structuredlogger.base.EventChannel;
import com.facebook.analytics.structuredlogger.base.EventLogger;
import com.facebook.analytics.structuredlogger.base.EventPayload;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics2.fabric.handler.EventLogType;
import com.facebook.analytics2.logger.Analytics2Logger;
import com.facebook.analytics2.logger.Event;
import com.facebook.crudolib.params.ParamsMap;

import java.util.Map;

/**
 * Logs structured events through the analytics logger: each event logger logs one client event
 * named after its module, on the channel's priority, and sends it on flush.
 */
public class ChannelLoggerFactory implements LoggerFactory<AnalyticsChannel> {
  private final Analytics2Logger logger;

  public ChannelLoggerFactory(Analytics2Logger logger) {
    this.logger = logger;
  }

  @Override
  public EventLogger createLogger(String moduleName, AnalyticsChannel channel) {
    Event event = logger.logEvent(moduleName, EventLogType.CLIENT_EVENT, false);
    // A null channel and DEFAULT both leave the event at normal priority, because only HIGH_PRI
    // sets the flag.
    if (channel != null && channel.channel == EventChannel.HIGH_PRI) {
      event.setHighPriority(true);
    }
    return new ChannelEventLogger(event);
  }

  @Override
  public EventLogger createLogger(String moduleName) {
    return createLogger(moduleName, AnalyticsChannel.DEFAULT);
  }

  /** Puts the structured event's fields on its analytics event; nested maps become params maps. */
  private static final class ChannelEventLogger implements EventLogger<Object> {
    private final Event event;

    ChannelEventLogger(Event event) {
      this.event = event;
    }

    @Override
    public void log(String key, EventPayload value) {
      // Writes to getEvent() directly because a converted map is neither a String, a Number nor a
      // Boolean, which are the only types putParam takes. A null payload stores null under the
      // key.
      event.getEvent().put(key, value != null ? toParams(value.toMap()) : null);
    }

    @Override
    public void log(String key, Long value) {
      // Long here, and Integer below, both bind to the Number overload of putParam.
      event.putParam(key, value);
    }

    @Override
    public void log(String key, String value) {
      event.putParam(key, value);
    }

    @Override
    public void log(String key, Integer value) {
      event.putParam(key, value);
    }

    @Override
    public void log(String key, Boolean value) {
      event.putParam(key, value);
    }

    @Override
    public void log(String key, Map value) {
      event.getEvent().put(key, value != null ? toParams(value) : null);
    }

    @Override
    public boolean isEnabled() {
      // Returns false for the logger's dropped event, which lets callers skip building fields that
      // would be discarded.
      return event.isSampled();
    }

    @Override
    public void flush() {
      // Must be the last call on this logger: end() clears the event's maps and releases the event
      // to the pool.
      event.end();
    }

    private static ParamsMap toParams(Map<?, ?> map) {
      ParamsMap params = new ParamsMap();
      for (Map.Entry<?, ?> entry : map.entrySet()) {
        Object value = entry.getValue();
        // Example: {1={a=2}} becomes a ParamsMap whose key "1" holds a ParamsMap {a=2}. Keys pass
        // through String.valueOf, so a null key becomes "null".
        params.put(String.valueOf(entry.getKey()), value instanceof Map ? toParams((Map<?, ?>) value) : value);
      }
      return params;
    }
  }
}
