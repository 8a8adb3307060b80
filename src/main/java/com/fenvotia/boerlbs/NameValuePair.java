package com.fenvotia.boerlbs;

public class NameValuePair {
    public String tag = "";
    public String value = "";

    public NameValuePair(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }
}
