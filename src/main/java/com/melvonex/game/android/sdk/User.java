/*
 * Column-name constants and a static cache of login fields. Each getter returns the map value when
 * present; otherwise it returns the last value it saw, initially "".
 */
package com.melvonex.game.android.sdk;

import java.util.HashMap;

public class User {
	public static final String KEY = "_id";// 下标
	public static final String ACCOUNTS = "accounts";// 游戏账号
	public static final String PASSWORD = "pass";
	public static final String UID = "uid";
	public static final String QUICKPID = "quickpid";
	/**
	 * Filled with plain, unencrypted values by PrivateTool.saveData.
	 */
	public static HashMap<String, String> userMap = new HashMap<String, String>();
	private static String accounts = "";
	private static String pass = "";
	private static String uid = "";
	private static String pid = "";

	public static String getAccounts() {
		if (userMap.get(ACCOUNTS) != null) {
			accounts = userMap.get(ACCOUNTS);
		}
		return accounts;
	}

	public static String getPass() {
		if (userMap.get(PASSWORD) != null) {
			pass = userMap.get(PASSWORD);
		}
		return pass;
	}

	public static String getUid() {
		if (userMap.get(UID) != null) {
			uid = userMap.get(UID);
		}
		return uid;
	}

	public static String getPid() {
		if (userMap.get(QUICKPID) != null) {
			pid = userMap.get(QUICKPID);
		}
		return pid;
	}
}
