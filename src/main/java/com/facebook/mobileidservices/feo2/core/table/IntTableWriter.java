/*
 * Writes a four-slot FlatBuffers table: an int flag, plus a count and a total stored as offsets.
 * It also has helpers for two int vectors, which must be built before startTable.
 */
package com.facebook.mobileidservices.feo2.core.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class IntTableWriter extends Table {
  public static void startTable(FlatBufferBuilder builder) {
    builder.startTable(4);
  }

  public static void addFlag(FlatBufferBuilder builder, int flag) {
    builder.addInt(0, flag, 0);
  }

  public static void addCount(FlatBufferBuilder builder, int count) {
    builder.addOffset(1, count, 0);
  }

  public static int createValuesVector(FlatBufferBuilder builder, int[] data) {
    builder.startVector(4, data.length, 4);
    for (int i = data.length - 1; i >= 0; i--) {
      // Elements are stored as offsets relative to their own positions, unlike createIdsVector
      // below, which stores the raw ints.
      builder.addOffset(data[i]);
    }
    return builder.endVector();
  }

  public static void addTotal(FlatBufferBuilder builder, int total) {
    builder.addOffset(2, total, 0);
  }

  public static int createIdsVector(FlatBufferBuilder builder, int[] data) {
    builder.startVector(4, data.length, 4);
    for (int i = data.length - 1; i >= 0; i--) {
      // Added last to first so the vector reads back in array order.
      builder.addInt(data[i]);
    }
    return builder.endVector();
  }

  public static int endTable(FlatBufferBuilder builder) {
    return builder.endTable();
  }
}
