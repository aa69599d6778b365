/*
 * Defines a protobuf-lite message holding an int version (field 1) and a byte-string key value
 * (field 3). Instances come from parsing bytes through a() or from the nested builder. Both paths
 * start from the shared default instance. The runtime drives all construction through the dispatch
 * method, which creates the parser once and caches it.
 */
package com.google.crypto.tink.proto;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.bk;
import com.google.crypto.tink.shaded.protobuf.u;

public final class dd extends GeneratedMessageLite<dd, dd.a_2> implements di {
    /**
     * Shared prototype used for parsing, creating builders and making the parser; the static block
     * registers it.
     */
    private static final dd DEFAULT_INSTANCE = new dd();
    /**
     * Volatile so the double-checked locking in GET_PARSER publishes a fully built parser to other
     * threads.
     */
    private static volatile bk<dd> PARSER;
    public static final int VERSION_FIELD_NUMBER = 1;
    private int version_;
    public static final int KEY_VALUE_FIELD_NUMBER = 3;
    private ByteString keyValue_ = ByteString.a;

    private dd() {
    }

    public final int a() {
        return this.version_;
    }

    public final ByteString b() {
        return this.keyValue_;
    }

    private void a(ByteString value) {
        // getClass() throws NullPointerException on a null value, so null never reaches the field.
        value.getClass();
        this.keyValue_ = value;
    }

    /**
     * Malformed input throws InvalidProtocolBufferException instead of returning a partial
     * message.
     */
    public static dd a(ByteString byteString, u extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.a(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static a_2 c() {
        return (a_2) DEFAULT_INSTANCE.z();
    }

    @Override // com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite
    protected final Object a(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new dd();
            case GET_MEMOIZED_IS_INITIALIZED:
                // Returns 1 (initialized) unconditionally, since the message declares no required
                // fields.
                return (byte) 1;
            case BUILD_MESSAGE_INFO:
                // field names are resolved reflectively by the runtime
                Object[] fields = {"version_", "keyValue_"};
                return a(DEFAULT_INSTANCE, "", fields);
            case NEW_BUILDER:
                return new a_2();
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                bk<dd> parser = PARSER;
                bk<dd> result = parser;
                // First check skips the lock once the parser exists; the re-read under the lock
                // makes sure racing threads still create only one parser.
                if (parser == null) {
                    synchronized (dd.class) {
                        bk<dd> current = PARSER;
                        result = current;
                        if (current == null) {
                            b_2<dd> created = new b_2<>(DEFAULT_INSTANCE);
                            result = created;
                            PARSER = created;
                        }
                    }
                }
                return result;
            default:
                // Throws NullPointerException for any method kind not handled above.
                throw null;
        }
    }

    public static bk<dd> d() {
        return DEFAULT_INSTANCE.t();
    }

    public static final class a_2 extends GeneratedMessageLite.a_2<dd, a_2> implements di {
        private a_2() {
            super(dd.DEFAULT_INSTANCE);
        }

        public a_2 a(ByteString value) {
            d();
            ((dd) a).a(value);
            return this;
        }
    }

    static {
        // Registers the default instance with the runtime so lookups by class can find it.
        GeneratedMessageLite.a(dd.class, DEFAULT_INSTANCE);
    }
}
