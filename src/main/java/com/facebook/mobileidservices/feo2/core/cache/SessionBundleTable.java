package com.facebook.mobileidservices.feo2.core.cache;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Table holding the serialized sessions of a session bundle. */
public final class SessionBundleTable extends com.google.a.b_2 {

  public static SessionBundleTable read(ByteBuffer _gsonbuilder_bb) {
    return readInto(_gsonbuilder_bb, new SessionBundleTable());
  }

  public static SessionBundleTable readInto(
      ByteBuffer _gsonbuilder_bb, SessionBundleTable obj) {
    // Sets the passed buffer to little-endian, which changes its order for the caller too.
    _gsonbuilder_bb.order(ByteOrder.LITTLE_ENDIAN);
    // The root position is the int stored at the buffer's current position plus that position, so
    // reading is relative to where the buffer stood.
    return
        obj.init(
            _gsonbuilder_bb.getInt(_gsonbuilder_bb.position()) + _gsonbuilder_bb.position(),
            _gsonbuilder_bb);
  }

  public SessionBundleTable init(int i, ByteBuffer _gsonbuilder_bb) {
    a = i;
    b = _gsonbuilder_bb;
    return this;
  }

  public AttributeRecord getEntry(int j) {
    return getEntryInto(new AttributeRecord(), j);
  }

  public AttributeRecord getEntryInto(AttributeRecord obj, int j) {
    int o = b(4);
    // Returns null when the entries field is absent; getEntryCount then returns 0, so loops
    // bounded by the count never reach this.
    return o != 0 ?
        obj.wrap(c(f(o) + j * 4), b) :
        null;
  }

  public int getEntryCount() {
    int o = b(4);
    return o != 0 ? e(o) : 0;
  }

  public static void startTable(com.google.a.a_2 gsonbuilder) {
    gsonbuilder.f(1);
  }

  public static void addSessionOffset(com.google.a.a_2 gsonbuilder, int sessionOffset) {
    gsonbuilder.c(0, sessionOffset, 0);
  }

  public static int createEntriesVector(com.google.a.a_2 gsonbuilder, int[] data) {
    gsonbuilder.a(4, data.length, 4);
    // Written last to first so entries read back in array order.
    for (int i = data.length - 1; i >= 0; i--) {
      gsonbuilder.e(data[i]);
    }
    return gsonbuilder.b();
  }

  public static int endTable(com.google.a.a_2 gsonbuilder) {
    int o = gsonbuilder.d();
    return o;
  }

  public static void finishTable(com.google.a.a_2 gsonbuilder, int offset) {
    gsonbuilder.h(offset);
  }
}
