/*
 * Implements the outgoing-PUBLISH step builder, with the same four-step required prefix as the
 * incoming event: event_type, session_id, connection_state, client_type. Its final
 * PublishDetailsStep carries qos, topic and error instead of acked. One instance implements every
 * step interface, and each setter returns this typed as the next step. Values reach the inherited
 * put through with* methods under fixed keys. isEnabled and flush delegate to BaseEvent, so
 * emitting the event is left to the base class.
 */
package com.facebook.analytics.structuredlogger.events;

import com.facebook.analytics.structuredlogger.base.BaseEvent;
import com.facebook.analytics.structuredlogger.base.EventLogger;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;

final class MqttUnifiedClientOutgoingPublishLogImpl<T>
    extends BaseEvent
    implements MqttUnifiedClientOutgoingPublishLog,
    MqttUnifiedClientOutgoingPublishLog.ClientTypeStep,
    MqttUnifiedClientOutgoingPublishLog.ConnectionStateStep,
    MqttUnifiedClientOutgoingPublishLog.PublishDetailsStep,
    MqttUnifiedClientOutgoingPublishLog.SessionStep {
  /**
   * Log an event of type 'mqtt_unified_client_outgoing_publish'.
   */
  static MqttUnifiedClientOutgoingPublishLogImpl create(LoggerFactory loggerFactory) {
    // The logger is created eagerly in create, before any field is set. Each create call therefore
    // yields a fresh logger-backed event object.
    EventLogger logger = loggerFactory.createLogger("mqtt_unified_client_outgoing_publish");
    return new MqttUnifiedClientOutgoingPublishLogImpl(logger);
  }

  private MqttUnifiedClientOutgoingPublishLogImpl(EventLogger logger) {
    super(logger);
  }

  @Override
  public boolean isEnabled() {
    return super.isEnabled();
  }

  @Override
  public SessionStep setEventType(String param) {
    return withEventType(param);
  }

  @Override
  public ConnectionStateStep setSessionId(Long param) {
    return withSessionId(param);
  }

  @Override
  public ClientTypeStep setConnectionState(String param) {
    return withConnectionState(param);
  }

  @Override
  public PublishDetailsStep setClientType(String param) {
    // This narrows the next step to PublishDetailsStep, the only step that extends
    // LogEventBuilder. The builder methods cannot be reached before client_type is set.
    return withClientType(param);
  }

  @Override
  public PublishDetailsStep setQos(Long param) {
    // qos, topic and error all return PublishDetailsStep, so none of them is required and their
    // relative order does not matter.
    return withQos(param);
  }

  @Override
  public PublishDetailsStep setTopic(String param) {
    return withTopic(param);
  }

  @Override
  public PublishDetailsStep setError(String param) {
    // An error string goes through the same put path as the other fields; null is passed along
    // rather than skipped.
    return withError(param);
  }

  /**
   * Every with* method returns this after one put call, so the set* overrides above add no state
   * of their own.
   */
  public MqttUnifiedClientOutgoingPublishLogImpl withEventType(String param) {
    put("event_type", param);
    return this;
  }

  public MqttUnifiedClientOutgoingPublishLogImpl withSessionId(Long param) {
    put("session_id", param);
    return this;
  }

  public MqttUnifiedClientOutgoingPublishLogImpl withConnectionState(String param) {
    put("connection_state", param);
    return this;
  }

  public MqttUnifiedClientOutgoingPublishLogImpl withClientType(String param) {
    put("client_type", param);
    return this;
  }

  /**
   * Quality of Service.
   */
  public MqttUnifiedClientOutgoingPublishLogImpl withQos(Long param) {
    put("qos", param);
    return this;
  }

  /**
   * MQTT topic name.
   */
  public MqttUnifiedClientOutgoingPublishLogImpl withTopic(String param) {
    put("topic", param);
    return this;
  }

  /**
   * Error message.
   */
  public MqttUnifiedClientOutgoingPublishLogImpl withError(String param) {
    put("error", param);
    return this;
  }

  @Override
  public void flush() {
    super.flush();
  }
}
