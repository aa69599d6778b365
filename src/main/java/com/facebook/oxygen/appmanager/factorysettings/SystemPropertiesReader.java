/*
 * Looks up the hidden class and its get(String, String) method by reflection on every call, then
 * invokes it as a static method.
 */
package com.facebook.oxygen.appmanager.factorysettings;

import com.facebook.inject.InjectionContext;

import java.lang.reflect.Method;

/** Reads Android system properties (android.os.SystemProperties is hidden, so by reflection). */
public class SystemPropertiesReader {

  /**
   * Has the injector's factory shape. It ignores its arguments and returns a new reader on each
   * call.
   */
  public static final SystemPropertiesReader create(int id, InjectionContext context, Object opaque) {
    return new SystemPropertiesReader();
  }

  /** The property's value, or defaultValue when it is unset. Reflection failures are thrown. */
  public String get(String key, String defaultValue) throws ReflectiveOperationException {
    Method get =
        Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
    // The receiver is null because the reflected get is static.
    return (String) get.invoke(null, key, defaultValue);
  }
}
