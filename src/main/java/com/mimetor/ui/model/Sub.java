/*
 * Serializable entry whose id, name and icon are read through getters only. payid is the one field
 * with a setter, so it can be written after the object is built.
 */
package com.mimetor.ui.model;

import java.io.Serializable;

/**
 * 支付渠道; payid不在回复里, 由PayListActivity从所属的PayListItem复制过来
 */
public class Sub implements Serializable {

	private String id;
	private String payid;
	private String name;
	private String icon;

	public String getId() {
		return id;
	}

	public String getPayid() {
		return payid;
	}

	public void setPayid(String payid) {
		this.payid = payid;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
