/*
 * Reads and writes a FlatBuffers table with four fields: a long in slot 0, a byte vector in slot
 * 1, an int in slot 2 and a byte vector in slot 3. Writers build both vectors first, then call
 * startTable, the add methods, endTable and the builder's finish. Readers wrap a finished buffer
 * with read and use the getters, which give 0 or null for an absent field.
 */
package com.facebook.mobileidservices.feo2.core.cache;

import com.google.flatbuffers.Table;
import com.google.flatbuffers.FlatBufferBuilder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Table holding a single serialized cached session. */
public final class CachedSessionTable extends Table {

    public static CachedSessionTable read(ByteBuffer _gsonbuilder_bb) {
        return readInto(_gsonbuilder_bb, new CachedSessionTable());
    }

    public static CachedSessionTable readInto(ByteBuffer _gsonbuilder_bb, CachedSessionTable obj) {
        _gsonbuilder_bb.order(ByteOrder.LITTLE_ENDIAN);
        // The little-endian int at the buffer's position is the root table offset, relative to
        // that position; for example, position 0 holding 12 puts the table at byte 12. The byte
        // order is set on the caller's buffer itself.
        return obj.init(_gsonbuilder_bb.getInt(_gsonbuilder_bb.position()) +
                _gsonbuilder_bb.position(), _gsonbuilder_bb);
    }

    public CachedSessionTable init(int i, ByteBuffer _gsonbuilder_bb) {
        __reset(i, _gsonbuilder_bb);
        return this;
    }

    public long getExpiry() {
        // Vtable offset 4 is slot 0 (4 + 2 × slot), and an offset of 0 means the field was not
        // written.
        int o = __offset(4);
        return o != 0 ? bb.getLong(o + bb_pos) : 0L;
    }

    public ByteBuffer getSuiteWire() {
        // Slot 1 (vtable offset 6), read as a vector of one-byte elements.
        return __vector_as_bytebuffer(6, 1);
    }

    public int getSessionId() {
        // Slot 2 (vtable offset 8).
        int o = __offset(8);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public ByteBuffer getKeyBytes() {
        // Slot 3 (vtable offset 10).
        return __vector_as_bytebuffer(10, 1);
    }

    /**
     * Four slots, matching the vtable offsets 4 to 10 used by the getters.
     */
    public static void startTable(FlatBufferBuilder gsonbuilder) {gsonbuilder.startTable(4);}

    public static void addExpiry(FlatBufferBuilder gsonbuilder, long Expiry) {
        gsonbuilder.addLong(0, Expiry, 0L);
    }

    public static void addSuite(FlatBufferBuilder gsonbuilder, int sessionWire) {
        gsonbuilder.addOffset(1, sessionWire, 0);
    }

    public static int createSessionVector(FlatBufferBuilder gsonbuilder, byte[] data) {
        // This must run before startTable, because the builder cannot create a vector while a
        // table is open.
        gsonbuilder.startVector(1, data.length, 1);
        // The builder writes back to front, so adding the bytes from last to first leaves them in
        // their original order.
        for (int i = data.length - 1; i >= 0; i--) {
            gsonbuilder.addByte(data[i]);
        }
        return gsonbuilder.endVector();
    }

    public static void addKeys(FlatBufferBuilder gsonbuilder, int suiteWire) {
        gsonbuilder.addInt(2, suiteWire, 0);
    }

    public static void addSessionId(FlatBufferBuilder gsonbuilder, int sessionWire) {
        gsonbuilder.addOffset(3, sessionWire, 0);
    }

    public static int createKeysVector(FlatBufferBuilder gsonbuilder, byte[] data) {
        gsonbuilder.startVector(1, data.length, 1);
        for (int i = data.length - 1; i >= 0; i--) {
            gsonbuilder.addByte(data[i]);
        }
        return gsonbuilder.endVector();
    }

    public static int endTable(FlatBufferBuilder gsonbuilder) {
        // Pass this offset to the builder's finish so the buffer records it as the root.
        int o = gsonbuilder.endTable();
        return o;
    }
}
