/*
 * Carries a single protocol suite; the nested Parser reads a CounterTable flatbuffer and maps the
 * table's value through FeO2ProtocolSuite.fromWire. Out-of-bounds reads from a malformed buffer
 * become IllegalArgumentException.
 */
package com.facebook.mobileidservices.feo2.core.message;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.protocol.FeO2ProtocolSuite;
import com.facebook.mobileidservices.feo2.core.table.CounterTable;

import java.nio.ByteBuffer;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class SuiteMessage {

  private final FeO2ProtocolSuite suite;

  public SuiteMessage(final FeO2ProtocolSuite suite) {
    this.suite = suite;
  }

  public FeO2ProtocolSuite getSuite() {
    return this.suite;
  }

  public static class Parser {
    public SuiteMessage parse(final byte[] message) {
      try {
        final CounterTable table = CounterTable.fromBuffer(ByteBuffer.wrap(message));
        return new SuiteMessage(FeO2ProtocolSuite.fromWire(table.getValue()));
      } catch (final IndexOutOfBoundsException ex) {
        throw new IllegalArgumentException("Bad flatbuffer", ex);
      }
    }
  }
}
