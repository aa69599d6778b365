/*
 * Maps an int binding id to an object through two switch levels. getBinding reads bits 7-10 of the
 * id to choose one of four group methods, and each group method reads bits 0-6 to choose a slot. A
 * slot does one of five things: it calls a static factory with the same id, context and opaque
 * value, constructs an UltralightMultiBind from the context and a key, constructs a BindingInfo,
 * constructs a LogBuffer, or returns null. The class has no fields, so nothing here constrains the
 * order of calls. An id whose bits 7-10 are above 3, or whose group-3 index has no case, ends in
 * IllegalArgumentException.
 */
package com.facebook.di;

import com.facebook.inject.InjectionContext;
import com.facebook.inject.UltralightMultiBind;
import com.facebook.oxygen.appmanager.configuration.restrictedmode.partnerconfig.PartnerCondition;
import com.facebook.oxygen.common.component.service.OxpJobPerfAudit;
import com.facebook.oxygen.common.errorreporting.ErrorReportingModule;
import com.facebook.oxygen.common.init.InitRegistry;
import com.facebook.oxygen.common.network.NetworkExceptionManager;
import com.facebook.oxygen.common.qesync.QePackageListener;
import com.facebook.oxygen.common.qesync.RestrictedModeQeListener;
import com.facebook.oxygen.services.filestorage.db.FileStorageDb;
import com.facebook.oxygen.services.filestorage.logging.FileStorageLogger;
import com.facebook.oxygen.services.storage.delegate.StorageErrorLogger;
import com.facebook.preloads.platform.common.pagesize16kb.PageSizeUtils;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWorkPreloadsProvider;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWorkGuard;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWorkManager;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWorkQueuesManager;
import com.facebook.preloads.platform.common.periodicwork.SchedulerPolicy;
import com.facebook.preloads.platform.support.mobileconfig.MobileConfigUpgradeSync;
import com.facebook.preloads.platform.support.http.method.GraphUrlProvider;
import com.facebook.preloads.platform.support.http.method.HttpMethodRegistry;
import com.facebook.preloads.platform.support.http.method.SandboxPrefixProvider;

/**
 * Resolves a numeric static binding id to the object bound at that slot. Each slot's position is
 * its id, so reordering or inserting cases changes which object an existing id returns. Nothing
 * here caches a result: every call reaches the slot's factory or constructor again, and the
 * caller's id, context and opaque value are handed on unchanged. A slot whose class nothing in the
 * app builds returns null, as ids 413-415 do; resolving it gives the caller null and records the
 * id in MissingBindingRecorder.
 */
public final class StaticBindingRegistry {
  // Bits 7-10 of the id select the binding group, bits 0-6 the index within that group.
  public static Object getBinding(final int id, InjectionContext _context, Object opaque) {
    // Worked example for id 300. 300 >> 7 is 2 and 2 & 0xF is 2, so group 2 handles it; 300 & 0x7F
    // is 44, so the group's case 44 answers. Only bits 7-10 are read, so higher bits are ignored:
    // 2348 (2048 + 300) gives 2348 >> 7 = 18, and 18 & 0xF = 2, which reaches the same slot.
    // Java's >> keeps the sign, so for -1 the group is (-1 >> 7) & 0xF = 15, which falls to the
    // default and throws.
    switch (id >> 7 & 0xF) {
      // The whole id is passed on, not the group number. The group method masks it again to get
      // the index. A factory further down therefore gets the caller's id as given: 162, not 34,
      // and 2348, not 300.
      case 0: return getBindingsGroup0(id, _context, opaque);
      case 1: return getBindingsGroup1(id, _context, opaque);
      case 2: return getBindingsGroup2(id, _context, opaque);
      case 3: return getBindingsGroup3(id, _context, opaque);
      // Group values 4 through 15 land here. Examples are id 600 (600 >> 7 = 4) and every id from
      // 512 to 2047. The same exception type and message are used for an unknown index inside a
      // group, so the message alone does not say which level rejected the id.
      default: throw new IllegalArgumentException("Invalid Static DI binding id");
    }
  }

  /**
   * Handles ids 0-127, where the index equals the id. Every index from 0 to 127 has a case, so
   * each id in this range gets a result from its slot and none reaches the trailing throw.
   */
  private static Object getBindingsGroup0(final int id, InjectionContext _context, Object opaque) {
    // The >> operator binds tighter than &, so this is (id >> 0) & 0x7F. Shifting by zero changes
    // nothing, so the expression equals id & 0x7F and always lies in 0-127. For id 1 the index is
    // 1, and for id 129 it is also 1, but 129 never reaches this method because its group is 1.
    switch (id >> 0 & 0x7F) {
      // A multibind slot passes only _context and its key to the constructor; id and opaque are
      // dropped. Because of new, each call yields a separate UltralightMultiBind instance. The
      // key's numeric suffix equals the slot's own id, here 0.
      case 0: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_0);
      // A factory slot forwards id, _context and opaque exactly as received and returns the
      // factory's result unchanged. The id forwarded is the caller's full id. For id 1 that is 1,
      // and for 2049, which aliases to this slot, it is 2049.
      case 1: return com.facebook.mobileidservices.feo2.core.attribute.devicecookie.DeviceCookieModule.provideAttribute(id, _context, opaque);
      case 2: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_2);
      // ComponentProviders supplies slots 3 and 4 here, ids 146-153 in group 1, and id 396 in
      // group 3. Each slot calls a different method, so adding a method means adding a new slot,
      // not changing an existing one.
      case 3: return com.facebook.mobileidservices.feo2.core.cache.ComponentProviders.provideFetchStep(id, _context, opaque);
      case 4: return com.facebook.mobileidservices.feo2.core.cache.ComponentProviders.provideTrustCheck(id, _context, opaque);
      // SystemServices backs many slots: 5 and 6 here, and also ids 163, 198, 222, 246, 252, 375
      // and 376. Each slot calls its own provider method with the same three arguments.
      case 5: return com.facebook.oxygen.common.system.SystemServices.provideConnectivityManagerProvider(id, _context, opaque);
      case 6: return com.facebook.oxygen.common.system.SystemServices.provideNetworkInfoProvider(id, _context, opaque);
      case 7: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_7);
      case 8: return com.facebook.oxygen.common.diagnostics.DiagnosticsStateHolder.create(id, _context, opaque);
      case 9: return com.facebook.oxygen.common.executors.mainthread.MainThreadChecker.create(id, _context, opaque);
      case 10: return com.facebook.oxygen.common.executors.mainthread.MainThreadAssertion.create(id, _context, opaque);
      case 11: return com.facebook.oxygen.common.executors.ExecutorsModule.provideNonUiLooperProvider(id, _context, opaque);
      case 12: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_12);
      case 13: return com.facebook.oxygen.common.initflow.InitFlowTracker.create(id, _context, opaque);
      case 14: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_14);
      // InitRegistry is written by its simple name through the import; this resolves to the same
      // class as a fully qualified name would. Its slot, id 15, sits between multibind slots 14
      // and 16.
      case 15: return InitRegistry.create(id, _context, opaque);
      case 16: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_16);
      case 17: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_17);
      // A null slot gives the caller null without an exception. This differs from an index with no
      // case, which throws. Resolving id 18 therefore returns null, while id 600 throws.
      case 18: return null; // oxygen.common.errorreporting.acra.AcraReporterModule.create: no class of the app builds this
      case 19: return com.facebook.preloads.platform.common.secret.SecretErrorReporter.ErrorReporterProvider.create(id, _context, opaque);
      // LogWriter.Factory (69) and LogWriter (67) are separate slots with separate ids, and both
      // return null. Slots 70 and 71 next to them also return null.
      case 20: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_20);
      case 21: return null; // oxygen.common.packages.selfupdate.SelfUpdateManager.Factory.create: no class of the app builds this
      case 22: return com.facebook.preloads.platform.common.deviceid.DeviceIdHolder.provide(id, _context, opaque);
      case 23: return com.facebook.preloads.platform.support.http.client.OkHttpClientProvider.create(id, _context, opaque);
      case 24: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_24);
      case 25: return com.facebook.preloads.platform.support.http.listener.HttpListenerInterceptor.create(id, _context, opaque);
      case 26: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_26);
      case 27: return com.facebook.preloads.platform.support.http.listener.HttpStatusLogger.create(id, _context, opaque);
      case 28: return null; // preloads.platform.support.http.config.HttpConfigProvider.create: no class of the app builds this
      case 29: return com.facebook.oxygen.services.useragent.UserAgentPrefs.createPartnerIdProvider(id, _context, opaque);
      case 30: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_30);
      case 31: return com.facebook.oxygen.appmanager.configuration.restrictedmode.soft.injection.SoftRestrictedModeInjector.create(id, _context, opaque);
      case 32: return com.facebook.preloads.platform.support.http.method.HttpMethodRunner.create(id, _context, opaque);
      // HttpMethodRegistry (33) sits next to HttpMethodRunner (32). Related HttpMethodModule
      // providers sit at ids 224, 225 and 240, so this group of HTTP method bindings spans two
      // group methods.
      case 33: return HttpMethodRegistry.create(id, _context, opaque);
      // Ids 34, 36, 38, 40 and 41 return null, with multibind slots 35, 37 and 39 between them.
      // Each of those multibind slots still constructs its UltralightMultiBind normally.
      case 34: return null; // preloads.platform.support.core.ComponentRegistry.create: no class of the app builds this
      case 35: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_35);
      case 36: return null; // preloads.platform.support.core.ComponentLoader.create: no class of the app builds this
      case 37: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_37);
      case 38: return null; // preloads.platform.support.core.ComponentWatcher.create: no class of the app builds this
      case 39: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_39);
      case 40: return null; // preloads.platform.support.core.ComponentMonitor.create: no class of the app builds this
      case 41: return null; // ComponentManager.create: no class of the app builds this
      case 42: return com.facebook.oxygen.appmanager.qe.QeFreshnessProvider.create(id, _context, opaque);
      case 43: return com.facebook.oxygen.common.network.NetworkModule.create(id, _context, opaque);
      case 44: return com.facebook.oxygen.common.boot.BootCompleteWorker.Factory.provide(id, _context, opaque);
      case 45: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_45);
      // The periodic work bindings here cover ids 46-54, with multibind slots at 47, 49, 52 and 55
      // mixed in. The worker classes used by 51 and 54 also have slots of their own at ids 247 and
      // 255.
      case 46: return PeriodicWorkGuard.create(id, _context, opaque);
      case 47: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_47);
      case 48: return PeriodicWorkManager.create(id, _context, opaque);
      case 49: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_49);
      case 50: return com.facebook.preloads.platform.common.periodicwork.PeriodicWorkBootstrap.create(id, _context, opaque);
      case 51: return com.facebook.preloads.platform.common.periodicwork.PeriodicWorkAlarmWorker.AlarmWorkerProvider.create(id, _context, opaque);
      case 52: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_52);
      case 53: return PeriodicWorkPreloadsProvider.create(id, _context, opaque);
      case 54: return com.facebook.preloads.platform.common.periodicwork.PeriodicWorkGuardWorker.GuardWorkerProvider.create(id, _context, opaque);
      case 55: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_55);
      // createInstance and create differ only in the method name. Every factory slot calls its
      // method with the same (id, _context, opaque) shape, whichever name is used.
      case 56: return MobileConfigUpgradeSync.createInstance(id, _context, opaque);
      case 57: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_57);
      case 58: return com.facebook.preloads.platform.support.mobileconfig.MobileConfigFetcher.createInstance(id, _context, opaque);
      case 59: return com.facebook.oxygen.appmanager.factorysettings.FactorySettingsHolder.create(id, _context, opaque);
      case 60: return com.facebook.oxygen.appmanager.factorysettings.DeviceComplianceRecorder.create(id, _context, opaque);
      case 61: return com.facebook.preloads.platform.common.sim.SimTracker.provide(id, _context, opaque);
      case 62: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_62);
      case 63: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_63);
      case 64: return com.facebook.oxygen.common.restrictedmode.impl.RestrictedModeImpl.create(id, _context, opaque);
      case 65: return com.facebook.oxygen.common.restrictedmode.impl.RestrictedModeDependencies.create(id, _context, opaque);
      case 66: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_66);
      case 67: return null; // oxygen.common.debug.logger.LogWriter.create: no class of the app builds this
      case 68: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_68);
      case 69: return null; // oxygen.common.debug.logger.LogWriter.Factory.create: no class of the app builds this
      case 70: return null; // oxygen.common.debug.logger.LogFileProvider.create: no class of the app builds this
      case 71: return null; // oxygen.common.debug.logger.LoggerModule.provideLogger: no class of the app builds this
      case 72: return com.facebook.oxygen.common.helper.HelperProviders.provideHelperClass(id, _context, opaque);
      case 73: return com.facebook.oxygen.common.helium.HeliumStateSync.create(id, _context, opaque);
      case 74: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_74);
      case 75: return com.facebook.oxygen.common.helium.HeliumFlagsProvider.create(id, _context, opaque);
      case 76: return null; // oxygen.common.debugtask.DebugTaskController.create: no class of the app builds this
      case 77: return com.facebook.preloads.platform.common.dogfooder.AccessTokenFactory.createProvider(id, _context, opaque);
      case 78: return com.facebook.preloads.platform.support.analytics.core.AnalyticsFactory.createInstance(id, _context, opaque);
      case 79: return com.facebook.preloads.platform.support.analytics.ConfigManager.ConfigChangeListener.create(id, _context, opaque);
      case 80: return com.facebook.oxygen.common.qesync.QeSyncWorker.create(id, _context, opaque);
      case 81: return QePackageListener.create(id, _context, opaque);
      case 82: return RestrictedModeQeListener.create(id, _context, opaque);
      case 83: return com.facebook.oxygen.services.analytics.AnalyticsComponentSync.create(id, _context, opaque);
      case 84: return com.facebook.oxygen.services.analytics.AnalyticsGkProvider.create(id, _context, opaque);
      case 85: return com.facebook.oxygen.services.analytics.AnalyticsLogUploadLogger.create(id, _context, opaque);
      case 86: return null; // preloads.platform.common.config.ConfigReader.create: no class of the app builds this
      case 87: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_87);
      case 88: return com.facebook.oxygen.services.battery.ServicesInitializer.provideInitializer(id, _context, opaque);
      case 89: return com.facebook.oxygen.services.battery.BatteryMetricsGatekeeperProvider.provideBatteryMetricsGatekeeper(id, _context, opaque);
      case 90: return com.facebook.oxygen.services.battery.BatteryMetricsReportingTask.provideBatteryMetricsTask(id, _context, opaque);
      case 91: return com.facebook.oxygen.services.common.processauditor.ProcessAuditorGatekeeper.provideProcessAuditorGatekeeper(id, _context, opaque);
      case 92: return com.facebook.oxygen.services.common.processauditor.ProcessAuditorLogger.provideProcessAuditorLogger(id, _context, opaque);
      case 93: return null; // oxygen.services.tos.flag.TosFlagProvider.create: no class of the app builds this
      case 94: return com.facebook.oxygen.services.storage.db.FirstPartyStorageFactories.createPeriodicCheck(id, _context, opaque);
      case 95: return com.facebook.oxygen.services.filestorage.cleanup.StorageCleaner.create(id, _context, opaque);
      case 96: return com.facebook.oxygen.services.tos.TosStatePeriodicCheck.create(id, _context, opaque);
      case 97: return com.facebook.oxygen.services.storage.provider.StorageSyncState.create(id, _context, opaque);
      case 98: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_98);
      case 99: return com.facebook.oxygen.services.filestorage.sync.FileStorageSyncState.create(id, _context, opaque);
      case 100: return com.facebook.oxygen.services.mcstate.McStateReporter.create(id, _context, opaque);
      case 101: return com.facebook.oxygen.services.mcstate.McStateConfigProvider.create(id, _context, opaque);
      // The two gate classes appear both here (ids 102 and 103) and at ids 405 and 406 in group 3.
      // Each call site passes its own id to the same factory method.
      case 102: return com.facebook.oxygen.services.mcstate.AlwaysEnabledGate.create(id, _context, opaque);
      case 103: return com.facebook.oxygen.services.mcstate.NeverEnabledGate.create(id, _context, opaque);
      case 104: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_104);
      case 105: return com.facebook.oxygen.services.firstparty.FirstPartyTriggerScheduler.create(id, _context, opaque);
      case 106: return com.facebook.oxygen.services.partnerid.PartnerIdFetcher.create(id, _context, opaque);
      case 107: return com.facebook.oxygen.services.partnerid.PartnerIdGatekeepers.create(id, _context, opaque);
      case 108: return com.facebook.oxygen.services.status.StatusReporter.create(id, _context, opaque);
      case 109: return com.facebook.oxygen.services.status.StatusReporterGatekeeper.create(id, _context, opaque);
      case 110: return com.facebook.preloads.platform.support.qe.QeFetcher.create(id, _context, opaque);
      case 111: return com.facebook.oxygen.services.qe.QeSyncManager.createInstance(id, _context, opaque);
      case 112: return com.facebook.oxygen.services.qe.QeFetcherGatekeepers.createInstance(id, _context, opaque);
      case 113: return com.facebook.preloads.platform.common.periodicwork.analytics.PeriodicWorkAnalytics.create(id, _context, opaque);
      case 114: return com.facebook.preloads.platform.support.gk.GkFetcher.create(id, _context, opaque);
      case 115: return com.facebook.oxygen.services.app.BreakpadMetricsInit.create(id, _context, opaque);
      case 116: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_116);
      case 117: return com.facebook.preloads.platform.support.deviceinfo.ProductHeader.create(id, _context, opaque);
      case 118: return com.facebook.preloads.platform.support.deviceinfo.DeviceHeader.create(id, _context, opaque);
      case 119: return com.facebook.preloads.platform.support.deviceinfo.DeviceIdHeader.create(id, _context, opaque);
      case 120: return com.facebook.preloads.platform.support.deviceinfo.LowRamHeader.create(id, _context, opaque);
      case 121: return com.facebook.preloads.platform.support.deviceinfo.PushIdHeader.create(id, _context, opaque);
      // Block16kbSettingListener is id 122. PageSizeUtils, reached through its import, is id 301.
      case 122: return com.facebook.oxygen.services.fbns.fbnsblocker.Block16kbSettingListener.create(id, _context, opaque);
      case 123: return com.facebook.oxygen.services.fbns.fbnsblocker.BlockerConfigProvider.create(id, _context, opaque);
      case 124: return null; // oxygen.services.fbns.FbnsModule.create: no class of the app builds this
      // Two different classes called BlockerConfigProvider are bound: id 123 from the fbnsblocker
      // package and id 126 from the servicesbreakpadblocker package. The fully qualified names
      // keep them apart. Replacing either with an import would clash with the other.
      case 125: return com.facebook.oxygen.services.common.preloadsbreakpad.servicesbreakpadblocker.BlockerConfigUpdater.create(id, _context, opaque);
      case 126: return com.facebook.oxygen.services.common.preloadsbreakpad.servicesbreakpadblocker.BlockerConfigProvider.create(id, _context, opaque);
      // Id 127 is the highest id group 0 handles. Id 128 has group 1 and index 0, so it resolves
      // in getBindingsGroup1 instead.
      case 127: return com.facebook.oxygen.services.identity.config.KillSwitchConfig.createInstance(id, _context, opaque);
    }
    // This uses the same exception type and message as getBinding's default.
    throw new IllegalArgumentException("Invalid Static DI binding id");
  }

  /**
   * Handles ids 128-255, where the index is the id minus 128. Example: id 162 gives 162 >> 7 = 1
   * and 162 & 0x7F = 34, which is this method's case 34. Every index from 0 to 127 has a case here
   * too.
   */
  private static Object getBindingsGroup1(final int id, InjectionContext _context, Object opaque) {
    switch (id >> 0 & 0x7F) {
      // The classes at ids 129 and 130 appear again at ids 408 and 409. Those later calls reach
      // the same factories but pass the larger ids.
      case 0: return com.facebook.oxygen.services.helium.trampoline.HeliumIsolatedProcessGatekeeper.create(id, _context, opaque);
      case 1: return com.facebook.oxygen.services.helium.trampoline.IsolatedProcessLogger.create(id, _context, opaque);
      case 2: return com.facebook.oxygen.services.helium.trampoline.HeliumIsolatedProcessConfig.create(id, _context, opaque);
      // Ids 131, 132 and 133 (SessionSqlStore, Feo2TimeoutConfig, Feo2ErrorLogger) are repeated in
      // reverse order at ids 399, 398 and 397. Both slots of each pair call the same method and
      // differ only in the id they pass.
      case 3: return com.facebook.oxygen.services.identity.feo2.storage.SessionSqlStore.createInstance(id, _context, opaque);
      case 4: return com.facebook.oxygen.services.identity.feo2.modules.Feo2TimeoutConfig.createInstance(id, _context, opaque);
      case 5: return com.facebook.oxygen.services.identity.feo2.modules.Feo2ErrorLogger.createInstance(id, _context, opaque);
      case 6: return com.facebook.oxygen.services.identity.feo2.modules.Feo2Modules.provideCoreManager(id, _context, opaque);
      case 7: return com.facebook.mobileidservices.feo2.core.crypto.CryptoModule.provideSecureRandomProvider(id, _context, opaque);
      case 8: return com.facebook.mobileidservices.feo2.core.trust.TrustModule.provideLoggerBridge(id, _context, opaque);
      case 9: return com.facebook.mobileidservices.feo2.core.attribute.devicecookie.DeviceCookieModule.provideStorage(id, _context, opaque);
      case 10: return com.facebook.oxygen.services.identity.feo2.modules.Feo2Modules.provideDeviceCookieStore(id, _context, opaque);
      case 11: return com.facebook.mobileidservices.feo2.core.trust.TrustModule.provideGuardFactory(id, _context, opaque);
      case 12: return com.facebook.oxygen.services.identity.feo2.modules.Feo2Modules.provideExecutor(id, _context, opaque);
      case 13: return com.facebook.oxygen.services.identity.feo2.modules.Feo2Modules.provideDeviceCookieFile(id, _context, opaque);
      // TimeModule providers are at ids 142 and 143 here, and also at 169 and 248. The clock
      // chosen depends on the slot, not on any argument.
      case 14: return com.facebook.common.time.TimeModule.provideClock(id, _context, opaque);
      case 15: return com.facebook.common.time.TimeModule.provideRealtimeSinceBootClock(id, _context, opaque);
      case 16: return com.facebook.oxygen.services.identity.feo2.modules.Feo2Modules.provideBackupFactory(id, _context, opaque);
      case 17: return com.facebook.mobileidservices.feo2.core.attribute.AttributeRegistryModule.provideRegistry(id, _context, opaque);
      case 18: return com.facebook.mobileidservices.feo2.core.cache.ComponentProviders.provideAttributeFetcher(id, _context, opaque);
      case 19: return com.facebook.mobileidservices.feo2.core.cache.ComponentProviders.provideCallerInfoProvider(id, _context, opaque);
      case 20: return com.facebook.mobileidservices.feo2.core.cache.ComponentProviders.provideFetchTimer(id, _context, opaque);
      case 21: return com.facebook.mobileidservices.feo2.core.cache.ComponentProviders.provideTimeBudgetFactory(id, _context, opaque);
      case 22: return com.facebook.mobileidservices.feo2.core.cache.ComponentProviders.provideAttributeBinder(id, _context, opaque);
      case 23: return com.facebook.mobileidservices.feo2.core.cache.ComponentProviders.provideStateMachine(id, _context, opaque);
      case 24: return com.facebook.mobileidservices.feo2.core.cache.ComponentProviders.provideSessionHandlerFactory(id, _context, opaque);
      case 25: return com.facebook.mobileidservices.feo2.core.cache.ComponentProviders.provideBackupBuilder(id, _context, opaque);
      case 26: return com.facebook.mobileidservices.feo2.core.crypto.CryptoModule.provideMessageBuilder(id, _context, opaque);
      case 27: return com.facebook.oxygen.services.identity.feo2.modules.Feo2Modules.provideSessionStore(id, _context, opaque);
      case 28: return com.facebook.mobileidservices.feo2.core.message.ParserProvider.provideHandshakeParser(id, _context, opaque);
      case 29: return com.facebook.mobileidservices.feo2.core.message.ParserProvider.provideLengthPrefixedParser(id, _context, opaque);
      case 30: return com.facebook.mobileidservices.feo2.core.message.ParserProvider.provideSuiteParser(id, _context, opaque);
      case 31: return com.facebook.mobileidservices.feo2.core.message.ParserProvider.provideMessageParser(id, _context, opaque);
      case 32: return com.facebook.mobileidservices.feo2.core.trust.keys.ProviderModule.provideServerKeyProvider(id, _context, opaque);
      case 33: return com.facebook.mobileidservices.feo2.core.agreement.KeyAgreementProvider.provideKeyAgreement(id, _context, opaque);
      // This slot calls no factory. It constructs a BindingInfo from the constant whose suffix,
      // 162, is this slot's own id (128 + 34), together with true. Neither id nor opaque is passed
      // on.
      case 34: return new com.facebook.inject.BindingInfo(BindingIds.BINDING_162, true);
      case 35: return com.facebook.oxygen.common.system.SystemServices.provideContentResolver(id, _context, opaque);
      case 36: return com.facebook.oxygen.common.diagnostics.DiagnosticsState.create(id, _context, opaque);
      case 37: return com.facebook.oxygen.common.executors.ExecutorsModule.provideNonUiThread(id, _context, opaque);
      case 38: return com.facebook.oxygen.common.executors.ExecutorsModule.provideUiHandler(id, _context, opaque);
      case 39: return com.facebook.oxygen.common.executors.ExecutorsModule.provideMainHandler(id, _context, opaque);
      case 40: return com.facebook.oxygen.common.executors.ExecutorsModule.provideMainLooper(id, _context, opaque);
      case 41: return com.facebook.common.time.TimeModule.provideMonotonicNanoClock(id, _context, opaque);
      case 42: return com.facebook.oxygen.common.executors.factory.ThreadPoolExecutorFactory.create(id, _context, opaque);
      case 43: return com.facebook.oxygen.common.executors.ExecutorsModule.provideLoggingExecutor(id, _context, opaque);
      // This follows the same pattern as id 162. Id 172 (128 + 44) constructs a BindingInfo from
      // the constant with the matching suffix 172.
      case 44: return new com.facebook.inject.BindingInfo(BindingIds.BINDING_172, true);
      case 45: return com.facebook.oxygen.common.executors.ExecutorsModule.provideBackgroundExecutor(id, _context, opaque);
      case 46: return com.facebook.oxygen.common.executors.ExecutorsModule.provideDefaultExecutorService(id, _context, opaque);
      case 47: return com.facebook.oxygen.common.executors.ExecutorsModule.provideForegroundExecutor(id, _context, opaque);
      case 48: return com.facebook.oxygen.common.executors.ExecutorsModule.provideDirectExecutor(id, _context, opaque);
      case 49: return com.facebook.oxygen.common.executors.ExecutorsModule.provideUiExecutor(id, _context, opaque);
      case 50: return com.facebook.oxygen.common.executors.ExecutorsModule.provideBackgroundHandlerExecutor(id, _context, opaque);
      case 51: return com.facebook.oxygen.common.executors.ExecutorsModule.provideDefaultExecutor(id, _context, opaque);
      case 52: return com.facebook.oxygen.common.executors.ExecutorsModule.provideSharedThreadPool(id, _context, opaque);
      case 53: return null; // preloads.platform.common.reporting.ReportDispatcher.create: no class of the app builds this
      // The key suffix continues the global numbering, not the index: index 54 in group 1 is id
      // 182 (128 + 54), so the key is KEY_182. Renumbering a slot without changing its key would
      // break that match.
      case 54: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_182);
      case 55: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_183);
      case 56: return com.facebook.oxygen.common.init.InitListenerHub.create(id, _context, opaque);
      case 57: return com.facebook.oxygen.common.init.InitGate.create(id, _context, opaque);
      case 58: return null; // oxygen.common.errorreporting.custom.CustomDataProvider.create: no class of the app builds this
      case 59: return com.facebook.oxygen.common.debug.IntentLogger.create(id, _context, opaque);
      case 60: return null; // oxygen.common.errorreporting.acra.AcraConfigModule.create: no class of the app builds this
      case 61: return com.facebook.preloads.platform.common.logging.LoggerFactory.provide(id, _context, opaque);
      // Ids 190 and 191 call two different factory methods on the same class. Which one a caller
      // gets depends only on the id it asks for.
      case 62: return com.facebook.oxygen.services.app.ServicesFlagFactories.createDebugFlag(id, _context, opaque);
      case 63: return com.facebook.oxygen.services.app.ServicesFlagFactories.createReleaseFlag(id, _context, opaque);
      case 64: return ErrorReportingModule.provideCustomReportListener(id, _context, opaque);
      case 65: return com.facebook.preloads.platform.common.random.RandomFactory.provideRandom(id, _context, opaque);
      case 66: return null; // oxygen.common.errorreporting.custom.CustomDataProvider.createCollector: no class of the app builds this
      case 67: return null; // oxygen.common.errorreporting.ErrorReportingInitializer.create: no class of the app builds this
      case 68: return ErrorReportingModule.provideErrorReporter(id, _context, opaque);
      case 69: return null; // preloads.platform.common.reporting.ReportFormatter.create: no class of the app builds this
      case 70: return com.facebook.oxygen.common.system.SystemServices.providePackageManager(id, _context, opaque);
      case 71: return null; // oxygen.common.debug.DebugConfig.create: no class of the app builds this
      case 72: return null; // preloads.platform.common.appinfo.AppInfoModule.provideAppInfo: no class of the app builds this
      case 73: return com.facebook.oxygen.common.jobqueue.JobQueueManager.create(id, _context, opaque);
      case 74: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_202);
      case 75: return null; // oxygen.common.packages.selfupdate.SelfUpdateManager.create: no class of the app builds this
      case 76: return null; // oxygen.common.packages.selfupdate.SelfUpdateScheduler.create: no class of the app builds this
      case 77: return com.facebook.preloads.platform.common.deviceid.DeviceIdStore.provide(id, _context, opaque);
      case 78: return null; // preloads.platform.common.reporting.upload.ReportUploader.create: no class of the app builds this
      // Unlike ids 162 and 172, id 207 constructs BindingInfo with no arguments. The no-argument
      // form also appears at id 275.
      case 79: return new com.facebook.inject.BindingInfo();
      case 80: return com.facebook.preloads.platform.support.http.qe.config.HttpQeConfig.create(id, _context, opaque);
      case 81: return com.facebook.oxygen.common.qesync.storage.QeSyncTimestampStore.create(id, _context, opaque);
      // Id 210 builds an OkHttp client through HttpClientModule, while id 23 goes through
      // OkHttpClientProvider. These are two different factories in two different slots.
      case 82: return com.facebook.preloads.platform.support.http.client.HttpClientModule.createOkHttpClient(id, _context, opaque);
      case 83: return com.facebook.preloads.platform.support.http.client.SslHostnameVerifier.create(id, _context, opaque);
      case 84: return com.facebook.preloads.platform.support.http.client.RestrictedModeInterceptor.create(id, _context, opaque);
      case 85: return com.facebook.preloads.platform.support.http.client.PinnedHostInterceptor.create(id, _context, opaque);
      case 86: return com.facebook.preloads.platform.support.http.qe.selection.ProtocolSelector.create(id, _context, opaque);
      case 87: return com.facebook.preloads.platform.support.http.qe.selection.HttpTimeoutProvider.create(id, _context, opaque);
      case 88: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_216);
      case 89: return com.facebook.preloads.platform.support.http.client.HttpClientModule.createConnectionPool(id, _context, opaque);
      case 90: return com.facebook.preloads.platform.support.http.client.HttpClientModule.createConnectionSpec(id, _context, opaque);
      case 91: return com.facebook.oxygen.appmanager.configuration.restrictedmode.soft.check.SoftRestrictedModeChecker.create(id, _context, opaque);
      case 92: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_220);
      case 93: return null; // preloads.platform.support.http.config.HttpConfigStore.create: no class of the app builds this
      case 94: return com.facebook.oxygen.common.system.SystemServices.provideTelephonyManager(id, _context, opaque);
      case 95: return com.facebook.oxygen.services.app.config.constants.ServicesNaming.provideServicesName(id, _context, opaque);
      case 96: return com.facebook.preloads.platform.support.http.method.HttpMethodModule.provideTransport(id, _context, opaque);
      case 97: return com.facebook.preloads.platform.support.http.method.HttpMethodModule.provideRequestBuilder(id, _context, opaque);
      case 98: return com.facebook.preloads.platform.support.http.method.EdDsaVerifier.create(id, _context, opaque);
      case 99: return com.facebook.preloads.platform.common.deviceid.DeviceIdProvider.provide(id, _context, opaque);
      case 100: return com.facebook.preloads.platform.common.random.RandomFactory.provideSecureRandom(id, _context, opaque);
      case 101: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_229);
      case 102: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_230);
      case 103: return SandboxPrefixProvider.create(id, _context, opaque);
      case 104: return null; // preloads.platform.common.appinfo.AppInfoModule.provideAppVersion: no class of the app builds this
      case 105: return null; // preloads.platform.support.http.method.HttpMethodLogger.create: no class of the app builds this
      case 106: return GraphUrlProvider.create(id, _context, opaque);
      case 107: return null; // preloads.platform.support.core.ComponentScheduler.create: no class of the app builds this
      case 108: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_236);
      case 109: return null; // preloads.platform.support.core.ComponentTracker.create: no class of the app builds this
      case 110: return null; // preloads.platform.support.core.ComponentFactory.create: no class of the app builds this
      case 111: return null; // preloads.platform.support.core.ComponentPreferences.create: no class of the app builds this
      case 112: return com.facebook.preloads.platform.support.http.method.HttpMethodModule.provideDefaultMethod(id, _context, opaque);
      case 113: return null; // oxygen.common.qesync.QeSyncModule.provideSyncConfig: no class of the app builds this
      case 114: return new com.facebook.inject.BindingInfo(BindingIds.BINDING_242, true);
      // BootCompleteWorker.provide is id 243. Its nested Factory.provide is a separate slot, id
      // 44.
      case 115: return com.facebook.oxygen.common.boot.BootCompleteWorker.provide(id, _context, opaque);
      case 116: return OxpJobPerfAudit.create(id, _context, opaque);
      case 117: return com.facebook.oxygen.services.analytics.ServiceFactories.createService(id, _context, opaque);
      case 118: return com.facebook.oxygen.common.system.SystemServices.provideJobScheduler(id, _context, opaque);
      // PeriodicWorkAlarmWorker.create is id 247. Its nested AlarmWorkerProvider is id 51.
      // Likewise, PeriodicWorkGuardWorker at id 255 pairs with GuardWorkerProvider at id 54.
      case 119: return com.facebook.preloads.platform.common.periodicwork.PeriodicWorkAlarmWorker.create(id, _context, opaque);
      case 120: return com.facebook.common.time.TimeModule.provideSystemClock(id, _context, opaque);
      case 121: return com.facebook.oxygen.common.network.NetworkStateChecker.create(id, _context, opaque);
      case 122: return com.facebook.preloads.platform.common.periodicwork.AlarmScheduler.create(id, _context, opaque);
      case 123: return PeriodicWorkQueuesManager.create(id, _context, opaque);
      case 124: return com.facebook.oxygen.common.system.SystemServices.provideAlarmManager(id, _context, opaque);
      case 125: return com.facebook.preloads.platform.common.periodicwork.PeriodicWorkDispatcher.create(id, _context, opaque);
      case 126: return SchedulerPolicy.create(id, _context, opaque);
      // Id 255 is the last slot of group 1. Id 256 is group 2, index 0.
      case 127: return com.facebook.preloads.platform.common.periodicwork.PeriodicWorkGuardWorker.create(id, _context, opaque);
    }
    // This gives the same exception and message as the other groups.
    throw new IllegalArgumentException("Invalid Static DI binding id");
  }

  /**
   * Handles ids 256-383, where the index is the id minus 256. Example: id 300 gives index 44,
   * which is a null slot, so the caller receives null. All 128 indexes have a case.
   */
  private static Object getBindingsGroup2(final int id, InjectionContext _context, Object opaque) {
    switch (id >> 0 & 0x7F) {
      case 0: return com.facebook.preloads.platform.common.periodicwork.PeriodicWorkJobs.create(id, _context, opaque);
      case 1: return com.facebook.preloads.platform.common.periodicwork.flags.DefaultFlag.create(id, _context, opaque);
      case 2: return com.facebook.preloads.platform.common.scheduling.PeriodicScheduler.create(id, _context, opaque);
      case 3: return com.facebook.preloads.platform.common.periodicwork.PeriodicWorkSchedulerSelector.create(id, _context, opaque);
      case 4: return null; // oxygen.common.lifecycle.LifecycleTracker.create: no class of the app builds this
      // The key suffix 261 equals 256 + 5, this slot's id. As in the other groups, only _context
      // and the key reach the constructor.
      case 5: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_261);
      case 6: return com.facebook.preloads.platform.support.analytics.AnalyticsModule.provideAnalyticsLogger(id, _context, opaque);
      case 7: return NetworkExceptionManager.create(id, _context, opaque);
      case 8: return com.facebook.preloads.platform.support.mobileconfig.MobileConfigValues.createInstance(id, _context, opaque);
      case 9: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_265);
      case 10: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_266);
      case 11: return com.facebook.preloads.platform.support.mobileconfig.MobileConfigResponseParser.createInstance(id, _context, opaque);
      case 12: return com.facebook.preloads.platform.support.mobileconfig.FetchState.createInstance(id, _context, opaque);
      case 13: return com.facebook.preloads.platform.support.mobileconfig.MobileConfigOverrides.createInstance(id, _context, opaque);
      case 14: return com.facebook.preloads.platform.support.mobileconfig.MobileConfigRequestFactory.createInstance(id, _context, opaque);
      case 15: return com.facebook.preloads.platform.support.mobileconfig.MobileConfigSnapshotProvider.createInstance(id, _context, opaque);
      case 16: return com.facebook.preloads.platform.support.mobileconfig.MobileConfigPreferences.providePreferences(id, _context, opaque);
      case 17: return com.facebook.preloads.platform.support.mobileconfig.MobileConfigListenerDispatcher.createInstance(id, _context, opaque);
      case 18: return com.facebook.preloads.platform.support.mobileconfig.ExposureLogger.createInstance(id, _context, opaque);
      // Id 275 (256 + 19) constructs BindingInfo with no arguments, the same as id 207.
      case 19: return new com.facebook.inject.BindingInfo();
      case 20: return com.facebook.oxygen.appmanager.factorysettings.FactorySettingsEnvironment.create(id, _context, opaque);
      case 21: return com.facebook.oxygen.appmanager.factorysettings.FactorySettingsInjector.create(id, _context, opaque);
      case 22: return com.facebook.oxygen.sdk.status.StatusFactory.create(id, _context, opaque);
      // This DeviceIdHolder comes from the mobileconfig package, at id 279. The
      // platform.common.deviceid DeviceIdHolder is a different class, bound at id 22.
      case 23: return com.facebook.preloads.platform.support.mobileconfig.DeviceIdHolder.createInstance(id, _context, opaque);
      case 24: return com.facebook.oxygen.appmanager.packages.PackageManagerProvider.create(id, _context, opaque);
      case 25: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_281);
      case 26: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_282);
      case 27: return com.facebook.preloads.platform.common.sim.SimListenerDispatcher.provide(id, _context, opaque);
      case 28: return com.facebook.oxygen.appmanager.status.SdkStatusProvider.create(id, _context, opaque);
      case 29: return com.facebook.oxygen.common.firstparty.tos.storage.TosState.provide(id, _context, opaque);
      case 30: return PartnerCondition.create(id, _context, opaque);
      case 31: return com.facebook.oxygen.common.firstparty.tos.storage.TosChangedListenersProvider.provide(id, _context, opaque);
      case 32: return com.facebook.oxygen.common.firstparty.tos.storage.TosChangedNotifier.provide(id, _context, opaque);
      case 33: return com.facebook.oxygen.common.restrictedmode.impl.RestrictedModeHandlerFactory.create(id, _context, opaque);
      case 34: return com.facebook.oxygen.common.restrictedmode.impl.RestrictedModeListenerDispatcher.create(id, _context, opaque);
      case 35: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_291);
      case 36: return com.facebook.oxygen.common.init.AppInitializer.create(id, _context, opaque);
      case 37: return com.facebook.oxygen.common.executors.ExecutorsModule.provideSerialExecutor(id, _context, opaque);
      case 38: return null; // oxygen.common.files.cache.FileCacheManager.create: no class of the app builds this
      case 39: return null; // oxygen.common.debug.log.store.IntentLogStore.create: no class of the app builds this
      case 40: return com.facebook.oxygen.services.app.config.constants.ServicesNaming.provideServicesChannel(id, _context, opaque);
      case 41: return null; // oxygen.common.debug.logger.LoggerModule.provideLogSink: no class of the app builds this
      // Id 298 (256 + 42) passes the constant with the matching suffix 298 and true to
      // BindingInfo.
      case 42: return new com.facebook.inject.BindingInfo(BindingIds.BINDING_298, true);
      case 43: return null; // oxygen.appmanager.install.session.state.InstallSessionTracker.create: no class of the app builds this
      case 44: return null; // preloads.platform.common.app.AppStateProvider.create: no class of the app builds this
      case 45: return PageSizeUtils.create(id, _context, opaque);
      case 46: return com.facebook.oxygen.common.helper.HelperProviders.provideHelper(id, _context, opaque);
      case 47: return com.facebook.oxygen.common.util.processauditing.ProcessAuditor.create(id, _context, opaque);
      case 48: return com.facebook.preloads.platform.common.dogfooder.DogfooderPrefs.create(id, _context, opaque);
      case 49: return com.facebook.preloads.platform.common.dogfooder.DogfooderSession.create(id, _context, opaque);
      // Ids 306 and 307 are adjacent multibind slots. Each constructs its own UltralightMultiBind
      // with its own key.
      case 50: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_306);
      case 51: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_307);
      case 52: return com.facebook.preloads.platform.support.analytics.AnalyticsModule.provideStructuredLogger(id, _context, opaque);
      case 53: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_309);
      case 54: return com.facebook.preloads.platform.support.analytics.AnalyticsModule.provideCachedStructuredLogger(id, _context, opaque);
      case 55: return com.facebook.preloads.platform.support.analytics.AnalyticsModule.provideDisabledSampler(id, _context, opaque);
      case 56: return com.facebook.preloads.platform.support.analytics.AnalyticsModule.provideDisabledChecker(id, _context, opaque);
      case 57: return com.facebook.oxygen.services.analytics.ServiceFactories.createPlatformDelegate(id, _context, opaque);
      case 58: return com.facebook.preloads.platform.support.analytics.AnalyticsModule.provideStringSupplier(id, _context, opaque);
      case 59: return com.facebook.preloads.platform.support.analytics.AnalyticsModule.provideCompositeFilter(id, _context, opaque);
      case 60: return com.facebook.preloads.platform.support.analytics.AnalyticsLogger.create(id, _context, opaque);
      case 61: return com.facebook.preloads.platform.support.analytics.AnalyticsModule.provideLoggerConfig(id, _context, opaque);
      case 62: return com.facebook.preloads.platform.support.analytics.CompositeLoggerFilter.create(id, _context, opaque);
      case 63: return com.facebook.preloads.platform.support.analytics.ConfigManager.create(id, _context, opaque);
      case 64: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_320);
      case 65: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_321);
      case 66: return com.facebook.oxygen.services.analytics.ServiceFactories.createLogSink(id, _context, opaque);
      case 67: return null; // oxygen.common.qesync.QeSyncGate.create: no class of the app builds this
      case 68: return null; // oxygen.common.qesync.QeSyncModule.provideSyncState: no class of the app builds this
      case 69: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_325);
      case 70: return com.facebook.oxygen.appmanager.qe.QeReportChecker.create(id, _context, opaque);
      case 71: return null; // oxygen.common.qesync.QeSyncModule.provideSyncStore: no class of the app builds this
      case 72: return null; // oxygen.common.qesync.QeSyncRequest.create: no class of the app builds this
      case 73: return null; // oxygen.common.qesync.QeSyncResponseParser.create: no class of the app builds this
      case 74: return null; // oxygen.common.qesync.QeSyncModule.provideSyncClient: no class of the app builds this
      case 75: return com.facebook.oxygen.common.qesync.QeSyncTrigger.create(id, _context, opaque);
      case 76: return com.facebook.oxygen.common.qesync.QeSyncListenerDispatcher.create(id, _context, opaque);
      case 77: return null; // oxygen.common.qesync.QeSyncModule.provideSyncLogger: no class of the app builds this
      case 78: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_334);
      case 79: return null; // oxygen.sdk.client.SdkClientModule.provideClient: no class of the app builds this
      case 80: return null; // oxygen.sdk.client.SdkClientModule.provideConnection: no class of the app builds this
      case 81: return com.facebook.oxygen.services.audit.ServicesAuditModule.provideAuditLogger(id, _context, opaque);
      case 82: return com.facebook.oxygen.services.audit.ServicesAuditModule.provideProcessInfo(id, _context, opaque);
      case 83: return com.facebook.oxygen.services.analytics.AnalyticsGate.create(id, _context, opaque);
      case 84: return com.facebook.oxygen.services.analytics.AnalyticsLogLevelProvider.create(id, _context, opaque);
      case 85: return com.facebook.oxygen.services.audit.ServicesAuditModule.provideErrorReporter(id, _context, opaque);
      case 86: return null; // oxygen.services.device.DeviceInfoProvider.create: no class of the app builds this
      case 87: return null; // preloads.platform.common.config.ConfigStore.create: no class of the app builds this
      case 88: return null; // preloads.platform.common.config.ConfigObserver.create: no class of the app builds this
      case 89: return null; // preloads.platform.common.net.ConnectivityMonitor.create: no class of the app builds this
      case 90: return null; // preloads.platform.common.config.ConfigDefaults.create: no class of the app builds this
      case 91: return com.facebook.preloads.platform.support.analytics.NetworkInfoProvider.create(id, _context, opaque);
      case 92: return null; // oxygen.common.files.cache.FileCacheCleaner.create: no class of the app builds this
      case 93: return com.facebook.oxygen.services.filestorage.db.FileStorageStore.create(id, _context, opaque);
      case 94: return com.facebook.oxygen.services.filestorage.db.FileStorageDb2.create(id, _context, opaque);
      // Id 351 returns null like the other null slots. The different reason in its note has no
      // effect on the result.
      case 95: return null; // oxygen.services.filestorage.db.FileStorageSchema.create: that class has no factory
      // FileStorageDb is id 352, reached through its import. FileStorageDb2 is a separate binding
      // at id 350.
      case 96: return FileStorageDb.create(id, _context, opaque);
      case 97: return com.facebook.oxygen.services.storage.db.FirstPartyStorageFactories.createDatabaseHelper(id, _context, opaque);
      case 98: return com.facebook.oxygen.services.storage.db.FirstPartyStorageFactories.createDao(id, _context, opaque);
      case 99: return com.facebook.oxygen.services.storage.db.FirstPartyStorageFactories.createEncryptionHelper(id, _context, opaque);
      case 100: return com.facebook.oxygen.services.storage.db.FirstPartyStorageFactories.createStorageCache(id, _context, opaque);
      case 101: return com.facebook.oxygen.services.storage.db.FirstPartyStorageFactories.createDatabaseSchema(id, _context, opaque);
      case 102: return com.facebook.oxygen.services.storage.db.FirstPartyStorageFactories.createTableSchema(id, _context, opaque);
      case 103: return com.facebook.oxygen.services.filestorage.db.FileStorageDbConfig.create(id, _context, opaque);
      case 104: return FileStorageLogger.create(id, _context, opaque);
      case 105: return com.facebook.oxygen.services.filestorage.storage.FileStorage.create(id, _context, opaque);
      case 106: return new UltralightMultiBind<Object>(_context, MultiBindKeys.KEY_362);
      case 107: return com.facebook.oxygen.services.tos.TosStateDispatcher.create(id, _context, opaque);
      case 108: return StorageErrorLogger.create(id, _context, opaque);
      case 109: return com.facebook.oxygen.services.storage.delegate.StorageProviderDelegate.create(id, _context, opaque);
      case 110: return com.facebook.oxygen.services.storage.delegate.StorageUsageLogger.create(id, _context, opaque);
      case 111: return com.facebook.oxygen.services.filestorage.provider.FileStorageProviderDelegate.create(id, _context, opaque);
      case 112: return com.facebook.oxygen.services.mcstate.McStateLogger.create(id, _context, opaque);
      case 113: return null; // preloads.platform.support.mobileconfig.MobileConfigSyncTrigger.create: no class of the app builds this
      case 114: return com.facebook.oxygen.services.firstparty.FirstPartyDataStore.create(id, _context, opaque);
      case 115: return com.facebook.oxygen.common.prefs.SharedPrefsProvider.create(id, _context, opaque);
      case 116: return com.facebook.oxygen.services.firstparty.FirstPartyIntentDataParser.create(id, _context, opaque);
      case 117: return com.facebook.oxygen.services.useragent.UserAgentPrefs.createSharedPreferences(id, _context, opaque);
      case 118: return null; // oxygen.common.notifications.NotificationHelper.create: no class of the app builds this
      case 119: return com.facebook.oxygen.common.system.SystemServices.providePowerManager(id, _context, opaque);
      case 120: return com.facebook.oxygen.common.system.SystemServices.provideActivityManager(id, _context, opaque);
      case 121: return null; // oxygen.common.events.bus.EventDispatcher.create: no class of the app builds this
      case 122: return null; // oxygen.common.packages.info.PackageInfoProvider.create: no class of the app builds this
      case 123: return null; // oxygen.services.firstparty.status.StatusReporterConfig.create: no class of the app builds this
      case 124: return com.facebook.oxygen.services.qe.FetcherGatekeeperNames.provideFetcherGatekeeperName(id, _context, opaque);
      case 125: return com.facebook.oxygen.services.qe.QeClientConfig.createInstance(id, _context, opaque);
      // Id 382 (256 + 126) passes the constant with the matching suffix 382 and true to
      // BindingInfo.
      case 126: return new com.facebook.inject.BindingInfo(BindingIds.BINDING_382, true);
      // Id 383 is the last slot of group 2. Id 384 starts group 3.
      case 127: return com.facebook.oxygen.services.fbns.dgw.DgwGatewayFactory.createGateway(id, _context, opaque);
    }
    // This gives the same exception and message as the other groups.
    throw new IllegalArgumentException("Invalid Static DI binding id");
  }

  /**
   * Slots for ids 384-511, at indexes 0-127. An index with no case (an id whose class no file of
   * the app builds) falls through to the throw.
   */
  private static Object getBindingsGroup3(final int id, InjectionContext _context, Object opaque) {
    // Examples for this group: id 413 gives index 29, which returns null, while id 440 gives index
    // 56, which has no case and throws. The indexes without a case are 49-53, 56, 64, 65 and
    // 67-127, which are ids 433-437, 440, 448, 449 and 451-511. Ids 512 and up never get here,
    // because their group is 4 or higher.
    switch (id >> 0 & 0x7F) {
      case 0: return com.facebook.oxygen.services.fbns.TosFlagToggler.create(id, _context, opaque);
      case 1: return com.facebook.oxygen.services.fbns.filter.ServiceFactory.newPreferences(id, _context, opaque);
      case 2: return com.facebook.oxygen.services.fbns.filter.ServiceFactory.newPackageFilter(id, _context, opaque);
      case 3: return com.facebook.oxygen.services.fbns.filter.ServiceFactory.newFeatureGate(id, _context, opaque);
      case 4: return com.facebook.oxygen.services.fbns.filter.ServiceFactory.newJsonConfig(id, _context, opaque);
      // This DeviceIdStore, from the fbns package, is id 389. It is a different class from the
      // platform.common.deviceid DeviceIdStore bound at id 205.
      case 5: return com.facebook.oxygen.services.fbns.DeviceIdStore.create(id, _context, opaque);
      case 6: return com.facebook.oxygen.common.firstparty.tos.storage.TosManager.provide(id, _context, opaque);
      case 7: return com.facebook.oxygen.services.fbns.filter.ServiceFactory.newPreferencesProvider(id, _context, opaque);
      case 8: return com.facebook.oxygen.services.identity.feo2.storage.SessionDatabaseHelper.createInstance(id, _context, opaque);
      case 9: return com.facebook.oxygen.services.identity.feo2.storage.SessionDatabaseSchema.createInstance(id, _context, opaque);
      case 10: return com.facebook.mobileidservices.feo2.core.crypto.CryptoModule.provideHybridEncrypter(id, _context, opaque);
      case 11: return com.facebook.oxygen.services.identity.feo2.provider.FeO2ClientFactory.create(id, _context, opaque);
      case 12: return com.facebook.mobileidservices.feo2.core.cache.ComponentProviders.provideRunner(id, _context, opaque);
      // Ids 397, 398 and 399 call the same factories as ids 133, 132 and 131. Only the id argument
      // differs, so a factory that reads its id sees the group-3 value.
      case 13: return com.facebook.oxygen.services.identity.feo2.modules.Feo2ErrorLogger.createInstance(id, _context, opaque);
      case 14: return com.facebook.oxygen.services.identity.feo2.modules.Feo2TimeoutConfig.createInstance(id, _context, opaque);
      case 15: return com.facebook.oxygen.services.identity.feo2.storage.SessionSqlStore.createInstance(id, _context, opaque);
      // Indexes 16-28 (ids 400-412) repeat earlier bindings. The pairs are: 400 with 9, 401 with
      // 64, 402 with 76, 403 with 41, 404 with 113, 405 with 102, 406 with 103, 407 with 10, 408
      // with 129, 409 with 130, 410 with 92, 411 with 85, and 412 with 90. Each repeat passes its
      // own id.
      case 16: return com.facebook.oxygen.common.executors.mainthread.MainThreadChecker.create(id, _context, opaque);
      case 17: return com.facebook.oxygen.common.restrictedmode.impl.RestrictedModeImpl.create(id, _context, opaque);
      case 18: return null; // oxygen.common.debugtask.DebugTaskController.create: no class of the app builds this
      case 19: return null; // ComponentManager.create: no class of the app builds this
      case 20: return com.facebook.preloads.platform.common.periodicwork.analytics.PeriodicWorkAnalytics.create(id, _context, opaque);
      case 21: return com.facebook.oxygen.services.mcstate.AlwaysEnabledGate.create(id, _context, opaque);
      case 22: return com.facebook.oxygen.services.mcstate.NeverEnabledGate.create(id, _context, opaque);
      case 23: return com.facebook.oxygen.common.executors.mainthread.MainThreadAssertion.create(id, _context, opaque);
      case 24: return com.facebook.oxygen.services.helium.trampoline.IsolatedProcessLogger.create(id, _context, opaque);
      case 25: return com.facebook.oxygen.services.helium.trampoline.HeliumIsolatedProcessConfig.create(id, _context, opaque);
      case 26: return com.facebook.oxygen.services.common.processauditor.ProcessAuditorLogger.provideProcessAuditorLogger(id, _context, opaque);
      case 27: return com.facebook.oxygen.services.analytics.AnalyticsLogUploadLogger.create(id, _context, opaque);
      case 28: return com.facebook.oxygen.services.battery.BatteryMetricsReportingTask.provideBatteryMetricsTask(id, _context, opaque);
      // Ids 413-415 return null with no note. A caller receives null from these, whereas the
      // nearby gap indexes 49-53 throw. Null and exception are two different outcomes for slots
      // that have no binding.
      case 29: return null;
      case 30: return null;
      case 31: return null;
      // After the three null slots, factory slots resume at index 32, id 416.
      case 32: return com.facebook.oxygen.common.strictmode.UiThreadDatabaseCheckerProvider.provide(id, _context, opaque);
      case 33: return com.facebook.oxygen.common.strictmode.UiThreadDatabaseCheckerImpl.provide(id, _context, opaque);
      case 34: return com.facebook.oxygen.common.packagecheck.InstalledAppLauncher.create(id, _context, opaque);
      case 35: return com.facebook.oxygen.common.partner.PartnerIdProvider.create(id, _context, opaque);
      case 36: return com.facebook.oxygen.services.signatures.SignatureChecker.create(id, _context, opaque);
      case 37: return com.facebook.oxygen.common.providers.ProviderFactories.createC(id, _context, opaque);
      case 38: return com.facebook.oxygen.common.providers.ProviderFactories.createB(id, _context, opaque);
      case 39: return com.facebook.oxygen.sdk.exceptions.ExceptionFactoryModule.provideIpcExceptionFactory(id, _context, opaque);
      case 40: return com.facebook.oxygen.sdk.exceptions.ExceptionFactoryModule.provideExceptionLogger(id, _context, opaque);
      case 41: return com.facebook.oxygen.services.status.PeriodicStatusLogger.create(id, _context, opaque);
      case 42: return com.facebook.preloads.platform.support.gatekeeper.FeatureGates.create(id, _context, opaque);
      case 43: return com.facebook.oxygen.appmanager.factorysettings.SystemPropertiesReader.create(id, _context, opaque);
      case 44: return com.facebook.preloads.platform.common.version.VersionProvider.create(id, _context, opaque);
      case 45: return com.facebook.preloads.platform.support.mobileconfig.MobileConfigSyncer.createInstance(id, _context, opaque);
      case 46: return com.facebook.preloads.platform.common.periodicwork.PeriodicWorkJobScheduler.create(id, _context, opaque);
      case 47: return com.facebook.preloads.platform.common.analytics.OxpAnalyticsCommons.create(id, _context, opaque);
      case 48: return com.facebook.preloads.platform.common.base.Platform.provideAppConfig(id, _context, opaque);
      // Index 54 (id 438) follows the gap at indexes 49-53, so ids 433-437 throw while 438
      // resolves.
      case 54: return com.facebook.preloads.platform.support.http.method.LoadSheddingInterceptor.create(id, _context, opaque);
      // This is the only slot that builds its object with a plain constructor and no arguments. Id
      // 439 returns a new LogBuffer on every call, and none of id, _context or opaque reaches it.
      case 55: return new com.facebook.oxygen.common.debug.log.LogBuffer();
      // Index 57 (id 440 + 1 = 441) follows the missing index 56, so id 440 throws.
      case 57: return com.facebook.oxygen.common.packages.info.PackageInfoHelper.create(id, _context, opaque);
      case 58: return com.facebook.oxygen.common.security.trust.PackageTrustChecker.create(id, _context, opaque);
      case 59: return com.facebook.preloads.platform.common.info.PlatformInfoProvider.create(id, _context, opaque);
      case 60: return com.facebook.preloads.platform.common.tasks.ProcessReporter.create(id, _context, opaque);
      // Ids 445 and 446 both call SyncedQeParamProvider.create. The only thing that differs
      // between them is the id argument the factory receives.
      case 61: return com.facebook.oxygen.common.qesync.SyncedQeParamProvider.create(id, _context, opaque);
      case 62: return com.facebook.oxygen.common.qesync.SyncedQeParamProvider.create(id, _context, opaque);
      case 63: return com.facebook.oxygen.common.qesync.QeSyncFetcher.create(id, _context, opaque);
      // Index 66 (id 450) is the last case in this group. Indexes 64 and 65 (ids 448 and 449) and
      // every index from 67 upward (ids 451-511) have no case.
      case 66: return com.facebook.preloads.platform.common.storage.shared.SharedStorage.create(id, _context, opaque);
    }
    // Reached for the indexes of this group that have no slot.
    throw new IllegalArgumentException("Invalid Static DI binding id");
  }
}
