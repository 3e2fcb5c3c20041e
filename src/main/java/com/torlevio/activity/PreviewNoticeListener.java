/*
 * Dialog button handler with an empty click; the activity passed in is not kept.
 */
package com.torlevio.activity;

import android.content.DialogInterface;

class PreviewNoticeListener implements DialogInterface.OnClickListener {
    PreviewNoticeListener(PreviewActivity activity) { }
    @Override
    public void onClick(DialogInterface dialog, int which) { }
}
