package com.facebook.rti.common.config.configurator;

import android.content.pm.Signature;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.firstparty.tos.TosType;
import com.facebook.oxygen.sdk.signatures.TrustedSignatures;
import com.facebook.rti.common.config.DynamicAuthSelector;
import com.facebook.rti.common.config.PlainAuthSelector;
import com.facebook.rti.common.config.SecureAuthSelector;
import com.facebook.rti.common.fbnssecureintent.SecureIntentSender;
import com.facebook.rti.common.fbnssecureintent.SignatureVerifiedIntent;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentBuilder;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentHandleFactory;
import com.facebook.rti.common.logging.DefaultLoggingSwitch;
import com.facebook.rti.common.logging.LoggingSwitch;
import com.facebook.secure.trustedapp.signatures.AppSignatureHash;
import com.google.common.hash.Hashing;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class ConfiguratorDefaults {
  /** The packages trusted to use the push service: the maker's first-party apps, by terms type. */
  protected static final Set<String> TRUSTED_PACKAGES =
      new HashSet<String>() {
        {
          for (TosType type : TosType.values()) {
            addAll(type.getManagedPackageNames());
          }
        }
      };

  /**
   * The service ports by name. The values are not in the checkout, so the map starts
   * empty.
   */
  protected static final Map<String, Integer> SERVICE_PORTS = new HashMap<String, Integer>();

  /** The signing certificates of the trusted apps: the maker's release certificates, by SHA-256. */
  protected static final Set<AppSignatureHash> APP_SIGNATURES =
      Collections.unmodifiableSet(
          new HashSet<AppSignatureHash>() {
            {
              for (Signature signature :
                  new Signature[] {
                    TrustedSignatures.certificateOne,
                    TrustedSignatures.certificateTwo,
                    TrustedSignatures.certificateThree
                  }) {
                add(AppSignatureHash.fromSha256(Hashing.sha256().hashBytes(signature.toByteArray()).asBytes()));
              }
            }
          });
  /**
   * The version codes by package. The values are not in the checkout, so the map starts
   * empty.
   */
  protected static final Map<String, Integer> VERSION_CODES =
      Collections.unmodifiableMap(new HashMap<String, Integer>());
  /**
   * The intent auth builders by selector key: 0 checks the package against the trusted list, 1
   * checks the signature (the same pair the in-app delegate registers).
   *
   * <p>Wrapped unmodifiable, so the selectors that share it cannot change it through this reference.
   */
  private static final Map<Integer, SecureIntentBuilder> SECURE_INTENT_BUILDERS =
      Collections.unmodifiableMap(
          new HashMap<Integer, SecureIntentBuilder>() {
            {
              put(0, new SecureIntentSender.SecureIntentSenderBuilder());
              put(1, new SignatureVerifiedIntent.SignatureVerifiedIntentBuilder());
            }
          });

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

  /**
   * The packages the push service refuses. The list itself is not in the
   * checkout, so the set starts empty.
   */
  protected static final Set<String> BLOCKED_PACKAGES =
      Collections.unmodifiableSet(new HashSet<String>());
}
