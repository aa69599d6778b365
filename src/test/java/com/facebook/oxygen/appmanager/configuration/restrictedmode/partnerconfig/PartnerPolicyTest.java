/*
 * Policy.merge picks one policy from several by a fixed priority, and isRestricted says whether a
 * policy restricts.
 */
package com.facebook.oxygen.appmanager.configuration.restrictedmode.partnerconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.oxygen.appmanager.configuration.restrictedmode.partnerconfig.PartnerCondition.Policy;

import org.junit.Test;

public class PartnerPolicyTest {
  @Test
  public void mergeKeepsTheHighestPriorityPolicy() {
    // ExplicitUnrestricted outranks both ExplicitRestricted and ImplicitRestricted.
    assertEquals(
        Policy.ExplicitUnrestricted,
        Policy.merge(Policy.ImplicitRestricted, Policy.ExplicitUnrestricted, Policy.ExplicitRestricted));
    // ExplicitRestricted outranks ImplicitUnrestricted, so here an explicit policy beats an
    // implicit one.
    assertEquals(
        Policy.ExplicitRestricted, Policy.merge(Policy.ImplicitUnrestricted, Policy.ExplicitRestricted));
  }

  @Test
  public void onlyRestrictedPoliciesRestrict() {
    // Only the restricted half of the name decides; whether the policy is explicit or implicit
    // makes no difference.
    assertTrue(Policy.ImplicitRestricted.isRestricted());
    assertTrue(Policy.ExplicitRestricted.isRestricted());
    assertFalse(Policy.ImplicitUnrestricted.isRestricted());
    assertFalse(Policy.ExplicitUnrestricted.isRestricted());
  }
}
