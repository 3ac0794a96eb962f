/*
 * Serializable holder for pay-list data: a logo, a game id, a rate, an allow value, a game name, a
 * user name, an account, an email and a list of PayListItem entries. gamename and account are
 * stored Base64-encoded and decoded on every get; their setters expect the encoded form. Every
 * other getter returns exactly what was set.
 */
package com.mimetor.ui.model;

import android.util.Base64;

import java.io.Serializable;
import java.util.List;

public class PayList implements Serializable {

	private String logopic;
	private String gameid;
	private String rate;
	private String allow;
	private String gamename;
	private String username;
	private String account;
	private String email;
	private List<PayListItem> list;

	public String getLogopic() {
		return logopic;
	}

	public void setLogopic(String logopic) {
		this.logopic = logopic;
	}

	public String getGameid() {
		return gameid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getAllow() {
		return allow;
	}

	public void setAllow(String allow) {
		this.allow = allow;
	}

	public String getGamename() {
		// Decodes with Base64.DEFAULT, then builds the String with the platform default charset.
		// If the field is still null, this throws NullPointerException; bad Base64 throws
		// IllegalArgumentException.
		return new String(Base64.decode(gamename.getBytes(), Base64.DEFAULT));
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAccount() {
		// Decodes the same way as getGamename, with the same null and bad-input behaviour;
		// setAccount must be given the encoded text.
		return new String(Base64.decode(account.getBytes(), Base64.DEFAULT));
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public List<PayListItem> getList() {
		return list;
	}

	public void setList(List<PayListItem> list) {
		this.list = list;
	}

}
