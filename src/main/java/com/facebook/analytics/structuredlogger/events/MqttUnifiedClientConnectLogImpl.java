/*
 * Implements the MQTT connect-event step builder as one object that implements every step
 * interface. The setters return this under successive step types, fixing the order event_type,
 * session_id, connection_state, client_type. After that, CompletionStep lets acked, duration and
 * error be set freely before the LogEventBuilder methods. Every setter forwards to a with* method
 * that calls the inherited put with the field's key. isEnabled and flush just delegate to
 * BaseEvent.
 */
package com.facebook.analytics.structuredlogger.events;

import com.facebook.analytics.structuredlogger.base.BaseEvent;
import com.facebook.analytics.structuredlogger.base.EventLogger;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;

final class MqttUnifiedClientConnectLogImpl<T>
    extends BaseEvent
    implements MqttUnifiedClientConnectLog,
    MqttUnifiedClientConnectLog.ClientTypeStep,
    MqttUnifiedClientConnectLog.ConnectionStateStep,
    MqttUnifiedClientConnectLog.CompletionStep,
    MqttUnifiedClientConnectLog.SessionStep {
  /**
   * Log an event of type 'mqtt_unified_client_connect'.
   */
  static MqttUnifiedClientConnectLogImpl create(LoggerFactory loggerFactory) {
    EventLogger logger = loggerFactory.createLogger("mqtt_unified_client_connect");
    return new MqttUnifiedClientConnectLogImpl(logger);
  }

  private MqttUnifiedClientConnectLogImpl(EventLogger logger) {
    super(logger);
  }

  @Override
  public boolean isEnabled() {
    return super.isEnabled();
  }

  @Override
  public SessionStep setEventType(String param) {
    // The declared return type, not the object, enforces the order. The same instance is returned,
    // but callers only see the session_id setter next.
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
  public CompletionStep setClientType(String param) {
    // This is the last required field. From here on, the returned CompletionStep also exposes the
    // LogEventBuilder methods.
    return withClientType(param);
  }

  @Override
  public CompletionStep setAcked(Boolean param) {
    // CompletionStep setters return the same step, so these three fields are optional and can be
    // called repeatedly. Each call passes its value to put again.
    return withAcked(param);
  }

  @Override
  public CompletionStep setDuration(Long param) {
    return withDuration(param);
  }

  @Override
  public CompletionStep setError(String param) {
    return withError(param);
  }

  /**
   * The with* methods are public and return the concrete class, so code in this package could set
   * fields in any order and bypass the step interfaces.
   */
  public MqttUnifiedClientConnectLogImpl withEventType(String param) {
    put("event_type", param);
    return this;
  }

  public MqttUnifiedClientConnectLogImpl withSessionId(Long param) {
    put("session_id", param);
    return this;
  }

  public MqttUnifiedClientConnectLogImpl withConnectionState(String param) {
    put("connection_state", param);
    return this;
  }

  public MqttUnifiedClientConnectLogImpl withClientType(String param) {
    put("client_type", param);
    return this;
  }

  public MqttUnifiedClientConnectLogImpl withAcked(Boolean param) {
    put("acked", param);
    return this;
  }

  public MqttUnifiedClientConnectLogImpl withDuration(Long param) {
    put("duration", param);
    return this;
  }

  /**
   * Error message.
   */
  public MqttUnifiedClientConnectLogImpl withError(String param) {
    put("error", param);
    return this;
  }

  @Override
  public void flush() {
    super.flush();
  }
}
