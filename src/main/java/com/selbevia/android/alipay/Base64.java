package com.selbevia.android.alipay;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padding, one line) of the bytes, as the taxi partner
 * reads the request signatures.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
