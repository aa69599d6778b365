/*
 * Holds the decoded parts of a handshake: the salt and server public key from an ItemListTable's
 * key and value, a name-to-bytes map built from the table's items, and the nonce and ciphertext
 * arrays the parser passes in. Only code in this package can construct it, and the constructor
 * throws IllegalArgumentException if the salt or the key is missing.
 */
package com.facebook.mobileidservices.feo2.core.message;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.bytes.ByteBufferUtil;
import com.facebook.mobileidservices.feo2.core.table.ItemListTable;
import com.facebook.mobileidservices.feo2.core.table.NameDataTable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public final class HandshakeMessage {

  private final byte[] salt;
  private final byte[] serverPublicKey;
  private final Map<String, byte[]> attributes;
  private final byte[] nonce;
  private final byte[] ciphertext;

  HandshakeMessage(
      final ItemListTable table,
      final byte[] nonce,
      final byte[] ciphertext) {
    // If the conversion yields null, checkPresent throws, so both fields are non-null once
    // construction succeeds.
    this.salt = checkPresent(
        ByteBufferUtil.toByteArray(table.getKey()),
        "Salt missing");
    this.serverPublicKey = checkPresent(
        ByteBufferUtil.toByteArray(table.getValue()),
        "Server public key missing");
    this.nonce = nonce;
    this.ciphertext = ciphertext;
    this.attributes = new HashMap<>();
    final int count = table.getItemCount();
    // A name that appears on more than one item keeps only the last item's data.
    for (int i = 0; i < count; i++) {
      final NameDataTable item = table.getItem(i);
      attributes.put(item.getName(), ByteBufferUtil.toByteArray(item.getData()));
    }
  }

  public byte[] getSalt() {
    return this.salt;
  }
  public byte[] getServerPublicKey() {
    return this.serverPublicKey;
  }
  /**
   * Returns a read-only view over the internal map, so callers cannot add or remove entries, but
   * the byte arrays inside can still be changed.
   */
  public Map<String, byte[]> getAttributes() {
    return Collections.unmodifiableMap(attributes);
  }
  public byte[] getNonce() {
    return this.nonce;
  }
  public byte[] getCiphertext() {
    return this.ciphertext;
  }

  private static <T> T checkPresent(final T object, final String error) {
    if (object == null) {
      throw new IllegalArgumentException(error);
    }
    return object;
  }
}
