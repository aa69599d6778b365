/*
 * Helper reached through the single Companion instance. reportDfmAction builds a counter name from
 * the action's prefix plus the reason and counts one occurrence for the event.
 */
package com.facebook.analytics2.healthcounter;

/** Counts what happens to events chosen for data-flow monitoring (DFM): logged or dropped, and why. */
public final class DfmHealthCounterUtil {
  public static final Companion Companion = new Companion();

  private DfmHealthCounterUtil() {}

  public enum DfmAction {
    LOGGED("dfm.logged"),
    DROPPED("dfm.dropped");

    final String counterName;

    DfmAction(String counterName) {
      this.counterName = counterName;
    }
  }

  public static final class Companion {
    private Companion() {}

    /** Counts the action for the event, keyed by the reason (the logger's counter name). */
    public void reportDfmAction(
        HealthCounter.Sink sink, DfmAction action, String eventName, long nowMillis, String reason) {
      // Example: DROPPED with reason "x" counts 1 under "dfm.dropped.x" for the event name, with a
      // null session id.
      sink.count(action.counterName + "." + reason, eventName, null, 1, false);
    }
  }
}
