/*
 * Handles the dialog button that starts a card payment. It builds a payment URL from the phone
 * number, the fragment's price, the stored title and the stored tax mode, then launches it for a
 * result with request code 1002. When no app handles the URL, it shows a dialog offering to open
 * the payment app's Play Store page.
 */
package com.torlevio.billing.list;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.torlevio.helper.PrefsStore;

class PayappClickListener implements DialogInterface.OnClickListener {
    final String phoneNumber;
    final InoutListFragment fragment;

    PayappClickListener(InoutListFragment fragment, String phoneNumber) {
        this.fragment = fragment;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // A stored tax mode of 0 sends "false", and any other value sends "true".
        String hasTax = PrefsStore.getPayApp(fragment.context) == 0 ? "false" : "true";


        // The item name is the stored title followed by " 주차금액". The phone number and the item
        // name are URL-encoded, so a title with "&", "=" or "#" stays one value.
        String paymentUrl = "payappNfcPayment://default?mode=request&phoneNumber=" + Uri.encode(phoneNumber) + "&goodPrice=" + fragment.price + "&goodName="+ Uri.encode(PrefsStore.getTitle(fragment.context) + " 주차금액") + "&hasTax="+hasTax+"&callback_url=result&scheme=payapp&application_id=com.mobile";

        try {
            // The status is set before launching, so it is already "1" when the result comes back
            // to the fragment.
            fragment.payAppStatus = "1";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl));
            // Request code 1002 routes the result to the fragment's onActivityResult.
            fragment.startActivityForResult(intent, 1002);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles the URL. The dialog cannot be cancelled, so the
            // user has to pick install or cancel.
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);

            builder.setTitle("페이앱 설치안내")
                    .setMessage("페이앱이 설치되지 않았습니다. 페이앱을 설치하고 로그인해주세요.")
                    .setCancelable(false)
                    .setPositiveButton("설치하기", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.udid.payapp")
                            );
                            fragment.startActivity(intent);
                        }
                    })
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }
}
