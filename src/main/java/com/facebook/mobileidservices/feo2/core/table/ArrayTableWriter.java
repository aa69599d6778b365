/*
 * Static helpers that write a four-field FlatBuffers table: fields 0 to 2 hold offsets and field 3
 * holds a plain int. Create the vectors first, then call startTable, the add methods and endTable,
 * whose result is the table's offset; FlatBufferBuilder rejects starting a vector while a table is
 * open.
 */
package com.facebook.mobileidservices.feo2.core.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class ArrayTableWriter extends Table {
  public static void startTable(FlatBufferBuilder builder) {
    builder.startTable(4);
  }

  public static void addFlag(FlatBufferBuilder builder, int flag) {
    builder.addOffset(0, flag, 0);
  }

  public static int createValuesVector(FlatBufferBuilder builder, int[] data) {
    builder.startVector(4, data.length, 4);
    // Elements are pushed last to first because the builder grows backward. Each element becomes a
    // relative offset, so it must already be an offset in this builder.
    for (int i = data.length - 1; i >= 0; i--) {
      builder.addOffset(data[i]);
    }
    return builder.endVector();
  }

  public static void addCount(FlatBufferBuilder builder, int count) {
    builder.addOffset(1, count, 0);
  }

  public static int createNameVector(FlatBufferBuilder builder, byte[] data) {
    builder.startVector(1, data.length, 1);
    for (int i = data.length - 1; i >= 0; i--) {
      builder.addByte(data[i]);
    }
    return builder.endVector();
  }

  public static void addOffset(FlatBufferBuilder builder, int offset) {
    builder.addOffset(2, offset, 0);
  }

  public static int createDataVector(FlatBufferBuilder builder, byte[] data) {
    builder.startVector(1, data.length, 1);
    for (int i = data.length - 1; i >= 0; i--) {
      builder.addByte(data[i]);
    }
    return builder.endVector();
  }

  public static void addSize(FlatBufferBuilder builder, int size) {
    builder.addInt(3, size, 0);
  }

  public static int endTable(FlatBufferBuilder builder) {
    return builder.endTable();
  }
}
