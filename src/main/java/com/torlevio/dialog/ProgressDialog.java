/*
 * Shows a spinner-only dialog, built in code with the trans_dialog style, with one dialog per
 * ProgressDialog instance. show returns early while the current dialog is visible. dismiss clears
 * the reference, so the next show builds a fresh dialog.
 */
package com.torlevio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.torlevio.R;
import com.torlevio.helper.AppUtils;

public class ProgressDialog {
    private Dialog dialog ;

    public void dismiss() {
        if ( dialog != null ) {
            try {
                dialog.dismiss();
                dialog = null ;
            } catch ( Exception e ) {
                AppUtils.logException(e);
            }
        }
    }

    public void show( Context context ) {
        // A dialog that is held but no longer showing is replaced by a new one, not shown again.
        if ( dialog != null && dialog.isShowing() ) { return ; }
        dialog = new Dialog(context,R.style.trans_dialog);
        ProgressBar progressBar = new ProgressBar(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The ProgressBar is the whole content, sized to wrap its own indicator.
        dialog.addContentView(progressBar, params);
        try {
            dialog.show();
        } catch ( Exception e ) { AppUtils.logException(e); }
    }
}
