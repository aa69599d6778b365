package com.facebook.analytics.structuredlogger.events;

import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.base.LogEvent;
import com.facebook.analytics.structuredlogger.base.LogEventBuilder;

/**
 * Network trace for client mqtt message
 */
public interface MqttClientNetworkTraceLog extends LogEvent {
  /**
   * Set start_service.  This is the first step in a progressive builder.
   */
  EndServiceStep setStartService(int startService);

  /**
   * First step in a progressive, step-builder pattern. This step sets
   * end_service.
   */
  public interface EndServiceStep {
    /**
     * Set end_service.
     */
    TimestampStep setEndService(int endService);
  }

  /**
   * Second step in a progressive, step-builder pattern. This step sets
   * raw_client_ts_ms.
   */
  public interface TimestampStep {
    /**
     * Set raw_client_ts_ms.
     */
    TraceIdentifiersStep setRawClientTsMs(Long rawClientTsMs);
  }

  /**
   * Third step in a progressive, step-builder pattern. This step sets
   * trace_id and edge_id and request_id.
   */
  public interface TraceIdentifiersStep
      extends LogEventBuilder<MqttClientNetworkTraceLog> {
    /**
     * Set trace_id.
     */
    TraceIdentifiersStep setTraceId(String traceId);

    /**
     * Set edge_id.
     */
    TraceIdentifiersStep setEdgeId(String edgeId);

    /**
     * Set request_id.
     */
    TraceIdentifiersStep setRequestId(String requestId);

  }

  public static class Factory {
    /**
     * Entry view of the step builder. start_service, end_service and raw_client_ts_ms must be set
     * in that order. Only then is TraceIdentifiersStep reached, which is the only step extending
     * LogEventBuilder. Its three ids are optional and can be set repeatedly in any order.
     */
    public static MqttClientNetworkTraceLog create(LoggerFactory loggerFactory) {
      return MqttClientNetworkTraceLogImpl.create(loggerFactory);
    }
  }
}
