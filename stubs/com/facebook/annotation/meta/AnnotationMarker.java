// Stand-in for the maker's annotation library: marks an annotation type as the maker's own
// (no run-time effect).
package com.facebook.annotation.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
public @interface AnnotationMarker {
}
