package com.facebook.crudolib.params;

import java.io.IOException;
import java.io.Writer;

/** Stand-in for crudolib's ParamsJsonEncoder: writes a params map or array as JSON. */
public class ParamsJsonEncoder {
  private static final ParamsJsonEncoder INSTANCE = new ParamsJsonEncoder();

  public static ParamsJsonEncoder getInstance() {
    return INSTANCE;
  }

  public void encode(Writer writer, ParamsCollection collection) throws IOException {
    if (collection instanceof ParamsMap) {
      ParamsMap map = (ParamsMap) collection;
      writer.write('{');
      for (int i = 0; i < map.size(); i++) {
        if (i > 0) {
          writer.write(',');
        }
        writeString(writer, map.getKey(i));
        writer.write(':');
        writeValue(writer, map.getValue(i));
      }
      writer.write('}');
    } else {
      ParamsArray array = (ParamsArray) collection;
      writer.write('[');
      for (int i = 0; i < array.size(); i++) {
        if (i > 0) {
          writer.write(',');
        }
        writeValue(writer, array.get(i));
      }
      writer.write(']');
    }
  }

  private void writeValue(Writer writer, Object value) throws IOException {
    if (value == null) {
      writer.write("null");
    } else if (value instanceof ParamsCollection) {
      encode(writer, (ParamsCollection) value);
    } else if (value instanceof Number || value instanceof Boolean) {
      writer.write(value.toString());
    } else {
      writeString(writer, value.toString());
    }
  }

  private static void writeString(Writer writer, String s) throws IOException {
    writer.write('"');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"' || c == '\\') {
        writer.write('\\');
        writer.write(c);
      } else if (c < 0x20) {
        writer.write(String.format("\\u%04x", (int) c));
      } else {
        writer.write(c);
      }
    }
    writer.write('"');
  }
}
