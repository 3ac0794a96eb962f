/*
 * Serializable holder of one string amount, with a getter only.
 */
package com.mimetor.ui.model;

import java.io.Serializable;

public class HistoryItem implements Serializable {

	private String amount;

	public String getAmount() {
		return amount;
	}
}
