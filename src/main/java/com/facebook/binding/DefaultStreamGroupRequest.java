/*
 * A static pass-through with a private constructor, so it is never instantiated; whatever
 * getBinding returns, null included, reaches the caller unchanged.
 */
package com.facebook.binding;

import com.facebook.di.StaticBindingRegistry;
import com.facebook.inject.InjectionContext;

/**
 * The resolver Ultralight and InjectorRegistry call: it hands the caller's id, context and opaque
 * value on unchanged to {@link StaticBindingRegistry#getBinding}.
 */
public final class DefaultStreamGroupRequest {

  private DefaultStreamGroupRequest() {}

  public static Object resolve(int id, InjectionContext context, Object opaque) {
    return StaticBindingRegistry.getBinding(id, context, opaque);
  }
}
