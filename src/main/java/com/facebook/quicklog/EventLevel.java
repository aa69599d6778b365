/*
 * Marker annotation with no members, kept in class files but not retained for runtime reflection.
 */
package com.facebook.quicklog;

import com.facebook.annotation.meta.AnnotationMarker;
import com.facebook.infer.annotation.Nullsafe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@AnnotationMarker
@Nullsafe(Nullsafe.Mode.LOCAL)
@Retention(RetentionPolicy.CLASS)
public @interface EventLevel {
}
