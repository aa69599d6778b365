/*
 * Reads a FlatBuffers table with an int count in field 0 and a vector of NameDataTable references
 * in field 1. getItemCount gives the vector length, and getItem follows the j-th reference.
 */
package com.facebook.mobileidservices.feo2.core.table;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ItemGroupTable extends Table {
  public static ItemGroupTable fromBuffer(ByteBuffer bb) {
    return fromBufferInto(bb, new ItemGroupTable()); }
    public static ItemGroupTable fromBufferInto(ByteBuffer bb, ItemGroupTable obj) {
    bb.order(ByteOrder.LITTLE_ENDIAN);
    // The four bytes at the buffer's position are the root offset, read little-endian, and they
    // locate the table.
    int __offset = bb.getInt(bb.position());
    return obj.wrap(__offset + bb.position(), bb);
  }

  public ItemGroupTable wrap(int i, ByteBuffer bb) {
    __reset(i, bb);
    return this;
  }

  public int getCount() {
    int __o = __offset(4);
    return __o != 0 ? this.bb.getInt(__o + bb_pos) : 0;
  }

  public NameDataTable getItem(int j) {
    return getItemInto(new NameDataTable(), j);
  }

  public NameDataTable getItemInto(NameDataTable obj, int j) {
    int __o = __offset(6);
    // Elements are four-byte offsets, hence j * 4. j is not checked here, so keep it below
    // getItemCount. Returns null when the vector is absent.
    return __o != 0 ? obj.wrap(__indirect(__vector(__o) + j * 4), bb) : null;
  }

  public int getItemCount() {
    int __o = __offset(6);
    return __o != 0 ? __vector_len(__o) : 0;
  }
}
