/*
 * Reads and writes individual app settings in private SharedPreferences, one static getter and
 * setter per value. Most values live in the "mobile_lpr" file, while the event notice, pay app and
 * pay id each have a preferences file named after their single key. Each method reopens the file
 * by name, so a getter sees a value only if its matching setter used the same file name and key.
 * Setters call commit, which writes synchronously before returning; getters fall back to "" for
 * strings, -1 for the pay app and false for the user check when nothing is stored.
 */
package com.torlevio.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 접근을 모아둔 helper
 */
public class PrefsStore {

    public static String getEventNotice(Context context) {
        // Stored by setEventNotice under the same file and key; "" until then.
        SharedPreferences pref = context.getSharedPreferences("i_event_notice", Activity.MODE_PRIVATE);
        return pref.getString("i_event_notice", "");
    }

    /**
     * Read back by getPayApp, which reports -1 when nothing has been stored.
     */
    public static void setPayApp(Context context, int type) {
        SharedPreferences pref = context.getSharedPreferences("i_pay_app", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("i_pay_app", type);
        // commit finishes the write before returning, so a read straight after sees the value; the
        // boolean it returns is discarded.
        edit.commit();
    }

    public static void setEventNotice(Context context, String date) {
        SharedPreferences pref = context.getSharedPreferences("i_event_notice", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("i_event_notice", date);
        edit.commit();
    }

    public static String getLat(Context context) {
        // LAT and LON are stored as strings; "" means nothing stored yet, so a caller parsing them
        // must handle that case.
        SharedPreferences pref = context.getSharedPreferences("mobile_lpr", Activity.MODE_PRIVATE);
        return pref.getString("LAT", "");
    }

    public static void setLat(Context context, String lat) {
        SharedPreferences pref = context.getSharedPreferences("mobile_lpr", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("LAT", lat);
        edit.commit();
    }

    public static String getLoginId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mobile_lpr", Activity.MODE_PRIVATE);
        // Login id, idx and pw share the mobile_lpr file with the other screen values, each under
        // its own i_ key.
        return pref.getString("i_loginId", "");
    }

    public static void setLoginId(Context context, String loginId) {
        SharedPreferences pref = context.getSharedPreferences("mobile_lpr", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("i_loginId", loginId);
        edit.commit();
    }

    public static String getLoginIdx(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mobile_lpr", Activity.MODE_PRIVATE);
        return pref.getString("i_loginIdx", "");
    }

    public static void setLoginIdx(Context context, String loginIdx) {
        SharedPreferences pref = context.getSharedPreferences("mobile_lpr", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("i_loginIdx", loginIdx);
        edit.commit();
    }

    /**
     * Returns the string exactly as setLoginPw stored it, or "" when unset.
     */
    public static String getLoginPw(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mobile_lpr", Activity.MODE_PRIVATE);
        return pref.getString("i_loginPw", "");
    }

    public static void setLoginPw(Context context, String loginPw) {
        SharedPreferences pref = context.getSharedPreferences("mobile_lpr", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("i_loginPw", loginPw);
        edit.commit();
    }

    public static String getLon(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mobile_lpr", Activity.MODE_PRIVATE);
        return pref.getString("LON", "");
    }

    public static void setLon(Context context, String lon) {
        SharedPreferences pref = context.getSharedPreferences("mobile_lpr", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("LON", lon);
        edit.commit();
    }

    public static Boolean getLprUserCheck(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mobile_lpr", Activity.MODE_PRIVATE);
        // Reads i_lpr_user_check from mobile_lpr; false when the key is absent.
        return pref.getBoolean("i_lpr_user_check", false);
    }

    public static void setPayId(Context context, String payId) {
        // Unlike the mobile_lpr values, the pay id has its own preferences file, i_pay_id, which
        // both setPayId and getPayId open.
        SharedPreferences pref = context.getSharedPreferences("i_pay_id", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("i_pay_id", payId);
        edit.commit();
    }

    public static String getPayId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("i_pay_id", Activity.MODE_PRIVATE);
        return pref.getString("i_pay_id", "");
    }

    /**
     * Stored as a string under i_popupadtime; getPopupAdTime returns it unchanged or "" when
     * unset.
     */
    public static void setPopupAdTime(Context context, String popupAdTime) {
        SharedPreferences pref = context.getSharedPreferences("mobile_lpr", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("i_popupadtime", popupAdTime);
        edit.commit();
    }

    public static int getPayApp(Context context) {
        SharedPreferences pref = context.getSharedPreferences("i_pay_app", Activity.MODE_PRIVATE);
        // -1 tells "never stored" apart from any type value that setPayApp wrote.
        return pref.getInt("i_pay_app", -1);
    }

    /**
     * The image is stored as a plain string under i_printerImage and read back by getPrinterImage.
     */
    public static void setPrinterImage(Context context, String image) {
        SharedPreferences pref = context.getSharedPreferences("mobile_lpr", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("i_printerImage", image);
        edit.commit();
    }

    public static String getPopupAdTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mobile_lpr", Activity.MODE_PRIVATE);
        return pref.getString("i_popupadtime", "");
    }

    /**
     * setTitle and getTitle share the i_title key in mobile_lpr.
     */
    public static void setTitle(Context context, String title) {
        SharedPreferences pref = context.getSharedPreferences("mobile_lpr", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("i_title", title);
        edit.commit();
    }

    public static String getPrinterImage(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mobile_lpr", Activity.MODE_PRIVATE);
        return pref.getString("i_printerImage", "");
    }

    public static String getTitle(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mobile_lpr", Activity.MODE_PRIVATE);
        return pref.getString("i_title", "");
    }
}
