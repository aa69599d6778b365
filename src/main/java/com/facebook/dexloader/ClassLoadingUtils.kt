package com.facebook.dexloader

import android.content.Context
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Pair
import com.facebook.debug.logging.DebugLog
import dalvik.system.InMemoryDexClassLoader
import dalvik.system.PathClassLoader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

object ClassLoadingUtils {
  private const val TAG = "ClassLoadingUtils"

  /**
   * Creates a [PathClassLoader] for a given APK file path.
   *
   * @param apkFilePath The absolute path to the APK file.
   * @return A [PathClassLoader] configured to load classes from the provided APK.
   */
  @JvmStatic
  fun createPathClassLoader(apkFilePath: String): PathClassLoader {
    // With a null parent, delegation goes only to the boot class loader, so the app's own classes
    // are not visible to the loaded code.
    return PathClassLoader(apkFilePath, null)
  }

  /**
   * Creates a Dex ClassLoader by mapping the DEX content of a given APK file into memory and
   * constructing an [InMemoryDexClassLoader] from it.
   *
   * Use this method when you need to load classes from an APK file but want to ensure that the
   * DEX files are NOT saved to disk.
   *
   * This method maps the byte range of the APK file that corresponds to the .dex file(s) into
   * memory and constructs an [InMemoryDexClassLoader] using that buffer.
   *
   * @param context The context whose class loader may serve as the parent class loader.
   * @param apkFilePath The absolute path to the APK file.
   * @param dexStartOffset The byte offset within the APK file where the .dex file begins.
   * @param dexSize The size in bytes of the .dex file.
   * @return An [InMemoryDexClassLoader] loaded with classes from the provided APK.
   * @throws RuntimeException if the APK file is not found or if an I/O error occurs while mapping
   * the APK file.
   */
  @JvmStatic
  fun loadInMemoryDex(
      context: Context,
      apkFilePath: String,
      dexStartOffset: Long,
      dexSize: Long,
  ): InMemoryDexClassLoader {
    try {
      // Closing the descriptor and stream on return does not invalidate the mapping; it stays
      // valid after its channel closes. A negative offset or size, or a size above Int.MAX_VALUE,
      // throws IllegalArgumentException, which is not wrapped here.
      ParcelFileDescriptor.open(File(apkFilePath), ParcelFileDescriptor.MODE_READ_ONLY).use { pfd ->
        FileInputStream(pfd.fileDescriptor).use { fileInputStream ->
          val dexBuffer: MappedByteBuffer =
              fileInputStream.channel.map(
                  FileChannel.MapMode.READ_ONLY,
                  dexStartOffset,
                  dexSize,
              )

          // The context class loader serves as parent only below API 29.
          val parentClassLoader =
              if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                context.classLoader
              } else {
                // From API 29 on, only the boot class loader is the parent, so the dex cannot see
                // app classes.
                null
              }

          return InMemoryDexClassLoader(dexBuffer, parentClassLoader)
        }
      }
    } catch (e: FileNotFoundException) {
      // This handler must stay before the IOException one, since FileNotFoundException is a
      // subclass and would otherwise be caught there.
      DebugLog.e(TAG, "Couldn't find the provided APK file", e)
      throw RuntimeException("Couldn't find the provided APK file", e)
    } catch (e: IOException) {
      DebugLog.e(TAG, "Failed to map DEX file content from provided APK file", e)
      throw RuntimeException("Failed to map DEX file content from provided APK file", e)
    }
  }

  /**
   * Generic method to invoke a static entry point from a given class loader at runtime.
   *
   * @param R The return type of the generic method to invoke.
   * @param classLoader The class loader that loaded the APK (or any other class loader capable of
   * finding the required entrypoint).
   * @param classEntryPoint The class entry point which contains the method entry point to invoke.
   * @param methodEntryPoint The method entry point to invoke.
   * @param methodReturnType The return type of the method entry point.
   * @param methodArguments The arguments to pass to the method entry point.
   * @return The result of the method entry point invocation.
   * @throws RuntimeException if an error occurs.
   */
  @JvmStatic
  fun <R> invokeEntryPoint(
      classLoader: ClassLoader,
      classEntryPoint: String,
      methodEntryPoint: String,
      methodReturnType: Class<R>,
      methodArguments: List<Pair<Class<*>, Any?>>,
  ): R {
    try {
      val clazz = classLoader.loadClass(classEntryPoint)

      // Parameter types come from each pair's first, in list order, and must match exactly;
      // getMethod finds only public methods, including inherited ones.
      val method =
          clazz.getMethod(methodEntryPoint, *methodArguments.map { it.first }.toTypedArray())

      // Exact match only: a subclass, or int versus Integer, is rejected. This exception is not
      // caught below and propagates as is.
      if (method.returnType != methodReturnType) {
        DebugLog.e(TAG, "Invalid return type of provided method entry point")
        throw RuntimeException("Invalid return type of provided method entry point")
      }

      // The receiver is null, so the entry point must be static.
      return methodReturnType.cast(
          method.invoke(null, *methodArguments.map { it.second }.toTypedArray())
      )
    } catch (e: ClassNotFoundException) {
      DebugLog.e(TAG, "Provided class entry point was not found in given class loader", e)
      throw RuntimeException("Provided class entry point was not found in given class loader", e)
    } catch (e: NoSuchMethodException) {
      DebugLog.e(TAG, "Provided method entry point was not found in given loaded class", e)
      throw RuntimeException("Provided method entry point was not found in given loaded class", e)
    } catch (e: SecurityException) {
      DebugLog.e(TAG, "Failed to access method entry point from within given loaded class", e)
      // Rethrown unwrapped, unlike the wrapped cases.
      throw e
    } catch (e: InvocationTargetException) {
      DebugLog.e(TAG, "Failed to invoke provided method entry point", e)
      // Raised when the entry point itself throws; the cause holds the original exception.
      throw RuntimeException("Failed to invoke provided method entry point", e)
    } catch (e: IllegalAccessException) {
      DebugLog.e(TAG, "No access to invoke provided method entry point", e)
      throw RuntimeException("No access to invoke provided method entry point", e)
    } catch (e: IllegalArgumentException) {
      DebugLog.e(TAG, "Provided method entry point requires different arguments", e)
      // Rethrown unwrapped, like SecurityException.
      throw e
    }
  }
}
