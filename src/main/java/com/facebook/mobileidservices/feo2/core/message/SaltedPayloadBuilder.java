/*
 * Encodes a salt and an optional ciphertext into one finished BlobTableWriter flatbuffer. When
 * ciphertext is null, -1 marks that no payload vector was created, and the table carries the salt
 * field only.
 */
package com.facebook.mobileidservices.feo2.core.message;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.table.BlobTableWriter;
import com.google.flatbuffers.FlatBufferBuilder;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class SaltedPayloadBuilder {

  public static byte[] build(
      byte[] salt,
      byte[] ciphertext) {
    final FlatBufferBuilder builder = new FlatBufferBuilder();

    final int itemName = BlobTableWriter.createNameVector(builder, salt);
    final int itemData =
        ciphertext != null ?
            BlobTableWriter.createPayloadVector(builder, ciphertext) :
            -1;
    BlobTableWriter.startTable(builder);
    BlobTableWriter.addFlag(builder, itemName);
    // Skipping the add leaves the field absent, so a reader finds no payload rather than an empty
    // one.
    if (itemData != -1) {
      BlobTableWriter.addCount(builder, itemData);
    }
    final int root = BlobTableWriter.endTable(builder);
    builder.finish(root);
    return builder.sizedByteArray();
  }
}
