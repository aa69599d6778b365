/*
 * Static helpers that read display density and usable screen size from a Context. getScreenSize
 * takes the WindowMetrics path on Android R and later and the deprecated Display.getSize path on
 * earlier versions. It returns null when no WindowManager or default display is available.
 */
package com.facebook.oxygen.common.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class DisplayUtils {
  public static DisplayMetrics getDisplayMetrics(Context context) {
    return context.getResources().getDisplayMetrics();
  }

  public static float getDensity(Context context) {
    return getDisplayMetrics(context).density;
  }

  @SuppressLint("DeprecatedMethod")
  public static Size getScreenSize(Context context) {
    WindowManager wm = getWindowManager(context);
    if (wm == null) {
      return null;
    }

    // Before R there is no WindowMetrics, so the size comes from Display.getSize.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
      return getDisplaySize(wm);
    }

    final WindowMetrics metrics = wm.getCurrentWindowMetrics();
    // Ignoring visibility subtracts the navigation bar and cutout even while they are hidden. For
    // example, bounds of 1080x2400 with an 80 top cutout and a 126 bottom bar give 1080x2194.
    final Insets windowInsets =
        metrics
            .getWindowInsets()
            .getInsetsIgnoringVisibility(
                WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());

    final int insetsWidth = windowInsets.right + windowInsets.left;
    final int insetsHeight = windowInsets.top + windowInsets.bottom;

    final Rect bounds = metrics.getBounds();
    return new Size(bounds.width() - insetsWidth, bounds.height() - insetsHeight);
  }

  @Deprecated
  @SuppressLint("DeprecatedMethod")
  private static Display getDefaultDisplay(WindowManager wm) {
    // A null manager yields a null display, which getDisplaySize turns into a null Size.
    return wm != null ? wm.getDefaultDisplay() : null;
  }

  @Deprecated
  @SuppressLint("DeprecatedMethod")
  private static Size getDisplaySize(WindowManager wm) {
    Display display = getDefaultDisplay(wm);
    if (display == null) {
      return null;
    }

    final Point size = new Point();
    display.getSize(size);
    return new Size(size.x, size.y);
  }

  private static WindowManager getWindowManager(Context context) {
    return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
  }
}
