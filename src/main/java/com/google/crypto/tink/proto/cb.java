/*
 * Has no members beyond the lite protobuf message-or-builder interface.
 */
package com.google.crypto.tink.proto;

public interface cb extends com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
}
