package com.facebook.analytics.structuredlogger.events;

import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.base.LogEvent;
import com.facebook.analytics.structuredlogger.base.LogEventBuilder;

/**
 * Logs MQTT client connection events.
 */
public interface MqttUnifiedClientConnectLog extends LogEvent {
  /**
   * Set event_type.  This is the first step in a progressive builder.
   */
  SessionStep setEventType(String eventType);

  /**
   * First step in a progressive, step-builder pattern. This step sets
   * session_id.
   */
  public interface SessionStep {
    /**
     * Set session_id.
     */
    ConnectionStateStep setSessionId(Long sessionId);
  }

  /**
   * Second step in a progressive, step-builder pattern. This step sets
   * connection_state.
   */
  public interface ConnectionStateStep {
    /**
     * Set connection_state.
     */
    ClientTypeStep setConnectionState(String connectionState);
  }

  /**
   * Third step in a progressive, step-builder pattern. This step sets
   * client_type.
   */
  public interface ClientTypeStep {
    /**
     * Set client_type.
     */
    CompletionStep setClientType(String clientType);
  }

  /**
   * Fourth step in a progressive, step-builder pattern. This step sets
   * acked and duration and error.
   */
  public interface CompletionStep
      extends LogEventBuilder<MqttUnifiedClientConnectLog> {
    /**
     * Set acked.
     */
    CompletionStep setAcked(Boolean acked);

    /**
     * Set duration.
     */
    CompletionStep setDuration(Long duration);

    /**
     * Set error.
     */
    CompletionStep setError(String error);

  }

  public static class Factory {
    /**
     * Entry view of the step builder. event_type, session_id, connection_state and client_type
     * must be set in that order. CompletionStep is the only step extending LogEventBuilder, so
     * building is reachable only after those four. acked, duration and error stay optional and
     * order-free.
     */
    public static MqttUnifiedClientConnectLog create(LoggerFactory loggerFactory) {
      return MqttUnifiedClientConnectLogImpl.create(loggerFactory);
    }
  }
}
