/*
 * Shows one dialog at a time for changing a car number: a title, the current number and an edit
 * field prefilled with that same number. The dialog and its views live in static fields, so
 * getCarNo reads from whichever dialog was built last. Callers pass click listeners for the change
 * and cancel buttons. When either listener is null, that button only dismisses the dialog.
 */
package com.torlevio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torlevio.R;
import com.torlevio.helper.AppUtils;

public class CarNoChangeDialog {
    private static TextView titleView ;
    private static TextView currentCarNoView ;
    private static EditText carNoEdit ;
    private static Button changeButton ;
    private static Button cancelButton ;

    private static Dialog dialog ;

    public static void show(Context context, String title, String carNo, View.OnClickListener change, View.OnClickListener cancel) {
        // A previous dialog is dismissed before the new one is built; if dismiss throws, the error
        // is logged and the field is overwritten below anyway.
        if ( dialog != null ) {
            try {
                dialog.dismiss();
                dialog = null ;
            } catch ( Exception e ) {
                AppUtils.logException(e);
            }
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_carno_change);

        titleView = dialog.findViewById(R.id.title);
        currentCarNoView = dialog.findViewById(R.id.tx_now_carno);
        carNoEdit = dialog.findViewById(R.id.ed_change_carno);
        cancelButton = dialog.findViewById(R.id.popup_cancel_btn);
        changeButton = dialog.findViewById(R.id.popup_change_btn);

        titleView.setText(title);
        currentCarNoView.setText(carNo);
        carNoEdit.setText(carNo);

        if ( change != null ) {
            changeButton.setOnClickListener(change);
        } else {
            changeButton.setOnClickListener(defaultListener);
        }
        if ( cancel != null ) {
            cancelButton.setOnClickListener(cancel);
        } else {
            cancelButton.setOnClickListener(defaultListener);
        }

        try {
            dialog.show();
        } catch ( Exception e ) {
            AppUtils.logException(e);
        }
    }

    /**
     * Used for whichever button the caller leaves null; it does not read the edited number.
     */
    private static View.OnClickListener defaultListener = ( v ->
            dismissDialog() ) ;

    public static void dismissDialog() {
        if ( dialog != null ) {
            try {
                dialog.dismiss();
                dialog = null ;
            } catch ( Exception e ) {
                AppUtils.logException(e);
            }
        }
    }

    public static String getCarNo() {
        // Throws NullPointerException if show has never run, because carNoEdit is set only there.
        // After dismissDialog it still returns the last dialog's text.
        return carNoEdit.getText().toString() ;
    }

}
