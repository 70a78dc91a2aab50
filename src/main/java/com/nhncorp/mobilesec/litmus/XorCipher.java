/*
 * Returns a new array in which each byte is XORed with the four-byte key, cycling by index modulo
 * four.
 */
package com.nhncorp.mobilesec.litmus;

public final class XorCipher {
  private static final byte[] xorKey = new byte[] { 0x00, 0x00, 0x00, 0x00 };
  
  public static byte[] xor(byte[] inBytes) {
    byte[] outBytes = new byte[inBytes.length];
    for (int i=0; i<inBytes.length; i++) {
      outBytes[i] = (byte)(inBytes[i] ^ xorKey[i%4]);
    }
    return outBytes;
  }
}
