/*
 * Wraps a throwable so for-each loops can walk its cause chain, creating a new CauseIterator for
 * each iteration.
 */
package com.facebook.oxygen.common.network.causes;

import java.util.Iterator;

class CauseIterable implements Iterable<Throwable> {
  final Throwable root;

  CauseIterable(Throwable root) {
    this.root = root;
  }

  @Override
  public Iterator<Throwable> iterator() {
    return new CauseIterator(root);
  }
}
