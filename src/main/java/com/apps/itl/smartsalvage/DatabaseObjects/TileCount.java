package com.apps.itl.smartsalvage.DatabaseObjects;

import com.orm.SugarRecord;

/**
 * One tile of the My Bids screen: its name (Won, Lost, Active) and its count.
 */
public class TileCount extends SugarRecord {
    public String name, count;

    public TileCount() {
    }

    public TileCount(String name, String count) {
        this.name = name;
        this.count = count;
    }
}
