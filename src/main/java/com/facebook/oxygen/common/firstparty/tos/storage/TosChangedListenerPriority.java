package com.facebook.oxygen.common.firstparty.tos.storage;

import com.facebook.infer.annotation.Nullsafe;

/** Change listener priority. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public enum TosChangedListenerPriority {
  /**
   * A change notification with URGENT priority will be notified first.
   */
  URGENT,

  /**
   * A change notification with NORMAL priority will be notified second.
   */
  NORMAL
}
