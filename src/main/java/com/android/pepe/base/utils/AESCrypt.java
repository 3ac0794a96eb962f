/*
 * Encrypts and decrypts strings with AES in CBC mode. The key and IV are fixed in the class, so
 * every instance and every call uses the same pair. A new Cipher is built for each call, so an
 * instance keeps no state between calls.
 */
package com.android.pepe.base.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * AES/CBC/PKCS5Padding 加解密，密文为 Base64（NO_WRAP），明文为 UTF-8
 */
public class AESCrypt {

	/** 固定的 16 字节密钥与向量 */
	private static final String KEY = "pepe8base7aes6k5";
	/**
	 * Both strings are converted to bytes as UTF-8. AES needs 16, 24 or 32 key bytes and CBC needs
	 * a 16-byte IV, otherwise init throws.
	 */
	private static final String IV = "0102030405060708";

	public AESCrypt() {
	}

	public String encrypt(String text) throws Exception {
		byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		// Throws if the text is not Base64, if the decoded length is not a multiple of 16, or if
		// the padding is bad.
		byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		return cipher;
	}
}
