/*
 * Checks the screen that sends a notice to the child identified by the cid extra. A non-empty
 * message is posted to AddNotification.php with the account, the cid and the Base64 text. A reply
 * of "1" shows success and closes the screen, while any other reply shows a retry toast and keeps
 * the screen open. An empty message is refused without a request. The list button opens
 * NotifyListActivity for the same cid, also without any request.
 */
package com.fenvotia.boerlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    private TestWeb web;
    private NotificationActivity activity;

    @Before
    public void setUp() throws Exception {
        web = new TestWeb(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class).putExtra("cid", "c1");
        activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        web.close();
    }

    private void send(String msg) {
        ((EditText) activity.findViewById(R.id.notif_et_msg)).setText(msg);
        activity.findViewById(R.id.notif_btn_send).performClick();
    }

    @Test
    public void sentNoticeIsPostedEncodedAndCloses() {
        web.answers.put("/AddNotification.php", "1");
        send("早点回家");
        TestWeb.until(activity::isFinishing);
        // A POST is recorded as the URL, a space, and the form-decoded body. The message is
        // encoded with Base64.DEFAULT, which adds a trailing line break, and it is compared after
        // that decoding.
        assertEquals("http://service.example/AddNotification.php username=demo&password=123456&cid=c1&msg="
                + Base64.encodeToString("早点回家".getBytes(), Base64.DEFAULT), web.requests.get(0));
        assertEquals("通知发送成功.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherAnswerOrEmptyMessageSendsNothing() {
        web.answers.put("/AddNotification.php", "0");
        send("早点回家");
        TestWeb.until(() -> "发送失败，请重试.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        send("");
        assertEquals("请输入通知内容!", ShadowToast.getTextOfLatestToast());
        // There is still only one request, because the empty message never reached the server.
        assertEquals(1, web.requests.size());
    }

    @Test
    public void listButtonOpensTheChildsNotices() {
        activity.findViewById(R.id.notif_btn_list).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotifyListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("c1", started.getStringExtra("cid"));
        assertTrue(web.requests.isEmpty());
    }
}
