/*
 * Adds nothing to the lite protobuf message-or-builder interface it extends.
 */
package com.google.crypto.tink.proto;

public interface by extends com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
}
