package com.facebook.ffdb.api;

/** Stand-in for the maker's FFDB client API (com.facebook.ffdb.api): the id of the current FFDB session, if any. */
public interface FfdbClient {
  String getFfdbSessionId();
}
