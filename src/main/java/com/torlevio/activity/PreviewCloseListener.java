/*
 * Dialog button handler whose click takes no action; it keeps no reference to the activity.
 */
package com.torlevio.activity;

import android.content.DialogInterface;

class PreviewCloseListener implements DialogInterface.OnClickListener {
    PreviewCloseListener(PreviewActivity activity) {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
