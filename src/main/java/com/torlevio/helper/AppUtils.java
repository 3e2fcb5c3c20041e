/*
 * Static helpers for parsing numbers with a fallback, formatting timestamps and amounts, comparing
 * dotted version strings, opening links in a browser, reading the app version and device line
 * number, and logging. Parsing and most system calls catch their exceptions, log them through
 * logException and return a default instead of throwing, so callers get "1.0.0", "" or 0 rather
 * than an error.
 */
package com.torlevio.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 공통으로 쓰이는 유틸 메서드 모음
 */
public class AppUtils {

    /**
     * Any parse failure, including null, blank or out-of-int-range text, returns defaultValue;
     * "12a" gives defaultValue, and so does " 7", since parseInt does not trim.
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            logException(e);
            return defaultValue;
        }
    }

    public static String getTodayDateTime() {
        Date date = new Date();
        // A new formatter per call keeps concurrent callers from sharing a SimpleDateFormat, which
        // is not thread-safe; the result uses the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        logDebug("getTodayDateyyyyMMddHHmmss = " + dateFormat);
        return dateFormat.format(date);
    }

    public static String getAppVersionName(Context context) {
        // Returned unchanged when the package lookup throws NameNotFoundException.
        String versionName = "1.0.0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logException(e);
        }
        return versionName;
    }

    public static String withHttpScheme(String url) {
        return url.startsWith("www.") ? "http://" + url : url;
    }

    public static void openUrl(Context context, String url) {
        try {
            Uri uri = Uri.parse(withHttpScheme(url));
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW).setData(uri);
            // NEW_TASK lets a non-Activity context start the browser; a bad URL or missing browser
            // is caught and only logged.
            launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchBrowser);
        } catch (Exception e) {
            logException(e);
        }
    }

    public static void logException(Exception e) {
        e.printStackTrace();
    }

    public static void logDebug(Object... values) {
        // With two or more values, each is logged as its own line under the same tag; a single
        // value is logged directly.
        if (values != null && values.length > 1) {
            for (int i = 0; i < values.length; i++) {
                Log.d("PAY_LPR_LOG", String.valueOf(values[i]));
            }
        } else {
            Log.d("PAY_LPR_LOG", values != null ? String.valueOf(values[0]) : null);
        }
    }

    /**
     * Compares the dot-separated parts as numbers, left to right; a missing part counts as 0. For
     * example, "1.2.3" vs "1.3" compares 2 with 3, so the result is true, and "1.9" vs "1.10" is
     * true as well.
     */
    public static boolean isVersionLess(String installed, String latest) {
        String[] installedParts = installed.trim().split("\\.");
        String[] latestParts = latest.trim().split("\\.");

        int partCount = Math.max(installedParts.length, latestParts.length);
        for (int i = 0; i < partCount; i++) {
            // A non-numeric part such as "1a" counts as 0 through parseIntOrDefault.
            int installedPart = i < installedParts.length ? parseIntOrDefault(installedParts[i], 0) : 0;
            int latestPart = i < latestParts.length ? parseIntOrDefault(latestParts[i], 0) : 0;
            if (installedPart != latestPart) {
                return installedPart < latestPart;
            }
        }
        // Equal versions, including "1.0" against "1", are not less.
        return false;
    }

    @SuppressLint("MissingPermission")
    public static String getPhoneNumber(Context context) {
        String phoneNumber = "";
        try {
            TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = phoneMgr.getLine1Number();
            // A null line number makes startsWith throw, which the catch turns into "". Example:
            // "+821012345678" becomes "01012345678".
            if (phoneNumber.startsWith("+82")) {
                phoneNumber = phoneNumber.replace("+82", "0");
            }
        } catch (Exception e) {
            logException(e);
            phoneNumber = "";
        }
        return phoneNumber;
    }

    public static String formatWithCommas(String value) {
        // Non-numeric input prints as "0"; "1234567" prints as "1,234,567", with grouping symbols
        // from the default locale.
        return new DecimalFormat("#,##0").format(parseIntOrDefault(value, 0));
    }
}
