/*
 * Serializable bean holding the fields of one order as Strings: game, pay and channel ids, amount,
 * contact details, server id, timestamp, card number and key, country, game extension data, game
 * user id and order number. There is no constructor logic and no validation. Every field starts
 * null and holds whatever its setter was last given. Numbers such as amount and timestamp are kept
 * as text, so callers that need arithmetic must parse them themselves.
 */
package com.mimetor.ui.model;

import java.io.Serializable;

public class Order implements Serializable {

	private String gameid;
	private String payid;
	private String channelid;
	/**
	 * Text, not a number; "100" and "100.00" are stored as given.
	 */
	private String amount;
	private String mobile;
	private String captcha;
	private String mail;
	private String serverid;
	private String timestamp;
	private String cardno;
	private String cardkey;
	private String country;
	private String gameextend;
	private String gameuserid;
	/**
	 * Not filled by any constructor; it stays null until setOrderNumber is called.
	 */
	private String orderNumber;

	public String getGameid() {
		return gameid;
	}
	public void setGameid(String gameid) {
		this.gameid = gameid;
	}
	public String getPayid() {
		return payid;
	}
	public void setPayid(String payid) {
		this.payid = payid;
	}
	public String getChannelid() {
		return channelid;
	}
	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getCaptcha() {
		return captcha;
	}
	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getServerid() {
		return serverid;
	}
	public void setServerid(String serverid) {
		this.serverid = serverid;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getCardno() {
		return cardno;
	}
	public void setCardno(String cardno) {
		this.cardno = cardno;
	}
	public String getCardkey() {
		return cardkey;
	}
	public void setCardkey(String cardkey) {
		this.cardkey = cardkey;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getGameextend() {
		return gameextend;
	}
	public void setGameextend(String gameextend) {
		this.gameextend = gameextend;
	}
	public String getGameuserid() {
		return gameuserid;
	}
	public void setGameuserid(String gameuserid) {
		this.gameuserid = gameuserid;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
}
