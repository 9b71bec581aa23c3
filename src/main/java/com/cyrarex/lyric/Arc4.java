package com.cyrarex.lyric;

import android.util.Base64;

/**
 * RC4, the cipher of the timed-lyric files: the file body is the Base64 text of the RC4 output, keyed
 * by the UTF-8 bytes of the lyric's key; the plain text is UTF-8.
 */
public final class Arc4 {

	public static String decrypt(String content, String key) throws Exception {
		return new String(crypt(Base64.decode(content, Base64.DEFAULT), key.getBytes("UTF-8")), "UTF-8");
	}

	private static byte[] crypt(byte[] data, byte[] key) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[data.length];
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}
