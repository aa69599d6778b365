package com.facebook.mobileidservices.feo2.core.cache;

import com.google.a.a_2;
import com.google.a.b_2;

import java.nio.ByteBuffer;

public final class AttributeRecord extends b_2 {
  /**
   * Rebinds this instance and returns it, so a single object can be reused and chained across
   * records.
   */
  public AttributeRecord wrap(int i, ByteBuffer byteBuffer) {
    this.a = i;
    this.b = byteBuffer;
    return this;
  }

  public ByteBuffer getDataBuffer() {
    return a(4, 1);
  }

  public static void startRecord(a_2 builder) {
    builder.f(1);
  }

  public static void addVersion(a_2 builder, int i) {
    builder.c(0, i, 0);
  }

  public static int createDataVector(a_2 builder, byte[] b) {
    // An empty array starts a zero-length vector and adds no bytes.
    builder.a(1, b.length, 1);
    // Bytes are added from the last index down to index 0.
    for (int length = b.length - 1; length >= 0; length--) {
      builder.b(b[length]);
    }
    return builder.b();
  }

  public static int endRecord(a_2 builder) {
    return builder.d();
  }
}
