/*
 * Defines the attribute named "__caller", whose read completes at once with the same constant
 * bytes, whatever the context, info or deadline. Calling unwrap pairs this attribute with a guard
 * for the implicit caller permission, inside a TrustCheckedAttribute.
 */
package com.facebook.mobileidservices.feo2.core.cache;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.attribute.Attribute;
import com.facebook.mobileidservices.feo2.core.attribute.AbstractAttribute;
import com.facebook.mobileidservices.feo2.core.attribute.AttributeVerifierProtection;
import com.facebook.mobileidservices.feo2.core.attribute.TrustCheckedAttribute;
import com.facebook.mobileidservices.feo2.core.trust.TrustedCallerGuard;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Attribute for the implicit caller. Reading it returns a fixed byte string.
 *
 * <p>The wrapped form obtained with unwrap() checks the caller against the implicit caller
 * permission before reading.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class CallerAttribute extends AbstractAttribute {

  private static final byte[] PAYLOAD =
      new byte[] {
          105, 106, 120, 76, 74, 105, 49, 121, 71, 115, 49, 74,
          112, 76, 45, 88, 49, 83, 69, 120, 109, 99, 104, 118, 111, 114, 107
      };

  /**
   * Created once in the constructor and shared by every wrapper that unwrap returns.
   */
  private final TrustedCallerGuard trustStore;

  public CallerAttribute(TrustedCallerGuard.GuardFactory guardFactory) {
    // This is the same reserved name that AttributeFetcher2 adds to each query and refuses in
    // requests.
    super("__caller", AttributeVerifierProtection.PRIVATE);
    this.trustStore =
        guardFactory.createGuard("com.facebook.services.fbpermission.FEO2_IMPLICIT_CALLER");
  }

  @Override
  public Attribute unwrap() {
    return new TrustCheckedAttribute(this.trustStore, this);
  }

  @Override
  public ListenableFuture<byte[]> read(
      Context context, byte[] info, java.time.Duration deadline) {
    // The future is already complete, so callers never wait and the deadline has no effect.
    return Futures.immediateFuture(PAYLOAD);
  }

  @Override
  public boolean isSupported(Context context) {
    // Reported as supported on every context.
    return true;
  }
}
