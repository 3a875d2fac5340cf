package com.obvono.musicbattlemk_free;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what Main sends to the game's server, which decrypts it with PHP's mcrypt: AES-128 in
 * CBC mode over the text's UTF-8 bytes, zero-padded to a whole block as mcrypt pads.
 */
public class MCrypt {
	private String iv = "YOUR_16_BYTE_IV_"; // shared with the server (setting)
	private String SecretKey = "YOUR_16_BYTE_KEY"; // shared with the server (setting)

	public byte[] encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		// Key and IV must each be 16 UTF-8 bytes, or init throws.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SecretKey.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(iv.getBytes("UTF-8")));
		byte[] data = text.getBytes("UTF-8");
		// NoPadding takes only whole blocks: 20 bytes are zero-filled to 32, 16 stay 16, and an
		// empty text encrypts to nothing.
		return cipher.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16));
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
