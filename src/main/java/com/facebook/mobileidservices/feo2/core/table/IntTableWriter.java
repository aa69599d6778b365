package com.facebook.mobileidservices.feo2.core.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class IntTableWriter extends Table {
  /**
   * Create vectors before this call, because FlatBuffers does not allow building a vector while a
   * table is open.
   */
  public static void startTable(FlatBufferBuilder builder) {
    builder.f(4);
  }

  public static void addFlag(FlatBufferBuilder builder, int flag) {
    builder.b(0, flag, 0);
  }

  public static void addCount(FlatBufferBuilder builder, int count) {
    builder.c(1, count, 0);
  }

  /**
   * Each element takes 4 bytes.
   */
  public static int createValuesVector(FlatBufferBuilder builder, int[] data) {
    builder.a(4, data.length, 4);
    // Elements are pushed last to first, so index 0 ends up first in the stored vector.
    for (int i = data.length - 1; i >= 0; i--) {
      builder.e(data[i]);
    }
    return builder.b();
  }

  public static void addTotal(FlatBufferBuilder builder, int total) {
    builder.c(2, total, 0);
  }

  public static int createIdsVector(FlatBufferBuilder builder, int[] data) {
    builder.a(4, data.length, 4);
    for (int i = data.length - 1; i >= 0; i--) {
      builder.d(data[i]);
    }
    return builder.b();
  }

  public static int endTable(FlatBufferBuilder builder) {
    return builder.d();
  }
}
