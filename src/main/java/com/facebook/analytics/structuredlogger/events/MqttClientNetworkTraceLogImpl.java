/*
 * Implements the MQTT network-trace step builder with one object that implements the top interface
 * and all three step interfaces. Each setter returns this, typed as the next step, so the compiler
 * forces start_service, then end_service, then raw_client_ts_ms before the trace identifiers and
 * the LogEventBuilder methods become reachable. Each value goes to the inherited put under a fixed
 * key. Unlike the other fields, the two int fields turn Integer.MIN_VALUE into a null entry.
 */
package com.facebook.analytics.structuredlogger.events;

import com.facebook.analytics.structuredlogger.base.BaseEvent;
import com.facebook.analytics.structuredlogger.base.EventLogger;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;

final class MqttClientNetworkTraceLogImpl<T>
    extends BaseEvent
    implements MqttClientNetworkTraceLog,
    MqttClientNetworkTraceLog.EndServiceStep,
    MqttClientNetworkTraceLog.TraceIdentifiersStep,
    MqttClientNetworkTraceLog.TimestampStep {
  /**
   * Log an event of type 'mqtt_client_network_trace'.
   */
  static MqttClientNetworkTraceLogImpl create(LoggerFactory loggerFactory) {
    // The factory is keyed only by the event name here; unlike the exposure logger, no sampling
    // config is passed.
    EventLogger logger = loggerFactory.createLogger("mqtt_client_network_trace");
    return new MqttClientNetworkTraceLogImpl(logger);
  }

  private MqttClientNetworkTraceLogImpl(EventLogger logger) {
    super(logger);
  }

  @Override
  public boolean isEnabled() {
    return super.isEnabled();
  }

  @Override
  public EndServiceStep setStartService(int param) {
    return withStartService(param);
  }

  @Override
  public TimestampStep setEndService(int param) {
    return withEndService(param);
  }

  @Override
  public TraceIdentifiersStep setRawClientTsMs(Long param) {
    // After this call the caller holds TraceIdentifiersStep, whose setters return the same step.
    // As a result, trace_id, edge_id and request_id are optional and may be set in any order.
    return withRawClientTsMs(param);
  }

  @Override
  public TraceIdentifiersStep setTraceId(String param) {
    return withTraceId(param);
  }

  @Override
  public TraceIdentifiersStep setEdgeId(String param) {
    return withEdgeId(param);
  }

  @Override
  public TraceIdentifiersStep setRequestId(String param) {
    return withRequestId(param);
  }

  /*
   * Integer.MIN_VALUE marks an unset value and is logged as null.
   */
  public MqttClientNetworkTraceLogImpl withStartService(int param) {
    // For example, setStartService(0) or setStartService(-1) store those numbers, but
    // setStartService(Integer.MIN_VALUE) stores null. That means the minimum int itself can never
    // be logged as a value.
    if (param != Integer.MIN_VALUE) {
      put("start_service", param);
    } else {
      // The cast fixes which put overload receives the null, since a primitive int cannot carry
      // it.
      put("start_service", (String) null);
    }
    return this;
  }

  /*
   * Integer.MIN_VALUE marks an unset value and is logged as null.
   */
  public MqttClientNetworkTraceLogImpl withEndService(int param) {
    // This uses the same sentinel rule as start_service: only Integer.MIN_VALUE becomes null for
    // end_service.
    if (param != Integer.MIN_VALUE) {
      put("end_service", param);
    } else {
      put("end_service", (String) null);
    }
    return this;
  }

  public MqttClientNetworkTraceLogImpl withRawClientTsMs(Long param) {
    put("raw_client_ts_ms", param);
    return this;
  }

  public MqttClientNetworkTraceLogImpl withTraceId(String param) {
    put("trace_id", param);
    return this;
  }

  public MqttClientNetworkTraceLogImpl withEdgeId(String param) {
    put("edge_id", param);
    return this;
  }

  public MqttClientNetworkTraceLogImpl withRequestId(String param) {
    put("request_id", param);
    return this;
  }

  @Override
  public void flush() {
    super.flush();
  }
}
