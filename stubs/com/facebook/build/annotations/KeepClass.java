/* Stand-in for the maker's build annotation (outside code, not served) that tells the code shrinker to keep a
   class; it has no effect at run time. */
package com.facebook.build.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface KeepClass {}
