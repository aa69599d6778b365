package com.facebook.mobileidservices.feo2.core.trust;

import com.facebook.infer.annotation.Nullsafe;

/** The key type to use when creating a key holder. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public enum ServerKeyType {
  /** Key for FeO2 traffic. */
  FEO2,
  /** Shared key for application specific data. */
  SHARED,
  /** Key for FeO2 debug traffic. */
  DEBUG
}
