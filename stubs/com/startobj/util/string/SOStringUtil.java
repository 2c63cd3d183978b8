// Stand-in for the com.startobj utility library (not served by any registry): MD5 and random accounts.
package com.startobj.util.string;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SOStringUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String Md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {account, password}: the prefix plus 8 random digits, and 8 random lower-case letters and digits. */
    public static String[] creatRandomAccount(String prefix) {
        return new String[]{(prefix == null ? "" : prefix) + random("0123456789", 8),
                random("abcdefghijkmnpqrstuvwxyz23456789", 8)};
    }

    private static String random(String chars, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }
}
