/*
 * Pairs a protocol suite with a name-to-bytes attribute map. The nested Parser decodes both from
 * an ItemGroupTable flatbuffer: it converts the table's count field with
 * FeO2ProtocolSuite.fromWire and turns each NameDataTable item into one map entry. Malformed input
 * that reads outside the buffer is rethrown as IllegalArgumentException.
 */
package com.facebook.mobileidservices.feo2.core.message;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.bytes.ByteBufferUtil;
import com.facebook.mobileidservices.feo2.core.protocol.FeO2ProtocolSuite;
import com.facebook.mobileidservices.feo2.core.table.ItemGroupTable;
import com.facebook.mobileidservices.feo2.core.table.NameDataTable;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class SuiteKeyMessage {

  private final FeO2ProtocolSuite suite;
  private final Map<String, byte[]> attributes;

  public SuiteKeyMessage(
      final FeO2ProtocolSuite suite,
      final Map<String, byte[]> attributes) {
    this.suite = suite;
    // The map is kept by reference, not copied, so later changes the caller makes to it show
    // through getAttributes.
    this.attributes = attributes;
  }

  public FeO2ProtocolSuite getSuite() {
    return this.suite;
  }

  public Map<String, byte[]> getAttributes() {
    return Collections.unmodifiableMap(attributes);
  }

  public static class Parser {
    public SuiteKeyMessage parse(final byte[] message) {
      try {
        final ItemGroupTable table = ItemGroupTable.fromBuffer(ByteBuffer.wrap(message));
        final Map<String, byte[]> attributes = new HashMap<>();
        final int count = table.getItemCount();
        for (int i = 0; i < count; i++) {
          final NameDataTable item = table.getItem(i);
          // An item name that appears more than once keeps only the last item's data.
          attributes.put(item.getName(), ByteBufferUtil.toByteArray(item.getData()));
        }
        return new SuiteKeyMessage(
            FeO2ProtocolSuite.fromWire(table.getCount()),
            attributes);
      } catch (final IndexOutOfBoundsException ex) {
        throw new IllegalArgumentException("Bad flatbuffer", ex);
      }
    }
  }
}
