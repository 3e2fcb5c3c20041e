/*
 * Handles a dialog button by launching the external payment app's NFC payment mode through a
 * custom-scheme URI. The URI carries the phone number, the activity's parking price, an item name
 * built from the stored title, and a tax flag. Before launching, it tags activity.payAppResult
 * with "1" and uses request code 1002, so the result comes back to the activity under that code.
 * When no app handles the scheme, a non-cancelable dialog offers the store page.
 */
package com.torlevio.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.torlevio.helper.PrefsStore;

class PayappNfcPaymentListener implements DialogInterface.OnClickListener {
    final PreviewActivity activity;
    final String phoneNumber;

    PayappNfcPaymentListener(PreviewActivity activity, String phoneNumber) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The tax flag is "false" only when the stored setting is 0; any other value keeps "true".
        String hasTax = "true";

        if (PrefsStore.getPayApp(activity.getApplicationContext()) == 0) {
            hasTax = "false";
        }

        // Only the item name is URI-encoded, because it joins the title with a suffix that
        // contains a space and non-ASCII text.
        String launchUri = "payappNfcPayment://default?mode=request&phoneNumber=" + phoneNumber + "&goodPrice=" + activity.parkingPrice + "&goodName=" + Uri.encode(PrefsStore.getTitle(activity.getApplicationContext()) + " 주차금액") + "&hasTax=" + hasTax + "&callback_url=result&scheme=payapp&application_id=com.mobile";
        try {
            activity.payAppResult = "1";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(launchUri));
            activity.startActivityForResult(intent, 1002);
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle("페이앱 설치안내").setMessage("페이앱이 설치되지 않았습니다. 페이앱을 설치하고 로그인해주세요.")
                    .setCancelable(false).setPositiveButton("설치하기", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.udid.payapp")));
                }
            }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }
}
