/*
 * Each write builds one pooled map and hands it to BatchWriter.writeHeader: header fields first,
 * then a nested tags map, then the extras. Both stores call this right after opening a batch.
 */
package com.facebook.analytics2.logger.legacy.eventprocessor;

import com.facebook.analytics2.logger.interfaces.ParamsProvider;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchWriter;
import com.facebook.crudolib.params.ParamsCollectionPool;
import com.facebook.crudolib.params.ParamsMap;

import java.io.IOException;

/** Writes a new batch's header from the store's header, tags and header-extras providers (any may be null). */
final class BatchHeaders {
  private final ParamsProvider header;
  private final ParamsProvider tags;
  private final ParamsProvider extras;
  private final ParamsCollectionPool pool;

  BatchHeaders(ParamsProvider header, ParamsProvider tags, ParamsProvider extras, ParamsCollectionPool pool) {
    this.header = header;
    this.tags = tags;
    this.extras = extras;
    this.pool = pool;
  }

  void write(BatchWriter writer) throws IOException {
    ParamsMap params = pool.acquireParams();
    try {
      if (header != null) {
        header.addParams(params);
      }
      if (tags != null) {
        // Tags get their own pooled map, stored as one value rather than mixed into the header
        // fields.
        ParamsMap tagParams = pool.acquireParams();
        tags.addParams(tagParams);
        params.put("tags", tagParams);
      }
      if (extras != null) {
        extras.addParams(params);
      }
      writer.writeHeader(params);
    } finally {
      params.release();
    }
  }
}
