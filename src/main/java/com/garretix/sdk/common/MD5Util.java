/*
 * Computes MD5 digests of byte arrays, strings and streams, and formats the digest of UTF-8 text
 * as lowercase hex, which Network uses for request checksums.
 */
package com.garretix.sdk.common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    private static final int BUFFER_SIZE = 1024;

    public static MessageDigest getDigest(String algorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm);
    }

    public static byte[] md5OfString(String str) {
        // Encodes with the platform default charset, whereas md5Hex always uses UTF-8, so
        // non-ASCII text can hash differently in the two methods.
        return md5(str.getBytes());
    }

    public static byte[] md5(byte[] input) {
        try {
            MessageDigest digest = getDigest("MD5");
            digest.update(input);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // A null result means MD5 is not available on this platform.
        return null;
    }

    public static byte[] md5OfStream(InputStream in)
            throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = getDigest("MD5");
        digest = updateDigest(digest, in);

        return digest.digest();
    }

    /**
     * Reads 1024-byte chunks until read returns -1, and leaves the stream open for the caller to
     * close.
     */
    public static MessageDigest updateDigest(MessageDigest digest, InputStream data)
            throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];

        int read = data.read(buffer, 0, BUFFER_SIZE);

        while (read > -1) {
            digest.update(buffer, 0, read);
            read = data.read(buffer, 0, BUFFER_SIZE);
        }
        return digest;
    }

    public static String md5Hex(String inStr) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        byte[] byteArray = inStr.getBytes(Charset.forName("UTF-8"));
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = md5Bytes[i] & 0xff;
            // Zero-padding gives every byte two characters, so a digest becomes 32 hex characters;
            // for example, 0x0A becomes "0a".
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
