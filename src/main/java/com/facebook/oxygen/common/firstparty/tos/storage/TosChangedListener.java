package com.facebook.oxygen.common.firstparty.tos.storage;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.firstparty.tos.base.TosType;

/** TOS change listener. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public interface TosChangedListener {
  /**
   * Notify {@link TosChangedListener} that some {@link TosType} was changed for package name.
   *
   * @param subsystem Parameter indicating the origin of the ToS change
   * @param packageName that was affected by the {@link TosType} change.
   * @param tosType that was changed.
   */
  void onTosChanged(TosSubsystem subsystem, String packageName, TosType tosType);

  /**
   * The {@link TosChangedListener} need to define a priority to help decide who's going to be
   * notified first. The highest priority means the listener will be notified first while the lowest
   * priority means the listener will be notified last.
   *
   * @see TosChangedListenerPriority
   */
  TosChangedListenerPriority getPriority();
  /**
   * @return the name of the listener
   */
  String getListenerName();
}
