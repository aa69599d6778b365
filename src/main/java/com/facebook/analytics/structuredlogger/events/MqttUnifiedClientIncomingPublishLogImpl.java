/*
 * Implements the incoming-PUBLISH step builder. One object implements the top interface and all
 * four step interfaces, and each setter returns this as the next step, so event_type, session_id,
 * connection_state and client_type must be set in that order. PublishDetailsStep then accepts qos,
 * acked and topic in any order and exposes the LogEventBuilder methods. Each setter delegates to a
 * with* method that stores the value through the inherited put under its key.
 */
package com.facebook.analytics.structuredlogger.events;

import com.facebook.analytics.structuredlogger.base.BaseEvent;
import com.facebook.analytics.structuredlogger.base.EventLogger;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;

final class MqttUnifiedClientIncomingPublishLogImpl<T>
    extends BaseEvent
    implements MqttUnifiedClientIncomingPublishLog,
    MqttUnifiedClientIncomingPublishLog.ClientTypeStep,
    MqttUnifiedClientIncomingPublishLog.ConnectionStateStep,
    MqttUnifiedClientIncomingPublishLog.PublishDetailsStep,
    MqttUnifiedClientIncomingPublishLog.SessionStep {
  /**
   * Log an event of type 'mqtt_unified_client_incoming_publish'.
   */
  static MqttUnifiedClientIncomingPublishLogImpl create(LoggerFactory loggerFactory) {
    // The string passed here is the event name the factory builds the logger for. The outgoing and
    // connect events use different names with the same field keys.
    EventLogger logger = loggerFactory.createLogger("mqtt_unified_client_incoming_publish");
    return new MqttUnifiedClientIncomingPublishLogImpl(logger);
  }

  private MqttUnifiedClientIncomingPublishLogImpl(EventLogger logger) {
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
    // This returns the open-ended PublishDetailsStep, so this is the final mandatory call in the
    // chain.
    return withClientType(param);
  }

  @Override
  public PublishDetailsStep setQos(Long param) {
    // qos is taken as a boxed Long and stored without any range check. A null or out-of-range
    // number goes to put as is.
    return withQos(param);
  }

  @Override
  public PublishDetailsStep setAcked(Boolean param) {
    // acked is a boxed Boolean, so null can be passed and is handed to put unchanged.
    return withAcked(param);
  }

  @Override
  public PublishDetailsStep setTopic(String param) {
    return withTopic(param);
  }

  /**
   * The with* methods return the concrete class so a setter can return the result directly as any
   * of the step interfaces this class implements.
   */
  public MqttUnifiedClientIncomingPublishLogImpl withEventType(String param) {
    put("event_type", param);
    return this;
  }

  public MqttUnifiedClientIncomingPublishLogImpl withSessionId(Long param) {
    put("session_id", param);
    return this;
  }

  public MqttUnifiedClientIncomingPublishLogImpl withConnectionState(String param) {
    put("connection_state", param);
    return this;
  }

  public MqttUnifiedClientIncomingPublishLogImpl withClientType(String param) {
    put("client_type", param);
    return this;
  }

  /**
   * Quality of Service.
   */
  public MqttUnifiedClientIncomingPublishLogImpl withQos(Long param) {
    put("qos", param);
    return this;
  }

  public MqttUnifiedClientIncomingPublishLogImpl withAcked(Boolean param) {
    put("acked", param);
    return this;
  }

  /**
   * MQTT topic name.
   */
  public MqttUnifiedClientIncomingPublishLogImpl withTopic(String param) {
    put("topic", param);
    return this;
  }

  @Override
  public void flush() {
    super.flush();
  }
}
