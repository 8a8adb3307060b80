/*
 * Installs the handler from ZKUncaughtExceptionHandler.getInstance as the default for uncaught
 * exceptions on every thread, as soon as the application is created and before any screen runs.
 */
package com.fenvotia.boerlbs;

import android.app.Application;

public class BoerLBSApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(ZKUncaughtExceptionHandler.getInstance(this));
    }
}
