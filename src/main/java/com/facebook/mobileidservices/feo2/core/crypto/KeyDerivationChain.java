/*
 * Chained key state: absorb mixes data into the state and returns the chain for call chaining, and
 * expand emits derived key bytes.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

import com.facebook.mobileidservices.feo2.exception.FeO2Exception;

public interface KeyDerivationChain {

  KeyDerivationChain absorb(byte[] data) throws FeO2Exception;

  byte[] expand(int bytes) throws FeO2Exception;
}
