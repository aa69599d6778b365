package com.facebook.secure.uriparser;

import android.net.Uri;

/**
 * Stand-in for the secure library's URI parser, SecureUriParser: parse(String) parses a URI string
 * (which of the library's parse methods the app calls, its shortened name does not tell).
 */
public final class SecureUriParser {
  private SecureUriParser() {}

  public static Uri parse(String uri) {
    return Uri.parse(uri);
  }
}
