/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters.
 */
package com.evnotra.freezing.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具：MD5，结果为32位小写十六进制
 */
public final class HashUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 字符串按UTF-8编码后的MD5，32位小写十六进制；null按空字符串计算
     */
    public static String hash(String source) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(TextSpanUtils.nullToEmpty(source).getBytes("UTF-8"));
            char[] result = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Each byte becomes two hex digits, high nibble first. The mask is needed because
                // bytes are signed: 0xA7 is -89, -89 >> 4 is -6, and & 0x0f turns that into 10,
                // 'a'; the low nibble gives 7.
                result[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                result[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(result);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // 每个Java平台都必须支持MD5和UTF-8
            throw new IllegalStateException(e);
        }
    }
}
