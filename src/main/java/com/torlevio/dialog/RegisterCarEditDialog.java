/*
 * Shows one edit dialog for a registered car, using static state only. showEditDialog builds the
 * dialog, fills its views from the given car and wires the buttons and the date field. The date
 * picker writes its choice back into the shared expiry view, and getCarInfo later reads the three
 * editable views, typically from the caller's change listener. dismiss closes the dialog and
 * clears the dialog reference, while the view fields keep pointing at the last dialog's views.
 */
package com.torlevio.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlevio.R;
import com.torlevio.pojo.RegisterCar;
import com.torlevio.helper.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class RegisterCarEditDialog {

    /**
     * Only one instance is kept at a time. The static views below always belong to the latest
     * dialog.
     */
    private static Dialog dialog;

    /**
     * One shared instance serves every dialog, because dismiss works on the static dialog field
     * rather than on a captured one.
     */
    private static View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * The views are replaced on every show and are not cleared by dismiss, so after a dismiss
     * getCarInfo still reads the last dialog's values.
     */
    private static ImageView cancelButton;
    private static TextView carNoView;
    private static EditText nameEdit;
    private static TextView expireDateView;
    private static EditText priceEdit;

    private static Button deleteButton;
    private static Button changeButton;

    /**
     * Any dialog still open is closed first. If changeClick or deleteClick is null, that button
     * just closes the dialog.
     */
    public static void showEditDialog(final Context context, RegisterCar carInfo, View.OnClickListener changeClick, View.OnClickListener deleteClick) {
        if (dialog != null) {
            try {
                dialog.dismiss();
                // If dismiss throws, the reference is kept, but it is overwritten just below
                // anyway.
                dialog = null;
            } catch(Exception e) {
                AppUtils.logException(e);
            }
        }

        dialog = new Dialog(context);
        // The title feature must be requested before setContentView, because Android rejects the
        // request afterwards.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_select_registercar);

        // Resizing keeps the name and price fields above the soft keyboard.
        dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        carNoView = dialog.findViewById(R.id.tvCarNo);
        nameEdit = dialog.findViewById(R.id.edName);
        expireDateView = dialog.findViewById(R.id.tvExpireDate);
        priceEdit = dialog.findViewById(R.id.edPrice);
        deleteButton = dialog.findViewById(R.id.btnDelete);
        changeButton = dialog.findViewById(R.id.btnChange);
        cancelButton = dialog.findViewById(R.id.btnCancel);

        // The car number is shown as read-only text, while name and price go into editable fields.
        carNoView.setText(carInfo.getCarNo());
        nameEdit.setText(carInfo.getName());
        expireDateView.setText(carInfo.getExpireDate());
        priceEdit.setText(carInfo.getPrice());

        expireDateView.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // The picker opens on today's date, not on the expiry date currently shown.
                Date date = new Date();

                // Calendar months are zero-based, the same convention DatePickerDialog takes, so
                // the values pass straight through.
                Calendar cal = new GregorianCalendar();

                cal.setTime(date);

                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                // The shared static listener receives the chosen date and writes it into the
                // current dialog's expiry view.
                new DatePickerDialog(context, dateSetListener, year , month , day).show();
            }
        });

        if(deleteClick != null) {
            // A supplied listener replaces the dismiss fallback, so it must call dismiss itself if
            // the dialog should close.
            deleteButton.setOnClickListener(deleteClick);
        } else {
            deleteButton.setOnClickListener(dismissListener);
        }

        if(changeClick != null) {
            changeButton.setOnClickListener(changeClick);
        } else {
            changeButton.setOnClickListener(dismissListener);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel always closes the dialog, whatever listeners the caller gave.
                dismiss();
            }
        });

        // A failure to show is logged, not thrown to the caller.
        try {
            dialog.show();
        } catch(Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Example: picker month 0 and day 5 give text ending in -01-05 23:59:59, with the full
     * four-digit year in front.
     */
    private static DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // Year is passed as an offset from 1900 and month stays zero-based, which matches what
            // DatePicker delivers.
            Date date = new Date(year-1900, monthOfYear, dayOfMonth);

            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");

            // The time 23:59:59 is appended so the expiry covers the whole chosen day.
            expireDateView.setText(simpledateformat.format(date) + " 23:59:59");
        }
    };

    /**
     * Calling this does nothing when no dialog is shown.
     */
    public static void dismiss() {
        // The reference is cleared only when dismiss succeeds; after a failure it stays set, and a
        // later call tries again.
        if (dialog != null) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch(Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    /**
     * This must follow showEditDialog, since it reads the static views. The car number is not copied; only
     * name, expiry and price are.
     */
    public static RegisterCar getCarInfo() {
        RegisterCar car = new RegisterCar();
        car.setName(nameEdit.getText().toString());
        // The expiry is whatever text the view shows: either the car's original value or the
        // picker's yyyy-MM-dd 23:59:59 form.
        car.setExpireDate(expireDateView.getText().toString());
        car.setPrice(priceEdit.getText().toString());

        return car;
    }
}
