/*
 * Replaces the platform dex class loader's constructor and findClass so that a split path is read
 * through a URLClassLoader as a jar. The jar's parent loader has a null parent, so it reaches JDK
 * classes through the bootstrap loader and hands only android.* names to the test's own loader.
 * Any other name, the app's classes included, is not found.
 */
package com.facebook.oxygen.services.helium.trampoline;

import dalvik.system.BaseDexClassLoader;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only shadow of the platform's dex class loader: the JVM loads no dex, so the path it is
 * given is read as a jar of JVM classes. As under a null parent on a device, the loaded classes see
 * only the Java and framework classes, not the app's.
 */
@Implements(BaseDexClassLoader.class)
public class ShadowBaseDexClassLoader {
  /**
   * Set by the constructor shadow; findClass relies on it having run first.
   */
  private ClassLoader jar;

  @Implementation
  protected void __constructor__(
      String dexPath, File optimizedDirectory, String librarySearchPath, ClassLoader parent)
      throws IOException {
    ClassLoader sandbox = ShadowBaseDexClassLoader.class.getClassLoader();
    ClassLoader framework =
        new ClassLoader(null) {
          @Override
          protected Class<?> findClass(String name) throws ClassNotFoundException {
            // Only framework classes are passed through; every other name throws, so it is found
            // in the jar or not at all.
            if (name.startsWith("android.")) {
              return sandbox.loadClass(name);
            }
            throw new ClassNotFoundException(name);
          }
        };
    jar = new URLClassLoader(new URL[] {new File(dexPath).toURI().toURL()}, framework);
  }

  @Implementation
  protected Class<?> findClass(String name) throws ClassNotFoundException {
    return jar.loadClass(name);
  }
}
