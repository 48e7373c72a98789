package b.b.a;

import android.app.Activity;

/**
 * Stand-in for an outside library that AllAppActivity calls once at start; nothing in the app shows
 * what it does, so both calls do nothing.
 */
public class f {

    public static void b(Activity activity) {
    }

    public static void d(Activity activity) {
    }
}
