package com.facebook.rti.common.config.configurator;

import com.facebook.rti.common.fbnssecureintent.SecureIntentSender;
import com.facebook.rti.common.fbnssecureintent.SignatureVerifiedIntent;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentBuilder;

import java.util.HashMap;

/**
 * The intent auth builders by selector key: 0 checks the package against the trusted list, 1
 * checks the signature (the same pair the in-app delegate registers).
 */
class BaseFbnsConfigManager$5 extends HashMap<Integer, SecureIntentBuilder> {
  BaseFbnsConfigManager$5() {
    put(0, new SecureIntentSender.SecureIntentSenderBuilder());
    put(1, new SignatureVerifiedIntent.SignatureVerifiedIntentBuilder());
  }
}
