/* Stand-in for the Infer static analyser's Nullsafe annotation (outside code, not served): marks a class for
   the analyser's null-safety checks; it has no effect at run time. */
package com.facebook.infer.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface Nullsafe {
    Mode[] value() default Mode.LOCAL;

    enum Mode {
        LOCAL,
        RUNTIME
    }
}
