/*
 * Protobuf lite message p carries an integer version (field 1), a nested v message as params
 * (field 2) and a byte string key value (field 3). Callers read these through a(), b() and c().
 * Writes go only through the nested builder a_2, whose setters forward to the message's private
 * setters. Setting params marks bit 0 of bitField0_, and b() substitutes v.c() while params_ is
 * still null. One shared DEFAULT_INSTANCE, built in the static block, seeds new builders from d(),
 * is returned by e() and backs the lazily created parser.
 */
package com.google.crypto.tink.proto;

import com.google.crypto.tink.shaded.protobuf.AbstractMessageLite;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.CodedInputStream;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.MessageLite;
import com.google.crypto.tink.shaded.protobuf.Parser;

import java.io.IOException;

public final class p extends
    com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite <
    p, p.a_2 > implements
    u {
  /**
   * Only keyValue_ gets an explicit start value here; version_ stays 0 and params_ stays null
   * until they are set, and b() covers the null case.
   */
  private p() {
    keyValue_ = com.google.crypto.tink.shaded.protobuf.ByteString.a;
  }

  /**
   * Presence bits for the message; only bit 0x1 is used here, and it records that params was set.
   */
  private int bitField0_;

  public static final int VERSION_FIELD_NUMBER = 1;
  private int version_;

  public int a() {
    return version_;
  }

  public static final int PARAMS_FIELD_NUMBER = 2;
  private v params_;

  /**
   * Returns v.c() rather than null while params_ is unset, so callers need no null check.
   */
  public v b() {
    return params_ == null ? v.c() : params_;
  }

  private void a(v value) {
    // getClass() throws NullPointerException on a null argument before any field changes, so
    // neither params_ nor its presence bit is touched.
    value.getClass();
    params_ = value;
    bitField0_ |= 0x00000001;
  }

  public static final int KEY_VALUE_FIELD_NUMBER = 3;
  private com.google.crypto.tink.shaded.protobuf.ByteString keyValue_;

  public com.google.crypto.tink.shaded.protobuf.ByteString c() {
    return keyValue_;
  }

  private void a(ByteString value) {
    // Null is rejected the same way; keyValue_ has no presence bit, so only the stored value
    // changes.
    value.getClass();

    keyValue_ = value;
  }

  public static a_2 d() {
    return (a_2) DEFAULT_INSTANCE.z();
  }

  public static final class a_2 extends
  com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.Builder <
      p, a_2 > implements
  u {
    private a_2() {
      super(DEFAULT_INSTANCE);
    }

    /**
     * These overrides only forward abstract builder methods to the superclass: a() and clone()
     * both route to f(), and both stream-merge overloads route to c().
     */
    @Override
    public AbstractMessageLite.Builder a() {
      return super.f();
    }

    @Override
    protected AbstractMessageLite.Builder a(AbstractMessageLite message) {
      return super.a((GeneratedMessageLite) message);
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
     * Returns this so calls can be chained; a null argument fails in the message setter with
     * NullPointerException.
     */
    public a_2 a(v value) {
      d();
      ((p) a).a(value);
      return this;
    }

    public a_2 a(ByteString value) {
      d();
      ((p) a)
          .a(value);
      return this;
    }
  }

  // Answers the runtime's requests for instances, builders, message info and the parser.
  @Override
  protected final Object a(
      com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new p();
      }
      case NEW_BUILDER: {
        return new a_2();
      }
      case BUILD_MESSAGE_INFO: {
        // Field names are listed in declaration order: the presence word first, then fields 1 to
        // 3.
        Object[] objects = new Object[] {
            "bitField0_",
            "version_",
            "params_",
            "keyValue_",
          };
        String info =
            "";
        return a(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser < p >
        parser = PARSER;
        // The volatile read skips the lock once the parser exists, and the recheck under the class
        // lock stops two racing threads from storing different parsers.
        if (parser == null) {
          synchronized (p.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new GeneratedMessageLite.DefaultInstanceBasedParser <
                  p > (
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        // Always answers 1 without inspecting any field.
        return (byte) 1;
      }
    }
    // Any method value not handled above ends up here as an exception.
    throw new NullPointerException();
  }

  private static final p DEFAULT_INSTANCE;
  static {
    // The new instance goes through a(p.class, ...) before it is stored in DEFAULT_INSTANCE, which
    // d(), e() and the parser all read.
    p defaultInstance = new p();
    a(p.class, defaultInstance);
    DEFAULT_INSTANCE = defaultInstance;
  }

  public static p e() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser <
  p > PARSER;


  /**
   * These three overrides only forward to the superclass methods B(), v() and u().
   */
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

}
