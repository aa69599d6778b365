/*
 * Holds immutable copies of the requested attribute names and the offered suites, plus an option
 * integer, and writes them as one IntTableWriter flatbuffer table. writeTo appends the table to a
 * caller's builder and returns its offset so it can be nested in a larger message, and serialize
 * uses writeTo to produce a standalone finished buffer.
 */
package com.facebook.mobileidservices.feo2.core.message;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.protocol.FeO2ProtocolSuite;
import com.facebook.mobileidservices.feo2.core.table.IntTableWriter;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.common.collect.ImmutableSet;

import java.util.Iterator;
import java.util.Set;

/**
 * A protocol offer: the requested attribute names, the offered {@link FeO2ProtocolSuite}s
 * and an option value.
 */
@Nullsafe(value = Nullsafe.Mode.LOCAL)
public final class ProtocolOffer {

  private final ImmutableSet<String> attributeNames;
  private final ImmutableSet<FeO2ProtocolSuite> suites;
  private final int option;

  public ProtocolOffer(
      final Set<String> attributeNames,
      final Set<FeO2ProtocolSuite> suites,
      final int option) {
    // copyOf takes a snapshot, so later changes to the caller's sets do not affect the offer, and
    // it throws NullPointerException on null elements.
    this.attributeNames = ImmutableSet.copyOf(attributeNames);
    this.suites = ImmutableSet.copyOf(suites);
    this.option = option;
  }

  public byte[] serialize() {
    final FlatBufferBuilder builder = new FlatBufferBuilder();
    final int offerOffset = writeTo(builder);
    builder.finish(offerOffset);
    return builder.sizedByteArray();
  }

  /**
   * Builds every string and both vectors before the table, because a flatbuffer table cannot be
   * open while other objects are being created. Calling writeTo twice on the same builder writes
   * two separate copies.
   */
  public int writeTo(final FlatBufferBuilder builder) {
    int index;

    final int[] fields = new int[this.attributeNames.size()];
    index = 0;
    Iterator it = this.attributeNames.iterator();
    while(it.hasNext()) {
      // Strings are written in the set's iteration order, and that order becomes the vector order.
      fields[index] = builder.createString((String) it.next());
      index++;
    }
    final int attributeNames =  IntTableWriter.createValuesVector(builder, fields);

    final int[] suites = new int[this.suites.size()];
    index = 0;
    it = this.suites.iterator();
    while(it.hasNext()) {
      // Each suite is stored as its wire integer, in the set's iteration order.
      suites[index] = ((FeO2ProtocolSuite) it.next()).toWire();
      index++;
    }
    final int suiteIds =  IntTableWriter.createIdsVector(builder, suites);

    IntTableWriter.startTable(builder);
    IntTableWriter.addCount(builder, attributeNames);
    IntTableWriter.addTotal(builder, suiteIds);
    // option is a scalar, so it is stored inline in the table rather than as an offset.
    IntTableWriter.addFlag(builder, option);
    final int offerOffset = IntTableWriter.endTable(builder);
    return offerOffset;
  }
}
