/*
 * Defines a protobuf-lite message shaped like ah, with an int version and a ByteString of key
 * bytes, both readable through public getters. The only setter is the private setKeyValue, reached
 * through the nested Builder; the version field has no setter in this class. A default instance
 * created and registered in the static block is the template for newBuilder, parseFrom and parser.
 * The dispatch method supplies the framework with instances, builders, field metadata, the default
 * instance and a lazily created shared parser.
 */
package com.google.crypto.tink.proto;

import com.google.crypto.tink.shaded.protobuf.AbstractMessageLite;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.CodedInputStream;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.MessageLite;
import com.google.crypto.tink.shaded.protobuf.Parser;

import java.io.IOException;

public final class an extends
        GeneratedMessageLite<an, an.Builder> implements
        as {
    /**
     * Wire numbers for version_ and keyValue_; they match the field names listed in the
     * message-info case below.
     */
    public static final int VERSION_FIELD_NUMBER = 1;
    public static final int KEY_VALUE_FIELD_NUMBER = 3;
    /**
     * Single shared template, assigned once in the static block.
     */
    private static final an DEFAULT_INSTANCE;
    /**
     * Volatile, so a parser stored under the lock is fully visible to threads that read it without
     * the lock.
     */
    private static volatile Parser<an> PARSER;
    private int version_;
    private ByteString keyValue_;

    static {
        DEFAULT_INSTANCE = new an();
        a(an.class, DEFAULT_INSTANCE);
    }

    @Override
    public MessageLite.Builder f() {
        return super.B();
    }

    @Override
    public MessageLite.Builder g() {
        return super.v();
    }

    @Override
    public MessageLite h() {
        return super.u();
    }

    /**
     * Private: instances come only from the static block and the NEW_MUTABLE_INSTANCE case.
     */
    private an() {
        this.keyValue_ = ByteString.a;
    }

    public int getVersion() {
        return this.version_;
    }

    public ByteString getKeyValue() {
        return this.keyValue_;
    }

    private void setKeyValue(ByteString value) {
        // getClass on null throws NullPointerException, so a null key never replaces the current
        // value.
        value.getClass();
        this.keyValue_ = value;
    }

    /**
     * Delegates to the inherited static helper with the shared default instance and the caller's
     * extension registry.
     */
    public static an parseFrom(ByteString data,
                               ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return a(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static an.Builder newBuilder() {
        return (an.Builder) DEFAULT_INSTANCE.z();
    }

    @Override
    protected final Object a(MethodToInvoke method, Object arg1, Object arg2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new an();
            case NEW_BUILDER:
                return new an.Builder();
            case BUILD_MESSAGE_INFO:
                // Field names must match the declared instance fields exactly, listed in the same
                // order as their field numbers.
                Object[] objs = new Object[]{
                        String.valueOf("version_"),
                        String.valueOf("keyValue_")};
                return a(DEFAULT_INSTANCE, "", objs);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Lazily created parser, guarded by double-checked locking.
                Parser<an> parser =
                        PARSER;
                // Outer null check avoids the lock on every call after the parser exists; the
                // inner check stops a second parser being built when two threads race.
                if (parser == null) {
                    synchronized (an.class) {
                        parser =
                                PARSER;
                        if (parser == null) {
                            parser =
                                    new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                // Constant 1, whatever the field values are.
                return (byte) 1;
            default:
                throw null;
        }
    }

    public static Parser<an> parser() {
        return DEFAULT_INSTANCE.t();
    }

    /**
     * Builder whose only setter is setKeyValue; it returns the same builder, so calls can chain.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder implements
            as {
        /**
         * Private, so builders are created only from inside an, for example by the NEW_BUILDER
         * case.
         */
        private Builder() {
            super(an.DEFAULT_INSTANCE);
        }

        @Override
        public AbstractMessageLite.Builder a() {
            return super.f();
        }

        @Override
        protected AbstractMessageLite.Builder a(AbstractMessageLite other) {
            return super.a((GeneratedMessageLite) other);
        }

        @Override
        public AbstractMessageLite.Builder a(CodedInputStream input,
                                             ExtensionRegistryLite extensionRegistry) throws IOException {
            return super.c(input, extensionRegistry);
        }

        @Override
        public MessageLite.Builder a(MessageLite other) {
            return super.b(other);
        }

        @Override
        public MessageLite.Builder b(CodedInputStream input,
                                     ExtensionRegistryLite extensionRegistry) throws IOException {
            return super.c(input, extensionRegistry);
        }

        @Override
        public MessageLite b() {
            return super.g();
        }

        @Override
        public MessageLite c() {
            return super.i();
        }

        @Override
        public Object clone() {
            return super.f();
        }

        @Override
        public MessageLite h() {
            return super.j();
        }

        /**
         * A null value throws NullPointerException inside an.setKeyValue, after this.d() has
         * already run.
         */
        public an.Builder setKeyValue(ByteString value) {
            // Copy the shared instance before mutating it.
            this.d();
            ((an) this.a).setKeyValue(value);
            return this;
        }
    }
}
