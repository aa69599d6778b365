/*
 * Holds a lite protobuf message with an int key size as field 1 and a nested g message as params
 * in field 2. A message comes from the nested Builder, whose public setters forward to the private
 * setters here, or from a ByteString through parseFrom. The protobuf runtime calls dynamicMethod
 * to get new instances, builders, the field layout and one shared parser, all based on the
 * DEFAULT_INSTANCE that the static block creates and registers. bitField0_ records whether params_
 * has been set.
 */
package com.google.crypto.tink.proto;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

public final class c extends
    GeneratedMessageLite<c, c.Builder> implements
    com.google.crypto.tink.proto.e {
  private c() {
  }
  public static final int KEY_SIZE_FIELD_NUMBER = 1;
  private int keySize_;

  public int getKeySize() {
    return keySize_;
  }
  private void setKeySize(int value) {
    
    keySize_ = value;
  }

  public static final int PARAMS_FIELD_NUMBER = 2;
  private g params_;
  public g getParams() {
    // An unset params_ is null, so callers get g.c() in its place instead of null.
    return params_ == null ? g.c() : params_;
  }
  private void setParams(g value) {
    // getClass() dereferences value, so a null argument throws NullPointerException before params_
    // changes.
    value.getClass();
  params_ = value;
    // Bit 0 marks params_ as present, while keySize_ sets no bit at all.
    bitField0_ |= 0x00000001;
    }

  public static c parseFrom(
      ByteString data, ExtensionRegistryLite registry)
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
        return new c();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // These are the backing field names: the presence bits first, then fields 1 and 2 in
          // field-number order.
          Object[] objects = new Object[] {
            "bitField0_",
            "keySize_",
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
        com.google.crypto.tink.shaded.protobuf.Parser<c> parser = PARSER;
        // Double-checked locking on the volatile PARSER creates just one parser, even when the
        // first calls arrive at the same time.
        if (parser == null) {
          synchronized (c.class) {
            parser = PARSER;
            if (parser == null) {
              PARSER = parser =
                  new DefaultInstanceBasedParser<c>(DEFAULT_INSTANCE);
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      // Reports the message as initialized on every call, since no field is checked.
      return (byte) 1;
    }
    default:
      throw null;
    }
  }
  public static final class Builder extends
      GeneratedMessageLite.Builder<
        c, c.Builder> implements
      com.google.crypto.tink.proto.e {
    // Construct using c.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * @return This builder for chaining.
     */
    public Builder setKeySize(int value) {
      d();
      ((c) a).setKeySize(value);
      return this;
    }

    public Builder setParams(g value) {
      d();
      ((c) a).setParams(value);
      return this;
    }

  }

  private static volatile com.google.crypto.tink.shaded.protobuf.Parser<c> PARSER;
  private static final c DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new c();
    registerDefaultInstance(
        c.class, DEFAULT_INSTANCE);
  }

  private int bitField0_;
}
