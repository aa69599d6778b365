/*
 * Holds one global flag that starts false and only this object can change.
 */
package com.facebook.inject.flags

object InjectionFlags {

    @JvmStatic
    var isEnabled: Boolean = false
        private set

}
