/*
 * A checked Throwable subtype that adds nothing beyond its serial version.
 */
package com.facebook.rti.mqtt.credentials.tokenbinding;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class KeyPairInitializationException extends Throwable {

  private static final long serialVersionUID = 1L;
}
