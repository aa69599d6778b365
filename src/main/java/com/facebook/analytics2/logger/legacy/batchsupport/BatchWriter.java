/*
 * Calls must come in JSON order: writeHeader, writeConfig, writeSessionMetadata, then events. Each
 * step ends with the separator the next one expects, so reordering or skipping a step gives
 * malformed JSON. Nothing here flushes or closes the writer.
 */
package com.facebook.analytics2.logger.legacy.batchsupport;

import com.facebook.analytics2.fabric.handler.EventRecord;
import com.facebook.crudolib.params.ParamsCollection;
import com.facebook.crudolib.params.ParamsJsonEncoder;
import com.facebook.crudolib.params.ParamsMap;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes a batch as JSON: {"header":{..},"config":{..},"session":{..},"data":[event,...
 * The data array is left open while events may still come; readers close it ("]}") when they read
 * the batch.
 */
public final class BatchWriter {
  private final Writer writer;
  /**
   * Events written so far; the count decides whether a comma precedes the next event.
   */
  private int eventCount;

  private BatchWriter(Writer writer) {
    this.writer = writer;
  }

  public static BatchWriter create(Writer writer) {
    return new BatchWriter(writer);
  }

  public void writeHeader(ParamsMap header) throws IOException {
    writer.write("{\"header\":");
    ParamsJsonEncoder.getInstance().encode(writer, header);
    writer.write(',');
  }

  public void writeConfig(EventStoreConfig config) throws IOException {
    writer.write("\"config\":{\"store\":\"");
    writer.write(config.storeName);
    writer.write("\"},");
  }

  public void writeSessionMetadata(BatchSessionMetadataHelper metadata) throws IOException {
    writer.write("\"session\":");
    ParamsMap params = metadata.toParams();
    try {
      ParamsJsonEncoder.getInstance().encode(writer, params);
    } finally {
      // Returns the session map to its pool even if encoding throws.
      params.release();
    }
    writer.write(",\"data\":[");
  }

  public void writeEvent(ParamsCollection event) throws IOException {
    // Post-increment: the first event sees 0 and gets no comma, and each later event is preceded
    // by one.
    if (eventCount++ > 0) {
      writer.write(',');
    }
    ParamsJsonEncoder.getInstance().encode(writer, event);
  }

  public void writeEvents(EventRecord[] events, int start, int length) throws IOException {
    // Covers events[start] to events[start+length-1]: with start 2 and length 3, it writes indices
    // 2, 3 and 4.
    for (int i = start; i < start + length; i++) {
      writeEvent(events[i].getEventParams());
    }
  }
}
