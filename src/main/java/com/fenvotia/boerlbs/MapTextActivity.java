/*
 * Shows a nickname and the text passed in the extras, and lets the user switch to a location
 * history for the cID extra or save whatever is on screen to a file. The history download starts
 * the first time the second radio button is checked. A worker thread stores the raw reply in
 * localTxt and posts 17 for success or 18 for failure. mHandler then dismisses the progress dialog
 * on the main thread and formats localTxt into allLocalText.
 */
package com.fenvotia.boerlbs;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MapTextActivity extends AppCompatActivity {
    TextView tv_Text;
    ProgressDialog pd;
    /**
     * The text from the "text" extra, shown again whenever the first radio button is checked.
     */
    String initialData;
    /**
     * The reply without its "lbs" prefix. It stays null until a download succeeds, so after a
     * failure the next check of the local button downloads again.
     */
    String localTxt;
    /**
     * The formatted history built by mHandler from localTxt; it is reused when the user switches
     * back without downloading again.
     */
    String allLocalText;
    String cID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_text);
        Bundle bundle = getIntent().getExtras();
        String nickname = bundle.getString("nickname");
        initialData = bundle.getString("text");
        cID = bundle.getString("cID");

        ((TextView) findViewById(R.id.tv_maptext_nickname)).setText(nickname);
        localTxt = null;

        tv_Text = findViewById(R.id.tv_maptext_text);
        tv_Text.setText(initialData);

        findViewById(R.id.btn_maptext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RadioButton rb_Text = findViewById(R.id.mapText_rb1);
        RadioButton rb_local = findViewById(R.id.mapText_rb2);

        rb_Text.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_Text.setText(initialData);
                }
            }
        });

        rb_local.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // When no download has succeeded yet, fetch one; otherwise show the text
                    // already formatted.
                    if (localTxt == null) {
                        getAllLocationData();
                    } else {
                        tv_Text.setText(allLocalText);
                    }
                }
            }
        });

        findViewById(R.id.mapText_btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 权限检测
                if (ActivityCompat.checkSelfPermission(MapTextActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MapTextActivity.this, "无保存文件权限，请检查相关设置.", Toast.LENGTH_SHORT).show();
                } else {
                    // The 14-digit timestamp gives a name such as "location" + yyyyMMddHHmmss +
                    // ".txt", so saves made in different seconds never overwrite each other.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                    String filename = "location" + sdf.format(new Date()) + ".txt";
                    String path = "BoerLBS/location/";

                    // Saves exactly what the TextView shows, either the initial text or the
                    // history. Only a status of 1 is treated as success.
                    int status = Util.writeFileSD(path, filename, tv_Text.getText().toString().getBytes());
                    if (status == 1) {
                        Toast.makeText(MapTextActivity.this, "已保存至:" + path + filename, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MapTextActivity.this, "保存到SD卡失败，请手工复制文字后保存", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void getAllLocationData() {
        // The dialog is indeterminate and stays up until mHandler cancels it, whichever message
        // arrives.
        pd = ProgressDialog.show(MapTextActivity.this, "", "正在下载数据.", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 随机参数，避免缓存
                String timeStamp = "&t=" + ((int) (Math.random() * 100));
                // The user name and password are URI-encoded, but cID is appended as it is.
                String requestUrl = "http://service.example/getlocal.php?username=" + Uri.encode(Util.getUserName(MapTextActivity.this)) + "&password=" + Uri.encode(Util.getPassWord(MapTextActivity.this)) + "&cid=" + cID + "&type=0&n=1000" + timeStamp;
                MyLog.d("URL", requestUrl);
                String result = Util.http_get(requestUrl);

                // The length check guards substring(0, 3) on short replies. A reply counts as data
                // only if its first three characters equal "lbs", ignoring case.
                if (result.length() > 2 && result.substring(0, 3).equalsIgnoreCase("lbs")) {
                    // This is written on the worker thread before the message is sent, so the
                    // handler sees it when it runs case 17.
                    localTxt = result.substring(3);
                    mHandler.sendEmptyMessage(17);
                } else {
                    mHandler.sendEmptyMessage(18);
                }
            }
        }).start();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Null-checked because pd is only assigned once a download has started.
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }

            switch (msg.what) {
                case 17:
                    StringBuilder sb = new StringBuilder();
                    // Rows are separated by CRLF and read from the last to the first, so the last
                    // row of the reply is listed first.
                    String[] rows = localTxt.split("\r\n");
                    for (int i = rows.length - 1; i >= 0; i--) {
                        // Rows whose Local reports isEnabled() false are left out of the output.
                        Local local = new Local(rows[i]);
                        if (local.isEnabled()) {
                            sb.append("时间：").append(local.timeText).append("\r\n");
                            // Prints y before x, separated by a comma.
                            sb.append("坐标：").append(local.y).append(",").append(local.x).append("\r\n");
                            sb.append("地址：").append(local.address).append("\r\n");
                            // The radius is truncated to whole metres by the int cast; for
                            // example, 35.9 prints as 35.
                            sb.append("精度：约").append((int) local.radius).append("米").append("\r\n").append("\r\n");
                        }
                    }
                    allLocalText = sb.toString();
                    tv_Text.setText(allLocalText);
                    break;
                case 18:
                    tv_Text.setText("获取数据失败!");
                    break;
            }
        }
    };
}
