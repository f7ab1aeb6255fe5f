/*
 * Builds random IDs and MD5 hex signatures for requests.
 */
package com.geetest.onelogin.u;

import com.geetest.onelogin.q.f;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 请求标识与签名
 */
public class s {
    public static String a() {
        // Dashes are removed, leaving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * @return traceId与产品ID的MD5签名
     */
    public static String a(String traceId) {
        // Signs traceId followed directly by the app ID from f. If the app ID is null, the text
        // null is appended instead.
        return b((traceId + f.p().d()).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return 数据的MD5，32位小写十六进制
     */
    public static String b(byte[] data) {
        try {
            // BigInteger drops leading zeros, so %032x pads the result back to 32 digits.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
