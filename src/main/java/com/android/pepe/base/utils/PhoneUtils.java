/*
 * Tests whether the whole string is exactly eleven digits with a leading 1. A null argument
 * throws.
 */
package com.android.pepe.base.utils;

public class PhoneUtils {

	/** 大陆手机号：1 开头的 11 位数字 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles.matches("^1\\d{10}$");
	}
}
