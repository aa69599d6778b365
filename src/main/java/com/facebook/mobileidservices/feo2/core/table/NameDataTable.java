package com.facebook.mobileidservices.feo2.core.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class NameDataTable extends Table {
  /**
   * i is an absolute index into byteBuffer, and it is not bounds-checked here.
   */
  public NameDataTable wrap(int i, ByteBuffer byteBuffer) {
    this.a = i;
    this.b = byteBuffer;
    return this;
  }

  public String getName() {
    int __o = b(4);
    // A zero lookup result means the field is absent, so null is returned rather than an empty
    // string.
    return __o != 0 ? d(__o + a) : null;
  }

  public ByteBuffer getData() {
    // Field offset 6 is the second field, and the result is null when that field is absent.
    return __vector_as_bytebuffer(6, 1);
  }

  public static void startTable(FlatBufferBuilder builder) {
    builder.f(2);
  }

  public static void addValue(FlatBufferBuilder builder, int value) {
    builder.c(0, value, 0);
  }

  public static void addSize(FlatBufferBuilder builder, int size) {
    builder.c(1, size, 0);
  }

  public static int createDataVector(FlatBufferBuilder builder, byte[] value) {
    builder.a(1, value.length, 1);
    // Bytes are pushed last to first because FlatBuffers fills its buffer from the end, so the
    // vector reads back in the original order.
    for (int i = value.length - 1; i >= 0; i--) {
      builder.b(value[i]);
    }
    return builder.b();
  }

  public static int endTable(FlatBufferBuilder builder) {
    return builder.d();
  }
}
