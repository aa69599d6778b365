/*
 * Encrypts data for a recipient public key and reports the numeric scheme ID recorded in
 * envelopes.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

import com.facebook.mobileidservices.feo2.exception.FeO2Exception;

public interface KeyEncapsulator {
  int getKemId();
  byte[] encapsulate(RecipientKey recipientKey, byte[] data) throws FeO2Exception;
}
