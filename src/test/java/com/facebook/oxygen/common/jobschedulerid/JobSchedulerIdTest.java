/*
 * Checks that JobSchedulerId.fromInt returns the matching constant for a registered integer and an
 * empty result for an integer that no constant uses.
 */
package com.facebook.oxygen.common.jobschedulerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class JobSchedulerIdTest {
  @Test
  public void fromIntFindsRegisteredIdsOnly() {
    assertEquals(JobSchedulerId.SCHEDULER_QUEUE_JOB_ID, JobSchedulerId.fromInt(1604).get());
    assertFalse(JobSchedulerId.fromInt(1607).isPresent());
  }
}
