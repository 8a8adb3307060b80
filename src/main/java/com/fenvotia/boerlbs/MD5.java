/*
 * Computes the MD5 digest of the string's bytes in the platform default charset and returns it as
 * 32 lowercase hex characters. If anything throws, including a null input, it prints the stack
 * trace and returns an empty string.
 */
package com.fenvotia.boerlbs;

import java.security.MessageDigest;

public class MD5 {
    public static String getMD5(String plainText) {
        String result;
        try {
            char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

            byte[] btInput = plainText.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");

            // 使用指定的字节更新摘要
            mdInst.update(btInput);

            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // The high nibble is written first. Because byte0 >> 4 sign-extends negative
                // bytes, the & 0xf mask keeps the index within 0..15; for example, byte -1 gives
                // 'f','f'.
                str[k++] = hexDigits[byte0 >> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            result = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }
}
