/*
 * Receives the WeChat payment result, then asks the server whether the order went through. The
 * launch intent, and any later one from onNewIntent, goes to the WeChat API, which calls onResp. A
 * type 5 response stores the error code and posts 0x101, so the handler shows it and starts
 * checkStatus. checkStatus waits, queries the status for Util.pay_code and the user on a worker
 * thread, and posts 0x102 so the handler can parse the hash-separated reply. Closing this screen
 * also closes BuyActivity.
 */
package com.fenvotia.boerlbs.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.fenvotia.boerlbs.BuyActivity;
import com.fenvotia.boerlbs.MyLog;
import com.fenvotia.boerlbs.R;
import com.fenvotia.boerlbs.Util;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    TextView tv_msg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_entry);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // tv_msg is assigned only after this call. onResp reaches tv_msg only through a posted
        // message, and that message is handled after onCreate returns.
        api.handleIntent(getIntent(), this);

        tv_msg = findViewById(R.id.buy_tv_remsg);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the newest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Written in onResp and read when 0x101 is handled.
     */
    String errStr = "";

    @Override
    public void onResp(BaseResp resp) {
        MyLog.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // 5: pay-by-WeChat response
        if (resp.getType() == 5) {
            errStr = resp.errCode + "";
            mHandler.sendEmptyMessage(0x101);
        }
    }

    public void payEntryOk(View v) {
        finish();
    }

    /**
     * The status reply, written on the worker thread and read in the 0x102 case.
     */
    String result = "";

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x101:
                    tv_msg.setText("状态:" + errStr);

                    checkStatus();
                    break;
                case 0x102:
                    if (pd.isShowing()) pd.dismiss();

                    // A limit of -1 keeps trailing empty fields, so "2#9#" splits into three parts
                    // and still passes the length check.
                    String[] results = result.split("#", -1);
                    if (results.length > 2) {
                        // Only a reply starting "2#9#" counts as success. Any other pair is shown
                        // as an error code, with the third field as its message.
                        if (results[0].equals("2") && results[1].equals("9")) {
                            tv_msg.setText("恭喜您，开通成功!\n\n请重新登录查看注册状态。");
                        } else {
                            tv_msg.setText("错误:" + results[0] + "#" + results[1] + "\n\n" + results[2]);
                        }
                    } else {
                        // Fewer than three fields lands here, including an empty reply, which
                        // splits into one element.
                        tv_msg.setText("查询状态失败!\n\n请重新登录查看注册状态或联系客服。");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    ProgressDialog pd;

    public void checkStatus() {
        // Without an order code nothing is queried, the failure text appears at once and no dialog
        // opens.
        if (Util.pay_code == null || Util.pay_code.equals("")) {
            tv_msg.setText("查询状态失败!\n\n请重新登录查看注册状态或联系客服。");
            return;
        }

        pd = ProgressDialog.show(WXPayEntryActivity.this, "",
                "正在查询支付状态，请稍候……", true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fixed two-second pause before the query; an interrupt only cuts it short.
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The millisecond timestamp t makes each request URL different; only the user name
                // is URL-encoded.
                String url = "http://www.vendor.example/pay_wx/wx_getPaystatus.php?o=" + Util.pay_code + "&u=" +
                        Uri.encode(Util.getUserName(WXPayEntryActivity.this)) + "&t=" + System.currentTimeMillis();

                result = Util.http_get(url);
                mHandler.sendEmptyMessage(0x102);
            }
        }).start();
    }

    @Override
    public void finish() {
        // BuyActivity.instance must be non-null here, otherwise this throws before the screen
        // closes; payEntryOk also comes through this method.
        BuyActivity.instance.finish();
        super.finish();
    }

}
