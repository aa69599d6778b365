/*
 * Checked exception that carries an MqttError, returned by getError; the one-argument constructor
 * uses the error's name as the message and sets no cause.
 */
package com.facebook.rti.mqtt.protocol.errors;

import com.facebook.infer.annotation.Nullsafe;

/**
 * {@link java.lang.Exception} wrapper for the {@link MqttError} class.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class MqttException extends Exception {

  private static final long serialVersionUID = 1L;

  private final MqttError mError;

  public MqttException(MqttError error) {
    this(error, error.name(), null);
  }

  public MqttException(MqttError error, String message, Throwable cause) {
    super(message, cause);
    mError = error;
  }

  public MqttError getError() {
    return mError;
  }
}
