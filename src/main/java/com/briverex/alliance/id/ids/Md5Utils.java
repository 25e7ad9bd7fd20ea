/*
 * Produces the MD5 digest of a string as 32 lowercase hex digits, or "" if MD5 is unavailable.
 */
package com.briverex.alliance.id.ids;

import androidx.annotation.NonNull;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    @NonNull
    private static String md5(MessageDigest digest) {
        final String value = new BigInteger(1, digest.digest()).toString(16);
        final StringBuilder builder = new StringBuilder();
        // BigInteger drops leading zeros, so this pads to 32 digits. A digest starting with byte
        // 0x0a prints 31 digits and gets one '0'.
        for (int i = 0; i < 32 - value.length(); i++) builder.append('0');
        builder.append(value);
        return builder.toString();
    }

    public static String md5FromString(String str) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            return md5(digest);
        } catch (NoSuchAlgorithmException ignored) {
            return "";
        }
    }
}
