/*
 * Secure-intent handle factory that uses only the builder stored under key 0 in its map, whatever
 * SecureIntentConfig says, unlike DynamicAuthSelector. Each call sets the target, the intent and,
 * in the three-argument form, the name on that one shared builder and returns its build() result.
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
public class PlainAuthSelector implements SecureIntentHandleFactory {

  private final Map<Integer, SecureIntentBuilder> authBuilders;

  public PlainAuthSelector(Map<Integer, SecureIntentBuilder> authBuilders) {
    this.authBuilders = authBuilders;
  }

  @Override
  public SecureIntentHandle createHandle(SecureIntentTarget target, Intent intent, String name) {
    SecureIntentBuilder authBuilder = authBuilders.get(0);
    // Without a key 0 entry, both overloads throw a NullPointerException with no message.
    if (authBuilder == null) {
      throw new NullPointerException();
    }
    return authBuilder.setTarget(target).setIntent(intent).setName(name).build();
  }

  @Override
  public SecureIntentHandle createHandle(SecureIntentTarget target, Intent intent) {
    SecureIntentBuilder authBuilder = authBuilders.get(0);
    if (authBuilder == null) {
      throw new NullPointerException();
    }
    return authBuilder.setTarget(target).setIntent(intent).build();
  }
}
