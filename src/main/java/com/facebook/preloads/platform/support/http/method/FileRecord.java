/*
 * Holds a key, a file and that file's checksum string as public fields, with no behaviour of its
 * own.
 */
package com.facebook.preloads.platform.support.http.method;

import com.facebook.infer.annotation.Nullsafe;
import com.google.errorprone.annotations.Immutable;

import java.io.File;

@Nullsafe(Nullsafe.Mode.LOCAL)
@Immutable
public class FileRecord {
  public String key;
  public File file;
  public String checksum;
}
