/*
 * Declares no members of its own beyond the lite protobuf message-or-builder contract.
 */
package com.google.crypto.tink.proto;

public interface bv extends com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
}
