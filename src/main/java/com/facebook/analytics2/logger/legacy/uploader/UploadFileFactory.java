/*
 * Builds an UploadJob whose payload is the batch's stored bytes followed by the bytes of END. A
 * file batch is read whole into memory and keeps its File, while an in-memory batch has no file.
 */
package com.facebook.analytics2.logger.legacy.uploader;

import com.facebook.analytics2.uploader.UploadJob;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Turns a written batch (a file or bytes in memory) into an upload job, closing the batch's open data array. */
public class UploadFileFactory {
  private static final byte[] END = "]}".getBytes(StandardCharsets.UTF_8);

  public UploadJob createJob(File file) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = new FileInputStream(file)) {
      byte[] buffer = new byte[8192];
      int n;
      // read returns -1 at end of file, which ends the loop.
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
    }
    out.write(END);
    return new UploadJob(out.toByteArray(), file);
  }

  public UploadJob createJob(byte[] content) {
    // For example, a 10-byte batch becomes a 12-byte payload whose last two bytes are END.
    byte[] payload = new byte[content.length + END.length];
    System.arraycopy(content, 0, payload, 0, content.length);
    System.arraycopy(END, 0, payload, content.length, END.length);
    return new UploadJob(payload, null);
  }
}
