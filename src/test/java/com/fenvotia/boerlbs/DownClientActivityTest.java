/*
 * Checks the download screen against the fake server. When getClientDown.php answers with a link,
 * the screen shows it in the text box and draws it as a QR code that decodes back to the same
 * link. The copy button puts the link on the clipboard, and the send button shares it through a
 * chooser. With any other reply, the screen shows a built-in link and a bundled image, and its OK
 * button finishes the screen. Each test starts a fresh TestWeb and closes it afterwards, so
 * neither the proxy settings nor the server outlive it.
 */
package com.fenvotia.boerlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownClientActivityTest {
    private TestWeb web;

    @Before
    public void setUp() throws Exception {
        web = new TestWeb(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        web.close();
    }

    private downClientActivity open() {
        downClientActivity activity = Robolectric.buildActivity(downClientActivity.class).setup().get();
        // The link arrives from a worker thread, so the main looper is pumped until the text box
        // is filled, before any assertion reads it.
        TestWeb.until(() -> ((EditText) activity.findViewById(R.id.down_et_url)).length() > 0);
        return activity;
    }

    @Test
    public void linkBecomesQrCodeToCopyAndSend() throws Exception {
        web.answers.put("/getClientDown.php", "http://d.lbs-api.example/c/demo.apk");
        downClientActivity activity = open();
        // The first request goes to getClientDown.php on the d.lbs-api.example host, with the
        // saved user name "demo" as u.
        assertEquals("http://d.lbs-api.example/getClientDown.php?u=demo", web.requests.get(0));
        assertEquals("http://d.lbs-api.example/c/demo.apk", ((EditText) activity.findViewById(R.id.down_et_url)).getText().toString());
        Bitmap code = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.down_img)).getDrawable()).getBitmap();
        // Reads the image back as 320 by 320 ARGB pixels and decodes it with ZXing's reader, so
        // the check covers the drawn code itself and not just the presence of a bitmap.
        int[] pixels = new int[320 * 320];
        code.getPixels(pixels, 0, 320, 0, 0, 320, 320);
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(320, 320, pixels)));
        assertEquals("http://d.lbs-api.example/c/demo.apk", new QRCodeReader().decode(read).getText());

        activity.findViewById(R.id.down_btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://d.lbs-api.example/c/demo.apk", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.down_btn_send).performClick();
        // Sharing goes through a chooser intent, and the wrapped intent carries the link as
        // EXTRA_TEXT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://d.lbs-api.example/c/demo.apk", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void otherAnswerShowsTheDefaultCodeAndLink() {
        // A reply that is not a link, such as "none", falls back to the bundled code image, which
        // is identified by the resource it was created from.
        web.answers.put("/getClientDown.php", "none");
        downClientActivity activity = open();
        assertEquals("http://lbs.vendor.example/boerlbs.apk", ((EditText) activity.findViewById(R.id.down_et_url)).getText().toString());
        assertEquals(R.drawable.down_2code, shadowOf(((ImageView) activity.findViewById(R.id.down_img)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.down_btn_ok).performClick();
        assertTrue(activity.isFinishing());
    }
}
