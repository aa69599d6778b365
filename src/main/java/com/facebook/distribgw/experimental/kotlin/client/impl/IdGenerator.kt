/*
 * Atomically hands out odd ids: 3 first, then 5, 7, and so on.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl

import java.util.concurrent.atomic.AtomicInteger

class IdGenerator {
  private val counter = AtomicInteger(3)

  fun nextId(): Int = counter.getAndAdd(2)
}
