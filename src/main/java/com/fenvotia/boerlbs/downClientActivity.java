/*
 * Shows the client download link as a QR code and as text. onCreate wires the copy, share and
 * close buttons, then getDownImg fetches a per-user link on a worker thread and signals the
 * main-thread handler with message 257. The handler draws a QR image when the reply is an http
 * link. Otherwise it falls back to a bundled image and a fixed link. url is shared by the handler
 * and both buttons, and it stays null until the reply has been handled.
 */
package com.fenvotia.boerlbs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class downClientActivity extends AppCompatActivity {

    ImageView img;
    EditText et_url;
    /**
     * results is written by the worker thread and read by the handler; url is what the copy and
     * share buttons act on.
     */
    String url, results = "";
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_client);

        Button btn_copy = findViewById(R.id.down_btn_copy);
        Button btn_send = findViewById(R.id.down_btn_send);
        Button btn_ok = findViewById(R.id.down_btn_ok);
        img = findViewById(R.id.down_img);
        et_url = findViewById(R.id.down_et_url);

        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before message 257 is handled, url is still null.
                copyURLText(url);
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendURLText(url);
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getDownImg();
    }

    public void getDownImg() {
        // The dialog stays up until the handler cancels it.
        pd = ProgressDialog.show(downClientActivity.this, "", "正在获取数据，请稍候……");

        new Thread(new Runnable() {
            @Override
            public void run() {

                String get_url = "http://d.lbs-api.example/getClientDown.php?u=" + Uri.encode(Util.getUserName(downClientActivity.this));
                // The reply is left in the shared field rather than carried in the message.
                results = Util.http_get(get_url);

                // 257 is the only code the handler acts on; any other what value is ignored.
                mHandler.sendEmptyMessage(257);
            }
        }).start();

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 257:
                    if (pd.isShowing()) pd.cancel();

                    // Show a QR code for the returned link, or fall back to the default download
                    Bitmap b = null;
                    if (results.toLowerCase().startsWith("http://"))
                        b = Util.createImage(results, 320, 320);
                    if (b != null) {
                        img.setImageBitmap(b);
                        et_url.setText(results);

                        url = results;
                    } else {
                        img.setImageResource(R.drawable.down_2code);
                        url = "http://lbs.vendor.example/boerlbs.apk";
                        et_url.setText(url);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The parameter shadows the field, and both click listeners pass the field itself.
     */
    public void copyURLText(final String url) {

        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(url);

        Toast.makeText(this, "链接已复制到剪贴板", Toast.LENGTH_SHORT).show();

    }

    /**
     * Wraps the text in an ACTION_SEND chooser so the user picks the target app; the subject and
     * the chooser title are the same string.
     */
    public void sendURLText(final String url) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "分享"));

    }

}
