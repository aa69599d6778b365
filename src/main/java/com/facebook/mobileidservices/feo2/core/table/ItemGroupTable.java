package com.facebook.mobileidservices.feo2.core.table;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ItemGroupTable extends Table {
  public static ItemGroupTable fromBuffer(ByteBuffer bb) {
    return fromBufferInto(bb, new ItemGroupTable()); }
    public static ItemGroupTable fromBufferInto(ByteBuffer bb, ItemGroupTable obj) {
    // Switches bb to little-endian in place, and the caller's buffer keeps this order.
    bb.order(ByteOrder.LITTLE_ENDIAN);
    int __offset = bb.getInt(bb.position());
    return obj.wrap(__offset + bb.position(), bb);
  }

  public ItemGroupTable wrap(int i, ByteBuffer bb) {
    this.a = i;
    this.b = bb;
    return this;
  }

  public int getCount() {
    int __o = b(4);
    return __o != 0 ? this.b.getInt(__o + a) : 0;
  }

  public NameDataTable getItem(int j) {
    return getItemInto(new NameDataTable(), j);
  }

  public NameDataTable getItemInto(NameDataTable obj, int j) {
    int __o = b(6);
    // Entries are 4 bytes apart, so j = 3 reads 12 bytes in. j is not checked against
    // getItemCount().
    return __o != 0 ? obj.wrap(c(f(__o) + j * 4), b) : null;
  }

  public int getItemCount() {
    int __o = b(6);
    // An absent field counts as an empty list.
    return __o != 0 ? e(__o) : 0;
  }
}
