/*
 * Holds a payment result's order number, amount, payment name, success and status, all as strings
 * and read through getters only.
 */
package com.mimetor.ui.model;

/**
 * success、status是数字字符串, 由AfterPayActivity转成int
 */
public class PayResult {

	private String ordernumber;
	private String amount;
	private String payname;
	private String success;
	private String status;

	public String getOrdernumber() {
		return ordernumber;
	}

	public String getAmount() {
		return amount;
	}

	public String getPayname() {
		return payname;
	}

	public String getSuccess() {
		return success;
	}

	public String getStatus() {
		return status;
	}
}
