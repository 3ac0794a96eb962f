/*
 * Serializable holder of three alternative payment strings, each with a getter and no setter.
 */
package com.mimetor.ui.model;

import java.io.Serializable;

/**
 * client: 支付宝客户端的订单串; nowpay: 微信(现在支付)的订单串; url: H5支付页
 */
public class ThirdPay implements Serializable {

	private String client;
	private String nowpay;
	private String url;

	public String getClient() {
		return client;
	}

	public String getNowpay() {
		return nowpay;
	}

	public String getUrl() {
		return url;
	}
}
