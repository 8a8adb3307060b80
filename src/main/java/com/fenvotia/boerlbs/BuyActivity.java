/*
 * Starts a WeChat payment. A button click fetches a new order from the server on a background
 * thread, and the main-thread handler parses the reply and hands the prepay id to the WeChat API.
 * The worker thread and the handler share the result field, and the handler reads it only after
 * the thread has sent message 0x101. The order number goes into Util.pay_code so the payment
 * result screen can query it later. The static instance lets that screen close this one.
 */
package com.fenvotia.boerlbs;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class BuyActivity extends AppCompatActivity {
    // 支付结果页关闭时一并关闭本页
    public static BuyActivity instance;
    ProgressDialog pd;
    String result = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        instance = this;

        findViewById(R.id.buy_btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pd = ProgressDialog.show(BuyActivity.this, "", "正在生成订单，请稍候……");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The saved account name and password are URL-encoded into the query, and
                        // the timestamp makes each URL differ. On a network error or a non-200
                        // status, http_get returns "", which the handler treats as a failed order.
                        String url = "http://www.vendor.example/pay_wx/wx_newOrder.php?u=" + Uri.encode(Util.getUserName(BuyActivity.this))
                                + "&p=" + Uri.encode(Util.getPassWord(BuyActivity.this)) + "&t=" + System.currentTimeMillis();
                        result = Util.http_get(url);
                        mHandler.sendEmptyMessage(0x101);
                    }
                }).start();
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
            // 1#订单号#prepay_id
            String[] results = result.split("#", -1);
            // For example, "1#BL100#wx200" stores order BL100 and sends prepay id wx200. An empty
            // reply or one such as "0#..." fails the length or status check and shows the toast
            // instead. The -1 split limit keeps a trailing empty prepay id as a third field.
            if (results.length > 2 && results[0].equals("1")) {
                Util.pay_code = results[1];
                PayReq req = new PayReq();
                req.prepayId = results[2];
                IWXAPI api = WXAPIFactory.createWXAPI(BuyActivity.this, "YOUR_WX_APP_ID");
                api.sendReq(req);
            } else {
                Toast.makeText(BuyActivity.this, "生成订单失败，请重试.", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
