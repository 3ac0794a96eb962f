/*
 * Produces 32-character lowercase hex MD5 digests of strings, either in a single round or as a
 * chain that hashes the hex text of the previous digest and appends a time string before the last
 * round.
 */
package com.android.pepe.base.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
	/**
	 * The result is md5(md5(md5(plainText)) + time), where each step hashes the padded hex text of
	 * the one before; a null time is appended as the text "null" by string concatenation.
	 */
	public static String md5(String plainText, String time) {

		byte[] secretBytes = null;
		try {
			// getBytes uses the platform default charset, so the same non-ASCII text hashes
			// differently wherever that charset differs.
			secretBytes = MessageDigest.getInstance("md5").digest(
					plainText.getBytes());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("md5 error！");
		}
		// Signum 1 makes the digest positive, and toString(16) drops leading zeros: a digest
		// starting with byte 0x0a gives 31 digits, which the loop pads back to 32.
		String md5code = new BigInteger(1, secretBytes).toString(16);
		// 左侧补0至32位
		for (int i = md5code.length(); i < 32; i++) {
			md5code = "0" + md5code;
		}
		secretBytes = null;
		try {
			secretBytes = MessageDigest.getInstance("md5").digest(
					md5code.getBytes());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("md5 error！");
		}
		md5code = new BigInteger(1, secretBytes).toString(16);
		for (int i = md5code.length(); i < 32; i++) {
			md5code = "0" + md5code;
		}

		secretBytes = null;
		try {
			secretBytes = MessageDigest.getInstance("md5").digest(
					(md5code + time).getBytes());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("md5 error！");
		}
		md5code = new BigInteger(1, secretBytes).toString(16);
		for (int i = md5code.length(); i < 32; i++) {
			md5code = "0" + md5code;
		}
		return md5code;
	}

	public static String md5(String plainText) {
		byte[] secretBytes = null;
		try {
			secretBytes = MessageDigest.getInstance("md5").digest(
					plainText.getBytes());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("md5 error！");
		}
		String md5code = new BigInteger(1, secretBytes).toString(16);
		// 左侧补0至32位
		for (int i = md5code.length(); i < 32; i++) {
			md5code = "0" + md5code;
		}
		return md5code;
	}
}
