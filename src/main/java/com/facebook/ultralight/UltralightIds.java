/*
 * Translates legacy static fallback ids into current binding slots through a fixed switch. An id
 * that is not listed throws rather than resolving to a default.
 */
package com.facebook.ultralight;

import com.facebook.di.BindingIds;

/**
 * Turns the ids ULStaticFallback was written with into the StaticBindingRegistry slots that build
 * those classes today.
 */
final class UltralightIds {

  static int resolve(int id) {
    switch (id) {
      case 189: return BindingIds.ERROR_REPORTER;
      case 363: return BindingIds.STORAGE_CACHE;
      case 364: return BindingIds.UI_THREAD_DATABASE_CHECKER;
      case 365: return BindingIds.CLOCK;
      // These cases return raw slot numbers rather than BindingIds constants, so they must be kept
      // in step with the registry's numbering by hand. For example, resolve(366) returns 354.
      case 366: return 354; // FirstPartyStorageFactories.createDao
      case 367: return 355; // FirstPartyStorageFactories.createEncryptionHelper
      case 368: return 358; // FirstPartyStorageFactories.createTableSchema
      case 369: return 357; // FirstPartyStorageFactories.createDatabaseSchema
      case 370: return 353; // FirstPartyStorageFactories.createDatabaseHelper
      default: throw new IllegalArgumentException("No binding for static fallback id " + id);
    }
  }
}
