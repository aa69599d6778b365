/*
 * Keeps one Application in a volatile static field that initialize sets. isInitialized and four
 * getters read that same field, so the base class and every alias see one value.
 */
package com.base.app.context;

import android.app.Application;

/**
 * Holds the process's Application once BaseApplication (or the first content provider to start)
 * has set it, for code that has no Context of its own. Callers name it under several packages;
 * those classes extend this one.
 */
public class AppContextProvider {

  /**
   * Volatile, so a value set on one thread becomes visible to getters on other threads without
   * locking.
   */
  private static volatile Application application;

  protected AppContextProvider() {
  }

  /** Later calls replace the Application held. */
  public static void initialize(Application app) {
    application = app;
  }

  public static boolean isInitialized() {
    return application != null;
  }

  /** Null before initialize has run. */
  public static Application getApplication() {
    return application;
  }

  /**
   * getAppContext, getContext and get all return getApplication(), so they also return null before
   * initialize runs.
   */
  public static Application getAppContext() {
    return getApplication();
  }

  public static Application getContext() {
    return getApplication();
  }

  public static Application get() {
    return getApplication();
  }
}
