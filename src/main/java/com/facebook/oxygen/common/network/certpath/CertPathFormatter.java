/*
 * Turns a certificate-path validation exception into text. A null input gives the string "null";
 * otherwise the result is the toString() of the exception's certificate path. apply delegates to
 * format so the class can serve as a Guava Function.
 */
package com.facebook.oxygen.common.network.certpath;

import com.facebook.infer.annotation.Nullsafe;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import java.security.cert.CertPathValidatorException;

/** Formatter for {@link CertPathValidatorException}s. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class CertPathFormatter implements Function<CertPathValidatorException, String> {
  @Override
  public String apply(CertPathValidatorException e) {
    return format(e);
  }

  public String format(CertPathValidatorException certPathValidatorException) {
    if (certPathValidatorException == null) {
      return "null";
    }

    // Throws NullPointerException when the exception carries no certificate path.
    return Preconditions.checkNotNull(certPathValidatorException.getCertPath()).toString();
  }
}
