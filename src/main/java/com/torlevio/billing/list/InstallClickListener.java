/*
 * A dialog button listener that ignores which button was pressed and opens the store page through
 * the held fragment with a VIEW intent.
 */
package com.torlevio.billing.list;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens PayApp's store page when PayApp is not installed.
 */
class InstallClickListener implements DialogInterface.OnClickListener {
    final InoutListFragment fragment;

    InstallClickListener(InoutListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The fragment must still be attached to an activity when this runs.
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.udid.payapp")));
    }
}
