/*
 * Records an uncaught crash and uploads it, at most once for each distinct crash. getInstance
 * stores the context in a static field that the other methods read, so it must be called before a
 * crash is handled. uncaughtException builds the stack-trace text and derives a six-character key
 * from the trace plus the version. It then asks isReported whether that key is already in the log
 * file on external storage. Otherwise it appends the key through writeErrorLog and posts the
 * report from a new thread. Every path ends with System.exit(0); on the upload path that happens
 * only after the post returns.
 */
package com.fenvotia.boerlbs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class ZKUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * The single handler, created on the first getInstance call and never replaced afterwards.
     */
    private static ZKUncaughtExceptionHandler INSTANCE;
    /**
     * Static so that the instance methods can reach it, and overwritten by every getInstance call,
     * so the latest caller's context is the one used.
     */
    private static Context mContext;

    private ZKUncaughtExceptionHandler() {

    }

    public static ZKUncaughtExceptionHandler getInstance(Context mContext) {
        ZKUncaughtExceptionHandler.mContext = mContext;
        if (INSTANCE == null)
            INSTANCE = new ZKUncaughtExceptionHandler();
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        try {
            StringWriter sw = new StringWriter();
            // The trace is printed twice, once into sw for the report and once to standard error.
            ex.printStackTrace(new PrintWriter(sw));
            ex.printStackTrace();

            String log = sw.toString();

            String version = Util.getVersion(mContext) + "(" + Util.getVersionCode(mContext) + ")";
            // The version part looks like "name(code)", so the same trace in a new build gives a
            // new key and is reported again. Only six characters of the hash are kept, so
            // different crashes that share that prefix count as one.
            String md5 = MD5.getMD5(log + version).substring(0, 6);

            // Each distinct crash is reported only once
            if (isReported(md5)) {
                // System.exit does not return, so the return below is never reached.
                System.exit(0);
                return;
            }

            // The key is recorded before the upload starts, so a crash whose upload fails is still
            // treated as reported next time.
            writeErrorLog(md5 + "\n");

            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            // With Base64.DEFAULT the encoded trace contains a line break every 76 characters.
            params.add(new NameValuePair("log", new String(Base64.encode(log.getBytes(), Base64.DEFAULT))));
            params.add(new NameValuePair("model", Util.getModel()));
            params.add(new NameValuePair("osVer", Build.VERSION.RELEASE));
            params.add(new NameValuePair("type", "BoerLBS"));
            params.add(new NameValuePair("ver", version));
            params.add(new NameValuePair("user", Util.getUserName(mContext)));
            params.add(new NameValuePair("md5", md5));

            // The crashing thread returns right after start(), and this thread ends the process
            // once http_post comes back.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String s = Util.http_post("http://d.lbs-api.example/errLog2.php", params);
                    MyLog.d("postErr", s);
                    System.exit(0);
                }
            }).start();

        } catch (Exception e) {
            // Any failure while building or recording the report still ends the process.
            e.printStackTrace();
            System.exit(0);
        }

    }

    /**
     * Appends msg to BoerLBS/errLog/errLog.txt under external storage. It does nothing without
     * write permission or when Util.isSdCardExist is false.
     */
    protected void writeErrorLog(String msg) {
        int permissionCheck = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) return;

        if (Util.isSdCardExist()) {
            FileOutputStream fos;
            String dir = Environment.getExternalStorageDirectory().getPath() + "/BoerLBS/errLog/";
            File path = new File(dir);
            if (!path.exists()) {
                path.mkdirs();
            }

            File f = new File(path, "errLog.txt");

            // Past 512 * 1024 = 524288 bytes the file is deleted and the append below starts a new
            // one. Earlier keys are then forgotten, and those crashes can be reported again.
            if (f.length() > 512 * 1024) {
                f.delete();
            }

            try {
                fos = new FileOutputStream(f, true);

                fos.write(msg.getBytes());
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                System.exit(0);
            }
        }
    }

    /**
     * Returns true only when the file exists and its whole text contains checkStr as a substring.
     * It returns false when there is no card or no file.
     */
    protected boolean isReported(String checkStr) {
        boolean rc = false;

        if (Util.isSdCardExist()) {
            String path = Environment.getExternalStorageDirectory().getPath() + "/BoerLBS/errLog/errLog.txt";
            File f = new File(path);
            if(!f.exists())return false;

            FileInputStream fis;
            try {
                fis = new FileInputStream(f);

                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                String res = new String(buffer, "UTF-8");
                fis.close();

                rc = res.contains(checkStr);

            } catch (Exception e) {
                e.printStackTrace();
                System.exit(0);
            }

        }

        return rc;
    }


}
