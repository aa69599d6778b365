/*
 * A stateless static pass-through that adds no caching, so each call costs one ULStaticFallback
 * lookup.
 */
package com.facebook.binding;

import com.facebook.ultralight.ULStaticFallback;

/**
 * Maps a class and binding annotation to its binder id by handing both on unchanged to
 * ULStaticFallback.getClassIdForPair. Null means no id.
 */
public final class LoadSheddingInterceptor {

  public static Integer getBinderId(Class type, Class annotation) {
    return ULStaticFallback.getClassIdForPair(type, annotation);
  }
}
