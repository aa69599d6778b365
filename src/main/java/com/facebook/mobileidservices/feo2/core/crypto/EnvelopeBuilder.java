/*
 * Builds a FlatBuffer envelope for a recipient. The plaintext is first encrypted by the injected
 * KeyEncapsulator, then the resulting ciphertext, the caller's flags and the encapsulator's scheme
 * ID are written into a PayloadTable.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;
import com.facebook.mobileidservices.feo2.core.table.PayloadTable;
import com.google.flatbuffers.FlatBufferBuilder;

@Nullsafe(Nullsafe.Mode.LOCAL)
public final class EnvelopeBuilder {

  private final KeyEncapsulator kem;

  public EnvelopeBuilder(KeyEncapsulator kem) {
    this.kem = kem;
  }

  public byte[] buildMessage(RecipientKey recipientKey, int flags, byte[] plaintext)
      throws FeO2Exception {
    final byte[] ciphertext = kem.encapsulate(recipientKey, plaintext);

    final FlatBufferBuilder builder = new FlatBufferBuilder();
    // The ciphertext vector must be written before startTable, because FlatBuffers does not allow
    // creating vectors while a table is open.
    final int sessionNameLoc = PayloadTable.createNameVector(builder, ciphertext);

    PayloadTable.startTable(builder);
    PayloadTable.addFlag(builder, flags);
    PayloadTable.addCount(builder, kem.getKemId());
    PayloadTable.addOffset(builder, sessionNameLoc);
    builder.finish(PayloadTable.endTable(builder));

    // sizedByteArray returns only the finished message bytes, without the builder's unused buffer
    // space.
    return builder.sizedByteArray();
  }

}
