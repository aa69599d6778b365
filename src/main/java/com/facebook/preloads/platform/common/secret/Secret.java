/*
 * Wraps a string so its value is not printed by accident. A mode decides whether string conversion
 * shows the value or a placeholder. Reading the raw value takes unwrap with a SecretReason, and
 * unwrap accepts any non-null reason. Equality and hashing use only the value, so an exposed and a
 * redacted secret with equal strings are equal.
 */
package com.facebook.preloads.platform.common.secret;

import android.text.TextUtils;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public final class Secret {
  private static final int REDACTED = 0;
  private static final int UNKNOWN = 1;
  private final int mode;
  private final String value;

  public static final class SecretReason {
    private static final SecretReason INSTANCE = new SecretReason();

    private SecretReason() {}

    public static SecretReason forReason(String reason) {
      return INSTANCE;
    }

    public static SecretReason forComment(String reason) {
      return INSTANCE;
    }
  }

  public static Secret exposed(String value) {
    return new Secret(value, UNKNOWN);
  }

  public static Secret redacted(String value) {
    return new Secret(value, REDACTED);
  }

  public static boolean isNullOrEmpty(Secret data) {
    return data == null || data.isEmpty();
  }

  /**
   * Joins the raw values of Secret arguments without calling toString, so no placeholder or
   * conversion report enters the result. For example, concat("id=", exposed("42"), null) yields a
   * redacted "id=42null".
   */
  public static Secret concat(Object... args) {
    if (args == null) {
      return redacted(null);
    }
    StringBuilder builder = new StringBuilder();
    for (Object arg : args) {
      appendTo(builder, arg);
    }
    return redacted(builder.toString());
  }

  public Secret(String value, int mode) {
    this.value = value;
    this.mode = mode;
  }

  public boolean isEmpty() {
    return TextUtils.isEmpty(this.value);
  }

  /**
   * Returns this when the secret is already exposed, and otherwise a new exposed copy of the same
   * value.
   */
  public Secret asExposed() {
    if (this.mode == UNKNOWN) {
      return this;
    }
    return exposed(this.value);
  }

  public String unwrap(SecretReason reason) {
    if (reason == null) {
      throw new IllegalArgumentException("Will not unwrap without an excuse");
    }
    return this.value;
  }

  @Override
  public int hashCode() {
    return this.value != null ? this.value.hashCode() : 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Secret secret = (Secret) o;
    return this.value != null
        ? this.value.equals(secret.value)
        : secret.value == null;
  }

  // Redacted secrets print a placeholder; exposed ones print their value and report the conversion.
  @Override
  public String toString() {
    // Any mode other than the two constants can be set through the public constructor, and it
    // throws here.
    switch (this.mode) {
      case REDACTED:
        return "***redacted***";
      case UNKNOWN:
        SecretErrorReporter.logImplicitConversion();
        return String.valueOf(unwrap(SecretReason.forComment("Preserve existing behavior of implicit string conversion")));
      default:
        throw new IllegalArgumentException(String.valueOf(this.mode));
    }
  }

  private static void appendTo(StringBuilder builder, Object arg) {
    // The exact-class check matches only Secret itself. Any other object is appended through its
    // own toString.
    if (arg != null && arg.getClass() == Secret.class) {
      builder.append(((Secret) arg).value);
    } else {
      builder.append(arg);
    }
  }
}
