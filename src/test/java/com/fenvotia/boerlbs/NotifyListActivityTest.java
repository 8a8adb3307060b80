/*
 * Checks the notice list for one child. The screen loads getNotifyList.php on start and shows each
 * notice's time, decoded text and read status. It reloads after one notice is deleted through a
 * long press and the context menu, and after all notices are deleted through a confirm dialog. A
 * reply is "lbs#|" followed by notices joined with "#n|", each made of five "#|" fields; a reply
 * with no notices hides the list and shows the no-data text. setUp waits until the adapter is set,
 * so every test starts after the first request.
 */
package com.fenvotia.boerlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotifyListActivityTest {
    private TestWeb web;
    private NotifyListActivity activity;
    private ListView list;

    private static String notice(String id, String msg, String tag, String updated) {
        // The fields are id, Base64 text, status tag, time and read time. The time ends with the
        // id's digit, so notice "1" is stamped 2026-12-01 08:01.
        return id + "#|" + Base64.encodeToString(msg.getBytes(), Base64.DEFAULT) + "#|" + tag + "#|2026-12-01 08:0" + id + "#|" + updated;
    }

    @Before
    public void setUp() throws Exception {
        web = new TestWeb(RuntimeEnvironment.getApplication());
        // Three notices cover tags 0, 1 and 2, and only the last one has a read time.
        web.answers.put("/getNotifyList.php", "lbs#|" + notice("1", "早点回家", "0", "") + "#n|"
                + notice("2", "记得吃饭", "1", "") + "#n|" + notice("3", "作业", "2", "2026-12-01 09:00"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyListActivity.class).putExtra("cid", "c1");
        activity = Robolectric.buildActivity(NotifyListActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.nl_listView);
        TestWeb.until(() -> list.getAdapter() != null);
    }

    @After
    public void tearDown() {
        web.close();
    }

    private String row(int position, int id) {
        View item = list.getAdapter().getView(position, null, list);
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void noticesShowTimeTextAndStatus() {
        assertTrue(web.requests.get(0).startsWith("http://service.example/getNotifyList.php?username=demo&password=123456&cID=c1&"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nl_tv_noData).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2026-12-01 08:01", row(0, R.id.layout_nl_add));
        assertEquals("早点回家", row(0, R.id.layout_nl_msg));
        // Tag 0 shows as waiting, 1 as delivered but unread, and 2 as read at the time in the
        // fifth field.
        assertEquals("等待接收", row(0, R.id.layout_nl_tag));
        assertEquals("已送达，未阅读", row(1, R.id.layout_nl_tag));
        assertEquals("已于 2026-12-01 09:00 阅读", row(2, R.id.layout_nl_tag));
    }

    @Test
    public void longPressDeletesOneNoticeAndReloads() {
        // A long press on position 1 selects the second notice, whose id is 2. The menu item with
        // id 4 then acts on it as the delete, as the next request shows.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        web.answers.put("/DeleteNotification.php", "1");
        activity.onContextItemSelected(new RoboMenuItem(4));
        // The three requests are the initial load, the delete, and the reload that follows a reply
        // of "1".
        TestWeb.until(() -> web.requests.size() == 3);
        assertTrue(web.requests.get(1).startsWith("http://service.example/DeleteNotification.php?username=demo&password=123456&id=2"));
        assertTrue(web.requests.get(2).contains("/getNotifyList.php?"));

        web.answers.put("/DeleteNotification.php", "0");
        activity.onContextItemSelected(new RoboMenuItem(4));
        TestWeb.until(() -> "删除失败!".equals(ShadowToast.getTextOfLatestToast()));
        // A reply of "0" shows a toast and skips the reload, so only the delete is added, making
        // four requests.
        assertEquals(4, web.requests.size());
    }

    @Test
    public void clearAllAsksThenDeletesTheChildsNoticesAndShowsNoData() {
        web.answers.put("/DeleteNotification.php", "1");
        web.answers.put("/getNotifyList.php", "lbs#|");
        activity.findViewById(R.id.nl_btn_clear).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button confirms the clear. It deletes by the child's id with type=4 rather
        // than by a notice id.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The reload answers "lbs#|", which holds no notices, so waiting for the hidden list also
        // covers the reload.
        TestWeb.until(() -> web.requests.size() == 3 && list.getVisibility() == View.GONE);
        assertEquals("http://service.example/DeleteNotification.php?username=demo&password=123456&id=c1&type=4", web.requests.get(1));
        assertTrue(web.requests.get(2).contains("/getNotifyList.php?"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nl_tv_noData).getVisibility());
    }
}
