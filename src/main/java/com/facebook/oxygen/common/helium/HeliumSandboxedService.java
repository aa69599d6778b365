package com.facebook.oxygen.common.helium;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.dexloader.ClassLoadingUtils;
import com.facebook.oxygen.common.component.service.OxpService;
import com.facebook.oxygen.common.helium.verifier.TrampolineVerifier;
import com.facebook.preloads.platform.common.lang.strings.StringFormatter;
import com.facebook.secure.trustedapp.TrustedAppChecker;

import java.util.ArrayList;
import java.util.List;

import android.util.Pair;

/**
 * Base for Helium sandboxed services.
 *
 * <p>This helper provides the following functionalities:
 *
 * <ul>
 *   <li>Verifies caller token using {@link TrustedAppChecker}
 *   <li>Dispatches client request to its specific entry point by inspecting the intent passed
 * </ul>
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class HeliumSandboxedService extends OxpService {

  private static final String TAG = "HeliumSandboxedService";

  // Description of bind intent extras that control binding when loading dex file within apk file
  private static final String BIND_ACTION_LOADING_SPLIT_DEX_FILE_EXTRA =
      "bind_by_loading_split_dex_file";
  /**
   * The APK path is read by both bind paths. Offset and size apply only to the DEX path.
   */
  private static final String SPLIT_APK_FILE_PATH_EXTRA = "split_apk_path";
  private static final String SPLIT_DEX_FILE_OFFSET_EXTRA = "dex_file_offset";
  private static final String SPLIT_DEX_FILE_SIZE_EXTRA = "dex_file_size";

  // Description of bind intent extras that control binding when loading apk file
  private static final String BIND_ACTION_LOADING_SPLIT_APK_FILE_EXTRA =
      "bind_by_loading_split_apk_file";

  // Description of common bind intent extras
  private static final String CLASS_ENTRY_POINT_EXTRA = "class_entry_point";
  private static final String METHOD_ENTRY_POINT_EXTRA = "method_entry_point";

  @Override
  public final int handleStartCommand(Intent intent, int flags, int startId) {
    // Start requests are never served. The caller is still verified, then this always throws.
    verifyAndDispatch(intent);
    throw new UnsupportedOperationException();
  }

  @Override
  public final IBinder handleBind(Intent intent) {
    // Verification runs before the action or any extra is read.
    verifyAndDispatch(intent);
    final String action = intent.getAction();
    // The intent action selects the loading mode, and any other action throws.
    if (BIND_ACTION_LOADING_SPLIT_APK_FILE_EXTRA.equals(action)) {
      return bindByLoadingApk(intent);
    } else if (BIND_ACTION_LOADING_SPLIT_DEX_FILE_EXTRA.equals(action)) {
      return bindByLoadingDex(intent);
    } else {
      DebugLog.e(TAG, "Unsupported action");
      throw new UnsupportedOperationException();
    }
  }

  // Verifies that the caller is a trusted app.
  private void verifyAndDispatch(Intent intent) {
    // Each request gets a fresh session, and TrampolineVerifier configures it before the caller
    // check.
    final TrustedAppChecker.Session trustedAppSession = TrustedAppChecker.newSession();
    TrampolineVerifier.configure(trustedAppSession);
    trustedAppSession.getVerifier().verifyCaller(this, intent);
  }

  /**
   * Needs API 24 (N) or above. Below that it throws instead of returning a binder.
   */
  private IBinder bindByLoadingApk(Intent intent) {
    // Android M does not support any mechanism to load apk file and invoke an entry point within
    // it.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      final String error =
          StringFormatter.format(
              "Invoking a static method from loaded APK file is not supported on Android M or lower "
                  + "(current SDK level = %d)",
              Build.VERSION.SDK_INT);
      DebugLog.e(TAG, error);
      throw new IllegalStateException(error);
    }

    final String apkFilePath = intent.getStringExtra(SPLIT_APK_FILE_PATH_EXTRA);
    final String classEntryPoint = intent.getStringExtra(CLASS_ENTRY_POINT_EXTRA);
    final String methodEntryPoint = intent.getStringExtra(METHOD_ENTRY_POINT_EXTRA);

    // All three strings must be non-null and non-empty. Otherwise the values are logged and the
    // bind fails.
    if (StringFormatter.isNullOrEmpty(apkFilePath)
        || StringFormatter.isNullOrEmpty(classEntryPoint)
        || StringFormatter.isNullOrEmpty(methodEntryPoint)) {
      DebugLog.e(
          TAG,
          "Missing required params to bind by loading split APK: apkFilePath=%s , "
              + "classEntryPoint=%s , methodEntryPoint=%s",
          apkFilePath,
          classEntryPoint,
          methodEntryPoint);
      throw new IllegalArgumentException(
          "Not all required params to invoke method by loading split APK file were provided");
    }

    return invokeEntryPoint(
        intent,
        ClassLoadingUtils.createPathClassLoader(apkFilePath),
        classEntryPoint,
        methodEntryPoint);
  }

  // Loads a dex file that is stored within a split apk file
  private IBinder bindByLoadingDex(Intent intent) {
    // Needs API 26 (O), a higher bar than the APK path's API 24.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      // If we cannot load split in-memory dex file, we have no way to bind
      final String error =
          "Loading split DEX within APK file is not supported on Android N or lower";
      DebugLog.e(TAG, error);
      throw new IllegalStateException(error);
    }

    final String apkFilePathToLoadDex = intent.getStringExtra(SPLIT_APK_FILE_PATH_EXTRA);
    // The -1 defaults make missing extras fail the check below. An offset of 0 is accepted, but
    // the size must be at least 1.
    final long dexFileOffset = intent.getLongExtra(SPLIT_DEX_FILE_OFFSET_EXTRA, -1);
    final long dexFileSize = intent.getLongExtra(SPLIT_DEX_FILE_SIZE_EXTRA, -1);
    final String classEntryPoint = intent.getStringExtra(CLASS_ENTRY_POINT_EXTRA);
    final String methodEntryPoint = intent.getStringExtra(METHOD_ENTRY_POINT_EXTRA);

    if (StringFormatter.isNullOrEmpty(apkFilePathToLoadDex)
        || dexFileOffset < 0
        || dexFileSize <= 0
        || StringFormatter.isNullOrEmpty(classEntryPoint)
        || StringFormatter.isNullOrEmpty(methodEntryPoint)) {
      DebugLog.e(
          TAG,
          "Missing required params to load DEX file within split APK: apkFilePath=%s , "
              + "dexFileOffset=%d , dexFileSize=%d, classEntryPoint=%s , methodEntryPoint=%s",
          apkFilePathToLoadDex,
          dexFileOffset,
          dexFileSize,
          classEntryPoint,
          methodEntryPoint);
      throw new IllegalArgumentException(
          "Not all required params to load DEX file within split APK file were provided");
    }

    final ClassLoader oxpDexFileClassLoader;
    oxpDexFileClassLoader =
        ClassLoadingUtils.loadInMemoryDex(this, apkFilePathToLoadDex, dexFileOffset, dexFileSize);

    return invokeEntryPoint(intent, oxpDexFileClassLoader, classEntryPoint, methodEntryPoint);
  }

  /**
   * Helper method to abstract the way we create a ClassLoader for invoking trampoline entry points
   * together with invoking the trampoline entry point itself
   *
   * @param intent the {@link android.content.Intent} that is passed to {@code
   *     HeliumSandboxedService}'s {@code onBind} method
   * @param classLoader the {@link ClassLoader} that will be used to load the trampoline class
   * @param classEntryPointName the fully qualified name of the trampoline class
   * @param methodEntryPointName the method name of the trampoline entry point
   * @return the {@link IBinder} returned from invoking the trampoline entry point
   */
  private IBinder invokeEntryPoint(
      Intent intent,
      ClassLoader classLoader,
      String classEntryPointName,
      String methodEntryPointName) {

    // Build the list of parameters to be passed
    final List<Pair<Class<?>, Object>> params = new ArrayList<>(2);
    // Argument order matters: the service first, then the bind intent, each paired with its
    // declared parameter type.
    params.add(new Pair<Class<?>, Object>(Service.class, this));
    params.add(new Pair<Class<?>, Object>(Intent.class, intent));

    // Then actually invoke the loaded entry point
    final IBinder returnedBinder =
        ClassLoadingUtils.invokeEntryPoint(
            classLoader,
            classEntryPointName,
            methodEntryPointName,
            IBinder.class,
            params);

    // A null binder becomes an exception, so handleBind never returns null from either load path.
    if (returnedBinder == null) {
      final String error = "Invoked trampoline method entry point returned null binder";
      DebugLog.e(TAG, error);
      throw new RuntimeException(error);
    }

    return returnedBinder;
  }
}
