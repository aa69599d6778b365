/*
 * Writes a three-field FlatBuffers table: flag and count as offsets in fields 0 and 1, and ref as
 * an int in field 2. The name vector is built before startTable.
 */
package com.facebook.mobileidservices.feo2.core.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class ScalarTableWriter extends Table {
  public static void startTable(FlatBufferBuilder builder) {
    builder.startTable(3);
  }

  public static void addFlag(FlatBufferBuilder builder, int flag) {
    builder.addOffset(0, flag, 0);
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

  public static void addRef(FlatBufferBuilder builder, int ref) {
    // With a default of 0, FlatBufferBuilder skips a zero ref unless forceDefaults is set, so
    // readers see it as absent.
    builder.addInt(2, ref, 0);
  }

  public static int endTable(FlatBufferBuilder builder) {
    return builder.endTable();
  }
}
