/*
 * Keeps one process-wide locator whose map caches each reflectively built service by class name,
 * so later lookups for the same name reuse the same object.
 */
package com.facebook.analytics2.logger.legacy.uploader;

import android.content.Context;

import com.facebook.analytics2.logger.interfaces.UploadServiceType;

import java.util.HashMap;
import java.util.Map;

/** Finds the upload service type named by class, making one instance per class. */
final class UploadServiceLocator {
  private static UploadServiceLocator instance;
  private final Map<String, UploadServiceType> services = new HashMap<>();

  private UploadServiceLocator() {}

  static synchronized UploadServiceLocator getInstance(Context context) {
    if (instance == null) {
      instance = new UploadServiceLocator();
    }
    return instance;
  }

  /**
   * Synchronized, so two threads asking for the same new name build only one instance, and the
   * cached object is visible to both.
   */
  synchronized UploadServiceType getService(String className) {
    UploadServiceType service = services.get(className);
    if (service == null) {
      try {
        // Any no-argument constructor is found, but a constructor the caller cannot access fails;
        // every reflective failure becomes IllegalArgumentException and nothing is cached, so the
        // next call tries again. A class that is not an UploadServiceType gives an uncaught
        // ClassCastException.
        service = (UploadServiceType) Class.forName(className).getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException("Cannot create upload service type " + className, e);
      }
      services.put(className, service);
    }
    return service;
  }
}
