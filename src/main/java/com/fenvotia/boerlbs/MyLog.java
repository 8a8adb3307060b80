/*
 * Wraps android.util.Log and puts "lbs" in front of every tag. Because DEBUG is the constant
 * false, every method does nothing, and the request URLs passed in by callers are never logged.
 */
package com.fenvotia.boerlbs;

import android.util.Log;

public class MyLog {
    private static final boolean DEBUG = false;

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v("lbs" + tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d("lbs" + tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e("lbs" + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i("lbs" + tag, msg);
        }
    }
}
