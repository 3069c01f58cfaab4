/*
 * Two static helpers: one reads the device IMEI through the telephony service, and the other
 * hashes a string to lowercase hex MD5.
 */
package com.lanberix.funcell.common.sdk.api;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Utils {

    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Android throws SecurityException here without READ_PHONE_STATE, and the call may return
        // null where no IMEI is available.
        return tm.getDeviceId();
    }

    /**
     * The MD5 of the UTF-8 bytes of str, as 32 lowercase hex digits.
     */
    public static String stringTo32LowerCaseMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps a negative byte into 0..255, so -1 prints as ff. %02x pads 10 to
                // 0a, which keeps the result at 32 digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Failure, including a null str, gives an empty string instead of an exception.
            return "";
        }
    }
}
