/*
 * Flattens a ParamsMap into a plain Kotlin map by walking its entries by index, turning a nested
 * "extra" map into a JSON string.
 */
package com.facebook.analytics2.fabric.mapper

import com.facebook.crudolib.params.ParamsCollection
import com.facebook.crudolib.params.ParamsJsonEncoder
import com.facebook.crudolib.params.ParamsMap
import java.io.StringWriter

object EventDataMapper {
  @JvmStatic
  fun toMap(eventData: ParamsMap): Map<String, Any?> {
    val size = eventData.size()
    val resultMap = HashMap<String, Any?>()
    for (i in 0 until size) {
      val key = eventData.getKey(i)
      var value = eventData.getValue(i)
      // Only a nested map under the key "extra" is JSON-encoded; other values, including nested
      // maps under other keys, are copied as they are.
      if (key == "extra" && value is ParamsMap) {
        val writer = StringWriter()
        ParamsJsonEncoder.getInstance().encode(writer, value as ParamsCollection)
        value = writer.toString()
      }
      // A repeated key overwrites the earlier entry, because the HashMap keeps one value per key.
      resultMap[key] = value
    }
    return resultMap
  }
}
