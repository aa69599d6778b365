package com.facebook.rti.common.config.configurator;

import com.facebook.secure.trustedapp.signatures.AppSignatureHash;

import java.util.HashSet;

/**
 * The signing certificates of the trusted apps. They are not in the checkout, so the set starts
 * empty and no signature check matches.
 */
class BaseFbnsConfigManager$3 extends HashSet<AppSignatureHash> {
}
