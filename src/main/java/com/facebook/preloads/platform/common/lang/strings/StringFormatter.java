/*
 * Adds no members to the helpers it inherits; being final with a private constructor, it can be
 * neither subclassed nor created.
 */
package com.facebook.preloads.platform.common.lang.strings;

/** The platform's string helpers under the name some callers use; see the class it extends. */
public final class StringFormatter
    extends com.facebook.preloads.platform.common.util.text.StringFormatter {
  private StringFormatter() {
  }
}
