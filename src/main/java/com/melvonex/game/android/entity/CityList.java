/*
 * Builds a fixed list of id and name pairs. The nested item type holds one pair, and the static
 * factory makes a new list of new items on each call. Callers can therefore reorder or edit the
 * list they get without affecting anyone else's copy. No lookup helper exists, so finding an entry
 * by id or name means scanning the list.
 */
package com.melvonex.game.android.entity;

import java.util.ArrayList;
import java.util.List;

public class CityList {
    
    /**
     * One entry with an int id and a name. Both fields have setters, so a caller can edit entries
     * it got from the list.
     */
    public static class CityItem {
        private int id = 0;
        private String cityname = "";
        
        public CityItem(int id, String cityname) {
            this.id = id;
            this.cityname = cityname;
        }
        
        public int getId() {
            return id;
        }
        
        public void setId(int id) {
            this.id = id;
        }
        
        public String getCityname() {
            return cityname;
        }
        
        public void setCityname(String cityname) {
            this.cityname = cityname;
        }
    }
    
    /**
     * Returns a new ArrayList of 35 items in insertion order. Ids come in groups by tens from 11
     * to 65, then 81 and 82, then 71 and 100. Only five items carry a non-empty name, so matching
     * by name can find only those five.
     */
    public static List<CityItem> Citys() {
        List<CityItem> list = new ArrayList<CityItem>();
        list.add(new CityItem(11, ""));
        list.add(new CityItem(12, ""));
        list.add(new CityItem(13, ""));
        list.add(new CityItem(14, ""));
        list.add(new CityItem(15, "内蒙古自治区"));
        
        list.add(new CityItem(21, ""));
        list.add(new CityItem(22, ""));
        list.add(new CityItem(23, ""));
        
        list.add(new CityItem(31, ""));
        list.add(new CityItem(32, ""));
        list.add(new CityItem(33, ""));
        list.add(new CityItem(34, ""));
        list.add(new CityItem(35, ""));
        list.add(new CityItem(36, ""));
        list.add(new CityItem(37, ""));
        
        list.add(new CityItem(41, ""));
        list.add(new CityItem(42, ""));
        list.add(new CityItem(43, ""));
        list.add(new CityItem(44, ""));
        list.add(new CityItem(45, "广西壮族自治区"));
        list.add(new CityItem(46, ""));
        
        list.add(new CityItem(50, ""));
        list.add(new CityItem(51, ""));
        list.add(new CityItem(52, ""));
        list.add(new CityItem(53, ""));
        list.add(new CityItem(54, ""));
        
        list.add(new CityItem(61, ""));
        list.add(new CityItem(62, ""));
        list.add(new CityItem(63, ""));
        list.add(new CityItem(64, "宁夏回族自治区"));
        list.add(new CityItem(65, "新疆维吾尔自治区"));
        
        list.add(new CityItem(81, "香港特别行政区"));
        list.add(new CityItem(82, "澳门特别行政区"));
        
        // These two come after 81 and 82, so the list is not sorted by id. Code that assumes
        // ascending ids, such as a binary search, would miss them.
        list.add(new CityItem(71, ""));
        list.add(new CityItem(100, ""));
        return list;
    }
    
}
