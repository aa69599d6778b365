/*
 * Extends the lite protobuf message-or-builder interface without adding any members.
 */
package com.google.crypto.tink.proto;

public interface cc extends com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
}
