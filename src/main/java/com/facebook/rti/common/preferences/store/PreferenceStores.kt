/*
 * Singleton factory whose stores wrap SharedPreferences files. Synchronous reads and Editor calls
 * go straight to SharedPreferences. Async reads and applyWithCallback completions all queue on one
 * shared single-thread executor, so across every store they run in the order queued. Their
 * callbacks arrive on that thread, not the caller's.
 */
package com.facebook.rti.common.preferences.store

import android.content.Context
import android.content.SharedPreferences
import com.facebook.rti.common.preferences.interfaces.PreferenceStore
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The rti preference stores: each name is one private SharedPreferences file. Async reads run on
 * one shared background thread and answer through the callback there.
 */
object PreferenceStores : PreferenceStoreFactory {
  private val asyncExecutor: ExecutorService = Executors.newSingleThreadExecutor()

  override fun create(context: Context, name: String): PreferenceStore =
      SharedPreferenceStore(context.getSharedPreferences(name, Context.MODE_PRIVATE))

  private class SharedPreferenceStore(private val prefs: SharedPreferences) : PreferenceStore {
    private fun <T> async(callback: PreferenceStore.ResultCallback<T>?, read: () -> T?) {
      // With a null callback, the safe call also skips read(), so nothing is read at all.
      asyncExecutor.execute { callback?.onResult(read()) }
    }

    override fun getAllAsync(callback: PreferenceStore.ResultCallback<Map<String?, Any?>?>?) =
        async(callback) { getAll() }

    override fun getIntAsync(key: String?, defaultValue: Int, callback: PreferenceStore.ResultCallback<Int?>?) =
        async(callback) { getInt(key, defaultValue) }

    override fun getLongAsync(key: String?, defaultValue: Long, callback: PreferenceStore.ResultCallback<Long?>?) =
        async(callback) { getLong(key, defaultValue) }

    override fun getStringAsync(key: String?, defaultValue: String?, callback: PreferenceStore.ResultCallback<String?>?) =
        async(callback) { getString(key, defaultValue) }

    override fun getBooleanAsync(key: String?, defaultValue: Boolean, callback: PreferenceStore.ResultCallback<Boolean?>?) =
        async(callback) { getBoolean(key, defaultValue) }

    override fun containsAsync(key: String?, callback: PreferenceStore.ResultCallback<Boolean?>?) =
        async(callback) { contains(key) }

    // Each call wraps a fresh editor; changes staged in one are not seen through another until
    // applied or committed.
    override fun edit(): PreferenceStore.Editor = SharedPreferenceEditor(prefs.edit())

    override fun getInt(key: String?, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    override fun getLong(key: String?, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    override fun getString(key: String?, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    override fun contains(key: String?): Boolean = prefs.contains(key)

    override fun getBoolean(key: String?, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    // The map is copied so callers can change it without touching the store's own map.
    override fun getAll(): Map<String?, Any?> = HashMap<String?, Any?>(prefs.all)
  }

  private class SharedPreferenceEditor(private val editor: SharedPreferences.Editor) : PreferenceStore.Editor {
    override fun apply() = editor.apply()

    override fun applyWithCallback(callback: PreferenceStore.Completion?) {
      editor.apply()
      // apply() updates memory before returning and writes to disk later. The callback, queued
      // after it, therefore marks the in-memory change and may run before the disk write finishes.
      callback?.let { asyncExecutor.execute { it.onComplete() } }
    }

    override fun commit() {
      // Blocks until the write finishes and discards its success flag; commitWithLog returns that
      // flag instead.
      editor.commit()
    }

    override fun commitWithLog(tag: String?, message: String?): Boolean {
      val committed = editor.commit()
      if (!committed) {
        com.facebook.debug.logging.DebugLog.e(tag, message)
      }
      return committed
    }

    /**
     * The lambda form calls the standard-library scope function, not this class's apply(). It only
     * stages the change and returns this wrapper for chaining.
     */
    override fun putLong(key: String?, `val`: Long): PreferenceStore.Editor = apply { editor.putLong(key, `val`) }

    override fun putInt(key: String?, `val`: Int): PreferenceStore.Editor = apply { editor.putInt(key, `val`) }

    override fun putBoolean(key: String?, `val`: Boolean): PreferenceStore.Editor = apply { editor.putBoolean(key, `val`) }

    override fun putString(key: String?, `val`: String?): PreferenceStore.Editor = apply { editor.putString(key, `val`) }

    override fun putStringNoCommit(key: String?, `val`: String?) {
      // Stages the value like putString but returns nothing, so it cannot be chained.
      editor.putString(key, `val`)
    }

    override fun remove(key: String?): PreferenceStore.Editor = apply { editor.remove(key) }

    /**
     * SharedPreferences performs clear() before the other staged changes of the same edit,
     * whatever order they were called in.
     */
    override fun clear(): PreferenceStore.Editor = apply { editor.clear() }
  }
}
