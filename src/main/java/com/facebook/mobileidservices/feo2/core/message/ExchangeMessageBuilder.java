/*
 * Serializes a set of attribute names, their optional byte values, a tag, a protocol suite and a
 * data blob into one finished flatbuffer byte array. For each name, build writes a NameDataTable
 * that holds the name string and, when the map has a value for that name, a data vector. The
 * resulting table offsets are collected into a vector, which an ArrayTableWriter root table
 * references alongside the tag vector, the attributeData vector and the suite's wire value. Every
 * child object is created before its parent table is started, as FlatBufferBuilder requires.
 */
package com.facebook.mobileidservices.feo2.core.message;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.bytes.ImmutableBytes;
import com.facebook.mobileidservices.feo2.core.protocol.FeO2ProtocolSuite;
import com.facebook.mobileidservices.feo2.core.table.ArrayTableWriter;
import com.facebook.mobileidservices.feo2.core.table.NameDataTable;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Iterator;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class ExchangeMessageBuilder {

  public static byte[] build(
      final ImmutableSet<String> attributeNames,
      final ImmutableMap<String, ImmutableBytes> attributes,
      final byte[] tag,
      final FeO2ProtocolSuite suite,
      final byte[] attributeData) {
    final FlatBufferBuilder builder = new FlatBufferBuilder();

    // Sized to the name set, so the loop fills each slot exactly once; the ImmutableSet's
    // iteration order fixes the order of entries in the output vector.
    final int[] itemFields = new int[attributeNames.size()];
    int index = 0;
    Iterator it = attributeNames.iterator();
    while(it.hasNext()) {
      final String next = (String) it.next();
      final ImmutableBytes value = attributes.get(next);
      final int itemName = builder.createString(next);

      // A name with no entry in attributes gets -1 as a marker, so its table is written with the
      // name only and has no data field.
      final int itemData =
          value != null ?
              NameDataTable.createDataVector(builder, value.getBytes()) :
              -1;
      // The string and the data vector are built before startTable because a flatbuffer table
      // cannot be open while another object is being created.
      NameDataTable.startTable(builder);
      NameDataTable.addValue(builder, itemName);
      if (itemData != -1) {
        NameDataTable.addSize(builder, itemData);
      }
      itemFields[index++] = NameDataTable.endTable(builder);
    }

    // Tag, data and item vectors are all created before the root table is started, under the same
    // nesting rule.
    final int itemName = ArrayTableWriter.createNameVector(builder, tag);
    final int itemData = ArrayTableWriter.createDataVector(builder, attributeData);
    final int itemsOffset = ArrayTableWriter.createValuesVector(builder, itemFields);

    ArrayTableWriter.startTable(builder);
    ArrayTableWriter.addFlag(builder, itemsOffset);
    ArrayTableWriter.addCount(builder, itemName);
    ArrayTableWriter.addOffset(builder, itemData);
    ArrayTableWriter.addSize(builder, suite.toWire());
    final int rootOffset = ArrayTableWriter.endTable(builder);

    // finish writes the root offset; sizedByteArray then copies only the used bytes out of the
    // builder's buffer.
    builder.finish(rootOffset);
    return builder.sizedByteArray();
  }

}
