/*
 * Writes values in a compact, field-tagged binary form directly to the OutputStream. Each field
 * header stores its id as a delta from lastFieldId; beginStruct saves that value on fieldIdStack
 * and endStruct restores it, so these calls must nest. Type bytes go through typeCodes, integers
 * become zigzag base-128 varints, and strings and byte arrays carry a varint length prefix.
 */
package com.facebook.rti.common.serialization;

import com.facebook.infer.annotation.Nullsafe;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class CompactWriter {
  // Maps field type ids to their compact wire type codes.
  private static final byte[] typeCodes;

  static {
    typeCodes = new byte[20];

    typeCodes[0] = 0;
    typeCodes[2] = 1;
    typeCodes[3] = 3;
    typeCodes[6] = 4;
    typeCodes[8] = 5;
    typeCodes[10] = 6;
    typeCodes[4] = 7;
    typeCodes[11] = 8;
    typeCodes[15] = 9;
    typeCodes[14] = 10;
    typeCodes[13] = 11;
    typeCodes[12] = 12;
    typeCodes[19] = 13;
  }

  private final OutputStream out;
  /**
   * An endStruct without a matching beginStruct fails on the empty list.
   */
  private final List<Short> fieldIdStack;
  private short lastFieldId;
  private @Nullable Short pendingFieldId;
  private @Nullable Byte pendingType;
  private final byte[] varintBuffer;

  public CompactWriter(final OutputStream out) {
    this.fieldIdStack = new ArrayList<>(15);
    this.lastFieldId = 0;
    this.pendingFieldId = null;
    this.pendingType = null;
    this.varintBuffer = new byte[10];
    this.out = out;
  }

  public void reset() {}

  public void finish() {}

  public void flush() {}

  public void beginStruct() {
    this.fieldIdStack.add(this.lastFieldId);
    this.lastFieldId = 0;
  }

  public void endStruct() {
    this.lastFieldId = this.fieldIdStack.get(this.fieldIdStack.size() - 1);
    this.lastFieldId = this.fieldIdStack.remove(this.fieldIdStack.size() - 1);
  }

  public void writeField(final byte type, final short id) throws IOException {
    // Boolean fields are held back until writeBool folds the value into the field header.
    if (type != 2) {
      this.writeFieldWithType(type, id, (byte) -1);
    } else {
      // Nothing is written yet. The next call must be writeBool, which emits the header with the
      // value as its type code; otherwise the field is lost.
      this.pendingType = type;
      this.pendingFieldId = id;
    }
  }

  private void writeFieldWithType(
      final byte type, final short id, byte typeOverride) throws IOException {
    if (typeOverride == -1) {
      typeOverride = this.typeCode(type);
    }
    // Small positive id deltas are packed into the high nibble of the header byte.
    if (id > this.lastFieldId && id - this.lastFieldId <= 15) {
      // Example: lastFieldId 3, id 5 and code 5 give the single byte (2 << 4) | 5 = 0x25.
      this.writeRawByteInt(id - this.lastFieldId << 4 | typeOverride);
    } else {
      // Ids that go backwards, repeat, or jump by more than 15 write the code byte, then the id as
      // a zigzag varint; for example, id 3 adds 0x06.
      this.writeRawByte(typeOverride);
      this.writeI16(id);
    }
    this.lastFieldId = id;
  }

  public void writeStop() throws IOException {
    this.writeRawByte((byte) 0);
  }

  public void writeMapBegin(final byte valueType, final byte elementType, final int size)
      throws IOException {
    // An empty map is one zero byte with no type byte. Otherwise the varint size comes first, then
    // one byte holding the first type's code high and the second's low.
    if (size == 0) {
      this.writeRawByteInt(0);
    } else {
      this.writeVarint32(size);
      this.writeRawByteInt(this.typeCode(valueType) << 4 | this.typeCode(elementType));
    }
  }

  public void writeListBegin(final byte elementType, final int size) throws IOException {
    this.writeCollectionHeader(elementType, size);
  }

  public void writeBool(final boolean value) throws IOException {
    // With no pending field, the value is written as a lone byte: 1 for true, 2 for false.
    if (this.pendingFieldId != null) {
      final byte type = value ? (byte) 1 : (byte) 2;
      this.writeFieldWithType(this.pendingType, this.pendingFieldId, type);
      this.pendingType = null;
      this.pendingFieldId = null;
    } else {
      this.writeRawByte(value ? (byte) 1 : (byte) 2);
    }
  }

  public void writeByte(final byte value) throws IOException {
    this.writeRawByte(value);
  }

  public void writeI16(final short value) throws IOException {
    this.writeVarint32(zigzag32((int) value));
  }

  public void writeI32(final int value) throws IOException {
    this.writeVarint32(zigzag32(value));
  }

  public void writeI64(final long value) throws IOException {
    this.writeVarint64(zigzag64(value));
  }

  public void writeString(final String value) throws IOException {
    try {
      // The length prefix counts UTF-8 bytes, not characters, so "é" gets prefix 2.
      final byte[] bytes = value.getBytes("UTF-8");
      this.writeRaw(bytes, 0, bytes.length);
    } catch (UnsupportedEncodingException e) {
      throw new IOException("UTF-8 not supported!");
    }
  }

  public void writeBytes(final byte[] bytes) throws IOException {
    this.writeRaw(bytes, 0, bytes.length);
  }

  private void writeRaw(final byte[] bytes, final int offset, final int length) throws IOException {
    this.writeVarint32(length);
    this.out.write(bytes, offset, length);
  }

  protected void writeCollectionHeader(final byte elementType, final int size) throws IOException {
    // Sizes up to 14 share one byte, so 3 gives (3 << 4) | code. Larger sizes write 0xF0 | code,
    // then the size as a varint, so 20 adds 0x14.
    if (size <= 14) {
      this.writeRawByteInt(size << 4 | this.typeCode(elementType));
    } else {
      this.writeRawByteInt(240 | this.typeCode(elementType));
      this.writeVarint32(size);
    }
  }

  // Writes 7 bits per byte, setting the high bit on all but the last byte.
  private void writeVarint32(int n) throws IOException {
    int idx;
    // The unsigned shift ends negative inputs after five bytes. Example: 300 writes 0xAC (44 |
    // 128), then 0x02.
    for (idx = 0; (n & -128) != 0; n >>>= 7) {
      this.varintBuffer[idx] = (byte) (n & 127 | 128);
      ++idx;
    }

    this.varintBuffer[idx] = (byte) n;
    this.out.write(this.varintBuffer, 0, idx + 1);
  }

  private void writeVarint64(long n) throws IOException {
    int idx;
    for (idx = 0; (n & -128L) != 0L; n >>>= 7) {
      this.varintBuffer[idx] = (byte) ((int) (n & 127L | 128L));
      ++idx;
    }

    this.varintBuffer[idx] = (byte) ((int) n);
    this.out.write(this.varintBuffer, 0, idx + 1);
  }

  private void writeRawByte(final byte n) throws IOException {
    this.out.write((int) n);
  }

  private void writeRawByteInt(final int n) throws IOException {
    this.writeRawByte((byte) n);
  }

  /**
   * A type outside 0..19, including a negative byte, throws ArrayIndexOutOfBoundsException, and
   * slots not set in the static block yield 0.
   */
  private byte typeCode(final byte type) {
    return typeCodes[(int) type];
  }

  private static int zigzag32(final int n) {
    // n >> 31 is 0 or -1, so for negatives n << 1 is inverted: 0 gives 0, -1 gives 1, 1 gives 2,
    // -2 gives 3, keeping small magnitudes short.
    return n >> 31 ^ n << 1;
  }

  private static long zigzag64(final long n) {
    return n >> 63 ^ n << 1;
  }
}
