/*
 * Joins the parts of an incoming SMS and keeps only its digits. If any remain, it stores them in
 * OtpActivity.SMSBody1 and asks a live OtpActivity to fill them in.
 */
package com.apps.itl.smartsalvage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

/**
 * Reads an incoming SMS and, when it carries a code, hands the code's digits to the OTP screen.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            body.append(message.getMessageBody());
        }
        // For example, a body of "Code 4821." becomes "4821"; a body with no digits becomes empty
        // and is ignored.
        String code = body.toString().replaceAll("[^0-9]", "");
        Log.d("SMPLOG", "SMS received, code length " + code.length());
        if (code.isEmpty()) {
            return;
        }
        OtpActivity.SMSBody1 = code;
        OtpActivity otpActivity = OtpActivity.getInstance();
        if (otpActivity != null) {
            otpActivity.setOtp();
        }
    }
}
