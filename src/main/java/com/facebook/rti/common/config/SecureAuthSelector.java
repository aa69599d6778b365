/*
 * Secure-intent handle factory that uses only the builder stored under key 1 in its map, the key
 * DynamicAuthSelector picks when SecureIntentConfig is enabled, but here it is chosen with no flag
 * check. Each call sets the target, the intent and, in the three-argument form, the name on that
 * shared builder and builds the handle.
 */
package com.facebook.rti.common.config;

import android.content.Intent;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentBuilder;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentHandle;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentHandleFactory;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentTarget;

import java.util.Map;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public class SecureAuthSelector implements SecureIntentHandleFactory {

  private final Map<Integer, SecureIntentBuilder> authBuilders;

  public SecureAuthSelector(Map<Integer, SecureIntentBuilder> authBuilders) {
    this.authBuilders = authBuilders;
  }

  @Override
  public SecureIntentHandle createHandle(SecureIntentTarget target, Intent intent, String name) {
    SecureIntentBuilder authBuilder = authBuilders.get(1);
    // Without a key 1 entry, both overloads throw a NullPointerException with no message.
    if (authBuilder == null) {
      throw new NullPointerException();
    }
    return authBuilder.setTarget(target).setIntent(intent).setName(name).build();
  }

  @Override
  public SecureIntentHandle createHandle(SecureIntentTarget target, Intent intent) {
    SecureIntentBuilder authBuilder = authBuilders.get(1);
    if (authBuilder == null) {
      throw new NullPointerException();
    }
    return authBuilder.setTarget(target).setIntent(intent).build();
  }
}
