/*
 * Turns a string into a hex form and back, using a random offset per call, a repeating key XOR,
 * and chaining in which each output value becomes the next offset. Action "E" encrypts, "D"
 * decrypts, and any other action returns an empty string.
 */
package com.ixvofen.spectranet.shared;

import android.util.Log;

import java.util.Random;

public class Encrypt {

	public static String Crypt(String Action, String key, String src) {
		String dest = "";
		Random generator = new Random();
		int offset, SrcPos, SrcAsc, TmpSrcAsc, KeyPos = -1;
		int KeyLen = key.length();

		if (Action.equals("E")) {

			try {

				// Generate the offset
				offset = (int) (generator.nextFloat() * 10000) % 255 + 1;
				dest = Integer.toHexString(offset);
				if (dest.length() == 1)
					dest = "0" + dest;
				for (SrcPos = 0; SrcPos < src.length(); SrcPos++) {
					SrcAsc = (int) src.substring(SrcPos, SrcPos + 1).charAt(0);
					SrcAsc = (SrcAsc + offset) % 255;
					if (KeyPos < (KeyLen - 1))
						KeyPos++;
					else
						KeyPos = 0;
					// Example: with offset 10, 'A' (65) becomes 75, and XOR with key char 'k'
					// (107) gives 32, written as "20". Decryption XORs back to 75 and subtracts
					// 10.
					SrcAsc = (SrcAsc) ^ ((int) key.substring(KeyPos,
							KeyPos + 1).charAt(0));
					if (SrcAsc <= 0x0f)
						dest += " " + Integer.toHexString(SrcAsc);
					else
						dest += Integer.toHexString(SrcAsc);
					offset = SrcAsc;
				}
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
			}

		} else if (Action.equals("D")) {
			try {
				offset = Integer.valueOf(src.substring(0, 2), 16);
				SrcPos = 2;
				while (SrcPos < src.length()) {
					SrcAsc = Integer.valueOf(src.substring(SrcPos, SrcPos + 2)
							.trim(), 16);
					if (KeyPos < KeyLen - 1)
						KeyPos++;
					else
						KeyPos = 0;
					TmpSrcAsc = (int) SrcAsc ^ key.charAt(KeyPos);
					if (TmpSrcAsc <= offset)
						TmpSrcAsc = 255 + TmpSrcAsc - offset;
					else
						TmpSrcAsc = TmpSrcAsc - offset;
					dest += (char) TmpSrcAsc;
					offset = SrcAsc;
					SrcPos = SrcPos + 2;
				}
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
			}
		}
		return dest;
	}
}
