/*
 * Single question, answered by AppBuildInfo from the debuggable flag.
 */
package com.facebook.rti.common.util;

/** What kind of build of the app is running. */
public interface BuildEnvironment {
  boolean isDebugBuild();
}
