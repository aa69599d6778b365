/*
 * A listener names its keys through getObservedKeys and receives each change as the changed key's
 * name.
 */
package com.facebook.preloads.platform.common.prefs;

import java.util.Collection;

/** Told when one of the shared preference keys it observes changes. */
public interface PrefsChangeListener {
  Collection<String> getObservedKeys();

  void onKeyChanged(String key);
}
