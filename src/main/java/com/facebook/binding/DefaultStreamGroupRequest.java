package com.facebook.binding;

import com.facebook.inject.InjectionContext;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * The resolver Ultralight and InjectorRegistry call: it hands the caller's id, context and opaque
 * value on unchanged to com.facebook.di.StaticBindingRegistry.getBinding. The registry names
 * factories from every part of the app, so it is found by name when first used rather than
 * linked at build time.
 */
public final class DefaultStreamGroupRequest {

  private static volatile MethodHandle registry;

  private static MethodHandle registry() {
    MethodHandle handle = registry;
    if (handle == null) {
      try {
        handle =
            MethodHandles.publicLookup()
                .findStatic(
                    Class.forName("com.facebook.di.StaticBindingRegistry"),
                    "getBinding",
                    MethodType.methodType(
                        Object.class, int.class, InjectionContext.class, Object.class));
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("No static binding registry", e);
      }
      registry = handle;
    }
    return handle;
  }

  public static Object resolve(int id, InjectionContext context, Object opaque) {
    try {
      return registry().invokeExact(id, context, opaque);
    } catch (RuntimeException | Error e) {
      throw e;
    } catch (Throwable t) {
      throw new IllegalStateException(t);
    }
  }
}
