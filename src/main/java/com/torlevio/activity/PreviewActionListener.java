/*
 * Dialog button handler that asks the activity to print the billing slip, whichever button was
 * pressed.
 */
package com.torlevio.activity;

import android.content.DialogInterface;

class PreviewActionListener implements DialogInterface.OnClickListener {
    final PreviewActivity activity;

    PreviewActionListener(PreviewActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.printBillingSlip();
    }
}
