/*
 * Holds the data for one list row: a title, a subtitle, drawable and colour ids, an int id, a
 * clickable flag and a visible flag. Each constructor sets only its own fields; any int it skips
 * stays at -1, and clickable and visible start as true. The (id, layout, visible) constructor
 * builds a row that is not "normal": it carries a layout id instead of text. toogle changes
 * visibility only after a View has been attached with setView. That keeps the flag and the view's
 * visibility in step.
 */
package com.mimetor.ui.model;

import android.view.View;

public class BasicItem implements IListItem {

    private int mDrawable = -1;
    private String mTitle;
    private String mSubtitle;
    private int mColor = -1;
    private boolean mClickable = true;
    private int mId = -1;
    private boolean mVisble = true;
    private View mView;
    private boolean isNormal = true;
    
    /**
     * Stays 0 unless the layout constructor or setmViewLayout sets it; normal items do not use it.
     */
    private int mViewLayoutID;
	public boolean isNormal() {
		return isNormal;
	}


	public void setNormal(boolean isNormal) {
		this.isNormal = isNormal;
	}


	public int getmViewLayout() {
		return mViewLayoutID;
	}


	public void setmViewLayout(int mViewLayout) {
		this.mViewLayoutID = mViewLayout;
	}


	public void setView(View view) {
		this.mView = view;
	}


	public View getView() {
		return mView;
	}


	public BasicItem(String _title) {
        mTitle = _title;
    }

    public BasicItem(String _title, int _id) {
        mTitle = _title;
        mId = _id;
    }


    public BasicItem(String _title, int _id, boolean visble) {
        mTitle = _title;
        mId = _id;
        mVisble = visble;
    }

    /**
     * The only constructor that clears isNormal, so callers can tell layout-based rows from text
     * rows.
     */
    public BasicItem(int _id, int layout, boolean visble) {
        mId = _id;
        mViewLayoutID = layout;
        mVisble = visble;
        isNormal = false;
    }
    
    public BasicItem(String _title, String _subtitle) {
        mTitle = _title;
        mSubtitle = _subtitle;
    }

    public BasicItem(String _title, String _subtitle,
            int _color) {
        mTitle = _title;
        mSubtitle = _subtitle;
        mColor = _color;
    }
    
    public BasicItem(String _title, String _subtitle,
            boolean _clickable) {
        mTitle = _title;
        mSubtitle = _subtitle;
        mClickable = _clickable;
    }

    public BasicItem(int _drawable, String _title, String _subtitle) {
        mDrawable = _drawable;
        mTitle = _title;
        mSubtitle = _subtitle;
    }

    public BasicItem(String _title, int _drawable, int _id, int expand) {
        mDrawable = _drawable;
        mTitle = _title;
        mId = _id;
    }
    
    public BasicItem(int _drawable, String _title, String _subtitle,
            int _color) {
        mDrawable = _drawable;
        mTitle = _title;
        mSubtitle = _subtitle;
        mColor = _color;
    }

    public int getDrawable() {
        return mDrawable;
    }


    public void setDrawable(int drawable) {
        mDrawable = drawable;
    }


    public String getTitle() {
        return mTitle;
    }

    public int getId(){
        return mId;
    }


    public void setTitle(String title) {
        mTitle = title;
    }


    public String getSubtitle() {
        return mSubtitle;
    }


    public void setSubtitle(String summary) {
        mSubtitle = summary;
    }


    public int getColor() {
        return mColor;
    }
    
    /**
     * With no view attached this does nothing, not even flip the flag. Example: a visible item
     * with a view ends with isVisble() false and the view GONE, which also frees its layout space;
     * a second call sets it back to VISIBLE.
     */
    public void toogle(){
    	if(mView != null){
	    	if(mVisble){
	    		mVisble = false;
	    		mView.setVisibility(View.GONE);
	    	}else{
	    		mVisble = true;
	    		mView.setVisibility(View.VISIBLE);
	    	}
    	}
    	
    }
    
    public boolean isVisble(){
    	return mVisble;
    }


    /**
     * The parameter shadows the field, so the assignment needs this.
     */
    public void setColor(int mColor) {
        this.mColor = mColor;
    }

    public boolean isClickable() {
        return mClickable;
    }

    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

}
