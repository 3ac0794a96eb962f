/*
 * List entry that wraps an Android View with an int id and is clickable by default. The inflating
 * constructor builds the view and tags it with the id. The (id, layout) constructor leaves the
 * view null until setView is called.
 */
package com.mimetor.ui.model;

import android.view.LayoutInflater;
import android.view.View;

import com.mimetor.utils.SDKUtils;

public class ViewItem implements IListItem {
	private boolean mClickable = true;
	private View mView;
	private int mId;
	@SuppressWarnings("unused")
	private int mLayout;

	public ViewItem(View view, int _id) {
		mView = view;
		mId = _id;
	}

	public View getView() {
		return mView;
	}

	public void setView(View v) {
		mView = v;
	}

	public int getId() {
		return mId;
	}

	public ViewItem(LayoutInflater mInflater, String layOut, int _id) {
		mId = _id;
		mView = mInflater
				.inflate(SDKUtils.getId("layout", layOut), null);
		// Stores the id as a boxed Integer in the view's tag, so code holding only the view can
		// get the id back.
		mView.setTag(mId);
	}

	public ViewItem(int _id, int layout) {
		mId = _id;
		mLayout = layout;
	}

	public boolean isClickable() {
		return mClickable;
	}

	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}
}
