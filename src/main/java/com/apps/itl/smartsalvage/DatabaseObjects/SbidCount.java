package com.apps.itl.smartsalvage.DatabaseObjects;

import com.orm.SugarRecord;

/**
 * The signed-in user's bid counts, as GetSbidCount returns them.
 */
public class SbidCount extends SugarRecord {
    public String ActiveBids, LostBids, WonBids;

    public SbidCount() {
    }
}
