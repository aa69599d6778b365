package com.facebook.secure.uriparser;

import android.net.Uri;

/**
 * Stand-in for the secure library's URI parser, known to the code only by its shortened name
 * (com.facebook.secure.uriparser.c): a(String) parses a URI string.
 */
public final class c {
  private c() {}

  public static Uri a(String uri) {
    return Uri.parse(uri);
  }
}
