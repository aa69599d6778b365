/*
 * Picks a secure-intent builder from a map keyed by integer, choosing key 1 when
 * SecureIntentConfig.isEnabled() is true and key 0 otherwise, then fills it with the target,
 * intent and, in one overload, a name and builds a handle. The flag is read again on every call,
 * so a change in it affects the very next handle. The same builder instance from the map serves
 * every call that picks its key.
 */
package com.facebook.rti.common.config;

import android.content.Intent;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentBuilder;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentConfig;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentHandle;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentHandleFactory;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentTarget;

import java.util.Map;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public class DynamicAuthSelector implements SecureIntentHandleFactory {

  private final Map<Integer, SecureIntentBuilder> authBuilders;

  public DynamicAuthSelector(Map<Integer, SecureIntentBuilder> authBuilders) {
    this.authBuilders = authBuilders;
  }

  @Override
  public SecureIntentHandle createHandle(SecureIntentTarget target, Intent intent, String name) {
    // Builder key: 1 when secure IPC is enabled, 0 otherwise.
    int type = SecureIntentConfig.isEnabled() ? 1 : 0;
    // A missing key, for example a map holding only 0 while the flag is on, throws
    // NullPointerException whose message names type 1.
    SecureIntentBuilder authBuilder = authBuilders.get(type);
    if (authBuilder == null) {
      throw new NullPointerException("No auth builder registered for type " + type);
    }
    return authBuilder.setTarget(target).setIntent(intent).setName(name).build();
  }

  @Override
  public SecureIntentHandle createHandle(SecureIntentTarget target, Intent intent) {
    int type =
        SecureIntentConfig.isEnabled() ? 1 : 0;
    SecureIntentBuilder authBuilder = authBuilders.get(type);
    if (authBuilder == null) {
      throw new NullPointerException("No auth builder registered for type " + type);
    }
    return authBuilder.setTarget(target).setIntent(intent).build();
  }
}
