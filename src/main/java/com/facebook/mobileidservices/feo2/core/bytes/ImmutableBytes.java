/*
 * Wraps a byte array so callers cannot change it: the array is cloned when stored and again on
 * each getBytes call. of and toBytes map null to null, while the constructor throws on null.
 */
package com.facebook.mobileidservices.feo2.core.bytes;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public final class ImmutableBytes {
  public static ImmutableBytes of(byte[] bytes) {
    return bytes == null ? null : new ImmutableBytes(bytes);
  }

  public static byte[] toBytes(ImmutableBytes immutableBytes) {
    return immutableBytes == null ? null : immutableBytes.getBytes();
  }

  private final byte[] bytes;

  public ImmutableBytes(byte[] bytes) {
    this.bytes = bytes.clone();
  }

  public byte[] getBytes() {
    return bytes.clone();
  }
}
