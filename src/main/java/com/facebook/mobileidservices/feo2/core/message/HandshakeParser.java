/*
 * Decodes a handshake byte array as an ItemListTable, reads a nonce from the PayloadTable nested
 * in the table's extra field, and wraps both in a HandshakeMessage with no ciphertext.
 * Out-of-range reads during decoding are rethrown as IllegalArgumentException.
 */
package com.facebook.mobileidservices.feo2.core.message;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.bytes.ByteBufferUtil;
import com.facebook.mobileidservices.feo2.core.table.ItemListTable;
import com.facebook.mobileidservices.feo2.core.table.PayloadTable;

import java.nio.ByteBuffer;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class HandshakeParser {

  public HandshakeMessage parse(final byte[] message) {
    try {
      final ItemListTable table =
          ItemListTable.fromBuffer(ByteBuffer.wrap(message));
      final ByteBuffer extra = table.getExtra();
      // Without the extra field there is no nested table to read the nonce from, so the message is
      // rejected.
      if (extra == null) {
        throw new IllegalArgumentException("Encrypted nonce missing");
      }
      final byte[] nonce =
          ByteBufferUtil.toByteArray(
              PayloadTable.fromBuffer(extra).getPayload());
      if (nonce == null) {
        throw new IllegalArgumentException("Ciphertext missing");
      }
      return new HandshakeMessage(table, nonce, null);
    } catch (final IndexOutOfBoundsException ex) {
      throw new IllegalArgumentException("Bad flatbuffer", ex);
    }
  }
}
