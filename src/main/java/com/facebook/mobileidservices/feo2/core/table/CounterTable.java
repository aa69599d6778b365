/*
 * Reads a FlatBuffers table whose single int value sits in field 0. fromBuffer treats the buffer's
 * position as the start of the root offset.
 */
package com.facebook.mobileidservices.feo2.core.table;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class CounterTable extends Table {
  public static CounterTable fromBuffer(ByteBuffer bb) { return fromBufferInto(bb, new CounterTable()); }
  public static CounterTable fromBufferInto(ByteBuffer bb, CounterTable obj) {
    bb.order(ByteOrder.LITTLE_ENDIAN);
    int __offset = bb.getInt(bb.position());
    return obj.wrap(__offset + bb.position(), bb);
  }

  public CounterTable wrap(int i, ByteBuffer bb) {
    __reset(i, bb);
    return this;
  }

  public int getValue() {
    int __o = __offset(4);
    // Returns 0 when the field is absent from the vtable, so a missing value and a stored zero
    // read the same.
    return __o != 0 ? this.bb.getInt(__o + bb_pos) : 0;
  }
}
