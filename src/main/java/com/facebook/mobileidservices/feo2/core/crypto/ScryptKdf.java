/*
 * Derives a 32-byte key with BouncyCastle scrypt, using cost N=16384, block size r=8 and
 * parallelism p=1.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ScryptKdf implements KeyDerivationFunction {

  @Override
  public byte[] derive(byte[] salt, byte[] key) {
    // SCrypt.generate takes the key first and the salt second, the reverse of derive's parameter
    // order.
    return org.bouncycastle.crypto.generators.SCrypt.generate(key, salt, 16384, 8, 1, 32);
  }
}
