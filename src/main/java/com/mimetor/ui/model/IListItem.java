/*
 * Contract for list entries: each reports and accepts a clickable flag.
 */
package com.mimetor.ui.model;

public interface IListItem {

    public boolean isClickable();

    public void setClickable(boolean clickable);
}
