/*
 * Pairs a sub-channel name with a list of area strings. The constructor and the setter store the
 * caller's list reference, so later changes to that list show through the getter.
 */
package com.melvonex.game.android.model;

import java.util.List;

public class SubChannel {
    private String     subName;
    private List<String> subAreaList;

    public SubChannel(String subName, List<String> subAreaList) {
        this.subName = subName;
        this.subAreaList = subAreaList;
    }

    public List<String> getSubAreaList() {
        return subAreaList;
    }

    public void setSubAreaList(List<String> subAreaList) {
        this.subAreaList = subAreaList;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }
}
