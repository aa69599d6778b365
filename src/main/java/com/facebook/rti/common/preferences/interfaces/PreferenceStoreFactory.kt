package com.facebook.rti.common.preferences.interfaces

import android.content.Context

/** Creates [PreferenceStore] instances by name. */
interface PreferenceStoreFactory {
  /**
   * Returns the [PreferenceStore] with the given name.
   *
   * @param context the {@code Context} whence to obtain the [PreferenceStore]
   * @param name the name of the [PreferenceStore].
   * @return [PreferenceStore] the store for the given name.
   */
  fun create(context: Context, name: String): PreferenceStore
}
