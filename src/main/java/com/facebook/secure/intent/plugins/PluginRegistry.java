/*
 * Keeps one process-wide synchronized list of IntentPlugin instances, which callers can only reach
 * as a read-only view.
 */
package com.facebook.secure.intent.plugins;

import com.facebook.infer.annotation.Nullsafe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class PluginRegistry {

  private static final List<IntentPlugin> plugins =
      Collections.synchronizedList(new ArrayList<IntentPlugin>());

  public static List<IntentPlugin> getPlugins() {
    // The view tracks later changes to the backing list, but writes through it throw
    // UnsupportedOperationException.
    return Collections.unmodifiableList(plugins);
  }
}
