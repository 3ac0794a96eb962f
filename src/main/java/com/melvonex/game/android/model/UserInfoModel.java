/*
 * Read-only profile fields filled by Gson by field name. The string fields start as empty strings,
 * so a field missing from the JSON reads as "" rather than null, and a missing sex reads as 0.
 */
package com.melvonex.game.android.model;

/**
 * 用户资料（与登录返回同一份 data，由 Gson 填充）
 */
public class UserInfoModel {
	private String headpic = "";
	private String mail = "";
	private String phone = "";
	private String nickname = "";
	/** 0 未设置，1 男，2 女 */
	private int sex;
	/** 秒数时间戳，或已格式化的含 '-' 的日期 */
	private String birth = "";

	public String getHeadpic() {
		return headpic;
	}

	public String getMail() {
		return mail;
	}

	public String getPhone() {
		return phone;
	}

	public String getNickname() {
		return nickname;
	}

	public int getSex() {
		return sex;
	}

	public String getBirth() {
		return birth;
	}
}
