/*
 * Reads and writes a FlatBuffers table with one byte-vector field. To write, call
 * createDataVector, then startRecord, addData with that vector offset, and endRecord. To read,
 * wrap then getDataBuffer.
 */
package com.facebook.mobileidservices.feo2.core.cache;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class AttributeRecord extends Table {
  public AttributeRecord wrap(int i, ByteBuffer byteBuffer) {
    __reset(i, byteBuffer);
    return this;
  }

  public ByteBuffer getDataBuffer() {
    // Field 0 sits at vtable offset 4.
    return __vector_as_bytebuffer(4, 1);
  }

  public static void startRecord(FlatBufferBuilder builder) {
    builder.startTable(1);
  }

  public static void addData(FlatBufferBuilder builder, int i) {
    builder.addOffset(0, i, 0);
  }

  public static int createDataVector(FlatBufferBuilder builder, byte[] b) {
    builder.startVector(1, b.length, 1);
    // The builder fills its buffer from the end backwards, so bytes go in last to first to keep
    // their order.
    for (int length = b.length - 1; length >= 0; length--) {
      builder.addByte(b[length]);
    }
    return builder.endVector();
  }

  public static int endRecord(FlatBufferBuilder builder) {
    return builder.endTable();
  }
}
