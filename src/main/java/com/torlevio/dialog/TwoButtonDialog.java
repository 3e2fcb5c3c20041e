/*
 * Shows at most one two-button popup at a time through static state: show dismisses any current
 * popup, builds a new one that back presses and outside touches cannot close, and stores it so
 * dismiss and the default button listener can close it. A button given no click handler falls back
 * to that dismiss listener; handlers passed in must call dismiss themselves if the popup should
 * close.
 */
package com.torlevio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torlevio.R;
import com.torlevio.helper.AppUtils;

public class TwoButtonDialog {

    /**
     * The single live popup shared by all callers, set by show and cleared by dismiss.
     */
    private static Dialog dialog;

    private static View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Does nothing when no popup is stored; an exception from closing is logged rather than
     * thrown.
     */
    public static void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch(Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    private static TextView titleView;
    private static TextView messageView;

    private static Button okButton;
    private static Button cancelButton;

    public static void show(final Context context, String title, String message, String ok, String cancel, View.OnClickListener okClick, View.OnClickListener cancelClick) {
        if (dialog != null) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch(Exception e) {
                AppUtils.logException(e);
            }
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.two_btn_popup);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        titleView = dialog.findViewById(R.id.title);
        messageView = dialog.findViewById(R.id.popup_text);
        okButton = dialog.findViewById(R.id.popup_ok_btn);
        cancelButton = dialog.findViewById(R.id.popup_cancel_btn);

        titleView.setText(title);
        messageView.setText(message);
        okButton.setText(ok);
        // An empty cancel label hides the cancel button, leaving a one-button popup; the label is
        // still set on the hidden button.
        if(cancel.isEmpty() || cancel.equals("")) {
            cancelButton.setVisibility(View.GONE);
        }
        cancelButton.setText(cancel);

        if(okClick != null) {
            okButton.setOnClickListener(okClick);
        } else {
            okButton.setOnClickListener(dismissListener);
        }

        if(cancelClick != null) {
            cancelButton.setOnClickListener(cancelClick);
        } else {
            cancelButton.setOnClickListener(dismissListener);
        }

        // A failure to show is logged rather than thrown, and the new dialog stays stored.
        try {
            dialog.show();
        } catch(Exception e) {
            AppUtils.logException(e);
        }
    }
}
