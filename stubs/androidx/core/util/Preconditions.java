// Stand-in for androidx.core's Preconditions (androidx.core is on Google's Maven, not Maven Central).
package androidx.core.util;

public final class Preconditions {
  private Preconditions() {}

  public static <T> T checkNotNull(T reference, Object errorMessage) {
    if (reference == null) {
      throw new NullPointerException(String.valueOf(errorMessage));
    }
    return reference;
  }
}
