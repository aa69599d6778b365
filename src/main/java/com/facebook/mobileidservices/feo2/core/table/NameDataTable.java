/*
 * Reads and writes a two-field FlatBuffers table: field 0 is read as a string name and field 1 as
 * a byte vector. The writer puts offsets into both slots through addValue and addSize, so pass
 * offsets of data built earlier in the same builder, which getName and getData then read back.
 */
package com.facebook.mobileidservices.feo2.core.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class NameDataTable extends Table {
  public NameDataTable wrap(int i, ByteBuffer byteBuffer) {
    __reset(i, byteBuffer);
    return this;
  }

  public String getName() {
    int __o = __offset(4);
    return __o != 0 ? __string(__o + bb_pos) : null;
  }

  public ByteBuffer getData() {
    return __vector_as_bytebuffer(6, 1);
  }

  public static void startTable(FlatBufferBuilder builder) {
    builder.startTable(2);
  }

  public static void addValue(FlatBufferBuilder builder, int value) {
    builder.addOffset(0, value, 0);
  }

  public static void addSize(FlatBufferBuilder builder, int size) {
    builder.addOffset(1, size, 0);
  }

  public static int createDataVector(FlatBufferBuilder builder, byte[] value) {
    builder.startVector(1, value.length, 1);
    // Pushed in reverse so the bytes read back in array order.
    for (int i = value.length - 1; i >= 0; i--) {
      builder.addByte(value[i]);
    }
    return builder.endVector();
  }

  public static int endTable(FlatBufferBuilder builder) {
    return builder.endTable();
  }
}
