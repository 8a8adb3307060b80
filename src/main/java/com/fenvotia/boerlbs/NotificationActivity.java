/*
 * Lets the user write a notification for the "cid" extra, Base64-encodes it, and posts it with the
 * stored user name and password on a worker thread. mHandler handles the reply on the main thread.
 * Message 257, sent only when the server answers exactly "1", closes the activity. Message 258,
 * sent for any other reply, keeps the text so the user can retry. The list button opens
 * NotifyListActivity for the same cid.
 */
package com.fenvotia.boerlbs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends AppCompatActivity {
    ProgressDialog pd;
    String cID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Intent intent = getIntent();
        cID = intent.getStringExtra("cid");

        findViewById(R.id.notif_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = ((EditText) findViewById(R.id.notif_et_msg)).getText().toString();
                // Only a completely empty field is rejected; text made of spaces is still sent.
                if (msg.equals("")) {
                    Toast.makeText(NotificationActivity.this, "请输入通知内容!", Toast.LENGTH_SHORT).show();
                } else {
                    // The message is encoded from the default-charset bytes with Base64.DEFAULT,
                    // which adds line breaks to the output. NotifyItem decodes it the same way.
                    final String finalMsg = Base64.encodeToString(msg.getBytes(), Base64.DEFAULT);
                    // pd is assigned here before the thread starts, so it is already set when
                    // mHandler reads it.
                    pd = ProgressDialog.show(NotificationActivity.this, "", "正在提交数据，请稍候……");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The form fields go in this order: username, password, cid, then the
                            // encoded msg.
                            List<NameValuePair> data = new ArrayList<NameValuePair>();
                            data.add(new NameValuePair("username", Util.getUserName(NotificationActivity.this)));
                            data.add(new NameValuePair("password", Util.getPassWord(NotificationActivity.this)));
                            data.add(new NameValuePair("cid", cID));
                            data.add(new NameValuePair("msg", finalMsg));
                            String result = Util.http_post("http://service.example/AddNotification.php", data);
                            // Only the exact reply "1" counts as success; any other text,
                            // including an empty reply, takes the failure path.
                            if (result.equals("1")) {
                                mHandler.sendEmptyMessage(257);
                            } else {
                                mHandler.sendEmptyMessage(258);
                            }
                        }
                    }).start();
                }
            }
        });

        findViewById(R.id.notif_btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.notif_btn_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotificationActivity.this, NotifyListActivity.class);
                // The cid is passed on so the list shows notifications for the same target.
                intent.putExtra("cid", cID);
                startActivity(intent);
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 257://发送成功
                    // A dialog that is no longer showing is left alone rather than cancelled
                    // twice.
                    if (pd.isShowing()) {
                        pd.cancel();
                    }
                    Toast.makeText(NotificationActivity.this, "通知发送成功.", Toast.LENGTH_SHORT).show();
                    // Closes the screen only after a successful send. On failure the typed message
                    // stays for another attempt.
                    finish();
                    break;
                case 258://发送失败
                    if (pd.isShowing()) {
                        pd.cancel();
                    }
                    Toast.makeText(NotificationActivity.this, "发送失败，请重试.", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
