/*
 * BatchSession derives its background state and an identity key from what it is built with. The
 * tests pin the key's format for a set user, a zero user and no identity.
 */
package com.facebook.analytics2.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BatchSessionTest {

  @Test
  public void backgroundComesFromSessionIdUnlessFlagged() {
    assertTrue(new BatchSession(null, "UFS-1-bg-0").isBackground());
    assertFalse(new BatchSession(null, "UFS-1-fg-0").isBackground());
    // A third argument of false makes the session foreground even though its id says "bg".
    assertFalse(new BatchSession(null, "UFS-1-bg-0", false).isBackground());
  }

  @Test
  public void identityKeyAndEmptyIdentity() {
    UserIdentity identity = UserIdentity.create("7");
    BatchSession session = new BatchSession(identity, "s");

    // The key joins four fields with '^'. For user "7", two fields hold 7 and two are empty; with
    // a null identity all four are empty, giving "^^^".
    assertEquals("7^7^^", session.getIdentityKey());
    assertFalse(session.hasNoIdentity());
    // A user id of "0" counts as no identity.
    assertTrue(new BatchSession(UserIdentity.create("0"), "s").hasNoIdentity());
    assertEquals("^^^", new BatchSession(null, "s").getIdentityKey());
  }
}
