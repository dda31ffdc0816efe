package com.apps.itl.smartsalvage.services;

import java.security.SecureRandom;

/**
 * The one-time code sent with a sign-up: four random digits, made once per app process.
 */
public class GenerateOTP {
    public static String Otp = String.format("%04d", new SecureRandom().nextInt(10000));
}
