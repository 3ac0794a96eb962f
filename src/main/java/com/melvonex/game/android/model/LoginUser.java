/*
 * Gson fills uid, session, mail and mail_state from the login reply by field name. Only the two
 * mail fields have setters, so code can change those later while uid and session keep their parsed
 * values.
 */
package com.melvonex.game.android.model;

/**
 * 登录返回的用户（/user/login 的 data，由 Gson 填充）
 */
public class LoginUser {
	private String uid;
	private String session;
	private String mail;
	/** 邮箱绑定状态："0" 未绑定，"1" 已绑定 */
	private String mail_state;

	public String getUid() {
		return uid;
	}

	public String getSession() {
		return session;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getMail_state() {
		return mail_state;
	}

	public void setMail_state(String mail_state) {
		this.mail_state = mail_state;
	}
}
