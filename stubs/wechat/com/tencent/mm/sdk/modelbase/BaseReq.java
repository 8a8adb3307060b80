// Stand-in for the WeChat SDK (not served by any registry here): only what this app calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
