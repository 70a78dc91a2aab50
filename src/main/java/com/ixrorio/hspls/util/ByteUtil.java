package com.ixrorio.hspls.util;

import java.util.Vector;

/**
 * Conversions between byte arrays, XDR byte vectors, numbers and text.
 */
public class ByteUtil {

    /** The first four bytes, big-endian. */
    public static int toInt(byte[] bytes) {
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }

    public static Vector toVector(byte[] bytes) {
        Vector<Byte> vector = new Vector<Byte>(bytes.length);
        for (byte b : bytes) {
            vector.add(b);
        }
        return vector;
    }

    /** A null vector gives no bytes. */
    public static byte[] toByte(Vector vector) {
        byte[] bytes = new byte[vector == null ? 0 : vector.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (Byte) vector.get(i);
        }
        return bytes;
    }

    /** Lower-case hex, two digits a byte. */
    public static String toHexString(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            text.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return text.toString();
    }

    /** Reverse of the text form: each byte is as many digits of the radix as 0xff takes (two for hex). */
    public static byte[] toBytes(String text, int radix) {
        int digits = Integer.toString(0xff, radix).length();
        byte[] bytes = new byte[text.length() / digits];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(i * digits, (i + 1) * digits), radix);
        }
        return bytes;
    }
}
