/*
 * Scales the red, green and blue channels of an ARGB colour toward black or toward white, keeping
 * alpha, and reads the stored primary colour.
 */
package peltator.ad.android.apkbackup.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import peltator.ad.android.apkbackup.R;

public class ColorUtils {

  /**
   * Multiplies each colour channel by ratio and truncates. With ratio 0.9, a channel of 200
   * becomes 180. Alpha is kept.
   */
  public static int darken(final int color, final double ratio) {
    int a = Color.alpha(color);
    int r = Color.red(color);
    int g = Color.green(color);
    int b = Color.blue(color);
    r = Math.max((int)(r * ratio), 0);
    g = Math.max((int)(g * ratio), 0);
    b = Math.max((int)(b * ratio), 0);
    return Color.argb(a, r, g, b);
  }

  public static int getPrimaryColor(Context context) {
    SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
    // Falls back to the graphite colour resource when no primary_color is stored. Either value is
    // then darkened by 0.9.
    int primaryColor = shared.getInt("primary_color", context.getResources().getColor(R.color.graphite));
    primaryColor = darken(primaryColor, 0.9d);
    return primaryColor;
  }

  /**
   * Moves each channel toward 255 by ratio, so the new value is c(1−ratio)+255·ratio. A channel of
   * 100 with ratio 0.5 gives 177.5, which truncates to 177.
   */
  public static int lighten(int ARGB, double ratio) {
    int alpha = Color.alpha(ARGB);
    double r = Color.red(ARGB);
    double g = Color.green(ARGB);
    double b = Color.blue(ARGB);

    r = r * (1 - ratio) / 255 + ratio;
    g = g * (1 - ratio) / 255 + ratio;
    b = b * (1 - ratio) / 255 + ratio;

    return Color.argb(alpha, (int) (r * 255), (int) (g * 255), (int) (b * 255));
  }
}
