package com.fenvotia.boerlbs;

import android.util.Log;

public class MyLog {
    private static final boolean DEBUG = false;

    public static void v(String str1, String str2) {
        if (DEBUG) {
            Log.v("lbs" + str1, str2);
        }
    }

    public static void d(String str1, String str2) {
        if (DEBUG) {
            Log.d("lbs" + str1, str2);
        }
    }

    public static void e(String str1, String str2) {
        if (DEBUG) {
            Log.e("lbs" + str1, str2);
        }
    }

    public static void i(String str1, String str2) {
        if (DEBUG) {
            Log.i("lbs" + str1, str2);
        }
    }
}
