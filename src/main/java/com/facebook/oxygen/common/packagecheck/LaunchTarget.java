/*
 * Plain value: three strings fixed at construction and returned unchanged, nulls included. equals
 * is not overridden, so two targets with the same strings are still different objects.
 */
package com.facebook.oxygen.common.packagecheck;

/** A broadcast receiver to wake: its package, the action to send and its class. */
public class LaunchTarget {
  private final String packageName;
  private final String action;
  private final String className;

  public LaunchTarget(String packageName, String action, String className) {
    this.packageName = packageName;
    this.action = action;
    this.className = className;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getAction() {
    return action;
  }

  public String getClassName() {
    return className;
  }
}
