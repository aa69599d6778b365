/*
 * Defines a protobuf-lite message with a version number, a parameters message of type ae and raw
 * key bytes, and a Builder that produces it. Outside code can only read it, because its setters
 * are private. Builder setters first call copyOnWrite and then the matching private setter.
 * Parsing and building both start from the single DEFAULT_INSTANCE made in the static block.
 * dynamicMethod is the hook the protobuf runtime calls to get new instances, builders, field
 * metadata and the lazily made parser.
 */
package com.google.crypto.tink.proto;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;

public final class y extends GeneratedMessageLite<y,
        y.Builder> implements
        ad {
    private y() {
        // Starts the key bytes as an empty ByteString rather than null, so getKeyValue never
        // returns null on a fresh message.
        keyValue_ = com.google.crypto.tink.shaded.protobuf.ByteString.EMPTY;
    }
    /**
     * Presence bits; bit 0x1 is set once params has been assigned.
     */
    private int bitField0_;
    public static final int VERSION_FIELD_NUMBER = 1;
    /**
     * No setter is shown; this stays 0 unless parsing fills it in.
     */
    private int version_;
    /**
     * <pre>
     * Version of the key.
     * </pre>
     *
     * @return The version.
     */
    public int getVersion() {
        return version_;
    }

    public static final int PARAMS_FIELD_NUMBER = 2;
    private ae params_;
    /**
     * <pre>
     * Key parameters.
     * </pre>
     *
     * @return The params.
     */
    public ae getParams() {
        // An unset params field reads as ae's default instance, so callers never see null.
        return params_ == null ? ae.getDefaultInstance() : params_;
    }
    /**
     * <pre>
     * Key parameters.
     * </pre>
     */
    private void setParams(ae value) {
        // Throws NullPointerException on a null argument before any field changes.
        value.getClass();
        params_ = value;
        // Records that params is present, which lets an explicitly set default be told apart from
        // an unset field.
        bitField0_ |= 0x00000001;
    }

    public static final int KEY_VALUE_FIELD_NUMBER = 3;
    private com.google.crypto.tink.shaded.protobuf.ByteString keyValue_;
    /**
     * <pre>
     * Key value.
     * </pre>
     *
     * @return The keyValue.
     */
    public com.google.crypto.tink.shaded.protobuf.ByteString getKeyValue() {
        return keyValue_;
    }
    /**
     * <pre>
     * Key value.
     * </pre>
     *
     * @param value The keyValue to set.
     */
    private void setKeyValue(com.google.crypto.tink.shaded.protobuf.ByteString value) {
        // Rejects null the same way; key bytes have no presence bit, so an empty value counts as
        // unset.
        value.getClass();
        keyValue_ = value;
    }

    public static y parseFrom(
            com.google.crypto.tink.shaded.protobuf.ByteString data,
            com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static y.Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new y();
            }
            case NEW_BUILDER: {
                return new y.Builder();
            }
            case BUILD_MESSAGE_INFO: {
                // Field names that the runtime binds to this class's fields by reflection, in the
                // order it expects.
                Object[] objects = new Object[] {
                        "bitField0_",
                        "version_",
                        "params_",
                        "keyValue_",
                };
                String info =
                        "";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.crypto.tink.shaded.protobuf.Parser<y> parser = PARSER;
                if (parser == null) {
                    // Double-checked locking on the volatile PARSER creates at most one parser,
                    // even when threads race.
                    synchronized (y.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<y>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                // Always reports initialized, since the message has no required fields to check.
                return (byte) 1;
            }
            default: {
                throw null;
            }
        }
    }

    private static final y DEFAULT_INSTANCE;
    static {
        // Registers the shared default instance with the runtime.
        y defaultInstance = new y();
        DEFAULT_INSTANCE = defaultInstance;
        // Registration lets the runtime find the default instance by class; it runs before any
        // parse or builder call can use DEFAULT_INSTANCE.
        GeneratedMessageLite.registerDefaultInstance(
                y.class, defaultInstance);
    }

    private static volatile com.google.crypto.tink.shaded.protobuf.Parser<y> PARSER;

    public static com.google.crypto.tink.shaded.protobuf.Parser<y> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    y, y.Builder> implements
            ad {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
        /**
         * <pre>
         * Key parameters.
         * </pre>
         */
        public y.Builder setParams(ae value) {
            // Copies the shared instance before changing it, so a message already returned by
            // build keeps its values.
            copyOnWrite();
            ((y) instance).setParams(value);
            return this;
        }
        /**
         * <pre>
         * Key value.
         * </pre>
         *
         * @param value The keyValue to set.
         * @return This builder for chaining.
         */
        public y.Builder setKeyValue(com.google.crypto.tink.shaded.protobuf.ByteString value) {
            copyOnWrite();
            ((y) instance).setKeyValue(value);
            return this;
        }
    }
}
