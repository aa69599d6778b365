package com.facebook.binding;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Maps a class and binding annotation to its binder id by handing both on unchanged to
 * com.facebook.ultralight.ULStaticFallback.getClassIdForPair, found by name when first used.
 * Null means no id.
 */
public final class LoadSheddingInterceptor {

  private static volatile MethodHandle fallback;

  private static MethodHandle fallback() {
    MethodHandle handle = fallback;
    if (handle == null) {
      try {
        handle =
            MethodHandles.publicLookup()
                .findStatic(
                    Class.forName("com.facebook.ultralight.ULStaticFallback"),
                    "getClassIdForPair",
                    MethodType.methodType(Integer.class, Class.class, Class.class));
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("No static class id fallback", e);
      }
      fallback = handle;
    }
    return handle;
  }

  public static Integer getBinderId(Class type, Class annotation) {
    try {
      return (Integer) fallback().invokeExact(type, annotation);
    } catch (RuntimeException | Error e) {
      throw e;
    } catch (Throwable t) {
      throw new IllegalStateException(t);
    }
  }
}
