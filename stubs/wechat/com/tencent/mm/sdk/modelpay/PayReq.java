// Stand-in for the WeChat SDK (not served by any registry here): only what this app calls.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String prepayId;

    @Override
    public int getType() {
        return 5;
    }
}
