/*
 * Checks the location text screen. The screen first shows the nickname and text passed in its
 * intent. Choosing the second radio button fetches the location history from getlocal.php and
 * lists the parsed records, the newest first. The fetched history is kept, so switching back and
 * forth between the two views does not fetch again. The save button writes whichever text is shown
 * to a file under BoerLBS/location, but only after the storage permission has been granted.
 */
package com.fenvotia.boerlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MapTextActivityTest {
    private TestWeb web;
    private MapTextActivity activity;
    private TextView text;

    @Before
    public void setUp() throws Exception {
        web = new TestWeb(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapTextActivity.class)
                .putExtra("nickname", "小明").putExtra("text", "当前位置").putExtra("cID", "c1");
        activity = Robolectric.buildActivity(MapTextActivity.class, intent).setup().get();
        text = activity.findViewById(R.id.tv_maptext_text);
    }

    @After
    public void tearDown() {
        web.close();
    }

    @Test
    public void historyListsRecordsNewestFirstAndTextComesBack() {
        assertEquals("小明", ((TextView) activity.findViewById(R.id.tv_maptext_nickname)).getText().toString());
        assertEquals("当前位置", text.getText().toString());
        // The reply starts with "lbs", followed by rows split by CRLF. The middle row has too few
        // fields and is dropped, and the first row's time is shown without the "lbs" prefix.
        web.answers.put("/getlocal.php", "lbs2026-12-01 08:00:00#|116.5#|39.5#|30#|东城区\r\n"
                + "bad#|row\r\n2026-12-01 09:00:00#|116.25#|39.75#|12.7#|西城区");

        ((RadioButton) activity.findViewById(R.id.mapText_rb2)).setChecked(true);
        TestWeb.until(() -> text.getText().toString().startsWith("时间"));

        assertTrue(web.requests.get(0).startsWith("http://service.example/getlocal.php?username=demo&password=123456&cid=c1&"));
        // The 09:00 row comes first, the reverse of the reply order. Coordinates show the third
        // field before the second, and the radius 12.7 shows as 12, so the fraction is cut off
        // rather than rounded.
        assertEquals("时间：2026-12-01 09:00:00\r\n坐标：39.75,116.25\r\n地址：西城区\r\n精度：约12米\r\n\r\n"
                + "时间：2026-12-01 08:00:00\r\n坐标：39.5,116.5\r\n地址：东城区\r\n精度：约30米\r\n\r\n", text.getText().toString());

        ((RadioButton) activity.findViewById(R.id.mapText_rb1)).setChecked(true);
        assertEquals("当前位置", text.getText().toString());
        ((RadioButton) activity.findViewById(R.id.mapText_rb2)).setChecked(true);
        assertTrue(text.getText().toString().startsWith("时间：2026-12-01 09:00:00"));
        // There is only one request in total, because the second switch to the history view reuses
        // the text already fetched.
        assertEquals(1, web.requests.size());
    }

    @Test
    public void failedFetchSaysSo() {
        // A reply such as "err" ends in the failure text rather than in an empty list.
        web.answers.put("/getlocal.php", "err");
        ((RadioButton) activity.findViewById(R.id.mapText_rb2)).setChecked(true);
        TestWeb.until(() -> text.getText().toString().equals("获取数据失败!"));
    }

    @Test
    public void saveWritesTheShownTextOnlyWithPermission() throws Exception {
        // The folder is relative to external storage. Checking that it is absent shows that the
        // refused save created nothing.
        File dir = new File(Environment.getExternalStorageDirectory(), "BoerLBS/location");
        activity.findViewById(R.id.mapText_btn_save).performClick();
        assertEquals("无保存文件权限，请检查相关设置.", ShadowToast.getTextOfLatestToast());
        assertFalse(dir.exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.mapText_btn_save).performClick();
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // The file name is "location" plus fourteen digits. The content is exactly the shown text,
        // with no added line ending.
        assertTrue(files[0].getName().matches("location\\d{14}\\.txt"));
        assertEquals("已保存至:BoerLBS/location/" + files[0].getName(), ShadowToast.getTextOfLatestToast());
        assertEquals("当前位置", new String(Files.readAllBytes(files[0].toPath())));
    }
}
