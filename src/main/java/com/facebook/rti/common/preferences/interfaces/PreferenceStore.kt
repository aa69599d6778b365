package com.facebook.rti.common.preferences.interfaces

/**
 * Key-value preference store with synchronous getters and callback-based async getters.
 */
interface PreferenceStore {
  /**
   * This callback takes no arguments, so it cannot report whether the write succeeded.
   */
  fun interface Completion {
    fun onComplete()
  }

  /**
   * The result is nullable even for Int, Long and Boolean reads, so handlers must accept null.
   */
  fun interface ResultCallback<T> {
    fun onResult(result: T?)
  }

  // Async methods, results are delivered through the callback
  fun getAllAsync(callback: ResultCallback<Map<String?, Any?>?>?)
  fun getIntAsync(key: String?, defaultValue: Int, callback: ResultCallback<Int?>?)
  fun getLongAsync(key: String?, defaultValue: Long, callback: ResultCallback<Long?>?)
  fun getStringAsync(key: String?, defaultValue: String?, callback: ResultCallback<String?>?)
  fun getBooleanAsync(
      key: String?,
      defaultValue: Boolean,
      callback: ResultCallback<Boolean?>?
  )

  fun containsAsync(key: String?, callback: ResultCallback<Boolean?>?)

  // Sync methods
  fun edit(): Editor
  fun getInt(key: String?, defaultValue: Int): Int
  fun getLong(key: String?, defaultValue: Long): Long
  fun getString(key: String?, defaultValue: String?): String?
  fun contains(key: String?): Boolean
  fun getBoolean(key: String?, defaultValue: Boolean): Boolean

  // Bulk access
  fun getAll(): Map<String?, Any?>?

  /**
   * Collects writes to a [PreferenceStore] object.
   *
   * Some standard usages:
   *
   * `editor.putString("A", B).remove("C").clear().putInt("D", 0).commit()`
   * `editor.putString("A", B).apply()`
   */
  interface Editor {
    fun apply()
    fun applyWithCallback(callback: Completion?)
    fun commit()
    /** Commits now; a failed write is logged with the tag and message. Returns whether it was written. */
    fun commitWithLog(tag: String?, message: String?): Boolean
    // Each put returns the Editor so writes chain as in the usages above. Because the return type
    // is nullable, Kotlin callers chain with ?.
    fun putLong(key: String?, `val`: Long): Editor?
    fun putInt(key: String?, `val`: Int): Editor?
    fun putBoolean(key: String?, `val`: Boolean): Editor?
    fun putString(key: String?, `val`: String?): Editor?
    fun putStringNoCommit(key: String?, `val`: String?)
    // Returns the Editor so that remove can sit mid-chain, as in remove("C").clear().
    fun remove(key: String?): Editor?
    fun clear(): Editor?
  }
}
