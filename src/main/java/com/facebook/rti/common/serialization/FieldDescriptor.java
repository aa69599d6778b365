/*
 * Immutable name, type byte and field id for one field, matching the type and id values
 * CompactWriter.writeField takes.
 */
package com.facebook.rti.common.serialization;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class FieldDescriptor<T> {
  public final String name;
  public final byte type;
  public final short fieldId;

  public FieldDescriptor(final String name, final byte type, final short fieldId) {
    this.name = name;
    this.type = type;
    this.fieldId = fieldId;
  }
}
