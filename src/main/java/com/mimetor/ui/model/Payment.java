package com.mimetor.ui.model;

/**
 * Holds game, pay and channel ids, a captcha URL and an email, all strings with getters and no
 * setters.
 */
public class Payment {

	private String gameid;
	private String payid;
	private String channelid;
	private String captchaurl;
	private String email;

	public String getGameid() {
		return gameid;
	}

	public String getPayid() {
		return payid;
	}

	public String getChannelid() {
		return channelid;
	}

	public String getCaptchaurl() {
		return captchaurl;
	}

	public String getEmail() {
		return email;
	}
}
