/*
 * A mutable name/value pair, used as one form field in Util.http_post.
 */
package com.fenvotia.boerlbs;

public class NameValuePair {
    public String name = "";
    public String value = "";

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
