/*
 * A dialog button listener that ignores which button was pressed and asks the held activity to
 * open the store page with a VIEW intent.
 */
package com.torlevio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens PayApp's store page when PayApp is not installed.
 */
class PayappInstallListener implements DialogInterface.OnClickListener {
    final PreviewActivity activity;

    PayappInstallListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Some installed app must handle web links, or startActivity throws.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.udid.payapp")));
    }
}
