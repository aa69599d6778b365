// Stand-in for the maker's JNI holder (com.facebook.simplejni), not served: owns a native pointer
// that native code hands back to Java.
package com.facebook.simplejni;

public class NativeHolder {
  private final long nativePointer;

  public NativeHolder(long nativePointer) {
    this.nativePointer = nativePointer;
  }
}
