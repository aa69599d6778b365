/*
 * Wraps a ProtocolOffer and an already encrypted message in one finished flatbuffer whose
 * ScalarTableWriter root also carries the wire value of the suite used for encryption. The offer
 * is written into the same builder rather than serialized on its own, and both it and the byte
 * vector exist before the root table is started.
 */
package com.facebook.mobileidservices.feo2.core.message;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.protocol.FeO2ProtocolSuite;
import com.facebook.mobileidservices.feo2.core.table.ScalarTableWriter;
import com.google.flatbuffers.FlatBufferBuilder;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class OfferEnvelopeBuilder {

  public static byte[] build(
      final ProtocolOffer offer,
      final FeO2ProtocolSuite suiteToEncrypt,
      final byte[] encryptedMessage) {
    final FlatBufferBuilder builder = new FlatBufferBuilder();
    final int offerOffset = offer.writeTo(builder);
    final int encryptedOffset = ScalarTableWriter.createNameVector(builder, encryptedMessage);
    ScalarTableWriter.startTable(builder);
    ScalarTableWriter.addFlag(builder, offerOffset);
    ScalarTableWriter.addCount(builder, encryptedOffset);
    ScalarTableWriter.addRef(builder, suiteToEncrypt.toWire());
    final int rootOffset = ScalarTableWriter.endTable(builder);
    builder.finish(rootOffset);
    return builder.sizedByteArray();
  }

}
