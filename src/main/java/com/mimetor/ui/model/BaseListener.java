/*
 * Callback pair delivering a JSONObject result on success or failure.
 */
package com.mimetor.ui.model;

import java.io.Serializable;

import org.json.JSONObject;

public interface BaseListener extends Serializable {

	public void onSuccess(JSONObject result);

	public void onFail(JSONObject result);
}
