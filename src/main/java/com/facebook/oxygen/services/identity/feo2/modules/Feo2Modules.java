/*
 * Supplies FeO2 dependencies to the injector. Each public provide method ignores its id, injection
 * context and extra arguments and delegates to a package-private create method that builds or
 * looks up the object. The session and device cookie stores are both LocalKeysetCipher instances
 * that share the application context and the injected FeO2 logger, differing only in keyset name.
 * The executor and core manager come from other bindings, the backup factory is the no-op one, and
 * the device cookie file lives in a private app directory.
 */
package com.facebook.oxygen.services.identity.feo2.modules;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.app.core.context.AppContextProvider;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.mobileidservices.feo2.support.FeO2Logger;
import com.facebook.mobileidservices.feo2.backup.FeO2BackupService;
import com.facebook.mobileidservices.feo2.core.crypto.AeadCipher;
import com.facebook.mobileidservices.feo2.core.crypto.HybridEncrypter;
import com.facebook.mobileidservices.feo2.core.crypto.KeyEncapsulator;
import com.facebook.mobileidservices.feo2.core.crypto.LocalKeysetCipher;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.io.File;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class Feo2Modules {

  public static final KeyEncapsulator provideCoreManager(
      int id, InjectionContext injectionContext, Object extra) {
    return createCoreManager();
  }

  public static final ListeningExecutorService provideExecutor(
      int id, InjectionContext injectionContext, Object extra) {
    return createExecutor();
  }

  public static final FeO2BackupService.FeO2BackupFactory provideBackupFactory(
      int id, InjectionContext injectionContext, Object extra) {
    return createBackupFactory();
  }

  public static final AeadCipher provideDeviceCookieStore(
      int id, InjectionContext injectionContext, Object extra) {
    return createDeviceCookieStore();
  }

  public static final File provideDeviceCookieFile(
      int id, InjectionContext injectionContext, Object extra) {
    return createDeviceCookieFile();
  }

  public static final AeadCipher provideSessionStore(
      int id, InjectionContext injectionContext, Object extra) {
    return createSessionStore();
  }

  /**
   * getDir creates the "device_cookie" directory if it is absent. The returned File names a child
   * that this method does not create.
   */
  @SuppressLint("ContextGetDirUse")
  static File createDeviceCookieFile() {
    return new File(
        AppContextProvider.getAppContext().getDir(
            "device_cookie",
            Context.MODE_PRIVATE),
        "device_cookie");
  }

  static AeadCipher createSessionStore() {
    final Application context = AppContextProvider.getAppContext();
    final FeO2Logger logger = Ultralight.get(BindingIds.FEO2_LOGGER);
    return new LocalKeysetCipher(context, logger, "feo2_session_info");
  }

  static AeadCipher createDeviceCookieStore() {
    final Application context = AppContextProvider.getAppContext();
    final FeO2Logger logger = Ultralight.get(BindingIds.FEO2_LOGGER);
    return new LocalKeysetCipher(context, logger, "feo2_device_cookie");
  }

  static FeO2BackupService.FeO2BackupFactory createBackupFactory() {
    return new FeO2BackupService.NoOpFeO2BackupFactory();
  }

  static ListeningExecutorService createExecutor() {
    // The cast throws ClassCastException if the EXECUTOR binding holds anything other than a
    // ListeningExecutorService.
    return (ListeningExecutorService)
        InjectorRegistry.getById(BindingIds.EXECUTOR);
  }

  static KeyEncapsulator createCoreManager() {
    // The binding must be a HybridEncrypter even though the method returns KeyEncapsulator. Any other
    // type throws ClassCastException.
    return Ultralight.get(BindingIds.CORE_MANAGER);
  }

}
