/*
 * Holds one notification row from the list reply. The constructor decodes the message from Base64
 * using the default charset. If decoding throws, for example on invalid Base64, a placeholder that
 * names the id is stored instead. tag keeps "0" only when the field initialiser applies.
 */
package com.fenvotia.boerlbs;

import android.util.Base64;

public class NotifyItem {
    public String id = "";
    public String msg = "";
    public String tag = "0";
    public String added_on = "";
    public String updated_on = "";

    public NotifyItem(String id, String msgText, String tag, String added_on, String updated_on) {
        this.id = id;
        try {
            msg = new String(Base64.decode(msgText.getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            msg = "解码失败[ID" + id + "]";
        }
        this.tag = tag;
        this.added_on = added_on;
        this.updated_on = updated_on;
    }
}
