package com.facebook.oxygen.common.network.causes;

import com.facebook.infer.annotation.Nullsafe;

import java.util.Iterator;

/**
 * Iterator over chain of exception's {@link Throwable#getCause()}.
 *
 * <p>Chain terminates when one of the causes returns {@code null}.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class CauseIterator implements Iterator<Throwable> {
  /**
   * The next element to return. It is null once the chain has ended.
   */
  private Throwable current;

  public CauseIterator(Throwable e) {
    current = e;
  }

  /** Returns an iterable using a given throwable. */
  public static Iterable<Throwable> chainOf(Throwable throwable) {
    return new CauseIterable(throwable);
  }

  @Override
  public boolean hasNext() {
    return current != null;
  }

  @Override
  public Throwable next() {
    // Callers must check hasNext first, because with current null the getCause call has nothing to
    // act on.
    final Throwable next = current;
    current = next.getCause();
    return next;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
