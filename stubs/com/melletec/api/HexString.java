// Stand-in for the Evolute (melletec) SDK's HexString (missing from the first commit):
// upper-case hex text of byte buffers and back, as Setup, BaudChange and CustomerForm use it.
package com.melletec.api;

public class HexString {

    public static String bufferToHex(byte[] buffer) {
        return bufferToHex(buffer, 0, buffer.length);
    }

    public static String bufferToHex(byte[] buffer, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(Character.toUpperCase(Character.forDigit((buffer[i] >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(buffer[i] & 0xF, 16)));
        }
        return sb.toString();
    }

    public static byte[] hexToBuffer(String hex) {
        byte[] buffer = new byte[hex.length() / 2];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return buffer;
    }
}
