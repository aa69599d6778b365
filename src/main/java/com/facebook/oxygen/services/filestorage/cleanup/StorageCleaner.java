/*
 * Empties the file store in two steps: it deletes every file whose path the database lists, then
 * removes all metadata rows and returns their count.
 */
package com.facebook.oxygen.services.filestorage.cleanup;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.services.filestorage.db.FileStorageDb;

import java.io.File;

/** Drops every stored file and its metadata (used when the main terms of service are declined). */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class StorageCleaner {
  private final InjectProvider<FileStorageDb> db =
      InjectorRegistry.getProvider(BindingIds.FILE_STORAGE_DB);

  public static final StorageCleaner create(int unused, InjectionContext context, Object obj) {
    return new StorageCleaner();
  }

  /** Returns the number of metadata rows removed. */
  public int clear() {
    for (String path : db.get().getAllPaths()) {
      // Rows without a path have no file to delete, but deleteAll below still drops them.
      if (path != null) {
        new File(path).delete();
      }
    }
    // Runs after the file loop, because the paths can no longer be read once the rows are gone.
    return db.get().deleteAll();
  }
}
