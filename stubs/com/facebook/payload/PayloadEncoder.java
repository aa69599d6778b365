// Stand-in for the maker's payload encoder library (com.facebook.payload), which no registry serves.
// ConnectEncoder puts its output on the wire as the CONNECT payload; this one compresses it with zlib.
package com.facebook.payload;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

public final class PayloadEncoder {
  private PayloadEncoder() {}

  public static byte[] encode(byte[] data) {
    Deflater deflater = new Deflater();
    deflater.setInput(data);
    deflater.finish();
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length));
    byte[] buffer = new byte[512];
    while (!deflater.finished()) {
      out.write(buffer, 0, deflater.deflate(buffer));
    }
    deflater.end();
    return out.toByteArray();
  }
}
