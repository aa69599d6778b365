/* Stand-in for the maker's async library (com.facebook.common.async, not served): a result that
   arrives later and is handed to the callbacks added to it. */
package com.facebook.common.async;

public interface AsyncResult<T> {
  void addCallback(Callback<T> callback);

  interface Callback<T> {
    void onResult(T result);
  }
}
