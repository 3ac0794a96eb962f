/*
 * Immutable pair of a display name and its list of SubChannel entries. The list is stored as
 * given, so later changes the caller makes to it show through.
 */
package com.melvonex.game.android.model;

import java.util.List;

public class GameItem {
    private String           name;
    private List<SubChannel> subChannelList;

    public GameItem(String name, List<SubChannel> subChannelList) {
        this.name = name;
        this.subChannelList = subChannelList;
    }

    public String getName() {
        return name;
    }

    public List<SubChannel> getSubChannelList() {
        return subChannelList;
    }
}
