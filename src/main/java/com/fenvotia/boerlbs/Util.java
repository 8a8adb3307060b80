/*
 * Static helpers shared by the screens. They read the saved account from the "user" preferences,
 * make blocking HTTP GET and form POST calls that return the body as text, write a file under
 * external storage, read the app's version, and draw a QR code bitmap. The network and file
 * helpers catch their errors and report them through return values ("" or 0), so callers must
 * treat an empty reply as a failure. The HTTP calls block, so the screens call them from worker
 * threads.
 */
package com.fenvotia.boerlbs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class Util {
    // 当前微信支付的订单号
    public static String pay_code = "";

    /**
     * Both account getters return "" when no account has been saved.
     */
    public static String getUserName(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("username", "");
    }

    public static String getPassWord(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("password", "");
    }

    public static String http_get(String url) {
        return http(url, null);
    }

    public static String http_post(String url, List<NameValuePair> data) {
        // Each pair is encoded as name=value in UTF-8, and the pairs are joined with "&". For
        // example, (log, "a b") and (type, "X") give "log=a+b&type=X". An encoding failure,
        // including a null name or value, returns "" without any request. An empty list still
        // sends a POST with an empty body, because "" is not null.
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair pair : data) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(pair.name, "UTF-8")).append("=").append(URLEncoder.encode(pair.value, "UTF-8"));
            }
        } catch (Exception e) {
            return "";
        }
        return http(url, sb.toString());
    }

    // post为null时用GET，出错返回""
    private static String http(String url, String post) {
        // Declared outside the try so that finally can always disconnect it, even after an
        // exception.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds to connect and twenty to read. A timeout throws, lands in the catch and
            // returns "".
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (post != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                os.write(post.getBytes("UTF-8"));
                os.close();
            }
            // Any status other than 200 returns "" without reading the body. A result of "" can
            // therefore mean either an empty body or a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies the body in 4096-byte chunks until the end of the stream. It then decodes the
            // whole body as UTF-8 at once, so a multi-byte character split across two chunks stays
            // intact.
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            MyLog.e("http", e.toString());
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns 1 after writing and 0 when the folder cannot be made or the write fails. An existing
     * file of the same name is overwritten. The exists check comes first because mkdirs returns
     * false for a folder that already exists.
     */
    public static int writeFileSD(String path, String filename, byte[] data) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), path);
            if (!dir.exists() && !dir.mkdirs()) {
                return 0;
            }
            FileOutputStream fos = new FileOutputStream(new File(dir, filename));
            fos.write(data);
            fos.close();
            return 1;
        } catch (Exception e) {
            MyLog.e("writeFileSD", e.toString());
            return 0;
        }
    }

    public static boolean isSdCardExist() {
        // True only when external storage is mounted read-write; read-only storage counts as
        // absent.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to "" here, and to 0 in getVersionCode, when the package info cannot be read.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    // 生成二维码图片，失败返回null
    public static Bitmap createImage(String text, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            // Holds one ARGB int per pixel, stored row by row at index y*width+x. Set modules
            // become opaque black and the rest opaque white. A 320 by 320 code fills 102,400
            // entries. Invalid text or sizes throw along the way and end in the null return.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
