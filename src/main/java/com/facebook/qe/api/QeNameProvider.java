package com.facebook.qe.api;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.infer.annotation.NullsafeStrict;

/** An interface for providing a name for an object. */
@Nullsafe(Nullsafe.Mode.RUNTIME)
@NullsafeStrict
public interface QeNameProvider {
  /** Provides a name for this object. */
  String getName();
}
