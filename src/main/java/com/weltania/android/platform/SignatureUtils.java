/*
 * Builds an HMAC-SHA1 over UTF-8 text. The test login server checks posted login signatures with
 * this result.
 */
package com.weltania.android.platform;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 签名工具
 */
public class SignatureUtils {

    /**
     * HMAC-SHA1，小写十六进制
     */
    public static String HmacSHA1Encrypt(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
            // With a Byte argument, %02x treats negative values as unsigned, so every byte gives
            // exactly two digits. For example, -1 becomes ff, and a 20-byte digest gives 40
            // characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
