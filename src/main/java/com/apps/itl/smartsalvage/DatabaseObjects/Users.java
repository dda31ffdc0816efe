package com.apps.itl.smartsalvage.DatabaseObjects;

import com.orm.SugarRecord;

/**
 * A user registered or verified on this phone.
 */
public class Users extends SugarRecord {
    public String userID, name, phone, email, password, city, area, street, building, floor, otp, otpverified;

    public Users() {
    }
}
