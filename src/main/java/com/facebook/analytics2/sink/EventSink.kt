/*
 * Receives an event's name, parameters and category for logging.
 */
package com.facebook.analytics2.sink

import com.facebook.crudolib.params.ParamsMap

interface EventSink {
  fun log(eventName: String, eventParams: ParamsMap, category: String)
}
