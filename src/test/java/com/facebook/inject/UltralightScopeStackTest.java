/*
 * Ultralight.push and Ultralight.pop change a stack held per thread, and resolveScope(null) gives
 * the injector on top.
 */
package com.facebook.inject;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The per-thread scope stack Ultralight resolves against: pushes and pops must pair. */
public class UltralightScopeStackTest {

  @Test
  public void pushedInjectorIsTheScopeUntilPopped() {
    ContextInjector injector = EmptyInjectors.get();
    Ultralight.push(injector);
    // The pop sits in finally so that a failed assertion does not leave the injector on this
    // thread's stack for later tests.
    try {
      assertSame(injector, Ultralight.stack.get().peek());
      assertSame(injector, Ultralight.resolveScope(null));
    } finally {
      Ultralight.pop();
    }
    // peek on the emptied stack returns null.
    assertNull(Ultralight.stack.get().peek());
  }

  @Test(expected = IllegalStateException.class)
  public void popWithNothingPushedThrows() {
    // Popping an empty stack throws IllegalStateException rather than passing silently.
    Ultralight.pop();
  }
}
