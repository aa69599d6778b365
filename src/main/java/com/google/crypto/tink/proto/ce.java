/*
 * Holds a lite protobuf message with an int version as field 1 and a nested cg message as params
 * in field 2. Only params_ can be set through the Builder, which forwards to the private
 * setParams. version_ has no setter, so it stays 0 unless parsed data supplies it through
 * parseFrom. dynamicMethod answers the protobuf runtime's requests for new instances, builders,
 * the field layout and the lazily built shared parser, all based on DEFAULT_INSTANCE. bitField0_
 * tracks whether params_ is present.
 */
package com.google.crypto.tink.proto;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

public final class ce extends
    GeneratedMessageLite<ce, ce.Builder> implements
    cj {
  private ce() {
  }
  public static final int VERSION_FIELD_NUMBER = 1;
  private int version_;

  public int getVersion() {
    return version_;
  }

  public static final int PARAMS_FIELD_NUMBER = 2;
  private cg params_;
  public cg getParams() {
    // An unset params_ is null, so callers receive cg.c() rather than null.
    return params_ == null ? cg.c() : params_;
  }
  private void setParams(cg value) {
    // A null value throws NullPointerException here and leaves params_ unchanged.
    value.getClass();
  params_ = value;
    // Bit 0 marks params_ as present, and version_ has no presence bit.
    bitField0_ |= 0x00000001;
    }

  public static ce parseFrom(
      ByteString data, com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite registry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, registry);
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.z();
  }
  @Override
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ce();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "bitField0_",
            "version_",
            "params_",
          };
          String info =
              "";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.crypto.tink.shaded.protobuf.Parser<ce> parser = PARSER;
        // Double-checked locking on the volatile PARSER keeps one shared parser even under
        // concurrent first use.
        if (parser == null) {
          synchronized (ce.class) {
            parser = PARSER;
            if (parser == null) {
              PARSER = parser =
                  new com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<ce>(DEFAULT_INSTANCE);
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      // Always reports initialized, since no field is validated.
      return (byte) 1;
    }
    default:
      throw null;
    }
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        ce, ce.Builder> implements
      cj {
    // Construct using ce.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    public Builder setParams(cg value) {
      d();
      ((ce) a).setParams(value);
      // Returning this lets setter calls be chained.
      return this;
    }

  }

  private static volatile com.google.crypto.tink.shaded.protobuf.Parser<ce> PARSER;
  private static final ce DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new ce();
    registerDefaultInstance(
        ce.class, DEFAULT_INSTANCE);
  }

  public static com.google.crypto.tink.shaded.protobuf.Parser<ce> parser() {
    return DEFAULT_INSTANCE.t();
  }
  private int bitField0_;
}
