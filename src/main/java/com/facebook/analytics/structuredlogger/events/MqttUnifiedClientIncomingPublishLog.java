package com.facebook.analytics.structuredlogger.events;

import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.base.LogEvent;
import com.facebook.analytics.structuredlogger.base.LogEventBuilder;

/**
 * Logs incoming MQTT PUBLISH messages.
 */
public interface MqttUnifiedClientIncomingPublishLog extends LogEvent {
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
   * qos and acked and topic.
   */
  public interface PublishDetailsStep
      extends LogEventBuilder<MqttUnifiedClientIncomingPublishLog> {
    /**
     * Set qos.
     */
    PublishDetailsStep setQos(Long qos);

    /**
     * Set acked.
     */
    PublishDetailsStep setAcked(Boolean acked);

    /**
     * Set topic.
     */
    PublishDetailsStep setTopic(String topic);

  }

  public static class Factory {
    /**
     * Same four ordered steps as the connect event, but the final step is PublishDetailsStep,
     * holding qos, acked and topic. Only that step extends LogEventBuilder. qos is a Long, so null
     * is accepted and no range is enforced by the type.
     */
    public static MqttUnifiedClientIncomingPublishLog create(LoggerFactory loggerFactory) {
      return MqttUnifiedClientIncomingPublishLogImpl.create(loggerFactory);
    }
  }
}
