/*
 * Reads a sandbox prefix from shared preferences and turns it into the domain suffix used to build
 * request hosts. A stored value containing any character other than letters, digits, dot, dash and
 * underscore is logged and replaced by an empty prefix, so the suffix falls back to the bare fixed
 * domain. Preferences are read again on every call, so a new value takes effect without rebuilding
 * this object.
 */
package com.facebook.preloads.platform.support.http.method;

import android.content.SharedPreferences;

import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;

import java.util.regex.Pattern;

/**
 * Provides safe access to the sandbox prefix. Ensures that it hasn't been
 * tampered with.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class SandboxPrefixProvider {

  private final InjectProvider<SharedPreferences> preferences;

  public static final SandboxPrefixProvider create(
      int injectorId,
      InjectionContext context,
      Object parameters) {
    return new SandboxPrefixProvider();
  }

  public SandboxPrefixProvider() {
    this.preferences = InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);
  }

  /**
   * Negated character class: it matches any single character that is not a dash, underscore, ASCII
   * letter, digit or dot.
   */
  private static final Pattern invalidCharsPattern = Pattern.compile("[^-_a-zA-Z0-9.]");

  public String getSandboxPrefix() {
    // A missing key gives the empty string, which passes the character check and yields the bare
    // fixed domain.
    String prefix = preferences.get().getString("/http/method/sandbox_prefix", "");

    // Reject prefixes containing characters outside the allowed set.
    if (SandboxPrefixProvider.hasInvalidChars(prefix)) {
      DebugLog.e("SandboxPrefixProvider", "Malicious symbol in sandbox address. "
              + "Using facebook.com");

      return "";
    } return prefix;
  }

  public String getSandboxDomain() {
    return toDomainSuffix(getSandboxPrefix());
  }

  /**
   * For prefix dev the joined text lacks a leading dot, so one is added, giving .dev followed by
   * the domain. An empty prefix already starts with the domain's own dot and is returned
   * unchanged, as is a prefix that begins with a dot.
   */
  public static String toDomainSuffix(String prefix) {
    String result = prefix + ".facebook.com";
    if (!result.startsWith(".")) {
      result = "." + result;
    }
    return result;
  }

  /**
   * find stops at the first disallowed character anywhere, so dev/x is rejected at the slash while
   * dev-1.x passes.
   */
  public static boolean hasInvalidChars(String input) {
    return invalidCharsPattern.matcher(input).find();
  }
}
