/*
 * Reads a FlatBuffers table with byte vectors key, value and extra in fields 0, 1 and 3, and a
 * vector of NameDataTable references in field 2. Each vector getter returns a ByteBuffer over the
 * shared buffer, or null when its field is absent.
 */
package com.facebook.mobileidservices.feo2.core.table;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ItemListTable extends Table {
  public static ItemListTable fromBuffer(ByteBuffer bb) {
    return fromBufferInto(bb, new ItemListTable()); }
    public static ItemListTable fromBufferInto(ByteBuffer bb, ItemListTable obj) {
    bb.order(ByteOrder.LITTLE_ENDIAN);
    int __offset = bb.getInt(bb.position());
    return obj.wrap(__offset + bb.position(), bb);
  }

  public ItemListTable wrap(int i, ByteBuffer bb) {
    __reset(i, bb);
    return this;
  }

  public ByteBuffer getKey() {
    return __vector_as_bytebuffer(4, 1);
  }

  public ByteBuffer getValue() {
    return __vector_as_bytebuffer(6, 1);
  }

  /**
   * Array of NameDataTable tables.
   */
  public NameDataTable getItem(int j) {
    return getItemInto(new NameDataTable(), j);
  }

  /**
   * Array of NameDataTable tables.
   */
  public NameDataTable getItemInto(NameDataTable obj, int j) {
    int __o = __offset(8);
    // Offsets are four bytes each, so j selects the element at j * 4. Returns null when field 2 is
    // missing; j should stay below getItemCount.
    return __o != 0 ? obj.wrap(__indirect(__vector(__o) + j * 4), bb) : null;
  }

  public int getItemCount() {
    int __o = __offset(8);
    return __o != 0 ? __vector_len(__o) : 0;
  }

  public ByteBuffer getExtra() {
    return __vector_as_bytebuffer(10, 1);
  }
}
