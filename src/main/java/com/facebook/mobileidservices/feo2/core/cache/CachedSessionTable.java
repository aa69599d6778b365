package com.facebook.mobileidservices.feo2.core.cache;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Table holding a single serialized cached session. */
public final class CachedSessionTable extends com.google.a.b_2 {

    public static CachedSessionTable read(ByteBuffer _gsonbuilder_bb) {
        return readInto(_gsonbuilder_bb, new CachedSessionTable());
    }

    public static CachedSessionTable readInto(ByteBuffer _gsonbuilder_bb, CachedSessionTable obj) {
        // Switches the caller's buffer to little-endian; the root offset is relative to the
        // buffer's current position.
        _gsonbuilder_bb.order(ByteOrder.LITTLE_ENDIAN);
        return obj.init(_gsonbuilder_bb.getInt(_gsonbuilder_bb.position()) +
                _gsonbuilder_bb.position(), _gsonbuilder_bb);
    }

    public CachedSessionTable init(int i, ByteBuffer _gsonbuilder_bb) {
        a = i;
        b = _gsonbuilder_bb;
        return this;
    }

    public long getExpiry() {
        int o = b(4);
        // An absent expiry reads as 0, and an absent suite field in getSessionId also reads as 0.
        return o != 0 ? b.getLong(o + a) : 0L;
    }

    public ByteBuffer getSuiteWire() {
        return a(6,1);
    }

    public int getSessionId() {
        int o = b(8);
        return o != 0 ? b.getInt(o + a) : 0;
    }

    public ByteBuffer getKeyBytes() {
        return a(10,1);
    }

    public static void startTable(com.google.a.a_2 gsonbuilder) {gsonbuilder.f(4);}

    public static void addExpiry(com.google.a.a_2 gsonbuilder, long Expiry) {
        gsonbuilder.a(0, Expiry, 0L);
    }

    public static void addSuite(com.google.a.a_2 gsonbuilder, int sessionWire) {
        gsonbuilder.c(1, sessionWire, 0);
    }

    public static int createSessionVector(com.google.a.a_2 gsonbuilder, byte[] data) {
        gsonbuilder.a(1, data.length, 1);
        // Bytes are pushed last to first so the vector reads back in original order;
        // createKeysVector writes the same layout.
        for (int i = data.length - 1; i >= 0; i--) {
            gsonbuilder.b(data[i]);
        }
        return gsonbuilder.b();
    }

    /**
     * Takes the suite's wire int itself, while addSuite and addSessionId take vector offsets.
     */
    public static void addKeys(com.google.a.a_2 gsonbuilder, int suiteWire) {
        gsonbuilder.b(2, suiteWire, 0);
    }

    public static void addSessionId(com.google.a.a_2 gsonbuilder, int sessionWire) {
        gsonbuilder.c(3, sessionWire, 0);
    }

    public static int createKeysVector(com.google.a.a_2 gsonbuilder, byte[] data) {
        gsonbuilder.a(1, data.length, 1);
        for (int i = data.length - 1; i >= 0; i--) {
            gsonbuilder.b(data[i]);
        }
        return gsonbuilder.b();
    }

    public static int endTable(com.google.a.a_2 gsonbuilder) {
        int o = gsonbuilder.d();
        return o;
    }
}
