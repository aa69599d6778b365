/*
 * Reads and writes a FlatBuffers root table whose one field is a vector of offsets to
 * AttributeRecord tables. SessionBundleSerializer builds the records, passes their offsets to
 * createEntriesVector, then calls startTable, addSessionOffset, endTable and finishTable. To read,
 * it uses read, getEntryCount and getEntry.
 */
package com.facebook.mobileidservices.feo2.core.cache;

import com.google.flatbuffers.Table;
import com.google.flatbuffers.FlatBufferBuilder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Table holding the serialized sessions of a session bundle. */
public final class SessionBundleTable extends Table {

  public static SessionBundleTable read(ByteBuffer _gsonbuilder_bb) {
    return readInto(_gsonbuilder_bb, new SessionBundleTable());
  }

  public static SessionBundleTable readInto(
      ByteBuffer _gsonbuilder_bb, SessionBundleTable obj) {
    _gsonbuilder_bb.order(ByteOrder.LITTLE_ENDIAN);
    // Adds the root offset stored at the buffer's position to that position, giving the table's
    // absolute start.
    return
        obj.init(
            _gsonbuilder_bb.getInt(_gsonbuilder_bb.position()) + _gsonbuilder_bb.position(),
            _gsonbuilder_bb);
  }

  public SessionBundleTable init(int i, ByteBuffer _gsonbuilder_bb) {
    __reset(i, _gsonbuilder_bb);
    return this;
  }

  public AttributeRecord getEntry(int j) {
    // Allocates a new record on each call; getEntryInto lets a caller reuse one.
    return getEntryInto(new AttributeRecord(), j);
  }

  public AttributeRecord getEntryInto(AttributeRecord obj, int j) {
    int o = __offset(4);
    // __vector gives the start of the elements, and each element is a 4-byte relative offset
    // resolved by __indirect; for example, j = 2 reads the offset at byte 8. The result is null
    // when the field is absent.
    return o != 0 ?
        obj.wrap(__indirect(__vector(o) + j * 4), bb) :
        null;
  }

  public int getEntryCount() {
    int o = __offset(4);
    // Gives 0 when the field is absent, so a loop bounded by this count never reaches a null
    // entry.
    return o != 0 ? __vector_len(o) : 0;
  }

  public static void startTable(FlatBufferBuilder gsonbuilder) {
    gsonbuilder.startTable(1);
  }

  public static void addSessionOffset(FlatBufferBuilder gsonbuilder, int sessionOffset) {
    gsonbuilder.addOffset(0, sessionOffset, 0);
  }

  public static int createEntriesVector(FlatBufferBuilder gsonbuilder, int[] data) {
    // Offsets take 4 bytes with 4-byte alignment, and they are added in reverse because the
    // builder writes back to front.
    gsonbuilder.startVector(4, data.length, 4);
    for (int i = data.length - 1; i >= 0; i--) {
      gsonbuilder.addOffset(data[i]);
    }
    return gsonbuilder.endVector();
  }

  public static int endTable(FlatBufferBuilder gsonbuilder) {
    int o = gsonbuilder.endTable();
    return o;
  }

  public static void finishTable(FlatBufferBuilder gsonbuilder, int offset) {
    gsonbuilder.finish(offset);
  }
}
