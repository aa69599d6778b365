package com.facebook.analytics.structuredlogger.events;

import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.base.LogEvent;
import com.facebook.analytics.structuredlogger.base.LogEventBuilder;

/**
 * Logs outgoing MQTT PUBLISH messages.
 */
public interface MqttUnifiedClientOutgoingPublishLog extends LogEvent {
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
    PublishDetailsStep setClientType(String clientType);
  }

  /**
   * Fourth step in a progressive, step-builder pattern. This step sets
   * qos and topic and error.
   */
  public interface PublishDetailsStep
      extends LogEventBuilder<MqttUnifiedClientOutgoingPublishLog> {
    /**
     * Set qos.
     */
    PublishDetailsStep setQos(Long qos);

    /**
     * Set topic.
     */
    PublishDetailsStep setTopic(String topic);

    /**
     * Set error.
     */
    PublishDetailsStep setError(String error);

  }

  public static class Factory {
    /**
     * Same four ordered steps as the incoming publish event. Here the last step holds qos, topic
     * and error, and there is no acked field. PublishDetailsStep is the only step extending
     * LogEventBuilder, so building needs the four earlier setters first.
     */
    public static MqttUnifiedClientOutgoingPublishLog create(LoggerFactory loggerFactory) {
      return MqttUnifiedClientOutgoingPublishLogImpl.create(loggerFactory);
    }
  }
}
