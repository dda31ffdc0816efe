package com.apps.itl.smartsalvage.DatabaseObjects;

import com.orm.SugarRecord;

/**
 * One salvage row of GetSLVG. DataType tells the list it belongs to: HOME, MYBIDS, ACTIVE, WON or
 * LOST.
 */
public class SLVG extends SugarRecord {
    public String DataType, MaxUserSbidValue, SbidHighValue, SbidUserId;
    public String Atch1, Atch2, Atch3, Atch4, Atch5, Atch6;
    public String SlvgId, SlvgCompId, SlvgDate, SlvgVehNb, SlvgVehMake, SlvgVehType, SlvgChasisNb;
    public String SlvgValue, SlvgCcy, SlvgMinBid, SlvgUserName, SlvgMblNb, SlvgLocation, SlvgSts;
    public String InsuranceCompName, SlvgStsDesc, IausSts, IausStsDesc, SlvgPreferredTime;
    public String SlvgContactIns, SlvgMobileIns, SlvgBidEndDate;

    public SLVG() {
    }
}
