/*
 * Renders a map entry as key=value; a null value prints as null.
 */
package com.facebook.rti.notifgateway

private object StreamEventAnnotationFormatter {
    fun formatEntry(entry: Map.Entry<String, Any?>): CharSequence =
        "${entry.key}=${entry.value}"
}
