package com.facebook.rti.common.config.configurator;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.config.DynamicAuthSelector;
import com.facebook.rti.common.config.PlainAuthSelector;
import com.facebook.rti.common.config.SecureAuthSelector;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentBuilder;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentHandleFactory;
import com.facebook.rti.common.logging.DefaultLoggingSwitch;
import com.facebook.rti.common.logging.LoggingSwitch;
import com.facebook.secure.trustedapp.signatures.AppSignatureHash;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class ConfiguratorDefaults {
  protected static final Set<String> ANONYMOUS_SET = new BaseFbnsConfigManager$1();

  protected static final Map<String, Integer> COUNTER_MAP = new BaseFbnsConfigManager$2();

  protected static final Set<AppSignatureHash> APP_SIGNATURES =
      Collections.unmodifiableSet(new BaseFbnsConfigManager$3());
  protected static final Map<String, Integer> GATEKEEPER_DEFAULTS =
      Collections.unmodifiableMap(new BaseFbnsConfigManager$4());
  /**
   * Wrapped unmodifiable, so the selectors that share it cannot change it through this reference.
   */
  private static final Map<Integer, SecureIntentBuilder> SECURE_INTENT_BUILDERS =
      Collections.unmodifiableMap(new BaseFbnsConfigManager$5());

  /**
   * Must stay below SECURE_INTENT_BUILDERS. Static fields initialize in textual order, so moving
   * this above it would pass null to every selector.
   */
  protected static final SecureIntentHandleFactory secureIntentProcessor =
      new PlainAuthSelector(SECURE_INTENT_BUILDERS);

  protected static final SecureIntentHandleFactory oxygenProcessor =
      new SecureAuthSelector(SECURE_INTENT_BUILDERS);

  protected static final SecureIntentHandleFactory fbnsProcessor =
      new DynamicAuthSelector(SECURE_INTENT_BUILDERS);

  protected static final LoggingSwitch logger = new DefaultLoggingSwitch();

  protected static final Set<String> ALLOWED_PACKAGES =
      Collections.unmodifiableSet(new BaseFbnsConfigManager$6());
}
