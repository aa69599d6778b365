/*
 * Each call reads the session and the clock afresh, so the values are those at call time, not at
 * construction.
 */
package com.facebook.analytics2.logger.legacy.batchsupport;

import com.facebook.analytics2.session.BatchSession;
import com.facebook.crudolib.params.ParamsMap;
import com.facebook.crudolib.params.ParamsPool;
import com.facebook.crudolib.time.Clock;

/** Describes the session a batch belongs to: its id, whether it ran in the background, its user, and when the batch began. */
public final class BatchSessionMetadataHelper {
  private final Clock clock;
  private final BatchSession session;

  public BatchSessionMetadataHelper(Clock clock, BatchSession session) {
    this.clock = clock;
    this.session = session;
  }

  /** The session fields, in a map the caller releases. */
  public ParamsMap toParams() {
    ParamsMap params = ParamsPool.getInstance().acquireParams();
    params.put("session_id", session.getSessionId());
    params.put("background", session.isBackground());
    // Dividing by 1000.0 keeps the fraction: a clock value of 1500 is written as 1.5.
    params.put("time", clock.now() / 1000.0);
    // With no identity, the map holds only the three fields above; otherwise the identity writes
    // its fields into the same map.
    if (session.getIdentity() != null) {
      session.getIdentity().writeTo(params, ParamsPool.getInstance());
    }
    return params;
  }
}
