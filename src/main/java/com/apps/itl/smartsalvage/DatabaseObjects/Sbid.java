package com.apps.itl.smartsalvage.DatabaseObjects;

import com.orm.SugarRecord;

/**
 * One bid of the signed-in user, as GetSBID returns it.
 */
public class Sbid extends SugarRecord {
    public String SbidId, SbidSlvgId, SbidDate, SbidValue, SbidSts;

    public Sbid() {
    }
}
