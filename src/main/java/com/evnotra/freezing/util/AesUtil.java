/*
 * Encrypts a string under a key derived from a seed string and returns the result as uppercase
 * hex. The public encrypt turns the seed's bytes into a 32-byte key with PBKDF2, encrypts the
 * text's bytes with AES/GCM, puts the generated IV in front of the ciphertext, and hex-encodes the
 * whole array.
 */
package com.evnotra.freezing.util;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    public static String encrypt(String seed, String cleartext) throws Exception {
        // getBytes uses the platform default charset, and the same seed bytes serve as both the
        // password and the salt, so one seed always yields one key.
        byte[] rawKey = getRawKey(seed.getBytes());
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        return toHex(result);
    }

    /**
     * Derives the 256-bit key from the seed with PBKDF2, which every release provides; the seeded
     * SHA1PRNG of the "Crypto" provider is gone on recent releases.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // 1000 iterations and a 256-bit key length give 32 key bytes, which makes the cipher
        // AES-256.
        PBEKeySpec spec = new PBEKeySpec(new String(seed).toCharArray(), seed, 1000, 256);
        SecretKey skey = factory.generateSecret(spec);
        return skey.getEncoded();
    }

    /**
     * AES/GCM with a fresh random IV, which leads the returned bytes, so equal plaintexts give
     * different ciphertexts.
     */
    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed, so init picks one; getIV below reads it back, and its length is taken
        // from that array rather than assumed.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        byte[] iv = cipher.getIV();
        // copyOf sizes the array for both parts with the IV at the front, and arraycopy then fills
        // the tail with the ciphertext, which in GCM ends with the authentication tag.
        byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return result;
    }

    /**
     * Turns array of bytes into string
     *
     * @param buf Array of bytes to convert to hex string
     * @return Generated hex string
     */
    public static String toHex(byte[] buf) {
        // A null array yields an empty string rather than an exception.
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        final String HEX = "0123456789ABCDEF";
        // The high nibble comes first, and masking after the shift drops sign extension: byte -1
        // shifted right by 4 is still -1, the mask makes it 15, and the pair prints as "FF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }


}
