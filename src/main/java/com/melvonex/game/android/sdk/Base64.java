/*
 * Standard Base64 with padding and no line breaks, through java.util.Base64. decode throws
 * IllegalArgumentException on invalid input.
 */
package com.melvonex.game.android.sdk;

/**
 * Base64 编解码
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getDecoder().decode(data);
	}
}
