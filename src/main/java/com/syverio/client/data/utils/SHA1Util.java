/*
 * Computes HMAC-SHA1 with the JDK's Mac and writes the 20-byte digest as 40 lower-case hex
 * characters.
 */
package com.syverio.client.data.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SHA1Util {

    private static final String HMAC_SHA1 = "HmacSHA1";

    /**
     * @return the HMAC-SHA1 of data with key, in lower-case hex
     */
    public static String HmacSHA1Encrypt(byte[] data, String key) throws Exception {
        Mac mac = Mac.getInstance(HMAC_SHA1);
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), HMAC_SHA1));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(data)) {
            // Masking with 0xff maps negative bytes into 0–255, so -1 prints as ff. %02x keeps the
            // leading zero, so 10 prints as 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
