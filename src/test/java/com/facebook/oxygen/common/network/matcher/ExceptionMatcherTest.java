/*
 * Checks that a built ExceptionMatcher searches the whole cause chain for its exception type, maps
 * the message of the cause that matched, and applies a message substring only to that matching
 * cause, not to the top-level exception.
 */
package com.facebook.oxygen.common.network.matcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.oxygen.common.network.NetworkExceptionManager.NetworkExceptionAction;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.junit.Test;

public class ExceptionMatcherTest {
  @Test
  public void matchesACauseDeepInTheChainAndMapsItsMessage() {
    ExceptionMatcher<UnknownHostException> matcher =
        ExceptionMatcher.matching(UnknownHostException.class)
            .withAction(NetworkExceptionAction.Count)
            .withMessageMapper(e -> "host:" + e.getMessage())
            .build();
    // The UnknownHostException sits two causes below the thrown exception. The mapper receives
    // that cause, so its message "a.b" comes out as "host:a.b".
    MatchResult result =
        matcher.match(new RuntimeException(new IOException(new UnknownHostException("a.b"))));
    assertTrue(result.matched);
    assertEquals("host:a.b", result.message);
  }

  @Test
  public void substringMustBeInTheMatchingCause() {
    ExceptionMatcher<SSLException> matcher =
        ExceptionMatcher.matching(SSLException.class)
            .withMessageSubstring("closed")
            .withAction(NetworkExceptionAction.Count)
            .build();
    // The top-level exception here has the right type but lacks "closed", so it doesn't match.
    // Wrapped one level down with "closed" in its message, it does match.
    assertFalse(matcher.match(new SSLException("handshake failed")).matched);
    assertTrue(matcher.match(new IOException(new SSLException("connection closed"))).matched);
  }
}
