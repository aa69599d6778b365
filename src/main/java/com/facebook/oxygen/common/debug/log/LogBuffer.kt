/*
 * Keeps recent log lines in a bounded in-memory text buffer and drops the oldest characters once
 * the length passes maxSize. Appends are always recorded, but getLogs returns an empty string
 * until enable is called.
 */
package com.facebook.oxygen.common.debug.log

import android.os.Process
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class LogBuffer {
  private val enabled = AtomicBoolean(false)

  /**
   * Limit in characters, 10,000 by default; the buffer is trimmed from the front to this length.
   */
  private var maxSize = 10 * 1000

  private val buffer = StringBuilder(maxSize)

  @Synchronized
  fun getLogs(): String = if (enabled.get()) getContents() else ""

  @Synchronized
  fun getContents(): String = buffer.toString()

  @Synchronized
  fun append(level: Int, tag: String, msg: String) {
    val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
    buffer.append(
        "$time ${Process.myPid()}-${Process.myTid()}/${getPackageName()}" +
            " ${levelName(level)}/$tag: $msg\n")
    // Example: with maxSize 10,000 and a length of 10,050 after appending, the first 50 characters
    // are removed, so the oldest line may be cut partway.
    trimToMaxSize()
  }

  private fun levelName(level: Int): String =
      when (level) {
        2 -> {
          "V"
        }
        3 -> {
          "D"
        }
        4 -> {
          "I"
        }
        5 -> {
          "W"
        }
        6 -> {
          "E"
        }
        7 -> {
          "A"
        }
        else -> {
          "?"
        }
      }

  fun enable() = enabled.set(true)

  @Synchronized
  fun setMaxSize(size: Int) {
    maxSize = size
    if (trimToMaxSize()) {
      buffer.trimToSize()
    }
  }

  private fun trimToMaxSize(): Boolean {
    val excess = excessLength()
    return if (excess > 0) {
      buffer.delete(0, excess)
      true
    } else {
      false
    }
  }

  private fun excessLength() = buffer.length - maxSize
}
