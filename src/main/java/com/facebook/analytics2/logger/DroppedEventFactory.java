/*
 * Each call builds a new Event in dropped mode, whose isSampled and isSuccess both return false.
 */
package com.facebook.analytics2.logger;

/** Makes the shared event a logger returns for events its filters drop. */
final class DroppedEventFactory {
  private DroppedEventFactory() {}

  static Event create(Analytics2Logger logger) {
    return new Event(true);
  }
}
