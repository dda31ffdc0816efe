package com.apps.itl.smartsalvage.DatabaseObjects;

import com.orm.SugarRecord;

/**
 * The signed-in user; the first row is the one every screen and service call reads.
 */
public class CurrentUsers extends SugarRecord {
    public String userID, name, phone, email, password, city, area, street, building, floor, otp, otpverified;

    public CurrentUsers() {
    }
}
