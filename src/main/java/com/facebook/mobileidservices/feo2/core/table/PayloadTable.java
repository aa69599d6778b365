/*
 * Reads and writes a three-field FlatBuffers table: an int flag and an int count in fields 0 and
 * 1, and an offset in field 2 that getPayload reads back as a byte vector. Build the name or
 * payload vector first, then call startTable, the add methods and endTable.
 */
package com.facebook.mobileidservices.feo2.core.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PayloadTable extends Table {
  public static PayloadTable fromBuffer(ByteBuffer bb) { return fromBufferInto(bb, new PayloadTable()); }
  public static PayloadTable fromBufferInto(ByteBuffer bb, PayloadTable obj) {
    bb.order(ByteOrder.LITTLE_ENDIAN);
    // The root offset is read little-endian at the buffer's position and added to that position to
    // locate the table.
    int __offset = bb.getInt(bb.position());
    return obj.wrap(__offset + bb.position(), bb);
  }

  public PayloadTable wrap(int i, ByteBuffer bb) {
    __reset(i, bb);
    return this;
  }

  public ByteBuffer getPayload() {
    // Vtable offset 8 is field 2, the slot that addOffset fills. Returns null when the field is
    // absent.
    return __vector_as_bytebuffer(8, 1);
  }

  public static void startTable(FlatBufferBuilder builder) {
    builder.startTable(3);
  }

  public static void addFlag(FlatBufferBuilder builder, int flag) {
    builder.addInt(0, flag, 0);
  }

  public static void addCount(FlatBufferBuilder builder, int count) {
    builder.addInt(1, count, 0);
  }

  public static void addOffset(FlatBufferBuilder builder, int offset) {
    builder.addOffset(2, offset, 0);
  }

  public static int createNameVector(FlatBufferBuilder builder, byte[] data) {
    builder.startVector(1, data.length, 1);
    for (int i = data.length - 1; i >= 0; i--) {
      builder.addByte(data[i]);
    }
    return builder.endVector();
  }

  public static int endTable(FlatBufferBuilder builder) {
    return builder.endTable();
  }
}
