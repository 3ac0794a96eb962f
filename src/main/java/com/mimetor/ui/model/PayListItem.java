package com.mimetor.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable entry with a string id and a list of Sub items, read through getters only.
 */
public class PayListItem implements Serializable {

	private String id;
	private List<Sub> sub;

	public String getId() {
		return id;
	}

	public List<Sub> getSub() {
		return sub;
	}
}
