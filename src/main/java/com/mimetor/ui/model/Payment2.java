package com.mimetor.ui.model;

import java.io.Serializable;

/**
 * Serializable holder of one order id string, read through its getter.
 */
public class Payment2 implements Serializable {

	private String orderid;

	public String getOrderid() {
		return orderid;
	}
}
