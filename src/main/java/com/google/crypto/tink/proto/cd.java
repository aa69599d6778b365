/*
 * Only inherits the lite protobuf message-or-builder contract and declares nothing more.
 */
package com.google.crypto.tink.proto;

public interface cd extends com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
}
