package com.facebook.qe.api;

import com.facebook.infer.annotation.Nullsafe;

/**
 * Provides an QE based string.
 */
@Nullsafe(Nullsafe.Mode.RUNTIME)
public interface QeStringSource {
  /** @return The String corresponding to the QE value */
  String getValue();
}
